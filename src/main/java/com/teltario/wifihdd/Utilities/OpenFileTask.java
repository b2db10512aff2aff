/*
 * Starts an ACTION_VIEW activity for a file URI, using the given MIME type when there is one. With
 * a null type, it picks a wildcard type from the extension lists in FileUtility, or none at all.
 * If no activity can be started, it shows the no-third-party-apps alert on the UI thread.
 */
package com.teltario.wifihdd.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;

class OpenFileTask implements Runnable{
	
	private final String mimeType;
	private final String fileExtension;
	private final Uri selectedUri;
	private final Activity act;
	
	OpenFileTask(String mimeType, String fileExtension,
			Uri selectedUri, Activity act) {
		this.mimeType = mimeType;
		this.fileExtension = fileExtension;
		this.selectedUri = selectedUri;
		this.act = act;
	}

	public void run() {
		// mime type unknown: guess a generic type from the file extension
		if (mimeType == null) {
			Log.i(FileUtility.TAG, "openAppFunction mimeType null ");
			// still try to open using normal way
			try {
				Intent intent = new Intent();
				String type = "";

				if (FileUtility.videoExt.contains(fileExtension))
					type = "video/*";
				if (FileUtility.imageExt.contains(fileExtension))
					type = "image/*";
				if (FileUtility.musicExt.contains(fileExtension))
					type = "audio/*";
				if (FileUtility.suportExt.contains(fileExtension))
					type = "text/*";

				// setDataAndType below sets the type again, replacing what this call set.
				intent.setType(type);
				Log.i(FileUtility.TAG, "openAppFunction type : " + type);
				// An empty string means no list matched, so the intent gets the URI with no type.
				intent.setDataAndType(selectedUri, type.length() > 0 ? type : null);
				intent.setAction(Intent.ACTION_VIEW);
				act.startActivity(intent);
				// Returning skips the alert, which is reached only when startActivity or intent
				// setup throws.
				return;
			} catch (Exception ex1) {
			}

			act.runOnUiThread(new Runnable() {
				public void run() {
					MainPageActivity
							.ShowOkAlertDialog(
									AppUtility
											.getString(
													act,
													R.string.no_third_party_apps_available),
									act);
				}
			});
		} else {
			Intent i = new Intent();
			i.setAction(android.content.Intent.ACTION_VIEW);

			i.setDataAndType(selectedUri, mimeType);

			try {
				Log.i(FileUtility.TAG, "openAppFunction selectedUri : "
						+ selectedUri + " mimeType : " + mimeType);
				// startActivity throws when no installed activity can handle the intent, which
				// leads to the alert.
				act.startActivity(i);
			} catch (Exception ex1) {

				act.runOnUiThread(new Runnable() {
					public void run() {
						MainPageActivity
								.ShowOkAlertDialog(
										AppUtility
												.getString(
														act,
														R.string.no_third_party_apps_available),
										act);
					}
				});

			}
		}
	}

}
