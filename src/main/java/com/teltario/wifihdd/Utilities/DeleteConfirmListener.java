/*
 * Handles the positive button of a delete confirmation. It disables the view that triggered it,
 * shows a progress dialog and, on a new thread, deletes each selected entry through WebDavUtility
 * or from the local file system. Before each deletion the entry is dropped from the matching
 * cached list in FileUtility.allFileManager, chosen by mode or, in mode 1, by the entry's
 * kFileType. An entry whose URL equals the mini player's current audio URL is neither removed nor
 * deleted. The shared FileUtility.cancelClicked flag ends the loop early, and only a run that
 * passes the whole list shows the success alert after a five-second pause.
 */
package com.teltario.wifihdd.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	private final View view;
	private final Activity context;
	private final ArrayList selectedFileList;
	/**
	 * 3 selects the audio list, 2 video, 4 image, 5 documents, and 1 picks the list from each
	 * entry's kFileType; other values skip the cache update.
	 */
	private final int mode;
	private final boolean isInWebDav;

	DeleteConfirmListener(View view, Activity activity,
			ArrayList selectedFileList, int mode, boolean isInWebDav) {
		this.view = view;
		this.context = activity;
		this.selectedFileList = selectedFileList;
		this.mode = mode;
		this.isInWebDav = isInWebDav;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		// The view stays disabled until the cancel branch or the final success post re-enables it.
		view.setEnabled(false);
		ProgressDialog progressDialogDelete = new ProgressDialog(
				context);
		progressDialogDelete.setTitle(context.getResources().getString(
				R.string.delete_processing));
		progressDialogDelete.setMessage(context.getResources().getString(
				R.string.please_wait));
		progressDialogDelete.show();

		new Thread(new Runnable() {

			public void run() {
				int i;
				// i is declared outside the loop so its final value can tell afterwards whether
				// every entry was processed.
				for (i = 0; i < selectedFileList.size(); i++) {

					// if the music is playing then you can't delete it
					if (!((String) ((HashMap) selectedFileList.get(i))
							.get(FileUtility.kFileURL))
							.equals(CustomMiniPlayback.audioController
									.getCurrentAudioUrl())) {

						if (mode == 3) {
							FileUtility.allFileManager.allAudioArray
									.remove(selectedFileList.get(i));
						} else if (mode == 2) {
							FileUtility.allFileManager.allVideoArray
									.remove(selectedFileList.get(i));
						} else if (mode == 4) {
							FileUtility.allFileManager.allImageArray
									.remove(selectedFileList.get(i));
						} else if (mode == 5) {
							FileUtility.allFileManager.allDocArray
									.remove(selectedFileList.get(i));
						} else if (mode == 1) {
							boolean ret;
							HashMap<String, String> data = (HashMap<String, String>) selectedFileList
									.get(i);
							String type = data
									.get(FileUtility.kFileType);
							if (type.equalsIgnoreCase("audio")) {
								// Audio entries are matched by whole-map equality with contains
								// and remove, unlike the other types, which compare only kFileURL.
								ret = FileUtility.allFileManager.allAudioArray
										.contains(data);
								if (ret) {
									FileUtility.allFileManager.allAudioArray
											.remove(data);
								} else {
									Log.i("Delete Function",
											"Can not delete");
								}
							} else if (type.equalsIgnoreCase("video")) {
								// Only the first cached entry with an equal URL is removed,
								// because of the break.
								for (int j = 0; j < FileUtility.allFileManager.allVideoArray
										.size(); j++) {
									ret = FileUtility.allFileManager.allVideoArray
											.get(j)
											.get(FileUtility.kFileURL)
											.equals(((HashMap) selectedFileList
													.get(i))
													.get(FileUtility.kFileURL));
									if (ret) {
										FileUtility.allFileManager.allVideoArray
												.remove(j);
										break;
									}
								}
							} else if (type.equalsIgnoreCase("image")) {
								for (int j = 0; j < FileUtility.allFileManager.allImageArray
										.size(); j++) {
									ret = FileUtility.allFileManager.allImageArray
											.get(j)
											.get(FileUtility.kFileURL)
											.equals(((HashMap) selectedFileList
													.get(i))
													.get(FileUtility.kFileURL));
									if (ret) {
										FileUtility.allFileManager.allImageArray
												.remove(j);
										break;
									}
								}
							} else if (FileUtility.suportExt.contains(type)) {
								for (int j = 0; j < FileUtility.allFileManager.allDocArray
										.size(); j++) {
									Log.i("Delete Function",
											FileUtility.allFileManager.allDocArray
													.get(j)
													.get(FileUtility.kFileURL)
													+ " : "
													+ (String) ((HashMap) selectedFileList
															.get(i))
															.get(FileUtility.kFileURL));
									ret = FileUtility.allFileManager.allDocArray
											.get(j)
											.get(FileUtility.kFileURL)
											.equals(((HashMap) selectedFileList
													.get(i))
													.get(FileUtility.kFileURL));
									Log.i("Delete Function", "Result : "
											+ ret + " stt : " + j);
									if (ret) {
										FileUtility.allFileManager.allDocArray
												.remove(j);
										break;
									}
								}
							}

						}

						// Cancellation is checked per entry, after its cache update and before its
						// deletion, and breaking out leaves i below the list size.
						if (FileUtility.cancelClicked) {
							progressDialogDelete.cancel();
							// This runs on the worker thread, so the view is enabled on its own.
							view.post(new Runnable() {
								public void run() {
									view.setEnabled(true);
								}
							});
							FileUtility.refreshIntent = new Intent(
									"com.teltario.wifihdd.refresh");
							context.sendBroadcast(FileUtility.refreshIntent);
							break;
						}
						Log.i("FileUtility before delete file on WebDav",
								"delete "
										+ (String) ((HashMap) selectedFileList
												.get(i))
												.get(FileUtility.kFileURL));

						// isInWebDav selects a remote delete by URL; otherwise kFileURL is treated
						// as a local path.
						if (isInWebDav) {
							WebDavUtility
									.deleteMethod((String) ((HashMap) selectedFileList
											.get(i)).get(FileUtility.kFileURL));
						} else {
							try {
								File f = new File(
										(String) ((HashMap) selectedFileList
												.get(i))
												.get(FileUtility.kFileURL));
								f.getCanonicalFile().delete();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				try {
					// The worker waits five seconds after the loop before posting the result,
					// whether or not the loop was cancelled.
					Thread.sleep(5000);
					Log.i("FileUtility", "Delete 5s complete");
				} catch (InterruptedException e) {
					Log.i("FileUtility",
							"Delete 5s complete Thread erro" + e.toString());
				}

				final int j = i;
				view.post(new Runnable() {
					public void run() {
						// With 3 entries and no cancel, i ends at 3 and the success alert shows. A
						// cancel at the second entry leaves i at 1, so nothing is shown here.
						// Skipped playing entries still count toward reaching the end.
						if (j == selectedFileList.size()) {
							view.setEnabled(true);
							FileUtility.refreshIntent = new Intent(
									"com.teltario.wifihdd.refresh");
							context.sendBroadcast(FileUtility.refreshIntent);
							progressDialogDelete.cancel();
							MainPageActivity
									.ShowOkAlertDialog(
											context.getResources()
													.getString(
															R.string.successfully_deleted),
											context);
						}
					}
				});
			}
		}).start();

	}
}
