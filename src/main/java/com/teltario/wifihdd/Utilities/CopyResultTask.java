/*
 * Shows the outcome of a transfer on the activity. When the status is known and
 * FileUtility.processResult is true, it shows a success alert. When the status is known but
 * processing failed, it shows a card-removed alert, and a status of -1 switches the activity to
 * offline mode.
 */
package com.teltario.wifihdd.Utilities;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;

class CopyResultTask implements Runnable{
	
	private final int sdCardStatus;
	private final MainPageActivity act;

	CopyResultTask(int sdCardStatus, MainPageActivity act){
		this.sdCardStatus = sdCardStatus;
		this.act = act;
	}
	
	public void run() {
		if (sdCardStatus != -1 && FileUtility.processResult == true) {
			MainPageActivity
					.ShowOkAlertDialog(
							act.getResources()
									.getString(
											R.string.successfully_downloaded_to_local),
							act);
		} else if (sdCardStatus != -1) {
			MainPageActivity
					.ShowOkAlertDialog(
							act.getResources()
									.getString(
											R.string.copy_failed_the_sd_card_has_been_removed),
							act);
		} else {
			act.goToOfflineMode();
		}
	}

}
