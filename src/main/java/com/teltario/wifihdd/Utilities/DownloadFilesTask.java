/*
 * Worker that copies files from the drive over WebDAV into local cache folders, then opens, shares
 * or reports them. It runs off the UI thread and sends every dialog back through runOnUiThread or
 * view.post. It shares state with FileUtility through the static cancelClicked and processResult
 * flags. processResult must be true when run starts, or no file is fetched. cancelClicked is read
 * but never cleared here. The progress dialog is dismissed on the open, share and completed-wait
 * paths, but not on cancel.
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
import static com.teltario.wifihdd.Utilities.FileUtility.processResult;
import static com.teltario.wifihdd.Utilities.FileUtility.suportExt;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

class DownloadFilesTask implements Runnable{
	/**
	 * Raw list of HashMap rows. Each row needs kFileURL, kFileType and kFileName entries, which
	 * run reads through unchecked casts.
	 */
	private final ArrayList selectedFileList;
	private final MainPageActivity act;
	private final boolean openApp;
	private final ProgressDialog dialog;
	private final View view;
	private final boolean shareAction;
	/**
	 * Compared with "card" to decide whether a missing SD card turns a local download's success
	 * into the card-removed message.
	 */
	private final String typeDes;		
	/**
	 * Keeps references only. The list and the dialog are used later from the worker thread that
	 * runs this task.
	 */
	DownloadFilesTask(ArrayList list, MainPageActivity activity, boolean openApp, ProgressDialog dialog, View view, boolean shareAction, String typeDes){
		this.selectedFileList = list;
		this.act = activity;
		this.openApp = openApp;
		this.dialog = dialog;
		this.view = view;
		this.shareAction = shareAction;
		this.typeDes = typeDes;
	}
	
	/**
	 * Compares canonical paths, so ".." parts and symbolic links are resolved before the check.
	 * The trailing separator keeps a sibling such as "/cache/photo2/a" from passing as inside
	 * "/cache/photo".
	 */
	private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
		String base = new File(folderPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Downloads each selected item into a local cache folder chosen by its type, stopping at the
	 * first failure or on cancel. The shared processResult flag carries the outcome to the
	 * dialogs. outFilePath ends up holding only the last file's path, which is what gets opened or
	 * shared.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		String outFilePath = "";
		FileOutputStream out;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		Log.i(TAG, "selectedFileList " + selectedFileList.size());
		for(int n = 0; n < selectedFileList.size(); n++){
			try{
				// A false processResult left over from the previous file's size check ends the
				// batch.
				if(!processResult){
					break;
				}
				// Fetches before the folder is chosen. The map's "inputStream" and "fileLength"
				// entries are read only after the output file is opened.
				hm = WebDavUtility.getMethod(((HashMap<String, String>)selectedFileList.get(n)).get(kFileURL));
				Log.i(TAG, "hm" + hm);
				String outFolderPath = "";
				// A missing type throws a NullPointerException here. The catch below then marks
				// the whole batch as failed.
				if(((HashMap<String,String>)selectedFileList.get(n)).get(kFileType).equalsIgnoreCase("image")){
					outFolderPath = FileUtility.ASUS_CACHE_PHOTO;				
				}else if(((HashMap<String,String>)selectedFileList.get(n)).get(kFileType).equalsIgnoreCase("video")){
					outFolderPath = FileUtility.ASUS_CACHE_VIDEO;
				}else if(((HashMap<String,String>)selectedFileList.get(n)).get(kFileType).equalsIgnoreCase("audio")){
					outFolderPath = FileUtility.ASUS_CACHE_MUSIC;
				}else if(suportExt.contains((String)((HashMap<String,Object>)selectedFileList.get(n)).get(kFileType))){
					outFolderPath = FileUtility.ASUS_CACHE_DOCUMENT;
				}else{
					outFolderPath = FileUtility.ASUS_CACHE_OTHERS;
				}
				// mkdirs also creates missing parents. Its result is not read, so a folder that
				// cannot be made surfaces as an exception when the output stream opens.
				if (!new File(outFolderPath).exists()) {
					new File(outFolderPath).mkdirs();
				}
				String fileName = ((HashMap<String, String>) selectedFileList.get(n)).get(kFileName);
				outFilePath = outFolderPath + "/" + fileName;				
				// Renames until the name is free. This ends only when conflictedNameHandler
				// eventually returns a name not yet taken.
				while (new File(outFilePath).exists() || new File(outFilePath).isDirectory()) {
					fileName = conflictedNameHandler(fileName);
					outFilePath = outFolderPath + "/" + fileName;
				}		
			
				Log.i(TAG, "outFilePath: " + outFilePath);
				// Runs after renaming, so the final name is checked. A name holding "../" that
				// resolves outside the folder fails the batch instead of being written.
				if (!isInsideFolder(outFolderPath, outFilePath)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				// Creates the file at the final free name; the rename loop above means an existing
				// file of that name is not overwritten.
				out = new FileOutputStream(outFilePath);
				Log.i(TAG, "out: " + out);
				InputStream is = (InputStream) hm.get("inputStream");
				Log.i(TAG, "out: " + out + ", is: " + is);
				// Unboxing throws if the map has no "fileLength", which the catch treats as a
				// failure.
				long fileLength = (Long) hm.get("fileLength");
				Log.i(TAG, "out: " + out + ", is: " + is + ", lenght: " + fileLength);
				// Copies in 1 KB chunks and checks for cancel between chunks, so a cancel takes
				// effect within one read.
				byte[] bytes = new byte[1024];
				int count;
				while ((count = is.read(bytes)) != -1) {
					// On cancel the partial file is deleted. cancelClicked is not reset here, so
					// the outer loop also stops.
					if (cancelClicked) {
						File mFile = new File(outFilePath);
						mFile.delete();
						Log.i("FileUtility", "cancel download");
						break;
					}
					out.write(bytes, 0, count);
				}
				// Runs after a cancel too, so both streams are closed even though the partial file
				// was already deleted.
				is.close();
				out.flush();
				out.close();	
				// Each file's size check overwrites the result, so a mismatch stops the next
				// iteration.
				processResult = WebDavUtility.checkFileSizeLocal(outFilePath, ((HashMap<String, String>) selectedFileList.get(n)).get(kFileURL));				
				Log.i("Download check size : ", ((HashMap<String, String>) selectedFileList.get(n)).get(kFileURL) + "== " + outFilePath + "==" + processResult);
			}catch(Exception e){
				Log.i("FileUtility", e.toString());	
				processResult = false;
				break;
			}
			// Also checked after a completed file, so a cancel pressed during the size check still
			// ends the batch before the next fetch.
			if (cancelClicked) {
				break;
			}
		}
		
		// With openApp false and a successful download, nothing is shown here; the message comes
		// from the later view.post.
		act.runOnUiThread(new Runnable() {
		      public void run() {
		    	  if(cancelClicked){   
		    		  MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.download_cancelled),act);
		    	  }else{
		    		  // For example, openApp true with every size matching shows the success
		    		  // dialog. Any false result shows sync_failed, whether or not openApp is set.
		    		  if(processResult){
		    			  if(openApp){
		    				  MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.successfully_downloaded),act);
		    			  }
		    		  }else{
		    			  MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.sync_failed),act);
		    		  }		    		  		    		  
		    	  }
		      }
		  });
		
		// On cancel the result is neither opened, shared nor reported as downloaded.
		if (cancelClicked) {
			// Posted in this order to the view's queue, behind the UI runnable queued above.
			view.post(new ClearScreenFlagTask(act));
			view.post(new Runnable() {
			    public void run() {
			    	act.runTimer();
			    }
			});
			return;
		} else {
			if (openApp) {
				// Dismissed before the file is handed on. outFilePath is the last item's path, or
				// "" if the list was empty.
				dialog.cancel();
				openAppFunction(act, view, outFilePath);
			} else if (shareAction){
				dialog.cancel();
				fileSharer(act, outFilePath);				
			} else{ 		
				//show local path    
				try {		    			
					// Waits five seconds on this worker thread before dismissing the dialog. If
					// interrupted, the app goes offline and the timer restart is skipped.
					Thread.sleep(5000);
					dialog.cancel();
					// Read only on this local-path branch and after the wait, so the card state is
					// taken just before the message is posted.
					HashMap<String, String> data = DeviceUtility.getDeviceSummary();  
					// -1 when there is no device summary. Anything but 1 shows the SD-card-removed
					// message for a download from the card.
					int sdCardStatus = -1;
					if (data != null) { 		    					
						// Only the exact string "true" counts as a present card.
						if( data.get(DeviceUtility.kDeviceSDCard).equals("true")){		    						
							sdCardStatus = 1;
						}else{
							sdCardStatus = 0;
						}				
					}		    			
					Log.i(TAG, "fileDownloader processResult : " + processResult + "  typeDes : " + typeDes + "  sdCardStatus :" + sdCardStatus );
					// A final copy is needed so the anonymous Runnable can capture the status.
					final int sdCardStatusTmp = sdCardStatus;
					view.post(new Runnable() {
					    public void run() {
					    	// processResult and cancelClicked are read again when this runs, not
					    	// at the moment it was posted.
					    	if(processResult){    		    		
					    		if(cancelClicked){   
					    			MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.download_cancelled),act);
					            }else if(sdCardStatusTmp == 1 || !typeDes.equalsIgnoreCase("card")){    		            	
					            	MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.successfully_downloaded_to_local) + "\n" + act.getResources().getString(R.string.go_to_download_folder_to_find_downloaded_files),act);		           	        			           	        
					            }else {
					            	MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.copy_failed_the_sd_card_has_been_removed),act);		    			           
					            }    		    		
					    	}else if(cancelClicked){   
					    		MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.download_cancelled),act);
					        }else{
					        	MainPageActivity.ShowOkAlertDialog(act.getResources().getString(R.string.sync_failed),act); 
					        }  							
					    }
					});					
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					act.goToOfflineMode();
					return;
				}          				
			}
			// Reached for open, share and local-path results alike.
			view.post(new ClearScreenFlagTask(act));
			view.post(new Runnable() {
			    public void run() {
			    	act.runTimer();
			    }
			});
		}			
	}
	
}
