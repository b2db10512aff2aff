/*
 * Photo-view counterpart of the download worker: it fetches the selected items over WebDAV into
 * the type-based cache folders, then opens the last one, shares it or posts a success message.
 * Unlike the main-page worker, it keeps its outcome in a local failed flag instead of the shared
 * processResult and runs no size check. It reads FileUtility's static cancelClicked flag and never
 * resets it. It dismisses the progress dialog itself after a fixed wait.
 */
package com.teltario.wifihdd.Utilities;

import static com.teltario.wifihdd.Utilities.FileUtility.TAG;
import static com.teltario.wifihdd.Utilities.FileUtility.cancelClicked;
import static com.teltario.wifihdd.Utilities.FileUtility.conflictedNameHandler;
import static com.teltario.wifihdd.Utilities.FileUtility.fileSharer;
import static com.teltario.wifihdd.Utilities.FileUtility.kFileName;
import static com.teltario.wifihdd.Utilities.FileUtility.kFileType;
import static com.teltario.wifihdd.Utilities.FileUtility.kFileURL;
import static com.teltario.wifihdd.Utilities.FileUtility.openAppFunction;
import static com.teltario.wifihdd.Utilities.FileUtility.suportExt;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.PhotoViewActivity;
import com.teltario.wifihdd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

// download to local and open
class PhotoViewDownloadTask implements Runnable{
	/**
	 * Rows are HashMaps with kFileURL, kFileType and kFileName values, each cast to String in run.
	 */
	private final ArrayList selectedFileList;
	private final ProgressDialog mDialog;
	private final boolean openApp;
	private final PhotoViewActivity act;
	private final View view;	
	private final boolean shareAction;	
	/**
	 * Keeps references only; all of them are used later from the thread that runs this task.
	 */
	PhotoViewDownloadTask(ArrayList list, ProgressDialog dialog, boolean openApp, PhotoViewActivity activity, View view, boolean shareAction){
		this.selectedFileList = list;
		this.mDialog = dialog;
		this.openApp = openApp;
		this.act = activity;
		this.view = view;
		this.shareAction = shareAction;
	}	
	/**
	 * Resolves both paths canonically and adds a trailing separator to the folder. As a result,
	 * ".." parts, links and sibling folders that share a prefix, such as "photo2" beside "photo",
	 * do not pass.
	 */
	private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
		String base = new File(folderPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Downloads each item into a cache folder by type. The batch stops at the first failing item
	 * or on cancel, and then nothing is opened, shared or reported as downloaded.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		String outFilePath = "";
		FileOutputStream out;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		boolean failed = false;
		Log.i(TAG, "selectedFileList " + selectedFileList.size());
		for(int n = 0; n < selectedFileList.size(); n++){
			// Reset for each item, so the catch block deletes a file only if this item's output
			// stream was opened.
			out = null;
			try{
				hm = WebDavUtility.getMethod((String)((HashMap<String, Object>)selectedFileList.get(n)).get(kFileURL));
				Log.i(TAG, "hm" + hm);
				String outFolderPath = "";
				if(((String)((HashMap<String,Object>)selectedFileList.get(n)).get(kFileType)).equalsIgnoreCase("image")){
					outFolderPath = FileUtility.ASUS_CACHE_PHOTO;				
				}else if(((String)((HashMap<String,Object>)selectedFileList.get(n)).get(kFileType)).equalsIgnoreCase("video")){
					outFolderPath = FileUtility.ASUS_CACHE_VIDEO;
				}else if(((String)((HashMap<String,Object>)selectedFileList.get(n)).get(kFileType)).equalsIgnoreCase("audio")){
					outFolderPath = FileUtility.ASUS_CACHE_MUSIC;
				}else if(suportExt.contains((String)((HashMap<String,Object>)selectedFileList.get(n)).get(kFileType))){
					outFolderPath = FileUtility.ASUS_CACHE_DOCUMENT;
				}else{
					outFolderPath = FileUtility.ASUS_CACHE_OTHERS;
				}
				if (!new File(outFolderPath).exists()) {
					new File(outFolderPath).mkdirs();
				}
				String fileName = (String) ((HashMap<String, Object>) selectedFileList.get(n)).get(kFileName);
				outFilePath = outFolderPath + "/" + fileName;				
				// Keeps renaming through conflictedNameHandler until no file or folder holds the
				// name, so an earlier download is not overwritten.
				while (new File(outFilePath).exists() || new File(outFilePath).isDirectory()) {
					fileName = conflictedNameHandler(fileName);
					outFilePath = outFolderPath + "/" + fileName;
				}
				Log.i(TAG, "outFilePath: " + outFilePath);
				// Checked after renaming, so a name that resolves outside the folder is skipped
				// before any file is created.
				if (!isInsideFolder(outFolderPath, outFilePath)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				out = new FileOutputStream(outFilePath);
				Log.i(TAG, "out: " + out);
				InputStream is = (InputStream) hm.get("inputStream");
				Log.i(TAG, "out: " + out + ", is: " + is);
				// Unboxing throws if "fileLength" is missing, which sends this item to the catch
				// as a failure.
				long fileLength = (Long) hm.get("fileLength");
				Log.i(TAG, "out: " + out + ", is: " + is + ", lenght: " + fileLength);
				byte[] bytes = new byte[1024];
				int count;
				while ((count = is.read(bytes)) != -1) {
					// Cancel deletes the current partial file. cancelClicked stays set, so the outer
					// loop stops too and the open or share step below is skipped.
					if (!cancelClicked) {
						out.write(bytes, 0, count);
					} else {
						File mFile = new File(outFilePath);
						mFile.delete();
						Log.i("FileUtility", "cancel download");
						break;
					}
				}
				// Runs after a cancel too, so both streams are closed even though the partial file
				// was already deleted.
				is.close();
				out.flush();
				out.close();
			}catch(Exception e){
				Log.i("FileUtility", e.toString());
				// The partial file goes, or a later share would take it for the downloaded one.
				if (out != null) {
					new File(outFilePath).delete();
				}
				failed = true;
				break;
			}
			if (cancelClicked) {
				break;
			}
		}		
		// The dialog is dismissed only after a fixed five-second wait, even when every item
		// failed.
		try {		    			
			Thread.sleep(5000);
			Log.i("FileUtility", "Download 5s complete");
		} catch (InterruptedException e) {
			Log.i("FileUtility", "Download 5s complete Thread erro" + e.toString());
		}
		mDialog.cancel();
		// A cancel returns without showing any dialog.
		if(cancelClicked){
			return;
		}else if(failed){
			// Posted to the view so the alert is built on its thread rather than on this worker
			// thread.
			view.post(new Runnable() {
				public void run() {
					MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.sync_failed), act);
				}
			});
		}else{
			// outFilePath is the last item attempted, or "" if the list was empty.
			if(openApp){
				// Called directly from this worker thread, unlike the success message below, which
				// is posted.
				openAppFunction(act, view, outFilePath);
			}else if (shareAction){
				fileSharer(act, outFilePath);				
			}else{
				view.post(new PhotoViewDownloadResultTask(act));
			}
			
		}
		
	}
	
	
}
