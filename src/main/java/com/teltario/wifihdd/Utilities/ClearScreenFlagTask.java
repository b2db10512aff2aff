/*
 * Runnable that clears the keep-screen-on flag on the given activity's window, so the display may
 * turn off again when run.
 */
package com.teltario.wifihdd.Utilities;

import android.view.WindowManager;

import com.teltario.wifihdd.MainPageActivity;

class ClearScreenFlagTask implements Runnable{
	
	private final MainPageActivity act;
	
	ClearScreenFlagTask(MainPageActivity act){
		this.act = act;
	}

	public void run() {
		act.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}
