/*
 * Worker that uploads local files to the drive over WebDAV, into an Upload folder on the first hdd
 * partition. It looks up the partition list held in WebDavUtility and makes sure the folder
 * exists. It then uploads the files one at a time, picking a free name for each. The outcome goes
 * into the static processResult flag. After a fixed five-second wait, it posts a UploadResultTask
 * and dismisses the dialog.
 */
package com.teltario.wifihdd.Utilities;

import static com.teltario.wifihdd.Utilities.FileUtility.TAG;
import static com.teltario.wifihdd.Utilities.FileUtility.cancelClicked;
import static com.teltario.wifihdd.Utilities.FileUtility.conflictedNameHandler;
import static com.teltario.wifihdd.Utilities.FileUtility.kFileName;
import static com.teltario.wifihdd.Utilities.FileUtility.kFileURL;
import static com.teltario.wifihdd.Utilities.FileUtility.processResult;
import static com.teltario.wifihdd.Utilities.WebDavUtility.getBaseURL;
import static com.teltario.wifihdd.Utilities.WebDavUtility.isWebDavDirectory;
import static com.teltario.wifihdd.Utilities.WebDavUtility.isWebDavFileExisted;
import static com.teltario.wifihdd.Utilities.WebDavUtility.parArray;
import static com.teltario.wifihdd.Utilities.WebDavUtility.parDirectory;
import static com.teltario.wifihdd.Utilities.WebDavUtility.parType;
import static com.teltario.wifihdd.Utilities.WebDavUtility.uploadMethod;
import static com.teltario.wifihdd.Utilities.WebDavUtility.webDavFolderCreator;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.teltario.wifihdd.MainPageActivity;

import java.util.ArrayList;
import java.util.HashMap;

// upload selected files to the Upload folder of the HDD partition
class UploadFilesTask implements Runnable {
	/**
	 * Rows are HashMaps. kFileName is the target name, and the kFileURL value is passed to
	 * uploadMethod as the source.
	 */
	private final ArrayList selectedFileList;
	private final ProgressDialog dialog;
	private final View view;
	private final MainPageActivity context;
	
	UploadFilesTask(ArrayList list, ProgressDialog dialog, View view, MainPageActivity activity){
		this.selectedFileList = list;
		this.dialog = dialog;
		this.view = view;
		this.context = activity;
	}	

	/**
	 * Uploads each selected local file into "Upload" on the first partition whose type is "hdd",
	 * creating that folder if missing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		String uploadDir = "";
		 // If no partition has type "hdd", uploadDir stays "" and targets become "/" plus the file
		 // name.
		 for (int i = 0; i < parArray.size();i++){
         	// Each partition entry is a map read for parType and parDirectory; the type is
         	// compared case-insensitively.
         	if(parArray.get(i).get(parType).equalsIgnoreCase("hdd")){
         		uploadDir = getBaseURL() + parArray.get(i).get(parDirectory)+"/"+"Upload";
         		Log.i("FileUtility", "uploadDir existed: " + isWebDavFileExisted(uploadDir));
             	// The folder is checked and created once, before any file is sent. The result of
             	// webDavFolderCreator is not read.
             	if(!isWebDavFileExisted(uploadDir)){
             		webDavFolderCreator(uploadDir);
             	}
            	break;
         	}
         }
		 Log.i(TAG, "Upload directory: " + uploadDir + "\n partition array: " + parArray);    	         
         for (int i = 0; i < selectedFileList.size(); i++) {
         	try{	            		         		
         		// For example, "a.jpg" with partition directory "/sda1" gives getBaseURL() +
         		// "/sda1/Upload/a.jpg" before any rename.
         		String fileName = ((HashMap<String, String>) selectedFileList.get(i)).get(kFileName);            		
         		String desUrl = uploadDir + "/" + fileName;
         		// Checks both files and folders on the server, renaming until neither exists at
         		// the target.
         		while(isWebDavFileExisted(desUrl) || isWebDavDirectory(desUrl)){
 	            	// Each rename costs two more server checks. The loop ends only when
 	            	// conflictedNameHandler yields a free name.
 	            	fileName = conflictedNameHandler(fileName);
 	            	desUrl = uploadDir + "/" + fileName;	            	
 	            } 	            
         		// Stops at the first failed upload or exception. With an empty list, the earlier
         		// value is kept.
         		processResult = uploadMethod(desUrl, ((HashMap<String, String>) selectedFileList.get(i)).get(kFileURL), dialog);
         		if(!processResult){
         			break;
         		}
 	            	
         	}catch (Exception e){
         		// Any exception, such as a missing map entry, counts as a failed upload and ends
         		// the batch.
         		processResult = false;
         		break;
         	}
         }
		
		try {		    			
			// The wait runs even after a failure. An interrupt only cuts it short, and the result
			// is still posted.
			Thread.sleep(5000);
			Log.i("FileUtility", "Upload 5s complete");
		} catch (InterruptedException e) {
			Log.i("FileUtility", "Upload 5s complete Thread erro" + e.toString());
		}
		
		// cancelClicked is only logged here; the upload loop never reads it.
		Log.i(TAG, "fileUploader processResult : " + processResult + "  cancelClicked : " + cancelClicked );
		// Posts the result before the dialog is dismissed; both happen after the five-second wait.
		view.post(new UploadResultTask(context));
		dialog.cancel();
	}
	
}
