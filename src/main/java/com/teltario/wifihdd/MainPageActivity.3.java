package com.teltario.wifihdd;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.DeviceUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.controller.AllFileManager;
import com.teltario.wifihdd.customViews.SettingDialog;
import com.teltario.wifihdd.tools.QuickAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class is the main activity of the application.
 * We show Files/folders here.
 * 
 */


public class MainPageActivity extends Activity implements View.OnClickListener{
	
    //others/////////////////////////////////////////////////////////////////////////////
	private static String TAG = MainPageActivity.class.getSimpleName();
    
    //share activity and thread temp variables///////////////////////////////////////////
    public boolean isWebDavAvailable;
    boolean isEditMode;
    boolean isInFavoriteList;
    boolean isSongInPlaylistShowed;
    public boolean isLandscape;
    boolean isSwitchDevice;
    boolean isInWebDav;
    boolean isInSearch;
    boolean isInRecentKeywords;
	boolean enableButtons;
	boolean firstTimeRunningPolling;
	boolean firstTimeRunning;
	public boolean powerAlertStatus;
	public boolean manualTutorialStatus;
	/**
	 * These flags are static, so they are shared by all instances, and each onCreate resets them
	 * to false.
	 */
	static boolean showedPowerAlert;
	public boolean CheckIPStatus;
	static boolean showedIPConflictAlert;
	static boolean showedChargeAlert;
	boolean showedUpgradableAlert;
	boolean sentDeviceTimestamp;
	
	boolean isReload;
	//configuration/////////////////////////////////////////////////////////////////////////////////////
	Locale locale;
	
	//view show mode////////////////////////////////////////////////////////////////////////////////////
	public static int SHOW_MODE = 1;
	public int SHOW_VIDEO = 2; 
	public int SHOW_AUDIO = 3;
	public int SHOW_PHOTO = 4;
	public int SHOW_DOC = 5;
	
	//data sharing variables///////////////////////////////////////////////////////////////////////////
    public ArrayList<String> pathArray;
    public boolean multiUsers;
    String parType = "HDD";
    
    //UI related variables/////////////////////////////////////////////////////////////////////////////
    
	//related layout elements
    Activity mainActivity;
    Dialog parDialog; 
	ImageView imgWiFi;
	ImageView imgBattery;
	TextView txtBattCapacity;
	TextView txtParSelect;
	ImageView imgParSelect;
	ImageView imgMultiUsers;
	
	ListView mListView;
	
	//Settings dialog
	private SettingDialog settingDialog = null;
	
	//for playlist variables
	public int curAudio = 0;	
	public boolean stopGetAudio = true;
	
	String selectedPar;
	
    //receiver///////////////////////////////////////////////////////////////////////////////
    protected BroadcastReceiver gotoLocalReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Any open settings sub-page is reset before leaving the device view.
	    	if(settingDialog != null && settingDialog.isShowing())
	    	{
	    		settingDialog.backToMainSetting();
	    	}

	    	if(parDialog.isShowing())
	    	{
	    		parDialog.dismiss();
	    	}
	    	
	    	Log.i(TAG, "gotoLocalReceiver");
	    	
	    	// Switching to local storage turns off WebDav mode and rebuilds the partition selector
	    	// for offline use.
	    	isWebDavAvailable = false;
	    	
	    	setOnOffMode(isWebDavAvailable);
	    	initParDialogSelector(isWebDavAvailable);
	    	goToLocal();
	    }
    };    
    
    protected BroadcastReceiver signalStrengthWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
        
    };
	
    /**
     * Forwards dismissal of the "more" quick action popup to onDismissQuickActionMore.
     */
    QuickAction.OnDismissListener onDismissListenerMoreAction = new QuickAction.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			onDismissQuickActionMore();
		}
	};
	
	ActionMode mActionMode = null;

    boolean multipleSelectMode = false;
    ArrayList<HashMap<String, String>> selectedItemList = new ArrayList<HashMap<String, String>>();
    
    private boolean isCancelSearch = false;
    private String jobkey = "0";
    private int StatusBackup = 0;
	
	// Endless Scrolling/////////////////////////////////////////////
	private int currentVisibleItemCount;
	private int currentScrollState;
	private int currentTotalItemCount;
	
	// Loads the next page of media items once the list has been scrolled to its end
	private AbsListView.OnScrollListener EndlessScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
			
			// Only records the counts. The check runs when scrolling stops.
			currentVisibleItemCount = visibleItemCount;

			currentTotalItemCount = totalItemCount;
			
			
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			currentScrollState = scrollState;
			
			if(SHOW_MODE == SHOW_VIDEO 
					||SHOW_MODE == SHOW_AUDIO 
					|| SHOW_MODE == SHOW_PHOTO 
					|| SHOW_MODE == SHOW_DOC)
			{
				// Favorites and a shown playlist are not paged, so scrolling to their end loads
				// nothing.
				if(!(SHOW_MODE == SHOW_AUDIO && (isInFavoriteList || isSongInPlaylistShowed)))
				{
					this.isScrollCompleted(view);
				}	
			}
		}

		private void isScrollCompleted(AbsListView view) {	
			// A new page is requested only when the last row is fully reached, scrolling has
			// stopped and no page is already loading.
			if(currentVisibleItemCount > 0 && (view.getLastVisiblePosition() + 1) == currentTotalItemCount 
					&& currentScrollState == SCROLL_STATE_IDLE && !pageLoading )
			{
				Log.i(TAG, "isScrollCompleted " + "SHOW_MODE : " + SHOW_MODE );
				
				// Set before the counter is raised and the poll is posted, so a second idle event
				// at the list end does not request another page.
				pageLoading = true;
				
				switch (SHOW_MODE) {
					// These case values match SHOW_VIDEO, SHOW_AUDIO, SHOW_PHOTO and SHOW_DOC.
					case 2:
						FileUtility.allFileManager.videoCounter++;
						Log.i(TAG, "videoCounter: " +FileUtility.allFileManager.videoCounter);
				    break;
				    case 3:
				    	FileUtility.allFileManager.audioCounter++;
				    	Log.i(TAG, "audioCounter: " + FileUtility.allFileManager.audioCounter);
					break;
				    case 4:
				    	FileUtility.allFileManager.imageCounter++;
				    	Log.i(TAG, "imageCounter: " + FileUtility.allFileManager.imageCounter);
					break;
				    case 5:
				    	FileUtility.allFileManager.docCounter++;
				    	Log.i(TAG, "docCounter: " + FileUtility.allFileManager.docCounter);
					break;
					default:
							
					break;
				}
			
				// Starts polling for the requested page after 1500 ms.
				mListView.postDelayed(UpdateListView, 1500);
				
				
			}
		}
	};
	
	
	public boolean threadStarted = false;
	public boolean threadSuspended = false;
	public boolean threadFinished = false;
	public boolean pageLoading = false;
	
	private Runnable getAllFileRunable = new Runnable()
	{
		@Override
		public void run() {
			// threadFinished stays false while getAllFileList runs. UpdateListView uses it to tell
			// a partial result from a complete one.
			threadFinished = false;
			FileUtility.allFileManager = new AllFileManager();
			stopGetAudio = true;
			curAudio = 0;
			Log.i(TAG, "GetAllFile " + "selectedPar : " + selectedPar);
			FileUtility.getAllFileList(selectedPar); // back ground job
			// True only after the whole listing has returned.
			threadFinished = true;
			
			Log.i(TAG, "All File Manager size: "
						+ FileUtility.allFileManager.allAudioArray.size()
						+ " : "
						+ FileUtility.allFileManager.allImageArray.size() 
						+ " :" 
						+ FileUtility.allFileManager.allVideoArray.size() 
						+ " :"
						+ FileUtility.allFileManager.allDocArray.size());
		}
		
	};
	
	private Runnable UpdateListView = new Runnable() {

		public void run() {
			// Drops any other pending posts of this runnable, so only one polling chain runs at a
			// time.
			mListView.removeCallbacks(this);

			// Once the background listing has finished, every item is present, so the adapter is
			// set whatever the page counter asks for.
			if(threadFinished)
			{
				pageLoading = false;
				setListViewAdapter();
				enableButtons = true;
			}
			else
			{
				switch (SHOW_MODE) {
				
					case 2:
							// Each page holds 50 items, so the list is refreshed once the
							// background load has reached the requested page. For example, a
							// videoCounter of 3 waits until at least 150 videos are loaded. Audio,
							// photo and doc below use the same rule.
							if(FileUtility.allFileManager.allVideoArray.size()>=(FileUtility.allFileManager.videoCounter * 50))
							{
								pageLoading = false;
								setListViewAdapter();
								mListView.removeCallbacks(this);
							}
							else
							{
								// Not enough items yet: poll again in 1500 ms. pageLoading stays
								// true meanwhile, so further scroll stops cannot raise the
								// counter.
								mListView.postDelayed(this, 1500);
							}
					break;
				
					case 3:
							if(FileUtility.allFileManager.allAudioArray.size()>=(FileUtility.allFileManager.audioCounter * 50))
				    		{
								pageLoading = false;
								stopGetAudio = true;
								setListViewAdapter();
								mListView.removeCallbacks(this);
				    		}
							else
							{
								mListView.postDelayed(this, 1500);
							}
					break;
					case 4:
						if(FileUtility.allFileManager.allImageArray.size()>=(FileUtility.allFileManager.imageCounter * 50))
			    		{
							pageLoading = false;
							setListViewAdapter();
							mListView.removeCallbacks(this);
			    		}
						else
						{
							mListView.postDelayed(this, 1500);
						}
					break;
					case 5:
						if(FileUtility.allFileManager.allDocArray.size()>=(FileUtility.allFileManager.docCounter * 50))
			    		{
							pageLoading = false;
							setListViewAdapter();
							
							mListView.removeCallbacks(this);
			    		}
						else
						{
							mListView.postDelayed(this, 1500);
						}
					break;
		    	}
			}
		}
	};
	
	boolean checkSwithLayout = true;
	
	//////////////////////////////////////////////////////////////////////////////////
	//***********************************************************************************************************//
	
	
	public HashMap<String, String> deviceSummaryData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "start MainPageActivity");
		super.onCreate(savedInstanceState);
		
		isWebDavAvailable = false;
	    isEditMode = false;
	    isInFavoriteList = false;
	    isSongInPlaylistShowed = false;
	    isLandscape = false;
	    isSwitchDevice = false;
	    isInWebDav = true;
	    isInSearch = false;
	    isInRecentKeywords = false;
	    multiUsers = false;
	    firstTimeRunningPolling = true;
	    firstTimeRunning = true;
	    powerAlertStatus = true;
	    manualTutorialStatus = true;
	    showedPowerAlert = false;
	    CheckIPStatus = true;
	    showedIPConflictAlert = false;
	    showedChargeAlert = false;
	    showedUpgradableAlert = false;
	    sentDeviceTimestamp = false;
	    
	    isReload = false;
	    
		
		////////////////////////////////////////////////////////////////////////////////////////////////
		String langSetting = readLocalFile();
		Log.i(TAG, "langSetting data: " + langSetting);
			
		if(!langSetting.equals(""))
		{
			// The stored setting has the form "lang::country". A country of "null" means language
			// only.
			String[] StringArray = langSetting.split("::");
			String lang = StringArray[0];
			String country = StringArray[1];
			Log.i(TAG, "langSetting data: " + lang + " and " + country);
			
			// "zh-rCN" is in resource-qualifier form, not a language code, so it is mapped to
			// Simplified Chinese directly.
			if(lang.equals("zh-rCN"))
			{
				locale = Locale.SIMPLIFIED_CHINESE;
			}
			else
			{
				if(!country.equals("null"))
					locale = new Locale(lang, country);
				else
					locale = new Locale(lang);
			}
			

			Locale systemLocale = getBaseContext().getResources().getConfiguration().locale;
			
			// The configuration is updated only when the saved locale differs from the current
			// one.
			if(systemLocale==null || !systemLocale.equals(locale))
			{
				// update locale
				Locale.setDefault(locale);
			    
				Configuration config = new Configuration();
			    
			    config.locale = locale;
			    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			}
		}
		else
		{
			// With no saved setting, the app falls back to English.
			locale = new Locale("en");

			Locale systemLocale = getBaseContext().getResources().getConfiguration().locale;
			
			if(systemLocale==null || !systemLocale.equals(locale))
			{
				// update locale
				Locale.setDefault(locale);
			    
				Configuration config = new Configuration();
			    
			    config.locale = locale;
			    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			}
		}

	
		/////////////////////////////////////////////////////////////////
		AppUtility.isTablet = AppUtility.isTablet(this);
		
        if(AppUtility.isTablet)
		{
			setContentView(R.layout.activity_main); //normal
		}
		else
		{
			setContentView(R.layout.activity_main_phone); //normal
		}

		// The "reload" extra defaults to false when the starting intent does not carry it.
		isReload = getIntent().getBooleanExtra("reload", false);
		Log.i(TAG, "isReload : " + isReload);
		
		AppUtility.isTablet = AppUtility.isTablet(this);
		
		init(savedInstanceState);
		setOrientationChanged(getResources().getConfiguration().orientation, AppUtility.isTablet);
		
        runTimer();

		// firstTimeRunning is set to true earlier in onCreate, so this block runs on every
		// creation.
		if(firstTimeRunning)
		{
			firstTimeRunning = false;
		
        	//load five recent keyword search
        	loadFiveRecentkeySearch();
        
			imgMultiUsers.setVisibility(View.VISIBLE);
			imgWiFi.setVisibility(View.VISIBLE);
			imgBattery.setVisibility(View.VISIBLE);
			txtBattCapacity.setVisibility(View.VISIBLE);
			
	        new Thread(new Runnable() {

				@Override
				public void run() { 			
					
					// Device queries run off the UI thread. All view changes are posted back
					// through runOnUiThread.
					boolean wifiStatus = getIntent().getBooleanExtra("wifiConnected", false);
					
					if(wifiStatus)
					{
						isWebDavAvailable = setWebDavInfo();
					}
					else
					{
						isWebDavAvailable = false;
					}
					
					// second attempt to reach the device
					if(!isWebDavAvailable)
					{
						// Runs even when the wifiConnected extra is false, so a missing extra does
						// not skip connecting.
						isWebDavAvailable = setWebDavInfo();
					}
					
					if(!isWebDavAvailable)
					{
						runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								setOnOffMode(false);
								goToLocal();
								CheckIPStatus = true;
								initParDialogSelector(isWebDavAvailable);
								// The last entry of pathArray is the directory being listed.
								setListViewItems(pathArray.get(pathArray.size()-1), isInWebDav);
								
				    			String cannot_connect = mainActivity.getResources().getString(R.string.cannot_connect_to_wireless_duo_device)
				    					+ "\n" + 
				    					mainActivity.getResources().getString(R.string.go_to_wifi_settings_and_connect_to_wireless_duo);
				    					
								ShowOkAlertDialog(cannot_connect, mainActivity);
    					
							}
						});
						
					}
					else
					{
						HashMap<String, String> deviceSummaryData = DeviceUtility.getDeviceSummary();
						final HashMap<String, String> firmwareData = DeviceUtility.getDeviceFirmwareAPI();
						
						try
						{
							Integer.parseInt(deviceSummaryData.get(DeviceUtility.kDeviceUserCount));
						}
						catch(Exception e)
						{
							
						}
						
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								initParDialogSelector(isWebDavAvailable);
								setOnOffMode(isWebDavAvailable);
								saveTutorialStatus("0");
								
								if(firmwareData != null)
								{

									String upgradableStatus = firmwareData.get(DeviceUtility.kUpgradable);
									
									// The firmware notice is shown at most once per activity
									// instance, since onCreate resets showedUpgradableAlert.
									if((upgradableStatus.trim().equals("true")) && !showedUpgradableAlert)
									{

										showedUpgradableAlert = true;
										MainPageActivity.ShowOkAlertDialog(AppUtility.getString(mainActivity,R.string.new_firmware_update_now_available_please_visit_the_asus_official_website_to_download_it), mainActivity);
					
									}
									else
									{
										Log.i(TAG, "Firmware checker upgradableStatus : " + upgradableStatus + " showedUpgradableAlert : " + showedUpgradableAlert);
									}
								}
							}
						});
						
						if(WebDavUtility.parArray != null)
						{
							// Only the first partition whose type is "hdd" is used. Other types
							// are skipped, and the loop ends after the first match.
							for(int i=0; i < WebDavUtility.parArray.size(); i++)
							{
								if(!WebDavUtility.parArray.get(i).get(WebDavUtility.parType).equalsIgnoreCase("hdd"))
								{
									continue;
								}
								
								selectedPar = WebDavUtility.parArray.get(i).get(WebDavUtility.parDirectory);
								
								pathArray.add(WebDavUtility.getBaseURL() + selectedPar);
								
								// Copied into a final local so the UI runnable can capture it.
								final String parlabel = WebDavUtility.parArray.get(i).get(WebDavUtility.parLabel);
								parType  = WebDavUtility.parArray.get(i).get(WebDavUtility.parType);

	
								runOnUiThread(new Runnable() {				
									@Override
									public void run() {
										// parType was just set from the matched partition, whose
										// type is "hdd" ignoring case.
										if(parType.equalsIgnoreCase("hdd"))
				    					{				
											parType = "HDD";
											imgParSelect.setImageResource(R.drawable.system);
											txtParSelect.setText(parlabel);				
				    					}
				    					else
				    					{
				    						parType = "Card";
				    			
				    						imgParSelect.setImageResource(R.drawable.system_4);
				    						txtParSelect.setText(parType + "  " + parlabel);
				
				    					}
									}
								});
								
								localRootDirsCreator();
								
								String parDirectoryTemp =  WebDavUtility.parArray.get(i).get(WebDavUtility.parDirectory);
								Log.i("MainActivity", "parDirectoryTemp = " + parDirectoryTemp);
								// The bare directory name "Local" gets a leading slash so it joins
								// the base URL. For example, base + "/Local" + "/Upload".
								if(parDirectoryTemp.equalsIgnoreCase("Local")) parDirectoryTemp = "/Local";
								Log.i("MainActivity", "parDirectoryTemp = " + parDirectoryTemp);
								
								final String uploadDir = WebDavUtility.getBaseURL() + parDirectoryTemp + "/Upload";
	
								Log.i("FileUtility", "uploadDir existed: " + WebDavUtility.isWebDavFileExisted(uploadDir));
								
								// Ensures the partition has an Upload folder, creating it on the
								// device if absent.
								if(!WebDavUtility.isWebDavFileExisted(uploadDir))
								{
									WebDavUtility.webDavFolderCreator(uploadDir);
								}
								break;
							}
							
							Log.i("setListViewItems oncreate", "setListViewItems +" + pathArray.get(pathArray.size()-1));
							
							// Lists the path of the partition just appended to pathArray.
							setListViewItems(pathArray.get(pathArray.size()-1), isInWebDav);
						}
						
					}
				}

			}).start();
		}
		
		
		
	}
}
