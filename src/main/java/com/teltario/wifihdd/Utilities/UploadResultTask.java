/*
 * Posted once an upload finishes, to report how it went. It reads the shared FileUtility flags
 * processResult and cancelClicked, shows a success or failure alert, lets the screen sleep again
 * and rebuilds the file list. It holds the activity and touches its window and views, so it has to
 * run on that activity's UI thread.
 */
package com.teltario.wifihdd.Utilities;

import static com.teltario.wifihdd.Utilities.FileUtility.cancelClicked;
import static com.teltario.wifihdd.Utilities.FileUtility.processResult;

import android.view.WindowManager;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;

class UploadResultTask implements Runnable {
	private final MainPageActivity context;
	
	UploadResultTask(MainPageActivity activity){
		this.context = activity;
	}

	/**
	 * Runs on the view's thread after an upload. Any failure or cancel shows the same
	 * SD-card-removed message. Afterwards the keep-screen-on flag is cleared and the list is reset
	 * and refilled.
	 */
	@Override
	public void run() {    		    		
		context.runTimer();    		
		// Success needs both flags. A copy that completed but was then cancelled still takes the
		// failure branch.
		if(processResult && !cancelClicked){
			MainPageActivity.ShowOkAlertDialog(context.getResources().getString(R.string.successfully_uploaded_to_hdd) + "\n" + context.getResources().getString(R.string.go_to_upload_folder_to_find_uploaded_files),context);    			               	
        }else {
        	MainPageActivity.ShowOkAlertDialog(context.getResources().getString(R.string.copy_failed_the_sd_card_has_been_removed),context);		    			           
        }    		
		context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context.resetToDefault();
		context.setListViewAdapter();
	}
}
