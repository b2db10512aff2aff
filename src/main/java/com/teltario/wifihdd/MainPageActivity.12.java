package com.teltario.wifihdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.AsusApplication;
import com.teltario.wifihdd.Utilities.DeviceUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.customViews.SettingDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

public class MainPageActivity extends Activity implements View.OnClickListener {
	private static String TAG = MainPageActivity.class.getSimpleName();
	
	public static String  SSIDName = "";
	
	public boolean SdCardPluginStatus;
	
	boolean isInWebDav;
	
	private Thread backupThread;
	
	public static int SHOW_MODE = 1;
	public int SHOW_ALL = 1;

	private volatile Thread getAllFileThread;
	public static boolean stopThread = false;

	// / Show List Or GridView
	int showList = 1;
	int showWidget = 0;
	
	Locale locale;

	Timer timerDeviceInfo;

	ArrayList<String> searchRecentKeywords = new ArrayList<String>();

	public ArrayList<String> pathArray;
	RelativeLayout layoutMain;
	
	GridView mGridView;
	ListView mListView;

	String selectedPar;

	private SettingDialog settingDialog = null;

	Activity mainActivity;
	private ProgressDialog mProgressBackUpDialog;

	// ------Backup process---
	int progressBarStatus = 0;
	
	public int curAudio = 0;

	public boolean isWebDavAvailable;

	public boolean stopGetAudioAllFile = true;
	public boolean stopGetAudio = true;
	
	private String jobkey = "0";
	
	private int StatusBackup = 0;
	
	public boolean threadStarted = false;
	public boolean threadSuspended = false;
	public boolean threadFinished = false;
	public boolean pageLoading = false;

	boolean checkSwithLayout = true;

	Animation fadeInOutMainAnimation;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		// 1 is stored for tablets and 2 otherwise. The current WebDAV host is saved under HostKey
		// before the device-info timer is stopped.
		int data = 1;
		if (!AppUtility.isTablet)
			data = 2;

		((AsusApplication) getApplicationContext()).setValue(data);
		SharedPreferences prefs = getSharedPreferences(WebDavUtility.AppKey, 0);

		prefs.edit().putString(WebDavUtility.HostKey, WebDavUtility.HOST).apply();

		stopTimer();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void BackupDevice() {
		StatusBackup = 0;
		progressBarStatus = 0;

		mProgressBackUpDialog = new ProgressDialog(this);
		mProgressBackUpDialog.setCancelable(false);
		mProgressBackUpDialog.setMessage(AppUtility.getString(mainActivity, R.string.backup_processing));
		mProgressBackUpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mProgressBackUpDialog.setProgress(0);
		mProgressBackUpDialog.setMax(100);
		mProgressBackUpDialog.setButton(AppUtility.getString(mainActivity, R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The stop request runs on a new thread so the call to DeviceUtility stays
						// off the UI thread.
						new Thread(new Runnable() {
							public void run() {
								StopBackupProgress(jobkey, true);
							}
						}).start();
					}
				});

		mProgressBackUpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				new Thread(new Runnable() {
					public void run() {
						StopBackupProgress(jobkey, true);
					}
				}).start();
			}
		});
		mProgressBackUpDialog.show();

		// / Start lengthy operation in a background thread
		backupThread = new Thread(new Runnable() {
			public void run() {
				jobkey = DeviceUtility.deviceBackup();

				// A jobkey of "0" means the device started no job, so polling is skipped and the
				// dialog just closes.
				if (!jobkey.equalsIgnoreCase("0")) {
					// Polls every 3 seconds. Progress is pushed to the dialog through
					// runOnUiThread because this runs on the backup thread.
					while (progressBarStatus < 99) {
						try {
							Thread.sleep(3000);

							if (!SdCardPluginStatus){
								// The SD card is gone, so the result is -3 and StopBackupProgress
								// is told not to overwrite it with -4. That keeps the "SD card
								// unmounted" message.
								StatusBackup = -3;
								StopBackupProgress(jobkey, false);
							}

							if (jobkey.equalsIgnoreCase("0") || progressBarStatus < 0)
								break;

							Log.i(TAG, "Current progress run: " + progressBarStatus + " jobkey :" + jobkey);
							progressBarStatus = getCurPercentBackupStatus(jobkey);
							runOnUiThread(new Runnable() {
								public void run() {
									mProgressBackUpDialog.setProgress(progressBarStatus);
								}
							});
						} catch (InterruptedException e) {
							Log.i(TAG, "Current progress error: " + progressBarStatus);
							if (!jobkey.equalsIgnoreCase("0"))
								StopBackupProgress(jobkey, true);
						}
					}
				}

				if (mProgressBackUpDialog.isShowing())
					mProgressBackUpDialog.dismiss();
				
				final String firstHDD = DeviceUtility.GetWebDAVFirstHDD();
				if(firstHDD != null){
					MainPageActivity.this.runOnUiThread(new Runnable() {
					 
						@Override
						public void run() {
							final String backup_completed = new StringBuilder(String.valueOf(AppUtility.getString(mainActivity, R.string.sd_backup_completed))).append("\n").append(AppUtility.getString(mainActivity, R.string.this_backup_is_stored_in_the_folder_named)).append(jobkey).toString();
							Log.i(TAG, "Completed Backup : " + progressBarStatus +" : " + StatusBackup);
							// 0 is success, -2 and -3 get their own messages, and -1 and -4 show
							// nothing.
							if(StatusBackup == 0){
								ShowOkAlertDialog(backup_completed,MainPageActivity.this);
							}else if(StatusBackup != -4
									&& StatusBackup != -1){
								if(StatusBackup == -2){
									ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.backup_aborted_hdd_storage_is_full),MainPageActivity.this);
								}else if(StatusBackup == -3){
									ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.backup_aborted_sd_card_is_unmounted),MainPageActivity.this);
								}
							}
							Log.i(TAG, "Backup Ok : " + selectedPar +" size " +pathArray.size() +" show " + SHOW_MODE);
							// The listing is reloaded only when the user is still at the top level
							// of the first HDD, where the new backup folder would appear.
							if(selectedPar.equals(firstHDD) && pathArray.size() <= 1 && SHOW_MODE == SHOW_ALL){
								setListViewItems(pathArray.get(pathArray.size()-1), isInWebDav);
							}
						}
					});
				}
			}
		});
		backupThread.start();

	}

	/**
	 * Returns a percentage from 0 to 100, or a negative StatusBackup code: -1 means no reply or a
	 * parse failure, -2 HDD full, -3 SD card unplugged, -4 device error or stopped job. Any
	 * negative value makes the polling loop in BackupDevice break after its next sleep.
	 */
	private int getCurPercentBackupStatus(String jobkey) {
		int value = -2;

		try {

			if (StatusBackup < 0)
				value = StatusBackup;
			else {

				HashMap<String, String> getResult = DeviceUtility.getDeviceBackupStatus(jobkey);
				if (getResult != null) {

					String status = getResult.get(DeviceUtility.kStatusBackupProcess);
					
					Log.i(TAG, "getCurPercentBackupStatus status : " + status + "  StatusBackup : " +StatusBackup);

					if (!status.equals("null") && status.equals(DeviceUtility.kStatusBackupProcessStringFull)) {
						StatusBackup = -2;
						value = -2;
					} else if (!status.equals("null") && status.equals(DeviceUtility.kStatusBackupProcessStringUnplugged)) {
						StatusBackup = -3;
						value = -3;
					} else if (!status.equals("null") && status.equals("error")) {
						StatusBackup = -4;
						value = -4;
					} else {
						// The device reports that the job has stopped. A blank status means it
						// finished normally, so 100 is returned to end the loop. Any other status
						// deletes the job as cancelled.
						if (getResult.get(DeviceUtility.kStopBackupProcess).equalsIgnoreCase("true")){
							if(status.trim().equals("")){
								StatusBackup = 0;
								return 100;
							}else
								StopBackupProgress(this.jobkey,true);
						}
						float total = Float.parseFloat(getResult.get(DeviceUtility.kTotalBackupProcess));
						float cur = Float.parseFloat(getResult.get(DeviceUtility.kCurBackupProcess));

						// Percentage from the device's counters. For example, cur 37 and total 200
						// give 0.185, which rounds to 19. Any exception here, such as a missing or
						// non-numeric counter, is caught below and reported as -1.
						float tmp = cur / total;
						value = Math.round(tmp * 100);
					}
				} else {
					StatusBackup = -1;
					value = -1;
				}
			}

		} catch (Exception e) {
			StatusBackup = -1;
			value = -1;
		}

		return value;
	}

	/**
	 * Setting isSetStatus marks the job -4, which suppresses every result dialog. Resetting jobkey
	 * to "0" makes the polling loop break on its next pass.
	 */
	private boolean StopBackupProgress(String value, boolean isSetStatus) {

		if (isSetStatus)
			StatusBackup = -4;

		boolean result = DeviceUtility.setDeviceBackupDelete(value);

		jobkey = "0";
		return result;
	}

	private void updateSelectedListView(int index) {
		if (showWidget == showList) {
			int firstPosition = mListView.getFirstVisiblePosition();
			// getChildAt takes the position among visible rows, so the adapter index is offset by
			// the first visible position. A row scrolled off screen has no child view.
			View v = mListView.getChildAt(index - firstPosition);
			CheckBox chkCheckBox = (CheckBox) v.findViewById(R.id.chk_item_audio_checkbox);

			if (!chkCheckBox.isChecked())
				chkCheckBox.setChecked(true);
			else
				chkCheckBox.setChecked(false);
		} else {
			int firstPosition = mGridView.getFirstVisiblePosition();
			View v = mGridView.getChildAt(index - firstPosition);
			CheckBox chkCheckBox = (CheckBox) v.findViewById(R.id.chk_item_audio_checkbox);

			if (!chkCheckBox.isChecked())
				chkCheckBox.setChecked(true);
			else
				chkCheckBox.setChecked(false);
		}
	}

	/**
	 * The flags are set only after start(), so the new thread may briefly see the previous values.
	 */
	private void startGetAllFileThread() {
		getAllFileThread = new Thread(getAllFileRunable);
		getAllFileThread.start();
		stopThread = false;
		threadStarted = true;
		threadSuspended = false;
		pageLoading = true;
	}

	private void stopGetAllFileThread() {
		stopThread = true;
		 threadFinished = true;
		 threadStarted = false;
		 threadSuspended = false;
		 pageLoading = false;
		 stopGetAudio  = true;
	}
	

	public static void ShowOkAlertDialog(String meString,Activity context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(meString);
		builder.setPositiveButton(AppUtility.getString(context, R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		 // The message view can be looked up only after show() has created the dialog.
		 TextView msgAlert = (TextView) builder.show().findViewById(android.R.id.message);
		 msgAlert.setGravity(Gravity.CENTER);
	}

	public void AnimationSwithLayout() {

		// checkSwithLayout blocks a second switch until the current fade ends and removes its
		// overlay.
		if (checkSwithLayout) {
			try {
				checkSwithLayout = false;
				// / Get bitmap from the layout listing
				layoutMain.setDrawingCacheEnabled(true);
				layoutMain.buildDrawingCache();
				// The snapshot is taken before the drawing cache is disabled, because disabling
				// the cache releases it.
				Bitmap bm = Bitmap.createBitmap(layoutMain.getDrawingCache());
				layoutMain.setDrawingCacheEnabled(false);

				// / Create Imageview on the top
				ImageView ivSwitchCategory = new ImageView(mainActivity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				ivSwitchCategory.setLayoutParams(params);
				ivSwitchCategory.setImageBitmap(bm);

				// / Add Imageview to layout and start animation
				final int childIndex = layoutMain.getChildCount();
				layoutMain.addView(ivSwitchCategory);

				Animation.AnimationListener alis = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						layoutMain.removeViewAt(childIndex);
						checkSwithLayout = true;
					}
				};

				fadeInOutMainAnimation.setAnimationListener(alis);
				ivSwitchCategory.startAnimation(fadeInOutMainAnimation);

			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}

	}

	public boolean checkConnect() {
		boolean existConnect = true;
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi.isConnected()) {
			
			WifiManager wimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wimanager.getConnectionInfo();
			String ssidName = wifiInfo.getSSID();
			// SSIDName is static and shared. Empty means no network has been remembered yet. A
			// change of SSID while connected switches to offline mode, and losing Wi-Fi clears the
			// remembered name.
			if(SSIDName.equals(""))
				SSIDName = ssidName;
			else if(!SSIDName.equals(ssidName)){
				goToOfflineMode();
				SSIDName = ssidName;
			}
			
		} else {
			existConnect = false;
			SSIDName = "";
		}

		return existConnect;
	}
	
	public void setLanguage(Activity context,String languageToLoad,String country){
		Log.d(TAG, "setting language: " +languageToLoad+ " "+country);
		
		// The setting is saved as "language::country". The text "null" as the country means the
		// locale is built without one.
		String langString = languageToLoad + "::"+ country;
		String fileFaqName = "userSetting";
		try {
			FileOutputStream fos = openFileOutput(fileFaqName, Context.MODE_PRIVATE);
			fos.write(langString.getBytes());
			fos.close();
			Log.i(TAG, "Saving Language File Success");
		} catch (Exception e) {
			Log.i(TAG, "Saving Language File Fail");
		}
		
		if(!country.equals("null"))
			locale = new Locale(languageToLoad,country);
		else
			locale = new Locale(languageToLoad);
		
		Locale systemLocale = context.getResources().getConfiguration().locale;
		if(systemLocale != null && systemLocale.equals(locale)){
			Log.d(TAG,"Already correct language set");
		}else{
		
			// "zh-rCN" is mapped to Locale.SIMPLIFIED_CHINESE, but only when the locale differs
			// from the current one.
			if (languageToLoad.equals("zh-rCN"))
				locale = Locale.SIMPLIFIED_CHINESE;
		
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(AppUtility.getString(context, R.string.successfully_changed));
			builder.setPositiveButton(AppUtility.getString(context, R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				
					if(settingDialog != null)
						settingDialog.dismiss();
					
					stopGetAudio = true;
					stopGetAudioAllFile =true;
					curAudio = 0;

					// Loading work and the device-info timer are stopped before LoadingActivity is
					// started with reload set, so the pages are rebuilt in the new language.
					stopGetAllFileThread();
					timerDeviceInfo.cancel();
					timerDeviceInfo.purge();
					timerDeviceInfo = null;
					Intent loading = new Intent(getApplicationContext(), LoadingActivity.class);
					loading.putExtra("reload", true);
					loading.putExtra("isWebDavAvailable", isWebDavAvailable);

					System.gc();

					MainPageActivity.this.startActivity(loading);
				}
			});
			
			 TextView msgAlert = (TextView) builder.show().findViewById(android.R.id.message);
			 msgAlert.setGravity(Gravity.CENTER);
			
			Log.d(TAG, "Language set");
		}
	}

	/**
	 * Every line read comes back with a trailing newline. Returns "" when the file is missing or
	 * cannot be read.
	 */
	public String readLocalFile() {
		String result = "";

		try {
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(openFileInput("userSetting")));
			StringBuffer stringBuffer = new StringBuffer();
			String inputString;
			while ((inputString = inputReader.readLine()) != null) {
				stringBuffer.append(inputString + "\n");
			}
			result = stringBuffer.toString();
			Log.i("LoadingPage", "Loading Language File Success : " + result);
		} catch (Exception e) {
			Log.i("LoadingPage", e.toString());
		}

		return result;
	}
	
	public boolean loadFiveRecentkeySearch() {
		boolean result = false;

		try {
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(openFileInput("userRecentKey")));
			StringBuffer stringBuffer = new StringBuffer();
			String inputString;
			while ((inputString = inputReader.readLine()) != null) {
				stringBuffer.append(inputString + "\n");
			}
			// Entries are separated by ":==:", matching saveFiveRecentkeySearch. They are added to
			// whatever the list already holds. An empty file still adds one empty entry.
			String[] dataArray = stringBuffer.toString().split(":==:");
			for(int i = 0; i < dataArray.length; ++i) {
				String value = dataArray[i].trim();
				searchRecentKeywords.add(value);
			}			
			Log.i("LoadingPage", "Loading Search Key File Success : " + result);
			result = true;
		} catch (Exception e) {
			result = false;
			Log.i("LoadingPage", "Loading Search Key File Fail :" +e.toString());
		}

		return result;
	}
	
	public void saveFiveRecentkeySearch() {
		String keyString = "";
		// The separator goes between entries only, so an empty list writes an empty file.
		for(int i = 0; i < searchRecentKeywords.size(); ++i) {
			if(i == searchRecentKeywords.size() -1)
				keyString += searchRecentKeywords.get(i);
			else
				keyString += searchRecentKeywords.get(i) + ":==:";
		}
		String fileFaqName = "userRecentKey";
		try {
			FileOutputStream fos = openFileOutput(fileFaqName, Context.MODE_PRIVATE);
			fos.write(keyString.getBytes());
			fos.close();
			Log.i(TAG, "Saving key recent File Success");
		} catch (Exception e) {
			Log.i(TAG, "Saving key recent File Fail");
		}
	}

	/**
	 * True only when the file holds "1". A missing or unreadable file also gives true.
	 */
	public boolean loadBatteryStatus(){
		boolean result = true;

		try
		{
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(openFileInput("userBatteryStatus")));
			StringBuffer stringBuffer = new StringBuffer();
			String inputString;
			while ((inputString = inputReader.readLine()) != null) {
				stringBuffer.append(inputString + "\n");
			}
			
			String data = stringBuffer.toString().trim();
			
			if(data.equals("1"))
				result = true;
			else
				result = false;
			
			Log.i(TAG, "Loading loadBatteryStatus Success : " +result + " data : " + data);
		}
		catch(Exception e)
		{
			Log.i(TAG, "Loading loadBatteryStatus Fail :" +e.toString());
		}

		return result;
	}

}
