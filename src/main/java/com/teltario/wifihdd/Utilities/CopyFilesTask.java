/*
 * Copies each selected entry from its kFileURL into desDir through WebDavUtility on a worker
 * thread, renaming on name clashes and stopping at the first failed copy. The outcome is kept in
 * the shared static FileUtility.copyMethodResult, and together with FileUtility.cancelClicked it
 * picks a success or a failure path. On success, a one-second timer waits on the shared
 * FileUtility.coutTimeCopy counter, then broadcasts a file-list refresh, closes the progress
 * dialog and calls copyResultFunction. Otherwise it waits five seconds and reads the device
 * summary to choose a no-space alert, a card-removed alert or offline mode. It then broadcasts a
 * refresh and restarts the activity's timer.
 */
package com.teltario.wifihdd.Utilities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

class CopyFilesTask implements Runnable{
	
	/**
	 * Each element is a HashMap read for its FileUtility.kFileName and FileUtility.kFileURL
	 * values.
	 */
	private final ArrayList selectedItems;
	private final String desDir;
	private final MainPageActivity context;
	private final ProgressDialog mDialog;
	private final View view;
	private final String typeDesDir;
	
	public CopyFilesTask(ArrayList selectedItems, String desDir,
			MainPageActivity context, ProgressDialog mDialog, View view, String typeDesDir) {
		this.selectedItems = selectedItems;
		this.desDir = desDir;
		this.context = context;
		this.mDialog = mDialog;
		this.view = view;
		this.typeDesDir = typeDesDir;
	}
	
	public void run() {
		// -1 means the device summary could not be read, 1 that it reports an SD card, and 0 that
		// it reports none.
		int sdCardStatus = -1;
		
		for (int i = 0; i < selectedItems.size(); i++) {
			String filename = (String) ((HashMap) (selectedItems.get(i)))
					.get(FileUtility.kFileName);
			String desUrl = desDir + "/" + filename;
			Log.i("FileUtility", "Copy from "
					+ (String) ((HashMap) (selectedItems.get(i)))
							.get(FileUtility.kFileURL)
					+ " to progress desUrl " + desUrl + "\n filename: " + filename);
			// The check is repeated because the renamed name may clash too, so it loops until
			// desUrl names neither a file nor a folder.
			while (WebDavUtility.isWebDavFileExisted(desUrl)
					|| WebDavUtility.isWebDavDirectory(desUrl)) {
				// robust handle if there is a file with same name exists
				filename = FileUtility.conflictedNameHandler(filename);
				desUrl = desDir + "/" + filename;
			}
			FileUtility.copyMethodResult = WebDavUtility
					.copyMethod(
							(String) ((HashMap) (selectedItems.get(i)))
									.get(FileUtility.kFileURL),
							desUrl);
			// A failed copy ends the loop, and copyMethodResult stays false for the check below;
			// an empty selection leaves the previous static value in place.
			if (!FileUtility.copyMethodResult) {
				break;
			}
			
		}
		
		// The window flag is cleared on the UI thread whichever path follows.
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				context.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			}
		});
		
		if (!FileUtility.cancelClicked && FileUtility.copyMethodResult) {
			try {
				Timer timerChecker = new Timer();
				// report the result once the counter has reached six ticks
				timerChecker.scheduleAtFixedRate(new TimerTask() {

					public void run() {
						Log.i("FileUtility", "CopyMethod Timer : "
								+ FileUtility.coutTimeCopy);
						// If the counter starts at 0, the ticks at 0 to 5 seconds raise it to 6,
						// and the tick at about 6 seconds reports the result and stops the timer.
						if (FileUtility.coutTimeCopy >= 6) {
							FileUtility.refreshIntent = new Intent(
									"com.teltario.wifihdd.refresh.filelist");
							context.sendBroadcast(FileUtility.refreshIntent);
							mDialog.cancel();
							timerChecker.purge();
							timerChecker.cancel();
							FileUtility.copyResultFunction(context, typeDesDir, view);
						} else {
							FileUtility.coutTimeCopy++;
						}
					}
				}, 0, 1000);
			} catch (Exception ex) {
				Log.i("FileUtility", "CopyMethod error check");
				FileUtility.refreshIntent = new Intent(
						"com.teltario.wifihdd.refresh.filelist");
				context.sendBroadcast(FileUtility.refreshIntent);
				mDialog.cancel();
				context.runTimer();
			}

		} else {

			try {
				// The pause comes before the device summary is read, so the device query runs five
				// seconds after the copy ends.
				Thread.sleep(5000);
				HashMap<String, String> data = DeviceUtility
						.getDeviceSummary();
				if (data != null) {
					if (data.get(DeviceUtility.kDeviceSDCard).equals("true")) {
						sdCardStatus = 1;
					} else {
						sdCardStatus = 0;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Lambdas and inner classes need an effectively final copy, because sdCardStatus is
			// reassigned above.
			final int sdCardStatusTmp = sdCardStatus;

			Log.i("FileUtility", "CopyMethod cancel or unknow problem sdCardStatus : "
					+ sdCardStatus);
			// When the user cancelled, no alert or offline switch is posted; only the refresh and
			// cleanup below run.
			if (!FileUtility.cancelClicked) {
				view.post(new Runnable() {
					public void run() {
						if (sdCardStatusTmp == 1) {
							MainPageActivity
									.ShowOkAlertDialog(
											context.getResources()
													.getString(
															R.string.no_enough_space_on_target_device),
											context);
						} else if (sdCardStatusTmp == 0) {
							MainPageActivity
									.ShowOkAlertDialog(
											context.getResources()
													.getString(
															R.string.copy_failed_the_sd_card_has_been_removed),
											context);
						} else if (sdCardStatusTmp == -1) {
							context.goToOfflineMode();
						}
					}
				});
			}
			Log.i("FileUtility", "CopyMethod cancel or unknow problem : "
					+ FileUtility.cancelClicked);
			// The failure path broadcasts the plain refresh action, not the file-list action used
			// on success.
			FileUtility.refreshIntent = new Intent(
					"com.teltario.wifihdd.refresh");
			context.sendBroadcast(FileUtility.refreshIntent);
			mDialog.cancel();
			context.runTimer();
		}
	}

}
