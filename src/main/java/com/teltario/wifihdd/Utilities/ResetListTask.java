/*
 * Calls the activity's resetToDefault and then setListViewAdapter, in that order, when run.
 */
package com.teltario.wifihdd.Utilities;

import com.teltario.wifihdd.MainPageActivity;

class ResetListTask implements Runnable {

	private final MainPageActivity act;

	ResetListTask(MainPageActivity act) {
		this.act = act;
	}

	public void run() {
		act.resetToDefault();
		act.setListViewAdapter();
	}
}
