package com.teltario.wifihdd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.DeviceUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.adapter.ListSearchAdapter;
import com.teltario.wifihdd.customViews.SettingDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;

/**
 * Polls the device on a background timer, switching between HOST1 and HOST2 until one answers, and
 * falls back to local mode when the connection is lost.
 */
public class MainPageActivity extends Activity implements View.OnClickListener{
	
	ListView mListView;
	Activity mainActivity;
	private static String TAG = MainPageActivity.class.getSimpleName();
	
	Timer timerDeviceInfo;
	public int pollingTime = 5000;
	int offlineConfirmCount=0;
	
    public HashMap<String, String> deviceSummaryData = null;

	boolean firstTimeRunning;
	boolean isReload;

    ListSearchAdapter searchAdapter;

	public boolean CheckIPStatus;
	public boolean isWebDavAvailable;
	String selectedPar;

	EditText editSearch;
    private ProgressDialog mDialog;
    
    
	/**
	 * Overwrites the whole file on each save, because MODE_PRIVATE truncates rather than appends.
	 * A failed write is only logged.
	 */
	public void saveBatteryStatus(String input) {
		String fileFaqName = "userBatteryStatus";
		try {
			FileOutputStream outputStream = openFileOutput(fileFaqName,Context.MODE_PRIVATE);
			outputStream.write(input.getBytes());
			outputStream.close();
			Log.i(TAG, "Saving saveBatteryStatus Success");
		} catch (Exception e){
			Log.i(TAG, "Saving ksaveBatteryStatus Fail");
		}
	}
	
	/**
	 * Returns true only when the trimmed file content is exactly "1", so a trailing newline still
	 * counts. Any read failure, including a file that doesn't exist yet, also returns true.
	 */
	public boolean loadTutorialStatus() {
		try {	
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(openFileInput("userTutorialStatus")));
	    	StringBuffer stringBuffer = new StringBuffer();
	    	String inputString;
	    	while ((inputString = inputReader.readLine()) != null) {
	    		stringBuffer.append(inputString + "\n");
	    	}
	    	
	    	String data = stringBuffer.toString().trim();
	    	boolean result;
	    	if(data.equals("1")){
	    		result = true;
	    	}else{
	    		result = false;
	    	}
	    	Log.i(TAG, "Loading loadTutorialStatus Success : " + result + " data : " + data);
	    	return result;
		} catch (Exception e){
			Log.i(TAG, "Loading loadTutorialStatus Fail :" + e.toString());
	    	return true;
		}		
	}
	
	public void saveTutorialStatus(String input) {
		String fileFaqName = "userTutorialStatus";
		try {
			FileOutputStream outputStream = openFileOutput(fileFaqName,Context.MODE_PRIVATE);
			outputStream.write(input.getBytes());
			outputStream.close();
			Log.i(TAG, "Saving userTutorialStatus Success");
		} catch (Exception e){
			Log.i(TAG, "Saving userTutorialStatus Fail");
		}
	}
	
    /**
     * The first tick runs at once and later ticks every pollingTime ms. pollingTime is read only
     * here, so a change takes effect only after stopTimer and runTimer. Ticks run off the UI
     * thread, so UI work goes through runOnUiThread.
     */
    public void runTimer() {  
    	
		timerDeviceInfo = new Timer();
		timerDeviceInfo.scheduleAtFixedRate( new TimerTask() {
			
			@Override
			public void run() {
				Log.i(TAG, "5s polling Begin test : " + isWebDavAvailable + " offlineConfirmCount : " + offlineConfirmCount + " Host :" + WebDavUtility.HOST + " checkIpStatus : " + CheckIPStatus + " isReload : " + isReload + " polling time : " + pollingTime);
				 // Each tick does nothing while firstTimeRunning is set.
				 if (!firstTimeRunning) {
					 if (isReload) {
						 Log.i(TAG,"5s timer reload");
						 // An empty HOST starts probing at HOST1. A known HOST is used directly,
						 // without probing.
						 if (WebDavUtility.HOST == null || WebDavUtility.HOST.equals("")) {           
							 CheckIPStatus = true;
							 WebDavUtility.HOST = WebDavUtility.HOST1;
						 } else {
							 CheckIPStatus = false;
						 }
					 }
					 
					 if (checkConnect() == true) {
						deviceSummaryData = DeviceUtility.getDeviceSummary();
						 // CheckIPStatus marks a probe in progress. A null summary flips HOST
						 // between HOST1 and HOST2 for the next tick, and a non-null summary ends
						 // the probe.
						 if (CheckIPStatus){
							 Log.i(TAG, "CheckIPStatus ");
							 if (deviceSummaryData == null) {
								 // no answer from the current host: switch to the other one
								 Log.i(TAG,"CheckIPStatus null resetting Host = " + WebDavUtility.HOST);
								 if (WebDavUtility.HOST.equals(WebDavUtility.HOST1)) {
									 WebDavUtility.HOST = WebDavUtility.HOST2;
								 } else {
									 WebDavUtility.HOST = WebDavUtility.HOST1;
								 }								 
								 CheckIPStatus = true;
								 // Clearing the flag before posting means the lost-connection
								 // alert shows once per outage, not on every failed tick.
								 if (isWebDavAvailable) {
									isWebDavAvailable = false;
									 runOnUiThread(new Runnable(){
										@Override
										public void run() {
											ShowOkAlertDialog(mainActivity.getResources().getString(R.string.lost_connection_with_wireless_duo), mainActivity);
											setOnOffMode(isWebDavAvailable);	
				    						initParDialogSelector(isWebDavAvailable);
				    						goToLocal();
										}
			    					});
								 }
							 } else {
								 CheckIPStatus = false; 
								 Log.i(TAG, "CheckIPStatus !null");
							 }
							 Log.i(TAG, "CheckIPStatus :" + WebDavUtility.HOST);
						 }
					 } else {
						 deviceSummaryData = null;
					 }

					// Device info is fetched only once a host has answered, never while probing.
					if(!CheckIPStatus){
						 getDeviceInfo();
					 }
				 }
			}
		}, 0, pollingTime);
	}

	/**
	 * This can be called repeatedly. A cancelled Timer cannot be rescheduled, so it is nulled and
	 * runTimer builds a new one.
	 */
	public void stopTimer() {
		if (timerDeviceInfo != null) {
			timerDeviceInfo.cancel();
			timerDeviceInfo.purge();
            timerDeviceInfo = null;
		}
	}
	private SettingDialog settingDialog = null;
	private boolean isCancelSearch = false;

	public void goToOfflineMode(){
		// Only the first switch to offline shows the alert and resets the UI. Later calls do
		// nothing until isWebDavAvailable is set again.
		if (isWebDavAvailable == true) {
			isWebDavAvailable = false;
			Log.i(TAG, "CheckConnect Shutdown or Change Wifi");
			offlineConfirmCount = 0;
			runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  if (settingDialog != null) {
                      settingDialog.setWebDavAvaible(false);
                  }
           
                  Log.i(TAG, "CheckConnect before show dialog");
                  ShowOkAlertDialog(
                                    mainActivity
                                    .getResources()
                                    .getString(
                                               R.string.lost_connection_with_wireless_duo),
                                    mainActivity);
                  Log.i(TAG, "CheckConnect after show dialog");
                  setOnOffMode(isWebDavAvailable);
                  initParDialogSelector(isWebDavAvailable);
                  goToLocal();
                  // Setting this makes the next tick probe both hosts again instead of calling
                  // getDeviceInfo.
                  CheckIPStatus = true;
               }
            });
		}
	}

	private class MySeacrhAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {

            mDialog.dismiss();
            if (FileUtility.allFileManager.searchArray.size() > 0) {
				searchAdapter = new ListSearchAdapter(MainPageActivity.this,
                    FileUtility.allFileManager.searchArray);
	            mListView.setVisibility(View.VISIBLE);
	            mListView.setAdapter(searchAdapter);	            
            } else {
                if (FileUtility.sendingBuildTime) {
    				ShowOkAlertDialog(AppUtility.getString(MainPageActivity.this.mainActivity, R.string.system_is_rebuilding_index_please_try_again_later),mainActivity);
                } else {
                    ShowOkAlertDialog(mainActivity.getResources().getString(
                        R.string.result_not_found),mainActivity);
                }
            }

        }

        @Override
        protected void onPreExecute() {

            mDialog = ProgressDialog.show(mainActivity, null, AppUtility
                    .getString(MainPageActivity.this.mainActivity, R.string.search)
                    + " ...", true, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface pd) {
                    // cancel(true) may not stop the result loop, so isCancelSearch is also set and
                    // is checked on each iteration. When cancelled, AsyncTask skips onPostExecute.
                    MySeacrhAsyncTask.this.cancel(true);
                    isCancelSearch = true;
                }
            });
            mDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {

            // Old results are cleared first, so an early return leaves an empty list and
            // onPostExecute shows "not found" or "rebuilding".
            FileUtility.allFileManager.searchArray.clear();
            try {
                String keyWord = editSearch.getText().toString().trim();
                Log.i("Search function", "keyword after encode : " + keyWord);
                String jobKey = FileUtility.sendSearchRequest(selectedPar,
                        keyWord);
                // These job keys are treated as no job, and the search ends with no results.
                if (jobKey.equalsIgnoreCase("-2") || jobKey.equals("-1")
                        || jobKey.equals("0")) {
                    return null;
                }
                JSONArray tmpSearch = FileUtility.GetSearchRequest(jobKey);
                if (tmpSearch == null) {
                    return null;
                }
                String tmpKeyWod;
                String tmpFileName;
                for (int i = 0; i < tmpSearch.length(); i++) {

                    // The flag is reset when it is used, so the next search starts uncancelled.
                    // The results gathered so far are dropped.
                    if (isCancelSearch){
                        isCancelSearch = false;
                        FileUtility.allFileManager.searchArray.clear();
                        return null;
                    }
                    HashMap<String, String> fileSearchData = new HashMap<String, String>();
                    String mUrl = tmpSearch.getString(i);
                    fileSearchData.put(FileUtility.kFileURL, mUrl);
                    // The name is the part after the last "/", for example "/sda1/music/a.mp3"
                    // gives "a.mp3". A URL ending in "/" gives an empty name.
                    int index = mUrl.lastIndexOf("/");
                    String mFileName = "";
                    if (index != -1) {
                        mFileName = mUrl.substring(index + 1);
                    }
                    fileSearchData.put(FileUtility.kFileName, mFileName);

                    // This is the position in the server's array, not in the filtered results, so
                    // numbers can skip.
                    fileSearchData.put("Count", i + "");
                    String mContentType = FileUtility.setFileType(mUrl);
                    fileSearchData.put(FileUtility.kFileType, mContentType);
                    if (mContentType == "audio") {
                        // The file path is rebuilt from selectedPar onward. split treats
                        // selectedPar as a regex, and a URL without it throws, which ends the loop
                        // but keeps the entries already added.
                        String tmUrl = selectedPar
                                + mUrl.split(selectedPar)[1];

                        String url = BaseUtility.encodePath(tmUrl);
                        FileUtility.audioAPIWithIP = "http://" + WebDavUtility.HOST 
                                + "/api/music/info?file_path=";
                        String mApiUrl = FileUtility.audioAPIWithIP + url;
                        Log.i(TAG, "Search URL Music : " + mApiUrl);
                        HashMap<String, String> audioDetailData = FileUtility
                                .getAudioDetail(mApiUrl);
                        fileSearchData.put(FileUtility.kFileAlbum,
                                audioDetailData.get(FileUtility.kFileAlbum));
                        fileSearchData.put(FileUtility.kFileArtist,
                                audioDetailData.get(FileUtility.kFileArtist));
                        fileSearchData.put(FileUtility.kFileGenre,
                                audioDetailData.get(FileUtility.kFileGenre));
                        fileSearchData.put(
                                FileUtility.kFileThumbnail,
                                audioDetailData
                                        .get(FileUtility.kFileThumbnail));
                    }


                    fileSearchData.put(FileUtility.kFileTitle, mFileName);
                    // Folders are never added. Other entries need a case-insensitive substring
                    // match of the keyword in the file name.
                    if (!mContentType.equals("folder")) {
                        tmpKeyWod = keyWord.toLowerCase();
                        tmpFileName = mFileName.toLowerCase();
                        Log.i(TAG, " Data : " + tmpKeyWod + " and " + tmpFileName + " result : "
                                + tmpKeyWod.contains(tmpFileName)
                                + " other : " + tmpFileName.indexOf(tmpKeyWod));

                        // keep name matches, skipping hidden system and recycle-bin entries
                        if (tmpFileName.indexOf(tmpKeyWod) > -1 &&
                        		!(mUrl.contains(".asus_hdd")) &&
                        		!mUrl.contains(".cache")&&
                                !mUrl.contains(".asus") &&
                                !mUrl.contains("/$RECYCLE.BIN") &&
                                !mUrl.contains("/RECYCLER") ) {
                            Log.i(TAG, " Add file to search array data :" + mFileName+"\n");
                            FileUtility.allFileManager.searchArray
                                    .add(fileSearchData);
                        }
                    }

                }

            } catch (Exception e) {
                // Any exception stops processing. Entries added before it remain and are shown.
                Log.i(TAG, "Get Data Error From JSON : " + e.toString());
            }
            return null;
        }
    }
}
