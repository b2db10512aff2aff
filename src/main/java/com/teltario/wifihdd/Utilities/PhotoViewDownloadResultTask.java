/*
 * Runnable posted to a view that shows the "downloaded to local" OK dialog over a photo-view
 * activity, through the main page's static dialog helper.
 */
package com.teltario.wifihdd.Utilities;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.PhotoViewActivity;
import com.teltario.wifihdd.R;

/**
 * Shown on the view's thread after a download that is neither opened nor shared.
 */
class PhotoViewDownloadResultTask implements Runnable {
	
	private final PhotoViewActivity act;	
	PhotoViewDownloadResultTask(PhotoViewActivity activity){
		this.act = activity;
	}

	@Override
	public void run() {
		MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.successfully_downloaded_to_local),act);
		
	}

}
