/*
 * Browses files on a WebDAV drive or in local storage, and keeps a header of device status in step
 * with the drive. onCreate applies the saved locale and builds the views in init. It then starts a
 * fixed-rate polling timer and, on a worker thread, probes the two hosts and opens the first HDD
 * partition. Folder listings are fetched by setListViewItems off the UI thread and sorted into
 * showingArray by setListViewAdapter. The media categories page through
 * FileUtility.allFileManager, which getAllFileRunable fills in the background. Flags such as
 * SHOW_MODE, isWebDavAvailable, pageLoading and stopGetAudio are shared between the UI thread and
 * workers, and view changes are posted with runOnUiThread.
 */
package com.teltario.wifihdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.AsusApplication;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.DeviceUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.ItemComparator;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.Utilities.XmlUtility;
import com.teltario.wifihdd.adapter.GridAdapter;
import com.teltario.wifihdd.adapter.ListAdapter;
import com.teltario.wifihdd.adapter.ListSearchAdapter;
import com.teltario.wifihdd.adapter.ParAdapter;
import com.teltario.wifihdd.adapter.RecentKeyWordAdapter;
import com.teltario.wifihdd.controller.AllFileManager;
import com.teltario.wifihdd.controller.FileManager;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import com.teltario.wifihdd.customViews.DestinationDialog;
import com.teltario.wifihdd.customViews.SettingDialog;
import com.teltario.wifihdd.tools.ActionItem;
import com.teltario.wifihdd.tools.QuickAction;
import com.teltario.wifihdd.tools.QuickActionWithHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.json.JSONArray;

/**
 * ==========================================================================================
 * 
 * Purpose :      This is Main Page Activity
 * 
 * ==========================================================================================
 * 
 * 
 * Browser page for the drive's files: item clicks open folders, media or playlists, and a
 * broadcast refreshes the list.
 * 
 * This class is the main activity of the application.
 * We show Files/folders here.
 * 
 * 
 * Main screen that reflects the wireless drive's state. Polling runs on worker threads, and every
 * view change is posted back with runOnUiThread.
 * 
 * This is the main file browser screen. A single click handler drives category switching, edit
 * mode, sorting, transfers and favourite playlists.
 * 
 * Polls the device on a background timer, switching between HOST1 and HOST2 until one answers, and
 * falls back to local mode when the connection is lost.
 */

public class MainPageActivity extends Activity implements View.OnClickListener {

    /**
     * When true, tapping a row toggles it in selectedItemList instead of opening it. Entering edit
     * mode turns it on; category switches, resetToDefault and the partition chooser turn it off.
     */
    boolean multipleSelectMode = false;

    /**
     * Static, so it holds the footer of whichever instance ran init most recently.
     */
    public static RelativeLayout layoutBottom;

    /**
     * Once-per-creation alert flags: onCreate resets all three to false, and getDeviceInfo sets
     * each one after showing its warning so a repeated poll does not show it again.
     */
    static boolean showedChargeAlert;
    static boolean showedIPConflictAlert;
    static boolean showedPowerAlert;

    //others/////////////////////////////////////////////////////////////////////////////
    private static String TAG = MainPageActivity.class.getSimpleName();

    /**
     * Static record of the Wi-Fi SSID seen by checkConnect. An empty string means none recorded
     * yet, so the next SSID is adopted without counting as a network change.
     * initSettingDialogSettings also clears it when it builds a new settings dialog.
     */
    public static String SSIDName = "";
	/**
	 * Static, so the current mode is shared by every instance and survives this activity being
	 * relaunched. The mode codes are ALL 1, VIDEO 2, AUDIO 3, PHOTO 4, DOC 5 and SEARCH 9.
	 */
	//view show mode////////////////////////////////////////////////////////////////////////////////////
	// Browser mode
    public static int SHOW_MODE = 1;
    public static int numberOfSDCard = 0;
	// Set types
    public static boolean stopThread = false;

    /**
     * While true, each timer tick probes the current host and alternates hosts on failure;
     * getDeviceInfo only runs once a summary has come back and this has been cleared.
     */
    public boolean CheckIPStatus;
    /**
     * Last SD card plug state taken from the device summary. getDeviceInfo compares each new
     * reading with it to announce mount and unmount, and the backup loop aborts with status -3
     * when it turns false.
     */
    public boolean SdCardPluginStatus;
    /**
     * Worker that starts the SD backup job and polls its progress; see BackupDevice.
     */
    private Thread backupThread;

    RelativeLayout btnAblumSort;
	//Main page button
	// Initiation
    ImageButton btnAll;
    RelativeLayout btnArtistSort;
    ImageButton btnAudio;
    /**
     * Category button currently highlighted. onClick unhighlights it first, the touch listener
     * points it at the touched button, and syncSelectCatalogyMenu points it at the button matching
     * SHOW_MODE.
     */
    ImageButton btnClicked;
    RelativeLayout btnDateSort;
    ImageButton btnDoc;
    ImageButton btnEditAddFarvorite;
    ImageButton btnEditCopy;
    ImageButton btnEditDelete;
    ImageButton btnEditDownload;
    ImageButton btnEditMode;
    ImageButton btnFarvoriteList;
    RelativeLayout btnGenresSort;
    ImageButton btnImage;
    ImageButton btnMore;
    RelativeLayout btnNameSort;
    ImageButton btnSDCard;
    ImageButton btnSearch;
    ImageButton btnSettings;
    ImageButton btnShowMiniPlayback;
    ImageButton btnShowWidget;
    RelativeLayout btnSizeSort;
    RelativeLayout btnSmallSort;
    RelativeLayout btnTitleSort;
    ImageButton btnTypeSort;
    ImageButton btnVideo;

    /**
     * Listing of the playlist cache folder. createDropdownlistFavouriteList gives each file the
     * action id index + 1, and its click handler maps an id back through cachedPlaylists[actionId
     * - 1]. showPlaylists also reassigns this array from the same folder.
     */
    File[] cachedPlaylists;

    /**
     * Last values reported by the scroll listener; isScrollCompleted reads them to decide whether
     * the list has been scrolled to its end.
     */
    private int currentScrollState;
    private int currentTotalItemCount;
	// Endless Scrolling/////////////////////////////////////////////
    private int currentVisibleItemCount;

    /**
     * Playlist entries whose file could not be found when the playlist was opened. Tapping one of
     * them does nothing, and they are left out of the playback queue.
     */
    ArrayList<HashMap<String, String>> disexistedFileArray;

    public boolean dlnastatus;
    EditText editSearch;
    /**
     * Gate for onClick and the back key. It is false while a listing loads, and becomes true again
     * when the load finishes, when UpdateListView sees the loader done, or when the fade-in
     * animation ends.
     */
    boolean enableButtons;

    /**
     * Its listener hides the main progress bar when the fade starts and re-enables the buttons
     * when it ends, so every list refresh that plays it also unlocks the screen.
     */
    Animation fadeInAnimation;
    Animation fadeInOutMainAnimation;

    /**
     * The timer task skips all of its work while this is true; onCreate clears it right after
     * starting the timer.
     */
    boolean firstTimeRunning;
    /**
     * True until the first successful poll. That poll adopts the SD card state silently instead of
     * announcing it as a change, and it also enters the conditions under which status alerts are
     * shown.
     */
    boolean firstTimeRunningPolling;

	/**
	 * Used as the monitor that onPause waits on. It must be non-null whenever threadStarted is
	 * true.
     * volatile lets a change made on one thread be seen at once by the others.
     */
    private volatile Thread getAllFileThread;

    GridAdapter gridAdapter;

    ImageView imgAblumSort;
    ImageView imgArtistSort;
    ImageView imgBattery;
    ImageView imgDateSort;
    ImageView imgGenreSort;
    ImageView imgMultiUsers;
    ImageView imgNameSort;
    ImageView imgParSelect;
    ImageView imgSizeSort;
    ImageView imgSmallSort;
	//Widget switch button
    Button imgTitle;
	//Sort Layout
    ImageView imgTitleSort;
    ImageView imgWiFi;

    /**
     * True while the edit bar with download, copy, delete and favourite buttons is shown.
     */
    boolean isEditMode;
    /**
     * True while the playlist screen is up. With isSongInPlaylistShowed also true, the songs of
     * selectedPlaylist are listed; otherwise the saved playlists themselves are listed.
     */
    boolean isInFavoriteList;
    /**
     * True while the search page shows the recent-keyword list instead of results.
     */
    boolean isInRecentKeywords;
    /**
     * Derived from SHOW_MODE == SHOW_SEARCH by syncSelectCatalogyMenu and resetToDefault. It makes
     * clicks index the shared search array and rebuild URLs from selectedPar.
     */
    boolean isInSearch;
    /**
     * True when browsing a device partition, false in local mode. It selects download versus
     * upload, WebDAV versus file existence checks, and whether the copy button is offered.
     */
    boolean isInWebDav;
	// Layout
    public boolean isLandscape;
    /**
     * Taken from the launching intent's "reload" extra. It makes setWebDavInfo reuse the current
     * host, and makes each timer tick derive CheckIPStatus from whether a host is set.
     */
    boolean isReload;
    /**
     * True while the songs of one playlist are listed; see isInFavoriteList.
     */
    boolean isSongInPlaylistShowed;
    /**
     * True when init received a saved state, which then restores the view mode and sort settings.
     */
    boolean isSwitchDevice;
    //share activity and thread temp variables///////////////////////////////////////////
    public boolean isWebDavAvailable;

    /**
     * Sort chosen in the dropdown, kept so the small sort bar can reapply it. The comparator
     * itself reads FileUtility.kSortType and FileUtility.kSortOrder.
     */
    String kSortName;
    int kSortType;

    LinearLayout layoutContent;
    LinearLayout layoutEditList;
	//Show Layout
    LinearLayout layoutFavoriteList;
    LinearLayout layoutFileManagement;
    RelativeLayout layoutMain;
    RelativeLayout layoutParChooser;
	//Search layout
    RelativeLayout layoutSearchBar;
    LinearLayout layoutSortAudio;
    LinearLayout layoutSortFull;
    RelativeLayout layoutSortSmall;
    LinearLayout layoutTypeView;

    ListAdapter listAdapter;
	//configuration/////////////////////////////////////////////////////////////////////////////////////
    Locale locale;

    /**
     * Progress dialog of the running search. onPreExecute creates it and onPostExecute dismisses
     * it.
     */
    private ProgressDialog mDialog;

	////////////////////////
	// Object
	////////////////////////
    FileManager mFileManager;
	// Grid view
    GridView mGridView;
	//Viewing widget
	////////////////////////
	// Widget
	////////////////////////
    ListView mListView;
    ListView mListViewRecentKey;

    /**
     * Horizontal 0–100 progress dialog shown during an SD card backup; it cannot be dismissed by
     * touching outside it.
     */
    private ProgressDialog mProgressBackUpDialog;

    //UI related variables/////////////////////////////////////////////////////////////////////////////
	//related layout elements
    Activity mainActivity;

    /**
     * Spinner shown while a listing loads; the fade-in animation listener hides it.
     */
    private ProgressBar mainProgressBar;

    String mainSetting;
    public boolean manualTutorialStatus;
	//Miniplayback widget
    CustomMiniPlayback miniPlayback;
    /**
     * Mirrors whether the device reports more than one user. While true, transfers, copy, device
     * deletes and backup are refused with a single-user message.
     */
    public boolean multiUsers;

    /**
     * Shows selectorParArray in the partition chooser dialog; notified after that list is changed
     * in place.
     */
    ParAdapter parAdapter;
    /**
     * Partition chooser dialog. initParDialogSelector creates it the first time and afterwards
     * refreshes it in place while it is showing.
     */
    Dialog parDialog;

	//data sharing variables///////////////////////////////////////////////////////////////////////////
    public ArrayList<String> pathArray;
    /**
     * Loaded from the stored battery setting. When false, the low-battery alert and its sound are
     * suppressed.
     */
    public boolean powerAlertStatus;
    public boolean sambastatus;

    ListSearchAdapter searchAdapter;
    RecentKeyWordAdapter searchRecentKeywordsAdapter;

    /**
     * Row last tapped outside playlists. For audio found in search, its URL field is rewritten in
     * place to the rebuilt path.
     */
    HashMap<String, String> selectedItem;
    /**
     * Directory name of the open partition, or FileUtility.SDDIR in local mode. Search URLs are
     * split on it to rebuild them under pathArray.get(0), and the full-file loader and search
     * request are scoped by it.
     */
    String selectedPar;
    /**
     * Name of the playlist whose songs are listed; used to reread and edit its XML file.
     */
    String selectedPlaylist;

    /**
     * Rows of the partition chooser. Index 0 holds the local entry, followed by
     * WebDavUtility.parArray when the device is available, so in step its size is parArray's size
     * plus one.
     */
    ArrayList<HashMap<String, String>> selectorParArray;

    /**
     * Set once the device accepts the phone's timestamp, so getDeviceInfo stops sending it.
     */
    boolean sentDeviceTimestamp;
    /**
     * Keeps the firmware-upgrade alert to a single showing.
     */
    boolean showedUpgradableAlert;

    /**
     * The one list both adapters display. Code mutates it in place and then notifies the adapters,
     * so it must stay the same object the adapters were built with.
     */
    ArrayList<HashMap<String, String>> showingArray;

    Thread threadDeviceInfo;
    /**
     * Null when no polling timer runs; onResume starts one only in that case, and stopTimer sets
     * it back to null.
     */
    Timer timerDeviceInfo;

    TextView txtBattCapacity;
    TextView txtParSelect;
    TextView txtSmallSort;
    TextView txtTitle;

    /**
     * SSID the device reports being connected to, taken from the latest summary.
     */
    public String Connected_SSIDName = "";

	/**
	 * SHOW_ALL and the initial SHOW_TMP are both 1, matching the initial SHOW_MODE.
     * Content filter codes. SHOW_ALL and SHOW_TMP share the value 1.
     */
    public int SHOW_VIDEO = 2;
	////////////////////////
	// Param
	////////////////////////
    public int SHOW_AUDIO = 3;
    public int SHOW_PHOTO = 4;
    public int SHOW_DOC = 5;
    public int SHOW_ALL = 1;

    /**
     * Further mode codes; 9 marks the search page.
     */
    int SHOW_MORE = 6;
    int SHOW_SETTING = 7;
    int SHOW_SDCARD = 8;
    int SHOW_SEARCH = 9;
	/**
	 * Remembers the mode to return to. Back navigation resets it together with SHOW_MODE.
	 * Mode that onDismissQuickActionMore restores into SHOW_MODE; each menu action that switches
	 * pages must store its final mode here, or dismissing the menu reverts it.
	 */
    int SHOW_TMP = 1;

	// / Show List Or GridView
	/**
	 * showWidget starts at 0, which is neither list nor grid. Checks against showList treat 0 as
	 * grid, and the first view toggle moves to list mode.
     * Layout codes for the file view.
     */
    int showList = 1;
    /**
     * Value 2 marks grid view; showWidget holds the active one of showList and showGrid.
     */
    int showGrid = 2;
    int showWidget = 0;
    /**
     * Period of the polling timer in milliseconds, read once when runTimer schedules the task.
     */
    public int pollingTime = 5000;

    /**
     * Up to five search keywords, oldest first. Saved to the private file userRecentKey joined by
     * ":==:", and shown newest first.
     */
    ArrayList<String> searchRecentKeywords = new ArrayList<String>();

	/**
	 * Holds "HDD", "Card" or "Local" once a source has been chosen.
     * "local" here means the files are on this device. Any other value is checked against WebDAV
     * before use.
     */
    String parType = "HDD";
    /**
     * Display label of the local source, taken from the local or local2 string depending on tablet
     * or phone.
     */
    String parType2 = "HDD";

    /**
     * Failed polls counted while online. The first two failures raise it to 2; the third switches
     * to local mode and resets it. A successful poll also resets it.
     */
    int offlineConfirmCount = 0;

	//Settings dialog
    private SettingDialog settingDialog = null;

	// ------Backup process---
    int progressBarStatus = 0;

	//QuickAction
    QuickAction quickActionMore = null;
    /**
     * Rebuilt by createDropdownlistSortType whenever the sort options switch between music and
     * other files.
     */
    QuickActionWithHeader quickActionSort = null;
	// For xml playlist
    QuickActionWithHeader quickActionFavouriteList = null;

    /**
     * Kept from init so the mode and sort values in the bundle can be read later in that call.
     */
    Bundle savedInstanceState = null;

	//for playlist variables
    public int curAudio = 0;

    /**
     * Stop flag for the folder-view audio detail pass; several paths in this class set it true to
     * end that work.
     */
    public boolean stopGetAudioAllFile = true;
    /**
     * Stop flag of the music-category detail worker. setListViewAdapter starts a worker only while
     * it is true and clears it; synchronizationBetweenTwoArray stops copying and the result is
     * dropped once it is true again.
     */
    public boolean stopGetAudio = true;
    private boolean refreshedMusic = false;

    /**
     * Long press opens the row in another app. For anything but a local source, a worker thread
     * first checks that the file still exists on the device; if it does not, nothing happens.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Stays false in multi-select mode, so the long press is not consumed there.
            boolean handled = false;

            // Search results come from the shared search array and other screens from
            // showingArray, so position indexes the list actually displayed.
            ArrayList<HashMap<String, String>> tmpArray;
            if (isInSearch) {
                tmpArray = FileUtility.allFileManager.searchArray;
            } else {
                tmpArray = showingArray;
            }

                // A long press only acts outside multi-select mode.
                if (!multipleSelectMode) {
                   
                    
                    String fileType;
                    String fileName;
                    HashMap<String, String> fileData;
                    String mUrl;
                    String wUrl;
                    
                    fileData = tmpArray.get(position);
                    
                    // Playlist rows are handled as audio, whatever type field they carry.
                    if (isInFavoriteList == true) {
                        fileType = "audio";
                    } else {
                        fileType = fileData.get(FileUtility.kFileType);
                    }

                    fileName = fileData.get(FileUtility.kFileName);
                    // Copied so that the URL rewrite below does not change the row the adapter
                    // shows.
                    fileData = new HashMap<String, String>(fileData);
                    mUrl = fileData.get(FileUtility.kFileURL);

                    if (isInSearch) {
                        mUrl = pathArray.get(0) + mUrl.split(selectedPar)[1];
                        fileData.put(FileUtility.kFileURL, mUrl);
                    }
                    Log.i(TAG, "onItemLongClick fileType : " + fileType + " mUrl :" + mUrl);

                    // Effectively final copy of the URL for use inside the inner runnables.
                    wUrl = mUrl;

                    final ArrayList<HashMap<String, String>> selectedItem = new ArrayList<HashMap<String, String>>();
                    selectedItem.add(fileData);
                    
                    final String finalType = fileType;
                    
                    // The existence check may reach the device over the network, so it runs off
                    // the UI thread and the result is acted on through runOnUiThread.
                    Thread web = new Thread(new Runnable() {

               
						@Override
                        public void run() {
                        	boolean available;
                        	// A local source skips the check; any other source asks WebDAV whether
                        	// the file still exists.
                        	if(parType.equalsIgnoreCase("local")){
                        		available = true;
                        	}else{
               
								available = WebDavUtility.isWebDavFileExisted(selectedItem.get(0).get(FileUtility.kFileURL));
                        	}
                        	
                            
                        	if (available)
                        	{
	                            runOnUiThread(new Runnable(){
		                            @Override
		                            public void run() {
		                                // Do things in UI thread
		                                 if(FileUtility.suportExt.contains(finalType))
		                                 {
		                                	 File tempFile;
		                                	 // The cached copy, if any, lives in the document
		                                	 // cache under the plain file name.
		                                	 tempFile = new File(FileUtility.ASUS_CACHE_DOCUMENT + "/" + fileName);
		                                	 if(parType.equalsIgnoreCase("local")){
		                                		 if(tempFile.exists()){                    
		                                		FileUtility.fileSharer(MainPageActivity.this, tempFile.getAbsolutePath());
		                                	 	}
		                                	 }else{
		                                		 // On the device with no cached copy, the user
		                                		 // confirms a download first; otherwise the cache
		                                		 // path is handed to fileSharer.
		                                		 if(isInWebDav && !tempFile.exists()){
		                                			 AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
		                                			 alertDialog.setMessage(AppUtility.getString(mainActivity,R.string.opening_file_in_3rd_party_app_will_take_time_to_download_are_you_sure_to_proceed));
		                                			 alertDialog.setPositiveButton(AppUtility.getString(mainActivity, R.string.ok), new DialogInterface.OnClickListener() {
		                                	                 public void onClick(DialogInterface dialog, int which) {
		                                	                	FileUtility.fileDownloader(MainPageActivity.this, mListView, selectedItem, false, true, parType);
	
		                                	                }
		                                	             });
		                                			 alertDialog.setNegativeButton(AppUtility.getString(mainActivity, R.string.cancel), new DialogInterface.OnClickListener() {
		                                	                 public void onClick(DialogInterface dialog, int which) {
		                                	                     dialog.cancel();
		                                	                 }
		                                	             });
		                                			
		                                			 // The message view exists only once the dialog is
		                                			 // shown, so it is centred on the shown dialog.
		                                			 AlertDialog dialog = alertDialog.show();
		                                			 TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
		                                			 messageView.setGravity(Gravity.CENTER);
		                                			
		                                		 }else{
		                                			 FileUtility.fileSharer(MainPageActivity.this, tempFile.getAbsolutePath());
		                                		 }		                                	
		                                	 }   
		                                }	
		                                else if(finalType.equalsIgnoreCase("audio") || finalType.equalsIgnoreCase("video") || finalType.equalsIgnoreCase("image") || finalType.equalsIgnoreCase("unsupported")){
		                                	 File tempFile;
		                                	 
		                                	String base = "";
		                                	
		                                	// Cache subfolder chosen by type: music, photo, video,
		                                	// or others for unsupported files.
		                                	if(finalType.equalsIgnoreCase("audio"))
		                                	{
		                                		base = FileUtility.ASUS_CACHE_MUSIC;
		                                	}
		                                	 
		                                	else if(finalType.equalsIgnoreCase("image"))
		                                	{
		                                		base = FileUtility.ASUS_CACHE_PHOTO;
		                                	}
		                                	
		                                	else if(finalType.equalsIgnoreCase("video"))
		                                	{
		                                		base = FileUtility.ASUS_CACHE_VIDEO;
		                                	}
		                                	else if(finalType.equalsIgnoreCase("unsupported"))
		                                	{
		                                		base = FileUtility.ASUS_CACHE_OTHERS;
		                                	}
		                                	
		                   					tempFile = new File(base + "/" + fileName);
		                                	
		                   					
		                                	Log.i(TAG, "onItemLongClick tempFile.exists() : " + tempFile.exists() + " isInWebDav : " + isInWebDav);
		                   					
		                   					// Locally, the cached file is opened only if it
		                   					// exists; a missing file does nothing.
		                   					if(parType.equalsIgnoreCase("local")){
		                   						if(tempFile.exists()){
		                                    		FileUtility.openAppFunction(MainPageActivity.this, mListView, tempFile.getAbsolutePath());
		                                    	 
		                                     	}	
		                   					}else{
		                   						// Audio and video are not downloaded first: the
		                   						// remote URL is passed straight to a viewer intent
		                   						// so that a streaming player can take it.
		                   						if(isInWebDav && !tempFile.exists()){
		                   							if(finalType.equalsIgnoreCase("audio") || finalType.equalsIgnoreCase("video")){  
		                   								Intent intent;
			                                            try
			                                            {
			                                                // The MIME wildcard lets any app that handles that
			                                                // media family offer itself.
			                                                String fileTypeString = "*/*";
			                                                if (finalType.equalsIgnoreCase("audio"))
			                                                {
			                                                    fileTypeString = "audio/*";
			                                                }
			                                                else if (finalType.equalsIgnoreCase("video"))
			                                                {
			                                                    fileTypeString = "video/*";
			                                                }
			
			                                                intent = new Intent(Intent.ACTION_VIEW);
			                                                intent.setDataAndType(Uri.parse(wUrl), fileTypeString);
			                                                startActivity(intent);
	
			                                            }
			                                            catch (Exception e)
			                                            {
	
			                                                	// startActivity throws when no app can handle the
			                                                	// intent; that case is reported as no third-party
			                                                	// app being available.
			                                                	ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.no_third_party_apps_available), mainActivity);
			                                            }
			                                            
		                   							}else{
		                   							   	// Images and unsupported files must be downloaded
		                   							   	// before another app can open them, so the user
		                   							   	// confirms first.
		                   							   	AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
			                                			 alertDialog.setMessage(AppUtility.getString(mainActivity,R.string.opening_file_in_3rd_party_app_will_take_time_to_download_are_you_sure_to_proceed));
			                                			 alertDialog.setPositiveButton(AppUtility.getString(mainActivity, R.string.ok), new DialogInterface.OnClickListener() {
			                                	                 public void onClick(DialogInterface dialog, int which) {
			                                	                		 if(finalType.equalsIgnoreCase("image") || finalType.equalsIgnoreCase("unsupported")){
			                                	                			 FileUtility.fileDownloader(MainPageActivity.this, mListView, selectedItem, true, false, parType);
			                                	                		 }
			                                	                }
			                                	             });
			                                			 alertDialog.setNegativeButton(AppUtility.getString(mainActivity, R.string.cancel), new DialogInterface.OnClickListener() {
			                                	                 public void onClick(DialogInterface dialog, int which) {
			                                	                     dialog.cancel();
			                                	                 }
			                                	             });
			                                			
			                                			 AlertDialog dialog = alertDialog.show();
			                                			 TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
			                                			 messageView.setGravity(Gravity.CENTER);
		                   							}
		                   						}else{
		                   							if(finalType.equalsIgnoreCase("audio") || finalType.equalsIgnoreCase("video")){  
		                   								Intent intent;
			                                            try
			                                            {
			                                                String fileTypeString = "*/*";
			                                                if (finalType.equalsIgnoreCase("audio"))
			                                                {
			                                                    fileTypeString = "audio/*";
			                                                }
			                                                else if (finalType.equalsIgnoreCase("video"))
			                                                {
			                                                    fileTypeString = "video/*";
			                                                }
			
			                                                intent = new Intent(Intent.ACTION_VIEW);
			                                                intent.setDataAndType(Uri.parse(wUrl), fileTypeString);
			                                                startActivity(intent);
	
			                                            }
			                                            catch (Exception e)
			                                            {
	
			                                                	ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.no_third_party_apps_available), mainActivity);
			                                            }
			                                            
		                   							}else{
		                   								FileUtility.openAppFunction(MainPageActivity.this, mListView, tempFile.getAbsolutePath());
		                   							}
		                   							
		                            	
		                   						}
		                   					}

		                                } 		                                
		                           }
	                            });
                        	}
                        }
                    });
                    // Starts the check; the result is handled later on the UI thread.
                    web.start();
                    handled = true;
                  
                }  
            // True once a worker has been started, which tells the list not to treat the press as
            // a click.
            return handled;
        }
    };

    /**
     * Tapping a recent keyword moves it into the newest slot, saves the list, fills the search box
     * and runs the search.
     */
    private AdapterView.OnItemClickListener onItemSearchRecentKeywordClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The list is shown newest first, so position p reads stored index size - 1 - p.
            // Example: stored [a, b, c] with position 0 picks c.
            String selectedString = "";

            // the list shows the most recent keyword first
            selectedString = searchRecentKeywords.get(
                    searchRecentKeywords.size() - 1 - position);

            // At five entries the oldest is dropped by shifting the rest down and the tapped word
            // goes to slot 4. Example: [a, b, c, d, e] with b tapped becomes [b, c, d, e, b].
            if (searchRecentKeywords.size() >= 5) {
                ArrayList<String> tmp = new ArrayList<String>();
                tmp.addAll(searchRecentKeywords);
                searchRecentKeywords.set(4, selectedString);
                for (int i = 0; i < 4; i++) {
                    searchRecentKeywords.set(i, tmp.get(i + 1));
                }
            } else {
                // Below five entries the keyword is appended even if already present, e.g. [a, b]
                // with a tapped gives [a, b, a].
                searchRecentKeywords.add(selectedString);
            }

            // Persisted before the search starts, so the order survives even if the search fails.
            saveFiveRecentkeySearch();

            editSearch.setText(selectedString);
            mListViewRecentKey.setVisibility(View.GONE);
            isInRecentKeywords = false;

            // The search reads the keyword from editSearch, so the text must be set before it
            // starts.
            MySeacrhAsyncTask searchTask = new MySeacrhAsyncTask();
            searchTask.execute();
        }
    };
	/**
	 * Rows picked in multi-select mode. contains and remove use HashMap equality, so two rows with
	 * identical fields count as the same item.
	 */
	ArrayList<HashMap<String, String>> selectedItemList = new ArrayList<HashMap<String, String>>();

	/**
	 * Single-tap handler shared by the list and the grid. It handles playlist rows, folder
	 * navigation, multi-select toggling and opening media, with existence checks on a worker
	 * thread for device files.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			Log.i(TAG, "onItemClick isInSearch = " + isInSearch);		
			// The playlist screen has its own handling: toggling selection, playing a song, or
			// opening a playlist.
			if (isInFavoriteList) {				
				// In multi-select mode a tap toggles the row and its checkbox instead of opening
				// it.
				if (multipleSelectMode) {
					if (selectedItemList.contains(showingArray.get(position))) {
						selectedItemList.remove(showingArray.get(position));
					} else {
						selectedItemList.add(showingArray.get(position));
					}
					listAdapter.setSelectedItemList(selectedItemList);
					updateSelectedListView(position);
				} else if (isSongInPlaylistShowed) {
					if (!disexistedFileArray.contains(showingArray.get(position))) {
						String selectedItemUrl = showingArray.get(position).get(FileUtility.kFileURL);

						ArrayList<HashMap<String, String>> playListArray = new ArrayList<HashMap<String, String>>();
						// The playback queue is a copy without the missing entries, so playback
						// never reaches them.
						playListArray.addAll(showingArray);
						try {
							playListArray.removeAll(disexistedFileArray); // remove disexistedFileArray from playList
						} catch (Exception e) {
						}
						// The mini player receives the whole playlist as its queue, not only the
						// tapped song.
						miniPlayback.setPlayingAudioArray(playListArray);
						// Tablets play in the embedded mini player; phones open the full player
						// activity with the URL.
						if (AppUtility.isTablet) {
							miniPlayback.setVisibility(View.VISIBLE);
							miniPlayback.startPlayingAudio(selectedItemUrl, isInWebDav);
						} else {
							Intent mIntent = new Intent(MainPageActivity.this, MediaPlayerActivity.class);
							mIntent.putExtra("url", selectedItemUrl);
							startActivity(mIntent);
						}
					}

				} else {
					// A tapped playlist opens its songs: the list is hidden until the existence
					// check finishes.
					mListView.setVisibility(View.GONE);
					// Portrait phones get the small sort bar and compact rows; tablets and
					// landscape phones get the audio sort bar and wide rows.
					if (!AppUtility.isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						layoutSortSmall.setVisibility(View.VISIBLE);
						listAdapter.setTypeListItem(false);
					} else {
						layoutSortAudio.setVisibility(View.VISIBLE);
						listAdapter.setTypeListItem(true);
					}
					// The playlist name doubles as the XML file key passed to
					// XmlUtility.xmlReader.
					selectedPlaylist = showingArray.get(position).get(FileUtility.kFileName);
					txtTitle.setText(selectedPlaylist);
					// Cleared and refilled in place so the adapters keep pointing at the same
					// list.
					showingArray.clear();
					showingArray.addAll(XmlUtility.xmlReader(selectedPlaylist));
					// The songs are sorted with the sort settings in force before this tap; name
					// descending is set afterwards and applies from the next sort.
					Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
					kSortType = FileUtility.kNameSort;
					kSortName = "Name";					
					FileUtility.kSortType = FileUtility.kNameSort;
					FileUtility.kSortOrder = FileUtility.kSortDESC;	
					isSongInPlaylistShowed = true;

					// Each file is checked for existence on a worker thread, since device files
					// need a network request.
					new Thread(new Runnable() {

						@Override
						public void run() {							
							// A new list object is built here and handed to the adapter only when
							// the check is complete.
							disexistedFileArray = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < showingArray.size(); i++) {
								String fileUrl = showingArray.get(i).get(FileUtility.kFileURL);
								// Entries under the device base URL are checked over WebDAV, all
								// others as local files.
								if (fileUrl.contains(WebDavUtility.getBaseURL())) {
									if (!WebDavUtility.isWebDavFileExisted(fileUrl)) {
										disexistedFileArray.add(showingArray.get(i));
									}
								} else {
									File file = new File(fileUrl);
									if (!file.exists()) {
										disexistedFileArray.add(showingArray.get(i));	
									}
								}
							}

							Log.i(TAG, "disexistedFileArray: " + disexistedFileArray);

							// Adapter, sort bar and fade-in are updated on the UI thread once the
							// missing files are known.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									listAdapter.setDisexistedFileArray(disexistedFileArray);
									mListView.setAdapter(listAdapter);
									changeSortMenu(false);
									mListView.setVisibility(View.VISIBLE);
									mListView.startAnimation(fadeInAnimation);									
								}

							});

						}

					}).start();
					
				}

			} else {
				// Outside playlists the tapped row comes from the search results or from
				// showingArray.
				if (isInSearch) {
					selectedItem = FileUtility.allFileManager.searchArray.get(position);
				} else {
					// The grid's memory cache is cleared before the view changes.
					gridAdapter.clearMemCache();
					selectedItem = showingArray.get(position);
				}
				// Type, URL and name are read before the folder branch below may clear
				// showingArray.
				final String fileType = selectedItem.get(FileUtility.kFileType);
				String mUrlTmp = selectedItem.get(FileUtility.kFileURL);
				if (isInSearch) { // convert search mUrl to current path mUrl
					mUrlTmp = pathArray.get(0) + mUrlTmp.split(selectedPar)[1];
				}
				final String mUrl = mUrlTmp;
				final String fileName = selectedItem.get(FileUtility.kFileName);

				Log.i(TAG, "onClickItem - mUrl: " + mUrl);

				// Folder and Back rows navigate; every other type is opened.
				if (fileType.equalsIgnoreCase("folder") || fileType.equalsIgnoreCase("back")) { // folder or up a floor
					// removeAll with the list itself empties it; the adapters are notified at once
					// so no stale rows stay on screen.
					showingArray.removeAll(showingArray);
					listAdapter.notifyDataSetChanged();
					gridAdapter.notifyDataSetChanged();
					Log.i("Mainpage OnClick Folder", mUrl);
					// In the folder view row 0 is the Back row whenever pathArray holds more than
					// one entry, so tapping it pops the path; any other folder row pushes its URL.
					if (pathArray.size() > 1 && position == 0) {
						pathArray.remove(pathArray.size() - 1);
					} else {
						pathArray.add(mUrl);
					}
					// The top of the path stack is always what gets listed.
					setListViewItems(pathArray.get(pathArray.size() - 1), isInWebDav);
					
				} else { // others
					// Non-folder items are checked for existence on a worker before they are
					// opened.
					new Thread(new Runnable() {
						public void run() {							
							boolean checkExists = true;
							// Only "Local" skips the WebDAV check. "Camera Rolls" is still
							// checked, but passes whatever the result.
							if (!parType.equals("Local")) {
								checkExists = WebDavUtility.isWebDavFileExisted(mUrl);
							}							
							if (checkExists || parType.equals("Local") || parType.equals("Camera Rolls")) {								
								runOnUiThread(new Runnable() {
									public void run() {
										Log.i(TAG, "Befor check MultiMode");
										// In multi-select mode the tap only toggles the selection
										// and the row's checkbox.
										if (multipleSelectMode) { // multiple select mode
											Log.i(TAG, " MultiMode");
											if (selectedItemList.contains(showingArray.get(position))) {
												selectedItemList.remove(showingArray.get(position));
											} else {
												selectedItemList.add(showingArray.get(position));
											}
											listAdapter.setSelectedItemList(selectedItemList);
											gridAdapter.setSelectedItemList(selectedItemList);
											updateSelectedListView(position);
											Log.i(TAG, "End MultiMode :" + selectedItemList.size());
										} else {
											Log.i(TAG, "Before is not MultiMode");
											// Videos open in the in-app player when
											// FileUtility.canOpenFile accepts the name; otherwise
											// the user is told to try a long press.
											if (fileType.equalsIgnoreCase("video")) { // video
												if (!FileUtility.canOpenFile(fileName)) {
													ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.failed_to_open_this_file_due_to_unsupported_media_format_please_try_long_press_again_to_find_3rd_party_apps_to_open), mainActivity);
												} else {
													// The player receives the folder path and the WebDAV
													// and search flags alongside the URL.
													Intent mIntent = new Intent(MainPageActivity.this, VideoViewActivity.class);													
													mIntent.putExtra("url", mUrl);
													mIntent.putExtra("currentPath", pathArray.get(pathArray.size() - 1));
													mIntent.putExtra("isInWebDav", isInWebDav);
													mIntent.putExtra("isInSearch", isInSearch);
													startActivity(mIntent);
												}
												
											} else if (fileType.equalsIgnoreCase("image")) { // photo
												// Photos open in the in-app viewer, which receives
												// the folder so it can browse neighbouring images.
												if (!FileUtility.canOpenFile(fileName)) {
													ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.cannot_open_this_file), mainActivity);
												} else {
													Intent mIntent = new Intent(MainPageActivity.this, PhotoViewActivity.class);
													mIntent.putExtra("url", mUrl);
													if (!isInSearch) {
														mIntent.putExtra("currentPath", pathArray.get(pathArray.size() - 1));
													} else {
														// In search the folder is the URL before the file
														// name. For example, ".../Photos/a.jpg" gives
														// ".../Photos/". The file name is matched literally.
														mIntent.putExtra("currentPath",mUrl.split(Pattern.quote(fileName))[0]); 
													}
													mIntent.putExtra("isInWebDav", isInWebDav);
													mIntent.putExtra("isInSearch", isInSearch);
													mIntent.putExtra("multiUsers", multiUsers);
													startActivity(mIntent);
												}

											} else if (fileType.equalsIgnoreCase("audio")) { // audio
												if (!FileUtility.canOpenFile(fileName)) {
													ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.failed_to_open_this_file_due_to_unsupported_media_format_please_try_long_press_again_to_find_3rd_party_apps_to_open), mainActivity);
												} else {
													// The mini player queue is the single search hit in
													// search, the folder's audioArray in the folder
													// view, or a copy of the visible page in the music
													// category.
													ArrayList<HashMap<String, String>> searchAudioArray = new ArrayList<HashMap<String, String>>();
													if (isInSearch) { // if it is in search, create an array to control miniPlayback
														selectedItem.put(FileUtility.kFileURL, mUrl); // Replace the search path
														searchAudioArray.add(selectedItem);
														miniPlayback.setPlayingAudioArray(searchAudioArray);
													} else if (SHOW_MODE == SHOW_ALL) {
														miniPlayback.setPlayingAudioArray(mFileManager.audioArray);
													} else {														
														ArrayList<HashMap<String, String>> audioArray = new ArrayList<HashMap<String, String>>();
														audioArray.addAll(showingArray);
														miniPlayback.setPlayingAudioArray(audioArray);
													}
													// Tablets play in the mini player; phones open the
													// full player activity.
													if (AppUtility.isTablet) {
														miniPlayback.setVisibility(View.VISIBLE);
														miniPlayback.startPlayingAudio(mUrl, isInWebDav);
													} else {														
														Intent mIntent = new Intent(MainPageActivity.this, MediaPlayerActivity.class);
														if (isInSearch) {
															mIntent.putExtra("url", searchAudioArray.get(0).get(FileUtility.kFileURL));
														} else {
															mIntent.putExtra("url", showingArray.get(position).get(FileUtility.kFileURL));
														}
														mIntent.putExtra("isInWebDav", isInWebDav);
														startActivity(mIntent);
													}													
												}

											} else if (FileUtility.suportExt.contains(fileType)) { // can open suport file
												// On the device a cached copy is opened if present,
												// otherwise the file is downloaded into the cache
												// folder chosen by type.
												if (isInWebDav) {
													String outFolderPath = "";
													if (fileType.equalsIgnoreCase("image")) {
														outFolderPath = FileUtility.ASUS_CACHE_PHOTO;
													} else if (fileType.equalsIgnoreCase("video")) {
														outFolderPath = FileUtility.ASUS_CACHE_VIDEO;
													} else if (fileType.equalsIgnoreCase("audio")) {
														outFolderPath = FileUtility.ASUS_CACHE_MUSIC;
													} else if (FileUtility.suportExt.contains(fileType)) {														
														outFolderPath = FileUtility.ASUS_CACHE_DOCUMENT;
													} else {
														outFolderPath = FileUtility.ASUS_CACHE_OTHERS;
													}
													String outFilePath = outFolderPath + "/" + fileName;
													File mFile = new File(outFilePath);
													if (mFile.exists()) {
														FileUtility.openAppFunction(MainPageActivity.this, mListView, outFilePath);
													} else {
														// The cache folder is created before the download
														// needs it.
														File mFolder = new File(outFolderPath);
														if (!mFolder.exists()) {
															mFolder.mkdirs();
															Log.i("MainActivity", "rmk folder");
														}
														ArrayList<HashMap<String, String>> itemArrays = new ArrayList<HashMap<String, String>>();
														itemArrays.add(selectedItem);
														FileUtility.fileDownloader(MainPageActivity.this, mListView, itemArrays, true, false, parType);
													}
												} else {
													// Locally the file is opened in place, and only if
													// it exists.
													File mFile = new File(mUrl);
													if (mFile.exists()) {
														FileUtility.openAppFunction(MainPageActivity.this, mListView, mUrl);
													}
												}
											} else {
												// Types with no handler get the unsupported-format
												// message.
												ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.failed_to_open_this_file_due_to_unsupported_media_format_please_try_long_press_again_to_find_3rd_party_apps_to_open), mainActivity);
											}
										}
									}
								});
								
							}
						}
					}).start();			
					
				}
			}			
			
		}
	};

	/**
	 * While buttons are enabled, the touch is passed on (returns false) so the click handler runs;
	 * while disabled it is consumed. On the main browsing screen, ACTION_UP and ACTION_MOVE
	 * re-sync the category highlight.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = true;
			if (enableButtons) {
				// Records the touched button so onClick can unhighlight it.
				btnClicked = (ImageButton) v;				
				if (!isInFavoriteList && !isSongInPlaylistShowed && !isEditMode && !multipleSelectMode) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						syncSelectCatalogyMenu();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {						
						syncSelectCatalogyMenu();
					}
					Log.i(TAG, "Touch :  " + event.getAction());
				}
				consume = false;
			}
			return consume;
		}
	};

	/**
	 * Rebuilds the view after a refresh broadcast. Outside playlists the screen chrome is reset.
	 * Category modes just rebuild from the loaded pages, while the folder view reloads the current
	 * folder unless the intent carries isStopMusic true.
	 */
	protected BroadcastReceiver refreshUIReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isInFavoriteList && !isSongInPlaylistShowed) {		
				resetToDefault();
			}
			if (SHOW_MODE == SHOW_DOC || SHOW_MODE == SHOW_AUDIO || SHOW_MODE == SHOW_VIDEO || SHOW_MODE == SHOW_PHOTO) {
				setListViewAdapter();
			} else {
				setListViewAdapter();
				// A broadcast without extras falls into the catch and counts as not stopping
				// music.
				Bundle extras = intent.getExtras();
				boolean isStop = false;
				try {
					isStop = extras.getBoolean("isStopMusic", false);
				} catch (Exception e) {
				}

				// When music stopped, only the rows and the phone's more menu are refreshed; the
				// more menu is rebuilt without its now-playing item.
				if (isStop) {
					listAdapter.notifyDataSetChanged();
					if (!AppUtility.isTablet) {
						createDropdownlistMore(false);
					}
				} else {
					setListViewItems(pathArray.get(pathArray.size() - 1), isInWebDav);
				}
			}

			// On tablets the now-playing button is hidden once nothing is in play mode.
			if (!CustomMiniPlayback.audioController.getPlayMode() && AppUtility.isTablet) {
				btnShowMiniPlayback.setVisibility(View.GONE);
			}
		}
	};
	
    //receiver///////////////////////////////////////////////////////////////////////////////
    protected BroadcastReceiver gotoLocalReceiver = new BroadcastReceiver() {
	    // Switches to local mode on request: returns the settings dialog to its main page, closes
	    // the partition chooser, marks the device unavailable, then rebuilds the chooser and lists
	    // local storage.
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(settingDialog != null && settingDialog.isShowing())
	    	{
	    		settingDialog.backToMainSetting();
	    	}

	    	if(parDialog.isShowing())
	    	{
	    		parDialog.dismiss();
	    	}
	    	
	    	Log.i(TAG, "gotoLocalReceiver");
	    	
	    	isWebDavAvailable = false;
	    	
	    	setOnOffMode(isWebDavAvailable);
	    	initParDialogSelector(isWebDavAvailable);
	    	goToLocal();
	    }
    };    
    
    /**
     * Registered for RSSI changes but does nothing on receipt; the Wi-Fi icon follows the signal
     * strength reported in the polled device summary.
     */
    protected BroadcastReceiver signalStrengthWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
        
    };
	
    /**
     * Restores the category highlight whenever the more menu closes.
     */
    QuickAction.OnDismissListener onDismissListenerMoreAction = new QuickAction.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			onDismissQuickActionMore();
		}
	};
	
	ActionMode mActionMode = null;
    
    /**
     * Set by the search dialog's cancel; the result loop checks it once per result.
     */
    private boolean isCancelSearch = false;
    /**
     * Key of the running backup job. "0" means no job; StopBackupProgress resets it to "0", which
     * ends the polling loop.
     */
    private String jobkey = "0";
    /**
     * Outcome of the backup: 0 for success, -1 for no job or a failed read, -2 for a full disk, -3
     * for an unmounted card, -4 for an error or a cancel.
     */
    private int StatusBackup = 0;
	
	// Loads the next page of media items once the list has been scrolled to its end
	private AbsListView.OnScrollListener EndlessScrollListener = new AbsListView.OnScrollListener() {
		
		// Only records the counts; paging is decided when scrolling stops.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
			
			currentVisibleItemCount = visibleItemCount;

			currentTotalItemCount = totalItemCount;
			
			
		}
		
		// Paging applies to the four category modes, and not to music while playlists are shown.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			currentScrollState = scrollState;
			
			if(SHOW_MODE == SHOW_VIDEO 
					||SHOW_MODE == SHOW_AUDIO 
					|| SHOW_MODE == SHOW_PHOTO 
					|| SHOW_MODE == SHOW_DOC)
			{
				if(!(SHOW_MODE == SHOW_AUDIO && (isInFavoriteList || isSongInPlaylistShowed)))
				{
					this.isScrollCompleted(view);
				}	
			}
		}

		// Fires when the last row is visible, the list is idle and no page is loading. It raises
		// the category's page counter and posts UpdateListView, which shows up to counter × 50
		// rows; for example, videoCounter 2 allows 100.
		private void isScrollCompleted(AbsListView view) {	
			if(currentVisibleItemCount > 0 && (view.getLastVisiblePosition() + 1) == currentTotalItemCount 
					&& currentScrollState == SCROLL_STATE_IDLE && !pageLoading )
			{
				Log.i(TAG, "isScrollCompleted " + "SHOW_MODE : " + SHOW_MODE );
				
				// Set first, so that a second idle event cannot request another page before
				// UpdateListView clears it.
				pageLoading = true;
				
				// Cases 2 to 5 are SHOW_VIDEO, SHOW_AUDIO, SHOW_PHOTO and SHOW_DOC.
				switch (SHOW_MODE) {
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
			
				// The 1.5 s delay gives the loader time to add items before the first check.
				mListView.postDelayed(UpdateListView, 1500);
				
				
			}
		}
	};
	
	
	/**
	 * Loader flags. threadStarted keeps a category click from starting a second loader,
	 * threadFinished tells UpdateListView the lists are complete, and pageLoading holds back
	 * paging and the music detail copy while a page is pending.
	 */
	public boolean threadStarted = false;
	/**
	 * Set by onPause's helper thread, which then waits while it stays true.
	 */
	public boolean threadSuspended = false;
	public boolean threadFinished = false;
	public boolean pageLoading = false;
	
	/**
	 * Replaces the shared AllFileManager with an empty one, so every category list starts empty,
	 * then fills it through FileUtility.getAllFileList for selectedPar. threadFinished brackets
	 * the call so UpdateListView knows when the lists are complete.
	 */
	private Runnable getAllFileRunable = new Runnable()
	{
		@Override
		public void run() {
			threadFinished = false;
			FileUtility.allFileManager = new AllFileManager();
			// The music detail copy restarts from the first song of the new lists.
			stopGetAudio = true;
			curAudio = 0;
			Log.i(TAG, "GetAllFile " + "selectedPar : " + selectedPar);
			FileUtility.getAllFileList(selectedPar); // back ground job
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
	
	/**
	 * Checks every 1.5 s until the current category has a full page loaded or the loader has
	 * finished, then rebuilds the list. Example: audioCounter 2 waits until allAudioArray holds
	 * 100 items.
	 */
	private Runnable UpdateListView = new Runnable() {

		public void run() {
			// Drops any other pending copy of this runnable, so at most one check stays queued.
			mListView.removeCallbacks(this);

			// Once the loader is done, the list is rebuilt from what is loaded and the buttons
			// come back on.
			if(threadFinished)
			{
				pageLoading = false;
				setListViewAdapter();
				enableButtons = true;
			}
			else
			{
				// Other modes have no case, so nothing is reposted and the checks end.
				switch (SHOW_MODE) {
				
					case 2:
							// The page is ready once the list holds counter × 50 items; otherwise
							// the check runs again in 1.5 s.
							if(FileUtility.allFileManager.allVideoArray.size()>=(FileUtility.allFileManager.videoCounter * 50))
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
				
					case 3:
							if(FileUtility.allFileManager.allAudioArray.size()>=(FileUtility.allFileManager.audioCounter * 50))
				    		{
								pageLoading = false;
								// Setting stopGetAudio lets setListViewAdapter start a fresh music
								// detail worker for the new page.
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
	
	/**
	 * Allows only one snapshot overlay at a time in AnimationSwithLayout; the animation's end sets
	 * it back to true.
	 */
	boolean checkSwithLayout = true;
	
	//////////////////////////////////////////////////////////////////////////////////
	//***********************************************************************************************************//
	
	
	public HashMap<String, String> deviceSummaryData = null;


	/**
	 * The order matters here. The locale is applied before setContentView so the layout inflates
	 * in the chosen language, and init must run before setOrientationChanged and runTimer because
	 * both use its views. The connection probe then runs on a worker thread because it makes
	 * network calls.
	 */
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
	    // The battery alert setting defaults to on when nothing has been saved.
	    powerAlertStatus = loadBatteryStatus();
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
			
		// readLocalFile returns "lang::country", or "" when nothing was saved, and "null" as the
		// country means language only. Example: "fr::FR" gives Locale("fr", "FR"), and "de::null"
		// gives Locale("de").
		if(!langSetting.equals(""))
		{
			String[] StringArray = langSetting.split("::");
			String lang = StringArray[0];
			String country = StringArray[1];
			Log.i(TAG, "langSetting data: " + lang + " and " + country);
			
			// The resource-qualifier form "zh-rCN" is mapped to Locale.SIMPLIFIED_CHINESE.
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
			
			// The configuration is only rewritten when the current resources use a different
			// locale.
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
			// With no saved language the app runs in English.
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
		
        // Tablets and phones inflate different layouts, which is why several views are looked up
        // only on tablets.
        if(AppUtility.isTablet)
		{
			setContentView(R.layout.activity_main); //normal
		}
		else
		{
			setContentView(R.layout.activity_main_phone); //normal
		}

		// A reload keeps the current host instead of probing both hosts again.
		isReload = getIntent().getBooleanExtra("reload", false);
		Log.i(TAG, "isReload : " + isReload);
		
		AppUtility.isTablet = AppUtility.isTablet(this);
		
		// Views must be bound before anything below touches them.
		init(savedInstanceState);
		setOrientationChanged(getResources().getConfiguration().orientation, AppUtility.isTablet);
		
        // Starts polling now; its tick does nothing until firstTimeRunning is cleared just below.
        runTimer();

		if(firstTimeRunning)
		{
			firstTimeRunning = false;
		
        	//load five recent keyword search
        	loadFiveRecentkeySearch();
        
			// The status icons start visible; setOnOffMode hides them later if the device is
			// unreachable.
			imgMultiUsers.setVisibility(View.VISIBLE);
			imgWiFi.setVisibility(View.VISIBLE);
			imgBattery.setVisibility(View.VISIBLE);
			txtBattCapacity.setVisibility(View.VISIBLE);
			
	        // Host probing and the first listing involve network calls, so they run on a worker
	        // thread.
	        new Thread(new Runnable() {

				@Override
				public void run() { 			
					
					// The launcher's wifiConnected extra decides whether the first probe is tried;
					// a second probe runs either way if the first found nothing.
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
						isWebDavAvailable = setWebDavInfo();
					}
					
					// With no device reachable, the app lists local storage and tells the user to
					// join the device's network.
					if(!isWebDavAvailable)
					{
						runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								setOnOffMode(false);
								goToLocal();
								CheckIPStatus = true;
								initParDialogSelector(isWebDavAvailable);
								
				    			// The two messages are joined with a newline into one alert.
				    			String cannot_connect = mainActivity.getResources().getString(R.string.cannot_connect_to_wireless_duo_device)
				    					+ "\n" + 
				    					mainActivity.getResources().getString(R.string.go_to_wifi_settings_and_connect_to_wireless_duo);
				    					
								ShowOkAlertDialog(cannot_connect, mainActivity);
    					
							}
						});
						
					}
					else
					{
						// The summary and firmware data are fetched here, off the UI thread.
						deviceSummaryData = DeviceUtility.getDeviceSummary();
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
								// Writes "0" to the tutorial status file.
								saveTutorialStatus("0");
								
								// The upgrade alert shows at most once, and only when the device
								// reports "true".
								if(firmwareData != null)
								{

									String upgradableStatus = firmwareData.get(DeviceUtility.kUpgradable);
									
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
						
						// Opens the first partition whose type is hdd; other partition types are
						// skipped.
						if(WebDavUtility.parArray != null)
						{
							for(int i=0; i < WebDavUtility.parArray.size(); i++)
							{
								if(!WebDavUtility.parArray.get(i).get(WebDavUtility.parType).equalsIgnoreCase("hdd"))
								{
									continue;
								}
								
								// The partition root URL becomes the bottom of the path stack.
								selectedPar = WebDavUtility.parArray.get(i).get(WebDavUtility.parDirectory);
								
								pathArray.add(WebDavUtility.getBaseURL() + selectedPar);
								
								final String parlabel = WebDavUtility.parArray.get(i).get(WebDavUtility.parLabel);
								// parType holds the raw type here; the UI runnable normalizes it
								// to "HDD" or "Card".
								parType  = WebDavUtility.parArray.get(i).get(WebDavUtility.parType);

	
								runOnUiThread(new Runnable() {				
									@Override
									public void run() {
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
								
								// Local cache folders are created before anything is downloaded.
								localRootDirsCreator();
								
								String parDirectoryTemp =  WebDavUtility.parArray.get(i).get(WebDavUtility.parDirectory);
								Log.i("MainActivity", "parDirectoryTemp = " + parDirectoryTemp);
								// A directory named Local gets a leading slash, so the upload URL
								// becomes base + "/Local/Upload".
								if(parDirectoryTemp.equalsIgnoreCase("Local")) parDirectoryTemp = "/Local";
								Log.i("MainActivity", "parDirectoryTemp = " + parDirectoryTemp);
								
								// Upload folder URL on the chosen partition: base URL + directory
								// + "/Upload".
								final String uploadDir = WebDavUtility.getBaseURL() + parDirectoryTemp + "/Upload";
	
								Log.i("FileUtility", "uploadDir existed: " + WebDavUtility.isWebDavFileExisted(uploadDir));
								
								// The upload folder is created on the device only when it is
								// missing.
								if(!WebDavUtility.isWebDavFileExisted(uploadDir))
								{
									WebDavUtility.webDavFolderCreator(uploadDir);
								}
								// Only the first matching partition is used.
								break;
							}
							
							Log.i("setListViewItems oncreate", "setListViewItems +" + pathArray.get(pathArray.size()-1));
							
							// Lists the partition root on a new worker thread; buttons stay off
							// until it finishes.
							setListViewItems(pathArray.get(pathArray.size()-1), isInWebDav);
						}
						
					}
				}

			}).start();
		}
		
		
		
	}

    /**
     * On a fresh start, tries HOST1 then HOST2, rebuilding the HTTP client after each change, and
     * stops at the first host whose base URL answers. On reload it probes only the current host,
     * creating the client if missing. WebDavUtility.HOST is left at the last host tried.
     */
    private boolean setWebDavInfo() {
        boolean isWebDavInfoAvailable = false;
        MultiStatusResponse [] responses = null;
        if (!isReload) {
            Log.i("Main:LoadingActivity", "webDavAvailabilityChecker isreload false");
            // The index runs 1 and 2, mapped to HOST1 and HOST2 by the switch.
            for (int i = 1; i < 3; i++) {
                switch (i) {
                    case 1:
                        WebDavUtility.HOST = WebDavUtility.HOST1;
                        break;
                    case 2:
                        WebDavUtility.HOST = WebDavUtility.HOST2;
                        break;
                    default:
                        break;
                }

                Log.i("Main: LoadingActivity", WebDavUtility.HOST);
                Log.i("Main:LoadingActivity", "webDavAvailabilityChecker after set httpClient i : " + i);
                Log.i("Main:LoadingActivity", "Reset WebDavUtility Setting after host change\n");
                WebDavUtility.setHttpClient();

                // A non-null response array means the host answered.
                responses = WebDavUtility.findMethod(WebDavUtility.getBaseURL(), false);
                Log.i("Main:LoadingActivity", WebDavUtility.BaseURL);
                if (responses != null) {
                    isWebDavInfoAvailable = true;
                    break;
                }
            }
        }else {
            Log.i("Main:LoadingActivity", "webDavAvailabilityChecker isreload true");
            // On reload the existing client is kept if there is one.
            if(WebDavUtility.httpClient == null) {
                WebDavUtility.setHttpClient();
            }
            Log.i("LoadingActivity", "webDavAvailabilityChecker after set httpClient");
            responses = WebDavUtility.findMethod(WebDavUtility.getBaseURL(), false);
            Log.i("LoadingActivity", WebDavUtility.BaseURL);
            if (responses != null)
                isWebDavInfoAvailable = true;
        }
        return isWebDavInfoAvailable;
    }

    /**
     * Online, it shows the status icons and enables download and, on tablets, the SD card button.
     * Offline, it hides them and greys that button to 30% alpha. INVISIBLE rather than GONE keeps
     * the header from shifting.
     */
    private void setOnOffMode (boolean isWebDavAvailable) {
        if(isWebDavAvailable) {
            imgMultiUsers.setVisibility(View.VISIBLE);

            imgWiFi.setVisibility(View.VISIBLE);
            imgBattery.setVisibility(View.VISIBLE);
            txtBattCapacity.setVisibility(View.VISIBLE);

            btnEditDownload.setEnabled(true);

            if(AppUtility.isTablet) {
                btnSDCard.setEnabled(true);
                btnSDCard.setAlpha(1.0f);
            }

        }else {
            imgMultiUsers.setVisibility(View.INVISIBLE);
            imgWiFi.setVisibility(View.INVISIBLE);
            imgBattery.setVisibility(View.INVISIBLE);

            txtBattCapacity.setVisibility(View.INVISIBLE);

            btnEditDownload.setEnabled(false);

            if(AppUtility.isTablet) {
                btnSDCard.setEnabled(false);
                btnSDCard.setAlpha(( float)0.3);
            }

        }

    }

    /**
     * Runs one poll step on a new thread. A missing or empty summary or a failed Wi-Fi check
     * counts toward offlineConfirmCount while online. A good summary brings the app online, sends
     * the timestamp once, and pushes battery, signal, user count, IP conflict and SD card state to
     * the views.
     */
    private void getDeviceInfo(){
        Thread infoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // checkConnect may also drop to local mode by itself when the SSID has changed.
                if(deviceSummaryData == null || deviceSummaryData.size() == 0 || !checkConnect()) {
                    if(isWebDavAvailable){
                        if(offlineConfirmCount == 2) {
                            // Switch to Lost the connection . . .
                            offlineConfirmCount = 0;
                            isWebDavAvailable = false;

                            // The settings dialog is told first so it stops offering device
                            // actions.
                            if (settingDialog != null)
                                settingDialog.setWebDavAvaible(isWebDavAvailable);

                            MainPageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The alert is left out only while both first-run flags are
                                    // still true.
                                    if(!firstTimeRunningPolling || !firstTimeRunning)
                                        ShowOkAlertDialog(mainActivity.getResources().getString(R.string.lost_connection_with_wireless_duo), mainActivity);
                                    setOnOffMode(isWebDavAvailable);
                                    initParDialogSelector(isWebDavAvailable);
                                    goToLocal();
                                    CheckIPStatus = true;
                                }
                            });

                        }  else {
                            // A miss that is not yet the third only raises the counter; nothing
                            // changes on screen.
                            offlineConfirmCount ++;
                        }
                    }
                }else {
                    //device online and get summary data successfully
                    if(!isWebDavAvailable) {

                        // Coming back online rebuilds the chooser with the device partitions and
                        // re-enables device actions.
                        isWebDavAvailable = true;

                        if (settingDialog != null)
                            settingDialog.setWebDavAvaible(isWebDavAvailable);

                        MainPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(!firstTimeRunningPolling || !firstTimeRunning)
                                    ShowOkAlertDialog(mainActivity.getResources().getString(R.string.wireless_duo_device_is_ready), mainActivity);
                                // The HTTP client is recreated if it was dropped while offline.
                                if(WebDavUtility.httpClient == null) {
                                    WebDavUtility.setHttpClient();
                                }

                                setOnOffMode(isWebDavAvailable);
                                initParDialogSelector(isWebDavAvailable);

                            }
                        });


                    }// end of isWebDavAvailable if

                    // Any good poll resets the miss counter.
                    offlineConfirmCount = 0;

                    // The timestamp is retried on later polls until the device accepts it.
                    if(!sentDeviceTimestamp) {
                        boolean setTimeStampStatus = DeviceUtility.setDeviceTimestamp();
                        if(setTimeStampStatus)
                            sentDeviceTimestamp = true;
                    }// end of set device timestamp

                    // Defaults to no conflict; a missing key gives null, which parseBoolean reads
                    // as false.
                    String ipConfilict = "false";

                    try {
                        ipConfilict = deviceSummaryData.get(DeviceUtility.kDeviceIpConflict);
                    } catch (Exception e) {
                        // keep the default value
                    }

                    final boolean ipConflict = Boolean.parseBoolean(ipConfilict);
                    // These parses throw on a missing or non-numeric field, which ends this poll's
                    // thread before any view update.
                    final int signalStrength = Integer.parseInt(deviceSummaryData.get(DeviceUtility.kDeviceStrength));
                    final int batCapacity = Integer.parseInt(deviceSummaryData.get(DeviceUtility.kDeviceBatteryCapacity));
                    final boolean batCharge = Boolean.parseBoolean(deviceSummaryData.get(DeviceUtility.kDeviceBatteryAc));
                    final int batChargeStatus = Integer.parseInt(deviceSummaryData.get(DeviceUtility.kDeviceCharger));
                    final int userCount = Integer.parseInt(deviceSummaryData.get(DeviceUtility.kDeviceUserCount));
                    // Shadows the static SSIDName inside this method; only Connected_SSIDName
                    // receives the value.
                    final String SSIDName = deviceSummaryData.get(DeviceUtility.kWifiConneted_SSID);
                    Connected_SSIDName = SSIDName;
                    // get sd card plug state
                    String sdCardPlugin = deviceSummaryData.get(DeviceUtility.kDeviceSDCard);
                    // The size check and rebuild run on the UI thread, where selectorParArray is
                    // changed.
                    if (WebDavUtility.parArray != null && selectorParArray != null){
                        if (deviceSummaryData == null)
                            deviceSummaryData = DeviceUtility.getDeviceSummary();

                        MainPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Because selectorParArray had one more element
                                if (selectorParArray.size() - 1 != WebDavUtility.parArray.size()){
                                    Log.i(TAG, "reInitParDialog for unkown reason");
                                    initParDialogSelector(isWebDavAvailable);
                                }
                            }
                        });
                    }
                    // Compared on the UI thread below with the last known plug state.
                    final boolean SdCardPluginStausNew = Boolean.parseBoolean(sdCardPlugin);

                    MainPageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            txtBattCapacity.setText(String.valueOf(batCapacity) + "%");
                            // The first poll adopts the card state without announcing it.
                            if(firstTimeRunningPolling) {
                                SdCardPluginStatus = SdCardPluginStausNew;
                                firstTimeRunningPolling = false;
                            }

                            // Signal bars: 90 and above shows four, 60–89 three, 30–59 two, below
                            // 30 one; e.g. 75 shows line_03.
                            if (signalStrength >= 90){
                                imgWiFi.setImageResource(R.drawable.line_04);
                            }else if(signalStrength >= 60 && signalStrength < 90){
                                imgWiFi.setImageResource(R.drawable.line_03);
                            }else if(signalStrength >= 30 && signalStrength < 60){
                                imgWiFi.setImageResource(R.drawable.line_02);
                            }else if(signalStrength < 30){
                                imgWiFi.setImageResource(R.drawable.line_01);
                            }

                            // On AC, charger states 1 and 2 hide the percentage and show power_04,
                            // state 3 shows power_06, and state 0 shows power_05 and warns once
                            // that the adapter cannot charge.
                            if(batCharge){// check battery charge

                                if(batChargeStatus == 1 || batChargeStatus == 2)
                                    txtBattCapacity.setVisibility(View.INVISIBLE);
                                else
                                    txtBattCapacity.setVisibility(View.VISIBLE);

                                if(batChargeStatus == 2 || batChargeStatus == 1) {
                                    imgBattery.setImageResource(R.drawable.power_04);
                                }else if(batChargeStatus == 3) {
                                    imgBattery.setImageResource(R.drawable.power_06);
                                }else if( batChargeStatus == 0) {
                                    imgBattery.setImageResource(R.drawable.power_05);

                                    if(!showedChargeAlert) {
                                        ShowOkAlertDialog(mainActivity.getResources().getString(R.string.warning_adapter_cannot_charge), mainActivity);
                                        showedChargeAlert = true;
                                    }
                                }

                                // Full charge in state 3 keeps the power_06 icon.
                                if (  batCapacity >= 100 && batChargeStatus == 3){
                                    imgBattery.setImageResource(R.drawable.power_06);
                                }
                            }else {// no charge
                                // On battery: above 60 shows power_03, below 30 power_01,
                                // otherwise power_02; e.g. 45 shows power_02.
                                if(batCapacity > 60) {
                                    txtBattCapacity.setVisibility(View.VISIBLE);
                                    imgBattery.setImageResource(R.drawable.power_03);

                                }else if(batCapacity < 30){
                                    txtBattCapacity.setVisibility(View.VISIBLE);
                                    imgBattery.setImageResource(R.drawable.power_01);
                                    // Below 10, and only if the setting allows, an alert and a
                                    // sound are played once.
                                    if(powerAlertStatus) {
                                        // Show Dialog as battery low in
                                        if(!showedPowerAlert) {
                                            if(batCapacity < 10) {
                                                ShowOkAlertDialog(mainActivity.getResources().getString(R.string.battery_level_is_less_than_10_please_charge_the_device), mainActivity);
                                                // The sound plays through a MediaPlayer created for
                                                // this alert.
                                                MediaPlayer mp = MediaPlayer.create(mainActivity, R.raw.battery_low_alert);
                                                mp.start();
                                                showedPowerAlert = true;
                                            }
                                        }
                                    }
                                }else {
                                    txtBattCapacity.setVisibility(View.VISIBLE);
                                    imgBattery.setImageResource(R.drawable.power_02);

                                }
                            }

                            // show dialog for ip conflict
                            if(ipConflict && !showedIPConflictAlert) {

                                ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.ip_conflict_is_detected_please_go_to_device_information_under_setting_to_change_the_ip_address), mainActivity);
                                showedIPConflictAlert = true;
                            }


                            // only change image when state change
                            if(userCount > 1){ // more than one user
                                // The icon changes only when the single or multi user state flips,
                                // so it is not reset every poll.
                                if(!multiUsers){
                                    multiUsers = true;
                                    imgMultiUsers.setImageResource(R.drawable.icon_01);

                                }
                            }else {
                                if(multiUsers) {
                                    multiUsers = false;
                                    imgMultiUsers.setImageResource(R.drawable.icon_01_2);
                                }
                            }

                            Log.i(TAG, "MultiUser : "+userCount);
                            // refresh the setting dialog while it is shown
                            if(settingDialog != null && settingDialog.isShowing())
                            {
                                settingDialog.setMultiUsers();
                                settingDialog.refreshSSIDName(SSIDName);
                            }

                            // if the sd card state changed, tell the user what happened
                            if(SdCardPluginStausNew != SdCardPluginStatus) {
                                // The new state is stored before the announcement, so the next
                                // poll does not announce it again.
                                SdCardPluginStatus = SdCardPluginStausNew;

                                // The announcement is posted back to the UI thread after an extra
                                // thread hop.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainPageActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initParDialogSelector(isWebDavAvailable);

                                                if(SdCardPluginStatus) {
                                                    ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.sd_card_is_mounted), mainActivity);
                                                } else {
                                                    // If the card vanished while its partition was open,
                                                    // the chooser moves to index 1 and the All view
                                                    // opens.
                                                    if(parType.equalsIgnoreCase("card")) {

                                                        // Index 1 is the first device partition, since index
                                                        // 0 is the local row.
                                                        swapToPositionParSelector(isWebDavAvailable, 1);
                                                        onClick(btnAll);
                                                    }

                                                    ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.sd_card_is_unmounted), mainActivity);
                                                }
                                            }
                                        });
                                    }
                                }).start();

                            }

                            // the SD card button is only handled on tablets
                            boolean isTablet = AppUtility.isTablet(mainActivity.getApplicationContext());

                            // Tablets enable the SD card button only with a card present and a
                            // single user.
                            if(isTablet) {
                                if(SdCardPluginStausNew && !multiUsers) {

                                    btnSDCard.setEnabled(true);
                                    btnSDCard.setAlpha(1.0f);
                                }
                                else{

                                    btnSDCard.setEnabled(false);
                                    btnSDCard.setAlpha(( float)0.4);
                                }
                            }
                        }
                    });

                }
            }
        });
        infoThread.start();
    }

	
	
	/**
	 * Binds the views, wires listeners and adapters, and restores mode and sort from a saved
	 * state. showingArray is created here and handed to both adapters, so later code must change
	 * it in place.
	 */
	private void init(Bundle savedInstanceState){
		stopThread = false;
		
		// A saved state means the activity was recreated; its view flags are read back here.
		if (savedInstanceState == null){
			Log.i(TAG, "savedInstanceState == null");

			isSwitchDevice = false;
		}else {
            isSwitchDevice = true;
            Log.i(TAG, "savedInstanceState != null");

			this.savedInstanceState = savedInstanceState;
			
			//get state of view
			showWidget = savedInstanceState.getInt("SHOW_WIDGET");
			isEditMode = savedInstanceState.getBoolean("IS_EDITMODE");
			isSongInPlaylistShowed = savedInstanceState.getBoolean("IS_SONGINPLAYLIST");
			isInFavoriteList = savedInstanceState.getBoolean("IS_INFAVOURITELIST");
		}
				
		// Used as the context for dialogs and strings throughout the class.
		mainActivity = this;
						
		// Main Progress Bar
		mainProgressBar = (ProgressBar) findViewById(R.id.progressBar_main) ;
		// Shown until the first list fades in.
		mainProgressBar.setVisibility(View.VISIBLE);
		
		// fadeInAnimation
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.animator.fade_in);
		 
		Animation.AnimationListener fadeInAnimationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {
				mainProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				enableButtons = true;
			}

			@Override
			public void onAnimationRepeat(Animation anim) {}
			
		 };
		
		fadeInAnimation.setAnimationListener(fadeInAnimationListener);

		//fadeInOutMainAnimation
		fadeInOutMainAnimation = AnimationUtils.loadAnimation(this, R.animator.fade_out_mainpage);
					
		// Initiation
		layoutParChooser = (RelativeLayout) findViewById(R.id.layout_main_partition_chooser);
		
		layoutContent = (LinearLayout) findViewById(R.id.layout_content_list);
		layoutMain = (RelativeLayout) findViewById(R.id.layout_main);
		layoutSortFull = (LinearLayout) findViewById(R.id.layout_menu_sort_full) ;
		layoutSortAudio = (LinearLayout) findViewById(R.id.layout_menu_sort_audio);
		
		layoutSortSmall = (RelativeLayout) findViewById(R.id.layout_menu_sort);
		layoutSearchBar = (RelativeLayout) findViewById(R.id.layout_menu_search_bar);
		layoutEditList = (LinearLayout) findViewById(R.id.layout_edit_list);
		layoutFavoriteList = (LinearLayout) findViewById(R.id.layout_favorite_list);
		layoutTypeView = (LinearLayout) findViewById(R.id.layout_type_view);
		layoutFileManagement = (LinearLayout) findViewById(R.id.layout_file_management);
		layoutBottom = (RelativeLayout) findViewById(R.id.footer);
		miniPlayback = (CustomMiniPlayback) findViewById(R.id.layout_main_miniplayback) ;
		
		txtBattCapacity = (TextView) findViewById(R.id.txt_main_power);
		txtParSelect = (TextView) findViewById(R.id.txt_spinner_hdd);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		
		btnAll = (ImageButton) findViewById(R.id.btn_main_all);
		btnVideo = (ImageButton) findViewById(R.id.btn_main_video);
		btnAudio = (ImageButton) findViewById(R.id.btn_main_audio);
		btnImage = (ImageButton) findViewById(R.id.btn_main_photo);
		btnShowWidget = (ImageButton) findViewById(R.id.btn_type_view);
		imgNameSort = (ImageView) findViewById(R.id.img_sort_name);
		imgDateSort = (ImageView) findViewById(R.id.img_sort_date);
		imgSizeSort = (ImageView) findViewById(R.id.img_sort_size);
		imgTitle = (Button) findViewById(R.id.img_title) ;
		imgTitle.setText("") ;
		imgAblumSort = (ImageView) findViewById(R.id.img_sort_album);
		imgArtistSort = (ImageView) findViewById(R.id.img_sort_artist);
		imgTitleSort = (ImageView)findViewById(R.id.img_sort_title);
		imgGenreSort = (ImageView) findViewById(R.id.img_sort_genre);
		imgBattery = (ImageView) findViewById(R.id.img_main_power);
		imgMultiUsers = (ImageView) findViewById(R.id.img_main_icon_person);
		imgWiFi = (ImageView) findViewById(R.id.img_main_line);
		
		editSearch = (EditText) findViewById(R.id.edit_search);

		btnDateSort = (RelativeLayout) findViewById(R.id.layout_sort_date);
		btnSizeSort = (RelativeLayout) findViewById(R.id.layout_sort_size);
		btnNameSort = (RelativeLayout) findViewById(R.id.layout_sort_name);
		btnTitleSort = (RelativeLayout) findViewById(R.id.layout_sort_title);
		btnAblumSort = (RelativeLayout) findViewById(R.id.layout_sort_album);
		btnArtistSort = (RelativeLayout) findViewById(R.id.layout_sort_artist);
		btnGenresSort = (RelativeLayout) findViewById(R.id.layout_sort_genre);
		
		btnEditMode = (ImageButton) findViewById(R.id.btn_edit);
		btnEditDownload = (ImageButton) findViewById(R.id.btn_edit_upload_download);
		btnEditDelete = (ImageButton) findViewById(R.id.btn_edit_delete);
		btnEditCopy = (ImageButton) findViewById(R.id.btn_edit_copy);
		btnEditAddFarvorite = (ImageButton) findViewById(R.id.btn_edit_favorite);
		btnFarvoriteList = (ImageButton) findViewById(R.id.btn_favorite_list);
		
		btnSmallSort = (RelativeLayout) findViewById(R.id.layout_sort_small);
	    imgSmallSort = (ImageView) findViewById(R.id.img_sort_small);
	    btnTypeSort = (ImageButton) findViewById(R.id.btn_img_soft_type);
	    txtSmallSort = (TextView) findViewById(R.id.txt_sort_small);
	    imgParSelect = (ImageView) findViewById(R.id.img_spinner_icon);
	    
	
	   /** add OnClickListener */
	    layoutParChooser.setOnClickListener(this);
		btnShowWidget.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		btnVideo.setOnClickListener(this);		
		btnAudio.setOnClickListener(this);
		btnImage.setOnClickListener(this);	
		btnDateSort.setOnClickListener(this);
		btnSizeSort.setOnClickListener(this);
		btnNameSort.setOnClickListener(this);
		btnEditMode.setOnClickListener(this);
		btnTitleSort.setOnClickListener(this);
		btnArtistSort.setOnClickListener(this);
		btnAblumSort.setOnClickListener(this);
		btnGenresSort.setOnClickListener(this);
		
		btnEditDownload.setOnClickListener(this);		
		btnEditCopy.setOnClickListener(this);
		btnEditDelete.setOnClickListener(this);
		btnEditAddFarvorite.setOnClickListener(this);
		
		btnSmallSort.setOnClickListener(this);
		btnTypeSort.setOnClickListener(this);
		imgTitle.setOnClickListener(this) ;
		btnFarvoriteList.setOnClickListener(this);
		
		/** set OnTouchListener */
		btnAll.setOnTouchListener(onTouchListener);
		btnVideo.setOnTouchListener(onTouchListener);		
		btnAudio.setOnTouchListener(onTouchListener);
		btnImage.setOnTouchListener(onTouchListener);
				
		// The sort dropdown must exist before onClick can show it.
		createDropdownlistSortType(false);
		
		// Search, documents, SD card, settings and now-playing buttons exist only in the tablet
		// layout; phones reach them through the more menu.
		if(AppUtility.isTablet){
			btnSearch = (ImageButton) findViewById(R.id.btn_main_search);
			btnDoc = (ImageButton) findViewById(R.id.btn_main_document);
			btnSDCard = (ImageButton) findViewById(R.id.btn_main_sdcard);
			btnSettings = (ImageButton) findViewById(R.id.btn_main_setting);
			btnShowMiniPlayback = (ImageButton) findViewById(R.id.btn_main_playnow);
			Log.i("Check Running", "OnClick 1-a");

			btnSearch.setOnClickListener(this);
			btnDoc.setOnClickListener(this);
			btnSDCard.setOnClickListener(this);
			btnSettings.setOnClickListener(this);
			btnShowMiniPlayback.setOnClickListener(this);
			
			btnSearch.setOnTouchListener(onTouchListener);
			btnDoc.setOnTouchListener(onTouchListener);
			btnSDCard.setOnTouchListener(onTouchListener);
			btnSettings.setOnTouchListener(onTouchListener);
		}else{
			btnMore = (ImageButton) findViewById(R.id.btn_main_more);
			btnMore.setOnClickListener(this);
			btnMore.setOnTouchListener(onTouchListener);
			
			createDropdownlistMore(false);
		}
			
		// Default sort is date, newest first in this code's terms (DESC).
		FileUtility.kSortType = FileUtility.kDateSort;
		FileUtility.kSortOrder = FileUtility.kSortDESC;
		
		// set background btnAll
		btnAll.setSelected(true);
		// The All button starts highlighted, matching SHOW_MODE 1.
		btnClicked = btnAll;
				
		// The mini player calls back into this activity.
		miniPlayback.setMainPage(this);
		
		// pathArray is the folder stack: index 0 is the root and the last entry is the folder
		// shown.
		pathArray = new ArrayList<String>();
		disexistedFileArray = new ArrayList<HashMap<String,String>>();
		showingArray = new ArrayList<HashMap<String,String>>();
		selectorParArray = new ArrayList<HashMap<String, String>>();
		
		mListViewRecentKey = (ListView) findViewById(R.id.list_recent_keyword) ;
		mListViewRecentKey.setDivider(null) ;
		mListViewRecentKey.setDividerHeight(0) ;
		// Tapping a recent keyword runs a search.
		mListViewRecentKey.setOnItemClickListener(onItemSearchRecentKeywordClickListener) ;
		
		// List & Grid view
		mListView = (ListView) findViewById(R.id.list_main);
		mListView.setCacheColorHint(Color.TRANSPARENT) ;
		mListView.setDivider( getResources().getDrawable(R.drawable.separator) ) ;
		mListView.setDividerHeight(5) ;
		// List and grid share the same click, long-press and paging handlers.
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnScrollListener(EndlessScrollListener);
		mListView.setOnItemLongClickListener(itemLongClickListener);
		
		// The adapters receive showingArray itself, so in-place changes plus a notify refresh
		// them.
		listAdapter = new ListAdapter(this, showingArray, pathArray.size());
		mListView.setAdapter(listAdapter);

		mGridView = (GridView) findViewById(R.id.grid_main);
		mGridView.setOnItemClickListener(itemClickListener);
		mGridView.setOnScrollListener(EndlessScrollListener);
		mGridView.setOnItemLongClickListener(itemLongClickListener);
		
		gridAdapter = new GridAdapter(this, showingArray, pathArray.size());
		mGridView.setAdapter(gridAdapter);

		// add part adapter		
		parAdapter = new ParAdapter(this, selectorParArray) ;
		
		// set show list or grid
		showWidget = showList;
		// Applies list mode and the matching sort bar.
		showingWidget(showWidget);
		
		// On tablets the mini player gets the now-playing button so it can show or hide it.
		if(AppUtility.isTablet){
			btnShowMiniPlayback.setVisibility(View.GONE);
			miniPlayback.setButtonShowMiniPlayback(btnShowMiniPlayback);
		}
				
		// The mini player updates playing rows through the list adapter.
		miniPlayback.setListAdapter(listAdapter);
		miniPlayback.setVisibility(View.GONE);		
		
		// A recreated activity restores the mode and sort; a fresh one starts at All, sorted by
		// date.
		if (isSwitchDevice){
			SHOW_MODE = savedInstanceState.getInt("SHOW_MODE");
			FileUtility.kSortOrder = savedInstanceState.getInt("SORT_ORDER");
			FileUtility.kSortType = savedInstanceState.getInt("SORT_TYPE");			
		} else {
			SHOW_MODE = SHOW_ALL;
			kSortType = FileUtility.kDateSort;
			kSortName = "Date";
		}
		
		
		
		// Enter in the search box hides the keyboard, records the keyword and runs the search.
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter acts, so one press runs one search.
				if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					//hide soft keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

					// Surrounding spaces are trimmed before the keyword is stored or searched.
					String searchText = editSearch.getText().toString().trim() ;
					
					// Searching is available only on HDD partitions.
					if(parType.equals("HDD"))
					{
						if(searchText.equals(""))
							return true ;
					
						// keep only the five most recent keywords, dropping the oldest
						if(searchRecentKeywords.size() >= 5)
						{
							// Same rotation as a recent-keyword tap: [a, b, c, d, e] plus f
							// becomes [b, c, d, e, f].
							ArrayList<String> tmp = new ArrayList<String>() ;
							tmp.addAll(searchRecentKeywords) ;
							searchRecentKeywords.set(4, searchText) ;
							
							for(int i=0 ; i < 4 ; i++)
							{
								searchRecentKeywords.set(i, tmp.get(i+1)) ;
							}
						}
						else
							searchRecentKeywords.add(searchText) ; 
						
						// The list is saved before the search starts.
						saveFiveRecentkeySearch();
						Log.i(TAG, "searchRecentKeywords : " + searchRecentKeywords.toString() ) ;
						
						mListViewRecentKey.setVisibility(View.GONE); 
						isInRecentKeywords = false ;
			    		
				    	// The task reads the keyword from editSearch.
				    	MySeacrhAsyncTask searchTask = new MySeacrhAsyncTask() ;
				    	searchTask.execute() ;
					}
					// Enter is consumed even when no search runs.
					return true;
				}
				// Other keys go on to the text field.
				return false;
			}
		});
	}
	
	/**
	 *  swap to position in Par Selector
	 */
	private void swapToPositionParSelector(boolean isWebDavAvailable, int position){
		
		// Rebuilds selectorParArray with the local row at 0. Only when the device is available
		// does it open the partition at position: it sets selectedPar, normalizes parType, resets
		// the path stack and lists the root unless in search.
		HashMap<String, String> localPar = new HashMap<String, String>() ;
		if(AppUtility.isTablet)
			localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local)) ;
		else
			localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local2)) ;
		// An empty type marks the local row, which the card filter in initParDialogSelector leaves
		// in place.
		localPar.put(WebDavUtility.parType, "") ;
		localPar.put(WebDavUtility.parUsedSpace, "") ;
		localPar.put(WebDavUtility.parTotalSpace, "") ;		
						
		// Cleared and refilled in place, since parAdapter holds this list.
		selectorParArray.clear();
		if(isWebDavAvailable)
			selectorParArray.addAll(WebDavUtility.parArray) ;
		
		selectorParArray.add(0, localPar) ;
		
		String parName, parlabel;
		// Without the device, only the chooser list is rebuilt and nothing is opened.
		if(isWebDavAvailable){
			isInWebDav = true;
			parName = selectorParArray.get(position).get(WebDavUtility.parDirectory);
			Log.i(TAG, "Part Name : " + parName);
			selectedPar = parName;

			parlabel = selectorParArray.get(position).get(WebDavUtility.parLabel);
			parType = selectorParArray.get(position).get(WebDavUtility.parType);
			// Raw type "hdd" becomes "HDD" with full category buttons; any other type becomes
			// "Card" with the media categories dimmed.
			if (parType.equals("hdd")) {
				imgParSelect.setImageResource(R.drawable.system);
				parType = "HDD";
				setAlphaOfCatelogyIcon(false);
				txtParSelect.setText(parlabel);
			} else {
				imgParSelect.setImageResource(R.drawable.system_4);
				parType = "Card";
				setAlphaOfCatelogyIcon(true);
				txtParSelect.setText(parType + "  " + parlabel);
			}

			// The path stack restarts at the partition root.
			pathArray.clear() ;

			pathArray.add(WebDavUtility.getBaseURL() + parName);

			Log.i(TAG, "pathArray after select partition: " + pathArray);

			if (!isInSearch)
				setListViewItems(pathArray.get(pathArray.size() - 1), isInWebDav);

		}
	}
	
	///////////////////////////////////////////////////////////////
	// Initialize Dialog Select Partition
	///////////////////////////////////////////////////////////////
	private void initParDialogSelector(boolean isWebDavAvailable) {
		// If the chooser is showing, its rows are refreshed in place; otherwise the dialog is
		// built from scratch with a new click listener.
		if (parDialog != null && parDialog.isShowing()) { 
			if(isWebDavAvailable) {
				// An unplugged card removes the card rows; a plugged card rebuilds the full list.
				if(!SdCardPluginStatus) {
					// Iterating backwards means removals do not shift indexes not yet visited.
					for (int i= selectorParArray.size()-1; i>=0; i--) {
						if(selectorParArray.get(i).get(WebDavUtility.parType).equalsIgnoreCase("card")) {
							selectorParArray.remove(i);
						}
					}
					parAdapter.notifyDataSetChanged();
				}
				else {
					// The local row goes back in at index 0 ahead of the device partitions.
					HashMap<String, String> localPar = new HashMap<String, String>();
					if (AppUtility.isTablet)
						localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local));
					else
						localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local2));
					localPar.put(WebDavUtility.parType, "");
					localPar.put(WebDavUtility.parUsedSpace, "");
					localPar.put(WebDavUtility.parTotalSpace, "");
					selectorParArray.clear();
					if (WebDavUtility.parArray != null && isWebDavAvailable)
						selectorParArray.addAll(WebDavUtility.parArray);
					selectorParArray.add(0, localPar);
					parAdapter.notifyDataSetChanged();
				}
			}
			else {
				// With the device down only the local row remains.
				HashMap<String, String> localPar = new HashMap<String, String>();
				if (AppUtility.isTablet)
					localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local));
				else
					localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local2));
				localPar.put(WebDavUtility.parType, "");
				localPar.put(WebDavUtility.parUsedSpace, "");
				localPar.put(WebDavUtility.parTotalSpace, "");
				// Empties the shared partition list, so other readers of it see no partitions.
				WebDavUtility.parArray.clear();
				selectorParArray.clear();
				selectorParArray.add(0, localPar);
				parAdapter.notifyDataSetChanged();
			}
		}
		else {
			Log.i("AAAAAAAAA", "CCCCCCCCCCC");
			// First use: creates the dialog with its layout, title and cancel button.
			parDialog = new Dialog(this); 
			parDialog.requestWindowFeature( Window.FEATURE_NO_TITLE); 
			parDialog.setContentView(R.layout.dialog_list_des); 
			TextView txtDialogTitle = (TextView)parDialog.findViewById(R.id.txt_dialog_title);
			txtDialogTitle.setText(AppUtility.getString(mainActivity, R.string.choose_data_source));
			
			parDialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {  
				@Override 
				public void onClick(View v) { 
					parDialog.dismiss();
					// Cancelling clears the stopThread flag set when the chooser opened.
					stopThread = false;
				} 
			});
			HashMap<String, String> localPar = new HashMap<String, String>();
			if (AppUtility.isTablet)
				localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local));
			else
				localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local2));
			localPar.put(WebDavUtility.parType, "");
			localPar.put(WebDavUtility.parUsedSpace, "");
			localPar.put(WebDavUtility.parTotalSpace, "");
			selectorParArray.clear();
			if (WebDavUtility.parArray != null && isWebDavAvailable)
				selectorParArray.addAll(WebDavUtility.parArray);
			selectorParArray.add(0, localPar);
			final ListView parListView = (ListView) parDialog.findViewById(R.id.lv_dialog_des);
			parListView.setClickable(true);
			parListView.setAdapter(parAdapter);
			// A choice stops category loading, resets the screen and selection, then opens local
			// storage for row 0 or a device partition for any other row.
			parListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					// A fresh AllFileManager makes the categories reload for the new source;
					// stopGetAllFileThread clears threadStarted so the next category click starts
					// a new loader.
					FileUtility.allFileManager = new AllFileManager();
					stopGetAllFileThread();
					editSearch.setText("");
					multipleSelectMode = false;
					SHOW_MODE = SHOW_ALL;
					resetToDefault();
					selectedItemList.removeAll(selectedItemList);
					showingArray.removeAll(showingArray);
					setInvisibleLayoutTop();
					changeSortMenu(true);
					mListView.setAdapter(listAdapter);
					
					// Search is re-enabled here, then disabled again below for a card partition.
					if (AppUtility.isTablet) {
						btnSearch.setEnabled(true);
						btnSearch.setAlpha(1.0f);
					}
					// The path stack is rebuilt for the chosen source.
					pathArray.clear();
					// go to local
					if(position == 0) {
						// Local storage uses its own path setup.
						goToLocal();
					}
					// go to part
					else {
						// Device partitions are browsed over WebDAV.
						isInWebDav = true;
						String parName = selectorParArray.get(position).get(WebDavUtility.parDirectory);
						Log.i(TAG, "Part Name : " + parName);
						selectedPar = parName;
						String parlabel = selectorParArray.get(position).get(WebDavUtility.parLabel);
						// Raw "hdd" becomes "HDD"; any other type becomes "Card" and dims the
						// media categories.
						parType = selectorParArray.get(position).get(WebDavUtility.parType);
						if (parType.equals("hdd")) {
							imgParSelect.setImageResource(R.drawable.system);
							parType = "HDD";
							setAlphaOfCatelogyIcon(false);
							txtParSelect.setText(parlabel);
						}
						else {
							imgParSelect.setImageResource(R.drawable.system_4);
							parType = "Card";
							setAlphaOfCatelogyIcon(true);
							txtParSelect.setText(parType+"  "+parlabel);
						}
						pathArray.add(WebDavUtility.getBaseURL()+parName);
						Log.i(TAG, "pathArray after select partition: "+pathArray);
						if (!isInSearch)
							setListViewItems(pathArray.get(pathArray.size()-1), isInWebDav);
						// Search is not offered on card partitions.
						if (parType.equals("Card") && AppUtility.isTablet) {
							btnSearch.setEnabled(false);
							btnSearch.setAlpha(0.3f);
						}
					}
					// Closes the chooser once the new source is open.
					parDialog.cancel();
				} 
			});
		}
	}
	
	/**
	 * True dims the video, music and photo buttons to 30% and disables them, plus search and
	 * documents on tablets; false restores them. goToLocal and card partitions pass true.
	 */
	private void setAlphaOfCatelogyIcon(boolean isLocal) {
		if (isLocal) {
			btnAudio.setAlpha(0.3f);
			btnAudio.setEnabled(false);
			btnImage.setAlpha(0.3f);
			btnImage.setEnabled(false);
			btnVideo.setAlpha(0.3f);
			btnVideo.setEnabled(false);
			if (AppUtility.isTablet) {
				btnSearch.setAlpha(0.3f);
				btnSearch.setEnabled(false);
				btnDoc.setAlpha(0.3f);
				btnDoc.setEnabled(false);
			}
		}
		else {
			btnAudio.setAlpha(1.0f);
			btnAudio.setEnabled(true);
			btnImage.setAlpha(1.0f);
			btnImage.setEnabled(true);
			btnVideo.setAlpha(1.0f);
			btnVideo.setEnabled(true);
			if (AppUtility.isTablet) {
				btnSearch.setAlpha(1.0f);
				btnSearch.setEnabled(true);
				btnDoc.setAlpha(1.0f);
				btnDoc.setEnabled(true);
			}
		}
	}

	private void goToLocal() {
		// Same reset sequence as a chooser click: stop loading, clear the search box and the
		// selection, and restore the default chrome.
		FileUtility.allFileManager = new AllFileManager();
		stopGetAllFileThread();
		editSearch.setText("");
		multipleSelectMode = false;
		SHOW_MODE = SHOW_ALL;
		resetToDefault();
		selectedItemList.removeAll(selectedItemList);
		showingArray.removeAll(showingArray);
		setInvisibleLayoutTop();
		changeSortMenu(true);
		mListView.setAdapter(listAdapter);
		
		// Local paths are stacked as FileUtility.SDDIR then the app's cache root, so the listing
		// opens at the cache folder and Back can rise one level.
		pathArray.clear();
		isInWebDav = false;
		// Searches rebuild URLs relative to this root.
		selectedPar = FileUtility.SDDIR;
		parType = "Local";
		if (AppUtility.isTablet) {
			parType2 = AppUtility.getString(mainActivity, R.string.local);
			imgParSelect.setImageResource(R.drawable.system_3);
		}
		else {
			parType2 = AppUtility.getString(mainActivity, R.string.local2);
			imgParSelect.setImageResource(R.drawable.system_6);
		}
		txtParSelect.setText(parType2);
		pathArray.add(FileUtility.SDDIR);
		pathArray.add(FileUtility.ASUS_CACHE);
		// The folder is listed unless the search page is showing.
		if (!isInSearch)
			setListViewItems(pathArray.get(pathArray.size()-1), isInWebDav);
		// The media categories need the device, so they are dimmed locally.
		setAlphaOfCatelogyIcon(true);
	}
	
	///////////////////////////////////////////////////////////////
	// Create Root Directory for Local
	///////////////////////////////////////////////////////////////
	private void localRootDirsCreator() {
		// Creates the five cache folders that downloads and openers use; folders that already
		// exist are left alone.
		File docDir = new File(FileUtility.ASUS_CACHE_DOCUMENT);
		if (!docDir.exists())
			docDir.mkdirs();
		
		File AudioDir = new File(FileUtility.ASUS_CACHE_MUSIC);
		if (!AudioDir.exists())
			AudioDir.mkdirs();
		
		File otherDir = new File(FileUtility.ASUS_CACHE_OTHERS);
		if (!otherDir.exists())
			otherDir.mkdirs();
		
		File photoDir = new File(FileUtility.ASUS_CACHE_PHOTO);
		if (!photoDir.exists())
			photoDir.mkdirs();
		
		File videoDir = new File(FileUtility.ASUS_CACHE_VIDEO);
		if (!videoDir.exists())
			videoDir.mkdirs();
	}

	/**
	 * Switches between list and grid and chooses the sort bar. A list shows the full or audio bar
	 * on tablets and landscape phones and the small dropdown bar on portrait phones, while a grid
	 * uses the small bar; a value that is neither changes only the sort icons.
	 */
	private void showingWidget(int showWidget) {
		// The recent-keyword list is hidden whenever the file view is shown.
		mListViewRecentKey.setVisibility(View.GONE);
		if(showWidget == showList) {
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			
			// Tablets show full columns in a list: audio columns in music, name, date and size
			// otherwise.
			if (AppUtility.isTablet) {
				if(SHOW_MODE == SHOW_AUDIO) {
					layoutSortSmall.setVisibility(View.GONE);
					layoutSortFull.setVisibility(View.GONE);
					layoutSortAudio.setVisibility(View.VISIBLE);
				} else {
					layoutSortSmall.setVisibility(View.GONE);
					layoutSortFull.setVisibility(View.VISIBLE);
					layoutSortAudio.setVisibility(View.GONE);
				}
			} 
			else {
				// Portrait phones have room only for the small sort dropdown, rebuilt for music or
				// other files.
				if(!isLandscape) {
					layoutSortSmall.setVisibility(View.VISIBLE);
					layoutSortFull.setVisibility(View.GONE);
					layoutSortAudio.setVisibility(View.GONE);
					if(SHOW_MODE == SHOW_AUDIO) createDropdownlistSortType(true);
					else createDropdownlistSortType(false);
				} else {
					if(SHOW_MODE == SHOW_AUDIO) {
						layoutSortSmall.setVisibility(View.GONE);
						layoutSortFull.setVisibility(View.GONE);
						layoutSortAudio.setVisibility(View.VISIBLE);
					} else {
						layoutSortSmall.setVisibility(View.GONE);
						layoutSortFull.setVisibility(View.VISIBLE);
						layoutSortAudio.setVisibility(View.GONE);
					}
				}
			}
		}
		// The grid always uses the small sort dropdown.
		if(showWidget == showGrid) {
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			layoutSortSmall.setVisibility(View.VISIBLE);
			layoutSortFull.setVisibility(View.GONE);
			layoutSortAudio.setVisibility(View.GONE);
			if(SHOW_MODE == SHOW_AUDIO) createDropdownlistSortType(true);
			else createDropdownlistSortType(false);
		}
		// The arrows and labels then reflect the current sort.
		syncSortMenu();
	}
	////////////////////////////////////////
	//		List View 
	////////////////////////////////////////
	public void setListViewItems(String currentPath, boolean isInWebDav) {
		// Loads a folder off the UI thread through FileUtility.getFileList into mFileManager, then
		// fills the adapters on the UI thread. A null result shows an empty local folder with only
		// a Back row, or, on the device, an alert that the device cannot be reached. Buttons are
		// disabled meanwhile.
		Log.i("setListViewItems", "setListViewItems path : " + currentPath);
		
		new Thread(new Runnable() {
			public void run() {
				// Set on the worker, so clicks are refused from the start of the load.
				enableButtons = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mainProgressBar.setVisibility(View.VISIBLE);
					}
				});
				// Replaces the shared mFileManager, which setListViewAdapter and the audio queue
				// read.
				mFileManager = FileUtility.getFileList(currentPath, pathArray, isInWebDav);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null listing counts as a failed load.
						if (mFileManager == null) {
							// A local failure is shown as an empty folder, with Back kept when
							// above the root.
							if (!isInWebDav) {
								showingArray.clear();
								// The Back row points at the parent path, pathArray.get(size - 2).
								if (pathArray.size() > 1
										&& SHOW_MODE == SHOW_ALL) {
									HashMap<String, String> item = new HashMap<String, String>();
									item.put(FileUtility.kFileName, "Back");
									item.put(FileUtility.kFileURL, pathArray.get(pathArray.size()-2));
									item.put(FileUtility.kFileType, "back");
									item.put(FileUtility.kFileSize, "-1");
									showingArray.add(0, item);
								}
								listAdapter.notifyDataSetChanged();
								gridAdapter.notifyDataSetChanged();
								enableButtons = true;
								mainProgressBar.setVisibility(View.GONE);
							}
							else {
								// On the device a failed listing means the device is unreachable.
								String cannot_connect = mainActivity.getResources().
										getString(R.string.cannot_connect_to_wireless_duo_device);
								cannot_connect+='\n';
								cannot_connect+=mainActivity.getResources().
										getString(R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi);
								ShowOkAlertDialog(cannot_connect, mainActivity);
								enableButtons = true;
								mainProgressBar.setVisibility(View.GONE);
							}
						}
						else {
							// A successful listing is sorted into showingArray.
							setListViewAdapter();
							enableButtons = true;
							mainProgressBar.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Rebuilds showingArray from the current source and sort, notifies both adapters, fades in the
	 * visible view, then starts the matching audio detail worker. Playlists and pages in progress
	 * are only re-sorted.
	 */
	public void setListViewAdapter(){
		Log.i(TAG, "onClick : "+isInFavoriteList + " : "+isSongInPlaylistShowed+ " : " + showingArray.size());
		// Buttons stay off until the fade-in animation ends.
		enableButtons = false;
		// Folder browsing rebuilds the list; media categories reuse the already loaded pages
		if((SHOW_MODE != SHOW_VIDEO) && (SHOW_MODE != SHOW_AUDIO) && (SHOW_MODE != SHOW_PHOTO) && (SHOW_MODE != SHOW_DOC)){
			if((!isInFavoriteList) && (!isSongInPlaylistShowed)){
				showingArray.clear();
				// Size sort in the folder view keeps folders and files apart: folders sorted by
				// date, files by size, and ASC puts folders first while DESC puts files first.
				if( (SHOW_MODE== SHOW_ALL) && 
				(FileUtility.kSortType == FileUtility.kSizeSort)){
					Collections.sort(mFileManager.folderArray, new ItemComparator(FileUtility.kDateSort, FileUtility.kSortOrder));
					Collections.sort(mFileManager.fileArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
					if(FileUtility.kSortOrder == FileUtility.kSortASC){
						//ASC
						showingArray.addAll(mFileManager.folderArray);
						showingArray.addAll(mFileManager.fileArray);	
					}else{
						//DESC
						showingArray.addAll(mFileManager.fileArray);
						showingArray.addAll(mFileManager.folderArray);					
					}
				}else{
					// Other sorts mix folders and files in one sorted list.
					showingArray.addAll(getShowingArray(SHOW_MODE));
					Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
					// Normal
					Log.i(TAG, "showingMode: "+ SHOW_MODE + ", showingArray: " + showingArray.size());	
				}                                  
				Log.i(TAG, "Sort type: "+FileUtility.kSortType+", Sort Order : "+FileUtility.kSortOrder);
				// The Back row is added after sorting so it stays at the top.
				if((pathArray.size() > 1) && (SHOW_MODE == SHOW_ALL)){
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(FileUtility.kFileName, "Back");
					item.put(FileUtility.kFileURL, pathArray.get(pathArray.size() - 2));
					item.put(FileUtility.kFileType, "back");
					item.put(FileUtility.kFileSize, "-1");
					showingArray.add(0, item);		
				}
			}else{
				Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
			}
		}else if(pageLoading){
			// While a page is loading, the rows already shown are only re-sorted.
			Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
		}else if((!isInFavoriteList) && (!isSongInPlaylistShowed)){
			if((!isInFavoriteList) && (!isSongInPlaylistShowed)){
				// The category page is re-read from the loaded lists, up to counter × 50 items.
				showingArray.clear();
				showingArray.addAll(getShowingArray(SHOW_MODE));
				Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
			}
		}else{
			// Playlists in a category mode are only re-sorted.
			Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
		}
		Log.i(TAG, "onClick : "+isInFavoriteList + " : "+isSongInPlaylistShowed+ " : " + showingArray.size());
		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
		// The fade-in plays on whichever widget is visible; its end re-enables the buttons.
		if(showWidget == showList)
			mListView.startAnimation(fadeInAnimation);
		else
			mGridView.startAnimation(fadeInAnimation);
		
		// The music category fills album, artist, genre, thumbnail and title in the background.
		if(SHOW_MODE == SHOW_AUDIO){
			if((!isSongInPlaylistShowed)&&(!isInFavoriteList)){
				new Thread(new Runnable() {
					 
					@Override
					public void run() {
						// A worker starts only if none is running: the flag is cleared at once, so
						// a second call meanwhile starts nothing.
						if(stopGetAudio){
							stopGetAudioAllFile = true;
							stopGetAudio = false;
							// Fetches the details into the shared allAudioArray on this worker
							// thread.
							FileUtility.getAllAudioDetail(FileUtility.allFileManager.allAudioArray, false, MainPageActivity.this);
							// The copy is skipped if the worker was stopped during the fetch.
							if(!stopGetAudio){
								// The copy runs on the UI thread, which alone clears, refills and
								// re-sorts showingArray, and only while it still holds the songs.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Bails out if the user left music or opened playlists
										// before the details arrived.
										if((SHOW_MODE != SHOW_AUDIO) || isSongInPlaylistShowed || isInFavoriteList){
											return;
										}
										try{
											ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
											// A fresh page sorted the same way lines up index by
											// index with showingArray.
											tmp.addAll(getShowingArray(SHOW_AUDIO));
											Collections.sort(tmp, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
											synchronizationBetweenTwoArray(tmp, showingArray);
											// Only the grid adapter is notified.
											SetGriedViewDataChange();
										}catch(Exception e){
											Log.i(TAG, "Close Thread get Audio Info");
										}
									}
								});
							}
						}
					}
					 
				}).start();
			}	
		}else if((SHOW_MODE == SHOW_ALL) && (parType.equals("HDD") || parType.equals("Card"))){
			// In the folder view of an HDD or Card partition, audio details are filled into the
			// current listing's rows. The worker walks its own copy of the list, which the UI
			// thread may clear and refill for the next folder meanwhile.
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(showingArray);
			new Thread(new Runnable() {
				 
				@Override
				public void run() {
						// Cleared before the pass; other paths in this class set it true.
						stopGetAudioAllFile = false;					
						// The second argument is true for a folder listing and false for the music
						// category.
						FileUtility.getAllAudioDetail(rows, true, MainPageActivity.this);
						SetGriedViewDataChange();
				}
				 
			}).start();
		}
	}
	
	/**
	 * Any returning result is treated as the end of the current track for the mini player.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		miniPlayback.onCompletion(CustomMiniPlayback.mMediaPlayer);
	}
	/**
	 * Safe to call from any thread, since the notify is posted to the UI thread.
	 */
	public void SetGriedViewDataChange(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gridAdapter.notifyDataSetChanged();
			}});
	}
	/**
	 * Copies album, artist, genre, thumbnail and title from org into the same index of fake,
	 * starting at curAudio and advancing it, so a later call resumes where the last stopped.
	 * Example: curAudio 40 and 50 songs update rows 40 to 49, leaving curAudio at 50.
	 */
	private void synchronizationBetweenTwoArray(ArrayList<HashMap<String, String>>org, ArrayList<HashMap<String, String>> fake){
		// The copy halts as soon as a page starts loading or the audio worker is stopped.
		for(int i=curAudio ;i<org.size() && (!pageLoading) && (!stopGetAudio);i++){
			fake.get(i).put(FileUtility.kFileAlbum, org.get(i).get(FileUtility.kFileAlbum));
			fake.get(i).put(FileUtility.kFileArtist, org.get(i).get(FileUtility.kFileArtist));
			fake.get(i).put(FileUtility.kFileGenre, org.get(i).get(FileUtility.kFileGenre));
			fake.get(i).put(FileUtility.kFileThumbnail, org.get(i).get(FileUtility.kFileThumbnail));
			fake.get(i).put(FileUtility.kFileTitle, org.get(i).get(FileUtility.kFileTitle));
			curAudio = curAudio +1;
			Log.i(TAG, "synchronizationBetweenTwoArray curAudio : "+curAudio);
		}
	}
	/**
	 * Called back while music details arrive; it refreshes the visible adapter on the music
	 * category screen and does nothing elsewhere.
	 */
	public void refreshAudioDetail(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				if((SHOW_MODE == SHOW_AUDIO) && (!isSongInPlaylistShowed) && (!isInFavoriteList)){
					if(showWidget == showList){
						refreshedMusic = true;
						listAdapter.notifyDataSetChanged();
					}else{
						refreshedMusic = true;
						gridAdapter.notifyDataSetChanged();
					}
				}				
			}});
	}	
	/**
	 * Returns a new list. In the folder view it holds the whole listing; in a category it holds
	 * the first counter × 50 loaded items, or all of them if fewer are loaded. Example: 120 photos
	 * with imageCounter 2 give 100 rows, and with imageCounter 3 all 120.
	 */
	private ArrayList<HashMap<String, String>> getShowingArray(int showingMode){
		// Shadows the field on purpose: callers receive a copy that they add into the field.
		ArrayList<HashMap<String, String>> showingArray = new ArrayList<HashMap<String, String>>();
		
		// Search and other modes add nothing, so an empty list is returned.
		if(showingMode == SHOW_ALL){
			showingArray.addAll(mFileManager.allArray);
		}else if(showingMode == SHOW_VIDEO){
			if(FileUtility.allFileManager.allVideoArray.size() >= (FileUtility.allFileManager.videoCounter * 50))
				showingArray.addAll( FileUtility.allFileManager.allVideoArray.subList(0, FileUtility.allFileManager.videoCounter * 50));
			else
				showingArray.addAll( FileUtility.allFileManager.allVideoArray.subList(0, FileUtility.allFileManager.allVideoArray.size()));

		}else if(showingMode == SHOW_AUDIO){
			if(FileUtility.allFileManager.allAudioArray.size() >= (FileUtility.allFileManager.audioCounter * 50))
				showingArray.addAll(FileUtility.allFileManager.allAudioArray.subList(0, FileUtility.allFileManager.audioCounter * 50));
			else
				showingArray.addAll(FileUtility.allFileManager.allAudioArray.subList(0, FileUtility.allFileManager.allAudioArray.size()));
		}else if(showingMode == SHOW_PHOTO){
			if(FileUtility.allFileManager.allImageArray.size() >= (FileUtility.allFileManager.imageCounter * 50))
				showingArray.addAll(FileUtility.allFileManager.allImageArray.subList(0, FileUtility.allFileManager.imageCounter * 50));
			else
				showingArray.addAll(FileUtility.allFileManager.allImageArray.subList(0, FileUtility.allFileManager.allImageArray.size()));
		}else if(showingMode == SHOW_DOC){
			if(FileUtility.allFileManager.allDocArray.size() >= (FileUtility.allFileManager.docCounter * 50))
				showingArray.addAll(FileUtility.allFileManager.allDocArray.subList(0, FileUtility.allFileManager.docCounter * 50));
			else
				showingArray.addAll(FileUtility.allFileManager.allDocArray.subList(0, FileUtility.allFileManager.allDocArray.size()));
		}
		return showingArray;
	}
	/**
	 * Keeps the existing dialog only when called for an orientation change and one exists;
	 * otherwise a new one is made. The window is then sized to the screen, 100 px narrower on
	 * landscape tablets, over a transparent background.
	 */
	private void initSettingDialogSettings(boolean orientation){
		if((orientation) && (settingDialog != null)){

		}else{
			// Clearing the static SSIDName makes the next checkConnect adopt the current network
			// without counting it as a change.
			SSIDName = "";
			settingDialog = new SettingDialog(this);
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);  
		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = displaymetrics.heightPixels;
		if(AppUtility.isTablet && isLandscape)
			settingDialog.getWindow().setLayout(screenWidth-100, screenHeight);
		else
			settingDialog.getWindow().setLayout(screenWidth, screenHeight);
		
		settingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
	}
	/**
	 * Re-applies the saved locale, records the orientation and refreshes the settings dialog size.
	 * It dismisses open dropdowns, then lays out the header: the search page is rebuilt from the
	 * search array, and other pages get the sort bar that suits list or grid, device and
	 * orientation.
	 */
	private void setOrientationChanged(int orientation, boolean isTablet){
		String langSetting = readLocalFile();
		Log.i(TAG, "langSetting data: "+langSetting);
		// The locale string is parsed as in onCreate.
		if(!langSetting.equals("")){
			String[] StringArray = langSetting.split("::");
			String lang = StringArray[0];
			String country = StringArray[1];
			Log.i(TAG, "langSetting data: "+lang+" and "+country);
			if(lang.equals("zh-rCN")){
				locale = Locale.SIMPLIFIED_CHINESE;			
			}else if(!country.equals("null"))
				locale = new Locale(lang, country);
			else
				locale = new Locale(lang);
			Locale systemLocale = getBaseContext().getResources().getConfiguration().locale;	
			if ((systemLocale == null) || (!systemLocale.equals(locale))){
						Locale.setDefault(locale);
			            Configuration config = new Configuration();
			            config.locale = locale;
			            getBaseContext().getResources().updateConfiguration(config,
			  					getBaseContext().getResources().getDisplayMetrics());
			}       
		}else{		
			locale = new Locale("en");
			Locale systemLocale = getBaseContext().getResources().getConfiguration().locale;	
			if ((systemLocale == null) || (!systemLocale.equals(locale))){
						Locale.setDefault(locale);
			            Configuration config = new Configuration();
			            config.locale = locale;
			            getBaseContext().getResources().updateConfiguration(config,
			  					getBaseContext().getResources().getDisplayMetrics());
			}
		}
		
		if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		// True keeps any existing settings dialog and only resizes it.
		initSettingDialogSettings(true);
		// Open dropdowns are dismissed before the layout changes.
		if(quickActionSort!=null)
			quickActionSort.dismiss();
		if(quickActionMore!=null)
			quickActionMore.dismiss();
		if(quickActionFavouriteList != null)
			quickActionFavouriteList.dismiss();
		// The search page is restored as is, forcing SHOW_MODE to search.
		if(isInSearch){	
			SHOW_MODE = SHOW_SEARCH;
			changeSortMenu(true);
			setInvisibleLayoutTop();
			
			imgTitle.setBackgroundResource(R.drawable.title_search);
			imgTitle.setText("");
			txtTitle.setText("Search");	
			
			// With no results both adapters are removed, so neither list shows stale rows.
			if(FileUtility.allFileManager.searchArray.size() <= 0){
				mListView.setAdapter(null);
				mGridView.setAdapter(null);				
			}else
				mListView.setAdapter(searchAdapter);
			layoutFileManagement.setVisibility(View.GONE);
			layoutSearchBar.setVisibility(View.VISIBLE);
			if(AppUtility.isTablet){				
				btnSearch.setSelected(true);				
			}
			
			// Either the recent-keyword list or the results list is visible, never the grid.
			if(isInRecentKeywords){
				mListView.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				mListViewRecentKey.setVisibility(View.VISIBLE);
			}else{
				mListView.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}
		}else{
			
			// The playlist bar shows only in music, except on the playlist screen, where it keeps
			// its state.
			if(!isInFavoriteList){
				if(SHOW_MODE == SHOW_AUDIO)
					layoutFavoriteList.setVisibility(View.VISIBLE);
				else
					layoutFavoriteList.setVisibility(View.GONE);
			}
			// When isTablet is true, the title stays visible, and in list view the full sort bar is
			// shown whatever the orientation.
			if((!isLandscape)&&(!isTablet)){
				// Portrait phones hide the title while the edit bar is up, to save room.
				if(layoutEditList.getVisibility() == View.VISIBLE){
					txtTitle.setVisibility(View.GONE);
				}else{
					txtTitle.setVisibility(View.VISIBLE);
				}
			}else{
				txtTitle.setVisibility(View.VISIBLE);
			}			
			// In a list, column layout depends on phone or tablet and on orientation.
			if(showWidget == showList){
				// The date column is off by default and turned on for landscape phones and
				// tablets.
				listAdapter.setDateColumnType(false);	
				if(!isTablet){	
					Log.i(TAG, "setOrientationChanged AppUtility.isTablet : "+AppUtility.isTablet);
					// Landscape phones use wide rows, except for the list of playlists.
					if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
						listAdapter.setDateColumnType(true);
						Log.i(TAG, "Set Sort Layout LANDSCAPE");
						if(isInFavoriteList && !isSongInPlaylistShowed)
							listAdapter.setTypeListItem(false);
						else
							listAdapter.setTypeListItem(true);
						if(SHOW_MODE == SHOW_AUDIO){
							setInvisibleLayoutTop();
							layoutSortAudio.setVisibility(View.VISIBLE);
						}else{
							setInvisibleLayoutTop();
							layoutSortFull.setVisibility(View.VISIBLE);
						}	
						
						// The list of playlists shows no sort bar at all.
						if((!isSongInPlaylistShowed) && (isInFavoriteList)){
							setInvisibleLayoutTop();
						}
					}
					if (orientation==Configuration.ORIENTATION_PORTRAIT) {
						Log.i(TAG, "Set Sort Layout PORTRAIT");
						listAdapter.setTypeListItem(false);
						setInvisibleLayoutTop();
						layoutSortSmall.setVisibility(View.VISIBLE);
						if(SHOW_MODE == SHOW_AUDIO)
							createDropdownlistSortType(true);
						else
							createDropdownlistSortType(false);
						
						if((!isSongInPlaylistShowed) && (isInFavoriteList)){
							setInvisibleLayoutTop();
						}
					}	
					// The adapter is re-set so the rows are rebuilt with the new row type.
					mListView.setAdapter(listAdapter);
				
				}else{
					// Tablets always get the date column and the full or audio sort bar.
					listAdapter.setDateColumnType(true);
					
					if(SHOW_MODE == SHOW_AUDIO){
						setInvisibleLayoutTop();
						layoutSortAudio.setVisibility(View.VISIBLE);
						Log.i(TAG, "Tablet Begin Orientation : Show sorting Bar Audio");
					}else{
						setInvisibleLayoutTop();
						layoutSortFull.setVisibility(View.VISIBLE);
						Log.i(TAG, "Tablet Begin Orientation : Show sorting Bar Other");
					}
					
					if((!isSongInPlaylistShowed) && (isInFavoriteList)){
						setInvisibleLayoutTop();
					}
				}
			}else{
				// A grid uses the small sort bar in any orientation.
				Log.i(TAG, "Set Sort Layout LANDSCAPE");
				setInvisibleLayoutTop();
				layoutSortSmall.setVisibility(View.VISIBLE);
				if(SHOW_MODE == SHOW_AUDIO)
					createDropdownlistSortType(true);
				else
					createDropdownlistSortType(false);
				if (orientation==Configuration.ORIENTATION_PORTRAIT) {
					listAdapter.setTypeListItem(false);
				}else{
					listAdapter.setTypeListItem(true);
				}
				mListView.setAdapter(listAdapter);
				if((!isSongInPlaylistShowed) && (isInFavoriteList)){
					setInvisibleLayoutTop();
				}
			}
		}
		// Tablets swap the category icons for horizontal or vertical sets.
		if(AppUtility.isTablet){	
			
			if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
				btnAll.setImageResource(R.drawable.selector_allfile);
				btnSearch.setImageResource(R.drawable.selector_search);
				btnVideo.setImageResource(R.drawable.selector_video);
				btnAudio.setImageResource(R.drawable.selector_audio);
				btnImage.setImageResource(R.drawable.selector_photo);
				btnDoc.setImageResource(R.drawable.selector_document);
				btnSDCard.setImageResource(R.drawable.selector_sdcard);
				btnSettings.setImageResource(R.drawable.selector_setting);
			}
			if (orientation==Configuration.ORIENTATION_PORTRAIT) {
				btnAll.setImageResource(R.drawable.selector_allfile_ver);
				btnSearch.setImageResource(R.drawable.selector_search_ver);
				btnVideo.setImageResource(R.drawable.selector_video_ver);
				btnAudio.setImageResource(R.drawable.selector_audio_ver);
				btnImage.setImageResource(R.drawable.selector_photo_ver);
				btnDoc.setImageResource(R.drawable.selector_document_ver);
				btnSDCard.setImageResource(R.drawable.selector_sdcard_ver);
				btnSettings.setImageResource(R.drawable.selector_setting_ver);
			}
		}
		
		// The partition chooser is placed between the logo and the user icon; the rules are
		// applied again after each rotation.
		RelativeLayout layoutParChooser = (RelativeLayout)findViewById(R.id.layout_main_partition_chooser);
		RelativeLayout.LayoutParams paramsPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsPar.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsPar.addRule(RelativeLayout.LEFT_OF, R.id.img_main_icon_person);
        paramsPar.addRule(RelativeLayout.RIGHT_OF, R.id.img_main_logo);
        layoutParChooser.setLayoutParams(paramsPar);        
        
        syncSortMenu();
	}

	/**
	 * Draws the sort state onto whichever sort bar is visible. The small bar gets the order icon
	 * and the type label, the full bar shows an arrow on name, size or date, and the audio bar on
	 * title, album, artist or genre. sort_0_2 marks ASC, sort_0_1 DESC.
	 */
	private void syncSortMenu() {

		// The bars are checked in order and only the first visible one is updated.
		if (layoutSortSmall.getVisibility() == View.VISIBLE) { // Small Sort Bar
			Log.i("Sync Sort Menu : ", "Showing ..... 1 " + FileUtility.kSortType);

			if (FileUtility.kSortOrder == FileUtility.kSortASC) {
				imgSmallSort.setBackgroundResource(R.drawable.sort_0_2);
			} else {
				imgSmallSort.setBackgroundResource(R.drawable.sort_0_1);
			}

			if (FileUtility.kSortType == FileUtility.kNameSort) {
				txtSmallSort.setText(AppUtility.getString(mainActivity,R.string.name));
			}
			if (FileUtility.kSortType == FileUtility.kDateSort) {
				txtSmallSort.setText(AppUtility.getString(mainActivity,R.string.date));
			}
			if (FileUtility.kSortType == FileUtility.kSizeSort) {
				txtSmallSort.setText(AppUtility.getString(mainActivity,R.string.size));
			}
			if (FileUtility.kSortType == FileUtility.kAblumSort) {
				txtSmallSort.setText(AppUtility.getString(mainActivity,R.string.album));
			}
			if (FileUtility.kSortType == FileUtility.kArtistSort) {
				txtSmallSort.setText(AppUtility.getString(mainActivity,R.string.artist));
			}
			if (FileUtility.kSortType == FileUtility.kGenresSort) {
				txtSmallSort.setText(AppUtility.getString(mainActivity,R.string.genre));
			}

		} else if (layoutSortFull.getVisibility() == View.VISIBLE) { // No sort by Album, Artist, Genres
			Log.i("Sync Sort Menu : ", "Showing ..... 2 ");

			if (FileUtility.kSortType == FileUtility.kNameSort) {
				imgNameSort.setVisibility(View.VISIBLE);
				if (FileUtility.kSortOrder == FileUtility.kSortASC) {
					imgNameSort.setBackgroundResource(R.drawable.sort_0_2);
				} else {
					imgNameSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				imgDateSort.setVisibility(View.GONE);
				imgSizeSort.setVisibility(View.GONE);
			} else if (FileUtility.kSortType == FileUtility.kSizeSort) {
				imgSizeSort.setVisibility(View.VISIBLE);
				if (FileUtility.kSortOrder == FileUtility.kSortASC) {
					imgSizeSort.setBackgroundResource(R.drawable.sort_0_2);
				} else {
					imgSizeSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				imgDateSort.setVisibility(View.GONE);
				imgNameSort.setVisibility(View.GONE);
			} else if (FileUtility.kSortType == FileUtility.kDateSort) {
				imgDateSort.setVisibility(View.VISIBLE);
				if (FileUtility.kSortOrder == FileUtility.kSortASC) {
					imgDateSort.setBackgroundResource(R.drawable.sort_0_2);
				} else {
					imgDateSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				imgSizeSort.setVisibility(View.GONE);
				imgNameSort.setVisibility(View.GONE);
			}

		} else if (layoutSortAudio.getVisibility() == View.VISIBLE) {
			Log.i("Sync Sort Menu : ", "Showing ..... 3 Sort by "
					+ FileUtility.kSortType);
			// In the audio bar, name sort is drawn on the title column.
			if (FileUtility.kSortType == FileUtility.kNameSort) {
				imgTitleSort.setVisibility(View.VISIBLE);
				if (FileUtility.kSortOrder == FileUtility.kSortASC) {
					imgTitleSort.setBackgroundResource(R.drawable.sort_0_2);
				} else {
					imgTitleSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				imgAblumSort.setVisibility(View.GONE);
				imgArtistSort.setVisibility(View.GONE);
				imgGenreSort.setVisibility(View.GONE);

			} else if (FileUtility.kSortType == FileUtility.kAblumSort) {
				imgAblumSort.setVisibility(View.VISIBLE);
				if (FileUtility.kSortOrder == FileUtility.kSortASC) {
					imgAblumSort.setBackgroundResource(R.drawable.sort_0_2);
				} else {
					imgAblumSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				imgTitleSort.setVisibility(View.GONE);
				imgArtistSort.setVisibility(View.GONE);
				imgGenreSort.setVisibility(View.GONE);
			} else if (FileUtility.kSortType == FileUtility.kArtistSort) {
				imgArtistSort.setVisibility(View.VISIBLE);
				if (FileUtility.kSortOrder == FileUtility.kSortASC) {
					imgArtistSort.setBackgroundResource(R.drawable.sort_0_2);
				} else {
					imgArtistSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				imgTitleSort.setVisibility(View.GONE);
				imgAblumSort.setVisibility(View.GONE);
				imgGenreSort.setVisibility(View.GONE);
			} else if (FileUtility.kSortType == FileUtility.kGenresSort) {
				imgGenreSort.setVisibility(View.VISIBLE);
				if (FileUtility.kSortOrder == FileUtility.kSortASC) {
					imgGenreSort.setBackgroundResource(R.drawable.sort_0_2);
				} else {
					imgGenreSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				imgTitleSort.setVisibility(View.GONE);
				imgAblumSort.setVisibility(View.GONE);
				imgArtistSort.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Lists the saved playlists. Each file in the playlist cache that XmlUtility.playlistDetector
	 * accepts becomes a row, named by BaseUtility.decodeString of its file name, with type "xml"
	 * and an empty URL. The screen switches to list view and the title button turns into Back.
	 */
	private void showPlaylists() {
		layoutSortAudio.setVisibility(View.GONE);
		layoutSortSmall.setVisibility(View.GONE);


		// Playlists are shown only as a list, so the view toggle is hidden.
		showWidget = showList;
		mListView.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.GONE);
		layoutTypeView.setVisibility(View.GONE);

		layoutFavoriteList.setVisibility(View.GONE);
		txtTitle.setVisibility(View.VISIBLE);

		File playlistCache = new File(XmlUtility.playlistCache);
		showingArray.clear();
		listAdapter.setTypeListItem(false);
		// With no cache folder the list stays empty.
		if(playlistCache.exists()){
			cachedPlaylists = playlistCache.listFiles();
			for (int i = 0; i < cachedPlaylists.length; i++) {
				if(XmlUtility.playlistDetector(cachedPlaylists[i].getName())){
					HashMap<String, String> playlist = new HashMap<String, String>();
					String mFileNamdDecoded = BaseUtility.decodeString(cachedPlaylists[i].getName());
					playlist.put(FileUtility.kFileName, mFileNamdDecoded);
					playlist.put(FileUtility.kFileURL, "");
					playlist.put(FileUtility.kFileType, "xml");
					showingArray.add(playlist);
				}
			}
		}

		// The flags are set before syncSelectCatalogyMenu runs.
		isSongInPlaylistShowed = false;
		isInFavoriteList = true;

		syncSelectCatalogyMenu(); // Reset Button State
		multipleSelectMode = false;
		listAdapter.setSelectMode(multipleSelectMode);
		mListView.setAdapter(listAdapter);
		mListView.startAnimation(fadeInAnimation);
		// The title button now takes the user back out of playlists.
		imgTitle.setBackgroundResource(R.drawable.setting_back_far_list);
		imgTitle.setText(AppUtility.getString(mainActivity,R.string.back));

		txtTitle.setText("Playlist");
	}

	/**
	 * Clears every category highlight, then selects the button that matches SHOW_MODE and stores
	 * it in btnClicked. isInSearch is re-derived here too. On phones, documents and search have no
	 * button to highlight.
	 */
	public void syncSelectCatalogyMenu() {

		// Cleared first, then set again only for the search mode.
		isInSearch = false;
		if (AppUtility.isTablet) {
			btnSDCard.setSelected(false);
			btnSettings.setSelected(false);
			btnSearch.setSelected(false);
			btnDoc.setSelected(false);
		} else {
			btnMore.setSelected(false);
		}

		btnAll.setSelected(false);
		btnAudio.setSelected(false);
		btnVideo.setSelected(false);
		btnImage.setSelected(false);

		// Only one category button is left selected.
		if (SHOW_MODE == SHOW_ALL) { // SHOW_ALL
			btnAll.setSelected(true);
			btnClicked = btnAll;
		} else if (SHOW_MODE == SHOW_VIDEO) { // Videos
			btnVideo.setSelected(true);
			btnClicked = btnVideo;
		} else if (SHOW_MODE == SHOW_AUDIO) { // Audios
			btnAudio.setSelected(true);
			btnClicked = btnAudio;
		} else if (SHOW_MODE == SHOW_DOC) { // Docs
			if (AppUtility.isTablet) {
				btnDoc.setSelected(true);
				btnClicked = btnDoc;
			}
		} else if (SHOW_MODE == SHOW_PHOTO) { // Photos
			btnImage.setSelected(true);
			btnClicked = btnImage;
		} else if (SHOW_MODE == SHOW_MORE) { // View Mode, Show More
			btnMore.setSelected(false);
		} else if (SHOW_MODE == SHOW_SEARCH) { // Search Mode
			isInSearch = true;
			if (AppUtility.isTablet) {
				btnSearch.setSelected(true);
				btnClicked = btnSearch;
			}

		} else if (SHOW_MODE == SHOW_SETTING) { // Setting Mode
			btnSettings.setSelected(true);
			btnClicked = btnSettings;
		} else if (SHOW_MODE == SHOW_SDCARD) {
			btnSDCard.setSelected(true);
			btnClicked = btnSDCard;

		}
	}

	/**
	 * Re-syncs the category highlight. With isChangeCatalogy true it also resets the sort for the
	 * new category, name DESC for music and date DESC otherwise, and stops the other category's
	 * audio worker. It then picks the sort bar for the device, orientation and view mode.
	 */
	private void changeSortMenu(boolean isChangeCatalogy) {

		syncSelectCatalogyMenu();

		// On catalogue change, reset to name sort for Audio and date sort for the others
		if (isChangeCatalogy) {

			// The progress bar shows while a non-search category loads; the fade-in later hides
			// it.
			if (SHOW_MODE == SHOW_SEARCH) {
				mainProgressBar.setVisibility(View.GONE);
			} else {
				mainProgressBar.setVisibility(View.VISIBLE);
			}

			// Edit-mode selection survives a category change only in multi-select mode.
			if(!multipleSelectMode)
				resetToDefault();
			// Switching to music stops the folder detail pass; switching away stops the music
			// worker.
			if (SHOW_MODE == SHOW_AUDIO) {
				kSortType = FileUtility.kNameSort;
				kSortName = AppUtility.getString(mainActivity,R.string.name);
				FileUtility.kSortType = FileUtility.kNameSort;
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				stopGetAudioAllFile = true;
			} else {
				kSortType = FileUtility.kDateSort;
				kSortName = AppUtility.getString(mainActivity,R.string.date);
				FileUtility.kSortType = FileUtility.kDateSort;
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				stopGetAudio = true;
			}
			Log.i("Change Sort Menu : ", "Showing ..... : ");
		}

		// The list of playlists never shows a sort bar.
		if (AppUtility.isTablet) {
			if (isSongInPlaylistShowed || !isInFavoriteList) {
				if (showWidget == showList) {
						if (SHOW_MODE == SHOW_AUDIO) {
							setInvisibleLayoutTop();
							layoutSortAudio.setVisibility(View.VISIBLE);
						} else {
							setInvisibleLayoutTop();
							layoutSortFull.setVisibility(View.VISIBLE);
						}

				} else {
					setInvisibleLayoutTop();
					layoutSortSmall.setVisibility(View.VISIBLE);
					if (SHOW_MODE == SHOW_AUDIO) {
						createDropdownlistSortType(true);
					} else {
						createDropdownlistSortType(false);
					}
				}
			} else {
				setInvisibleLayoutTop();
			}
		} else { // phone
			// Landscape phones lay out like tablets.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				if (isSongInPlaylistShowed || !isInFavoriteList) {
					if (showWidget == showList) {
						if (SHOW_MODE == SHOW_AUDIO) {
							setInvisibleLayoutTop();
							layoutSortAudio.setVisibility(View.VISIBLE);
						} else {
							setInvisibleLayoutTop();
							layoutSortFull.setVisibility(View.VISIBLE);
						}

					} else {
						setInvisibleLayoutTop();
						layoutSortSmall.setVisibility(View.VISIBLE);
						if (SHOW_MODE == SHOW_AUDIO) {
							createDropdownlistSortType(true);
						} else {
							createDropdownlistSortType(false);
						}
					}
				} else {
					setInvisibleLayoutTop();
				}

			} else {

				if (isSongInPlaylistShowed || !isInFavoriteList) {
					if (showWidget == showList) {

						if (SHOW_MODE == SHOW_AUDIO) {
							setInvisibleLayoutTop();
							layoutSortSmall.setVisibility(View.VISIBLE);
							createDropdownlistSortType(true);
						} else {
							setInvisibleLayoutTop();
							layoutSortSmall.setVisibility(View.VISIBLE);
							createDropdownlistSortType(false);
						}
					} else {
						setInvisibleLayoutTop();
						layoutSortSmall.setVisibility(View.VISIBLE);
						if (SHOW_MODE == SHOW_AUDIO) {
							createDropdownlistSortType(true);
						} else {
							createDropdownlistSortType(false);
						}
					}
				} else {
					setInvisibleLayoutTop();
				}

				// Portrait phones use compact rows in the file list.
				if (!isSongInPlaylistShowed && !isInFavoriteList && showWidget==showList) {
					listAdapter.setTypeListItem(false);
				}
			}
		}
		Log.i("Change Sort Menu : ", "End Change Sort Menu : ");
		syncSortMenu();
	}

	/**
	 * Hides the three sort bars and the search bar; callers then show the one they want.
	 */
	private void setInvisibleLayoutTop(){
		layoutSortSmall.setVisibility(View.GONE);
		layoutSortFull.setVisibility(View.GONE);
		layoutSortAudio.setVisibility(View.GONE);
		layoutSearchBar.setVisibility(View.GONE);
	}

	/**
	 * Re-lays out the screen in place for the new orientation before the framework handling.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setOrientationChanged(newConfig.orientation, AppUtility.isTablet);
		Log.i("MainActivity", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}



	/**
	 * Central click handler for the screen's buttons. It returns at once while buttons are
	 * disabled, unhighlights the last category, and dispatches by view id. Branches that change
	 * the category also set SHOW_TMP, so dismissing the more menu does not undo the change.
	 */
	public void onClick(View v) {

		if(enableButtons == false) {
			return;
		}

		// The branch below re-highlights whichever button applies.
		btnClicked.setSelected(false);
		Log.i(TAG, "onClick : " + isInFavoriteList + " : " + isSongInPlaylistShowed + " : " + showingArray.size());

		switch (v.getId()) {
		// Inside playlists the title button acts as Back: from songs to the playlist list, and
		// from the list back to the browser.
		case R.id.img_title:
			Log.i(TAG, "btn title clicked");
			// Outside playlists a title tap only clears the selection and re-syncs the menus.
			if (isInFavoriteList) {//is in favorite playlist mode
				if(isSongInPlaylistShowed) { // songs of a playlist are shown
					showPlaylists();
					isSongInPlaylistShowed = false;
					if(isEditMode) {
						isEditMode = false;
						layoutEditList.setVisibility(View.GONE);
						btnEditMode.setBackgroundResource(R.drawable.file_management_action_6);
					}
				}
				else {
					// Leaving playlists restores the file list and row layout for the current
					// mode.
					resetToDefault();
					setListViewAdapter();
					if (showWidget == showList){
						if (isLandscape || AppUtility.isTablet) {
							listAdapter.setTypeListItem(true);
						} else {
							listAdapter.setTypeListItem(false);
						}
						mListView.setAdapter(listAdapter);
					}
				}
			}
			selectedItemList.clear();
			syncSelectCatalogyMenu();
			changeSortMenu(false);
			break;
		case R.id.btn_edit:
			Log.i(TAG, "btn edit clicked");
			// Copy is offered only on the device.
			if (isInWebDav) {
				btnEditCopy.setVisibility(View.VISIBLE);
			}
			else {
				btnEditCopy.setVisibility(View.GONE);				
			}

			// Outside favourites, delete is shown unless audio mode in multi-user hides copy,
			// download and delete. Add-to-favourite is shown only for audio and all files.
			if(isInFavoriteList == false) {
				btnEditDelete.setVisibility(View.VISIBLE);
				if(SHOW_MODE == SHOW_AUDIO){
					btnEditAddFarvorite.setVisibility(View.VISIBLE);
					if(multiUsers == true) {
						btnEditCopy.setVisibility(View.GONE);
						btnEditDownload.setVisibility(View.GONE);
						btnEditDelete.setVisibility(View.GONE);
					}
				}
				else {
					if(SHOW_MODE == SHOW_ALL){
						btnEditAddFarvorite.setVisibility(View.VISIBLE);
					}
					else {
						btnEditAddFarvorite.setVisibility(View.GONE);
					}
					btnEditDownload.setVisibility(View.VISIBLE);
				}

				// Entering edit mode disables the view toggle and the playlist button and turns on
				// multi-select.
				if(isEditMode == false) {
					btnEditMode.setBackgroundResource(R.drawable.file_management_none_6);
					layoutEditList.setVisibility(View.VISIBLE);

					if(SHOW_MODE == SHOW_AUDIO) {
						layoutFavoriteList.setVisibility(View.VISIBLE);
					}
					else {layoutFavoriteList.setVisibility(View.GONE);
					}
					// The playlist button is disabled while editing.
					btnFarvoriteList.setEnabled(false);
					btnFarvoriteList.setImageResource(R.drawable.file_management_none_8);

					btnShowWidget.setEnabled(false);
					if(showWidget == showList) {
						btnShowWidget.setImageResource(R.drawable.file_management_none_5);
					}
					else {
						btnShowWidget.setImageResource(R.drawable.file_management_none_4);
					}
					// The transfer icon shows download on the device and upload locally.
					if(isInWebDav == true) {
						btnEditDownload.setImageResource(R.drawable.file_management_action_1);
					}
					else {
						btnEditDownload.setImageResource(R.drawable.file_management_action_2);
					}

					// Portrait phones hide the title while the edit bar is up.
					if(!isLandscape && !AppUtility.isTablet) {
						txtTitle.setVisibility(View.GONE);
					}

					isEditMode =  true;
					selectedItemList.removeAll(selectedItemList);
					multipleSelectMode = true;
					listAdapter.setSelectMode(multipleSelectMode);
					gridAdapter.setSelectMode(multipleSelectMode);
					setListViewAdapter();

					Log.i(TAG, "start ActionMode");

				}
				else {
					// Leaving edit mode restores the toggle, the playlist button and the title,
					// and ends multi-select.
					btnShowWidget.setEnabled(true);
					if(showWidget == showList) {
						btnShowWidget.setImageResource(R.drawable.file_management_action_5);
					}
					else {
						btnShowWidget.setImageResource(R.drawable.file_management_action_4);
					}

					btnEditMode.setBackgroundResource(R.drawable.file_management_action_6);
					layoutEditList.setVisibility(View.GONE);
					if(SHOW_MODE == SHOW_AUDIO) {
						layoutFavoriteList.setVisibility(View.VISIBLE);
					}
					else {layoutFavoriteList.setVisibility(View.GONE);
					}

					btnFarvoriteList.setEnabled(true);
					btnFarvoriteList.setImageResource(R.drawable.file_management_action_8);

					if(!isLandscape && !AppUtility.isTablet) {

						txtTitle.setVisibility(View.VISIBLE);
					}
					isEditMode =  false;
					multipleSelectMode = false;
					listAdapter.setSelectMode(multipleSelectMode);
					gridAdapter.setSelectMode(multipleSelectMode);
					setListViewAdapter();
					if(showWidget == showList){
						mListView.startAnimation(fadeInAnimation);
					}
					else{
						mGridView.startAnimation(fadeInAnimation);						
					}
					Log.i(TAG, "finish ActionMode");
				}
			}
			else {
				//is in favorite mode , {show "delete button"}
				btnEditDelete.setVisibility(View.VISIBLE);
				// On the playlist screen, editing only offers delete.
				btnEditDownload.setVisibility(View.GONE);
				btnEditAddFarvorite.setVisibility(View.GONE);
				if(isEditMode == false) {
					isEditMode =  true;
					btnEditMode.setBackgroundResource(R.drawable.file_management_none_6);

					layoutEditList.setVisibility(View.VISIBLE);
					btnEditCopy.setVisibility(View.GONE);
					multipleSelectMode = true;
					listAdapter.setSelectMode(multipleSelectMode);
					mListView.setAdapter(listAdapter);
				}
				else {
					isEditMode =  false;
					btnEditMode.setBackgroundResource(R.drawable.file_management_action_6);
					layoutEditList.setVisibility(View.GONE);
					btnEditCopy.setVisibility(View.VISIBLE);
					multipleSelectMode = false;
					listAdapter.setSelectMode(multipleSelectMode);
					mListView.setAdapter(listAdapter);
				}
			}
			if(showWidget == showList){
				mListView.startAnimation(fadeInAnimation);
			}
			else{
				mGridView.startAnimation(fadeInAnimation);						
			}
			syncSelectCatalogyMenu();
			break;
		// The transfer button downloads selected device files or uploads selected local files.
		case R.id.btn_edit_upload_download:
			Log.i(TAG, "btn Download , upload clicked");
			syncSelectCatalogyMenu();

			// Nothing is sent without a selection.
			if(selectedItemList.size()==0) {
				String message = getResources().getString(R.string.please_select_file_s);
				ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				break;
			}



			// Transfers require single-user mode.
			if(multiUsers == false) {
				if(isInWebDav == true){
					Log.i(TAG, "Download : " + selectedItemList.size());
					FileUtility.fileDownloader(this, mListView, selectedItemList, false, false, parType);
				} else {
					Log.i(TAG, "Before Upload");
					FileUtility.fileUploader(this, mListView, selectedItemList);
				}
			}else {
				String message = getResources().getString(R.string.single_user_mode_required);
				ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
			}

			break;
		// Copy opens a destination picker for the selection, in single-user mode only.
		case R.id.btn_edit_copy:
			if(selectedItemList.size()>0) {
				if(multiUsers == false) {
					new DestinationDialog(this, mListView, selectedItemList).show();
				}else {
					String message = getResources().getString(R.string.single_user_mode_required);
					ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				}

			}
			else {
				String message = getResources().getString(R.string.please_select_file_s);
				ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
			}
			syncSelectCatalogyMenu();
			break;
		// Delete works on playlists, playlist songs or files, depending on the screen.
		case R.id.btn_edit_delete:
			Log.i(TAG, "btn Delete clicked");
			syncSelectCatalogyMenu();
			// On the playlist screen, deletion goes through the XML files without a selection
			// check.
			if (isInFavoriteList) { // delete in favorite mode
				// On the list of playlists, the selected playlists are deleted and the list is
				// reloaded.
				if(!isSongInPlaylistShowed) {//delete playlist

					XmlUtility.playlistDeleter(selectedItemList);
					showPlaylists();
				}
				else {
					// Inside a playlist, the selected songs are removed from its XML and the list
					// is reread.
					XmlUtility.xmlSongDeleter(selectedPlaylist,selectedItemList);
					showingArray.clear();
					showingArray.addAll(XmlUtility.xmlReader(selectedPlaylist));
					listAdapter.notifyDataSetChanged();
				}
				if(showWidget == showList){
					mListView.startAnimation(fadeInAnimation);
				}
				else{
					mGridView.startAnimation(fadeInAnimation);						
				}			
				break;
			}			

			// Files are deleted only with a selection.
			if(selectedItemList.size()==0) {
				String message = getResources().getString(R.string.please_select_file_s);
				ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				break;
			}


			// The music worker is stopped before files disappear from under it.
			if(multiUsers == false) {
				if(SHOW_MODE == SHOW_AUDIO){
					stopGetAudio = true;
				}
				FileUtility.fileDeleter(this, mListView, selectedItemList, isInWebDav, SHOW_MODE);

			}else {
				// With several users, only local files may be deleted.
				if (parType.equals("Local")) {
					FileUtility.fileDeleter(this, mListView, selectedItemList, isInWebDav, SHOW_MODE);
				}
				else {
					String message = getResources().getString(R.string.single_user_mode_required);
					ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				}
			}

			break;
		// Adding to a playlist accepts audio files only.
		case R.id.btn_edit_favorite:
			Log.i(TAG, "btn Favorite clicked");
			syncSelectCatalogyMenu();
			if(selectedItemList.size()==0) {
				String message = mainActivity.getResources().getString(R.string.please_select_file_s);
				ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				return;
			}
			else {
				// A single non-audio file in the selection cancels the whole action.
				for (int i = 0 ; i < selectedItemList.size() ; i++) {
					HashMap<String, String> data = selectedItemList.get(i);
					if (!data.get(FileUtility.kFileType).equalsIgnoreCase("audio")) {
						String message = mainActivity.getResources().getString(R.string.please_select_music_file_s_only);
						ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
						return;
					}
				}
			}
			// The dropdown is rebuilt each time so it lists the current playlists.
			createDropdownlistFavouriteList();
			quickActionFavouriteList.show(v);
			// Edit mode is left as soon as the dropdown opens, while selectedItemList is kept as
			// it is. The edit icon, the view toggle and a portrait phone's title come back as
			// when edit mode is left by its own button.
			isEditMode = false;
			btnEditMode.setBackgroundResource(R.drawable.file_management_action_6);
			btnShowWidget.setEnabled(true);
			btnShowWidget.setImageResource(showWidget == showList ? R.drawable.file_management_action_5 : R.drawable.file_management_action_4);
			if(!isLandscape && !AppUtility.isTablet) {
				txtTitle.setVisibility(View.VISIBLE);
			}

			if (SHOW_MODE == SHOW_AUDIO) {
				btnFarvoriteList.setEnabled(true);			
				btnFarvoriteList.setImageResource(R.drawable.file_management_action_8);
			}
			layoutEditList.setVisibility(View.GONE);
			btnEditCopy.setVisibility(View.VISIBLE);
			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			mListView.setAdapter(listAdapter);

			break;
		// Opening playlists is refused while a listing is loading.
		case R.id.btn_favorite_list:
			if(mainProgressBar.getVisibility() != View.VISIBLE) {
				showPlaylists();
			}
			Log.i(TAG, "btn Favorite List clicked");
			break;
		// Toggles between list and grid; showingWidget receives the new mode as its argument.
		case R.id.btn_type_view:

			if(showWidget == showList) {
				showingWidget(showGrid); //change to grid mode
				showWidget = showGrid;	
				btnShowWidget.setImageResource(R.drawable.file_management_action_4);
			}
			else { // change to list mode
				showingWidget(showList);
				showWidget = showList;	
				btnShowWidget.setImageResource(R.drawable.file_management_action_5);
			}
			syncSelectCatalogyMenu();
			break;

		// The small bar reapplies the dropdown's stored sort, so repeated taps flip the order.
		case R.id.layout_sort_small:
			Log.i(TAG, "btn Sort Small clicked");
			onSortOnPhonePortrait(kSortType,kSortName);
			syncSelectCatalogyMenu();
			break;
		// Opens the sort dropdown under the button.
		case R.id.btn_img_soft_type:
			quickActionSort.show(v);
			syncSelectCatalogyMenu();

			break;
		// The title column sorts by name. A second tap on the active column flips the order; a new
		// column starts at DESC.
		case R.id.layout_sort_title:
			imgTitleSort.setVisibility(View.VISIBLE);
			Log.i(TAG, "btn Sort Name clicked");
			if (FileUtility.kSortType == FileUtility.kNameSort) {
				if (FileUtility.kSortOrder == FileUtility.kSortASC)
				{
					FileUtility.kSortOrder = FileUtility.kSortDESC;
					imgTitleSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				else
				{//ASC
					FileUtility.kSortOrder = FileUtility.kSortASC;
					imgTitleSort.setBackgroundResource(R.drawable.sort_0_2);
				}
				Log.i(TAG, "already sort by name");

			} 
			else {
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				imgTitleSort.setBackgroundResource(R.drawable.sort_0_1);
				imgAblumSort.setVisibility(View.GONE);
				imgArtistSort.setVisibility(View.GONE);
				imgGenreSort.setVisibility(View.GONE);

				Log.i(TAG, "not sort by name yet");
			}
			// The type is stored after the comparison above, which needs the old value.
			FileUtility.kSortType = FileUtility.kNameSort;
			changeSortMenu(false);
			setListViewAdapter();

			// The mini player re-orders its queue to follow the new sort.
			miniPlayback.setplayingAudioArrayOrder();
			break;
		// Artist column: same flip rule as the title column.
		case R.id.layout_sort_artist:
			imgArtistSort.setVisibility(View.VISIBLE);
			Log.i(TAG, "btn Sort artist clicked");
			if (FileUtility.kSortType == FileUtility.kArtistSort) {
				if (FileUtility.kSortOrder == FileUtility.kSortASC)
				{
					FileUtility.kSortOrder = FileUtility.kSortDESC;
					imgArtistSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				else
				{//ASC
					FileUtility.kSortOrder = FileUtility.kSortASC;
					imgArtistSort.setBackgroundResource(R.drawable.sort_0_2);
				}
				Log.i(TAG, "already sort by artist");

			} 
			else {
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				imgArtistSort.setBackgroundResource(R.drawable.sort_0_1);
				imgTitleSort.setVisibility(View.GONE);
				imgAblumSort.setVisibility(View.GONE);
				imgGenreSort.setVisibility(View.GONE);
				Log.i(TAG, "not sort by artist yet");
			}
			FileUtility.kSortType = FileUtility.kArtistSort;
			changeSortMenu(false);
			setListViewAdapter();

			miniPlayback.setplayingAudioArrayOrder();
			break;
		// Album column: same flip rule as the title column.
		case R.id.layout_sort_album:
			imgAblumSort.setVisibility(View.VISIBLE);
			Log.i(TAG, "btn Sort album clicked");
			if (FileUtility.kSortType == FileUtility.kAblumSort) {
				if (FileUtility.kSortOrder == FileUtility.kSortASC)
				{
					FileUtility.kSortOrder = FileUtility.kSortDESC;
					imgAblumSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				else
				{//ASC
					FileUtility.kSortOrder = FileUtility.kSortASC;
					imgAblumSort.setBackgroundResource(R.drawable.sort_0_2);
				}
				Log.i(TAG, "already sort by album");

			} 
			else {
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				imgAblumSort.setBackgroundResource(R.drawable.sort_0_1);
				imgTitleSort.setVisibility(View.GONE);
				imgArtistSort.setVisibility(View.GONE);
				imgGenreSort.setVisibility(View.GONE);
				Log.i(TAG, "not sort by album yet");
			}
			FileUtility.kSortType = FileUtility.kAblumSort;
			changeSortMenu(false);
			setListViewAdapter();

			miniPlayback.setplayingAudioArrayOrder();
			break;
		// Genre column: same flip rule as the title column.
		case R.id.layout_sort_genre:
			imgGenreSort.setVisibility(View.VISIBLE);
			Log.i(TAG, "btn Sort genre clicked");
			if (FileUtility.kSortType == FileUtility.kGenresSort) {
				if (FileUtility.kSortOrder == FileUtility.kSortASC)
				{
					FileUtility.kSortOrder = FileUtility.kSortDESC;
					imgGenreSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				else
				{//ASC
					FileUtility.kSortOrder = FileUtility.kSortASC;
					imgGenreSort.setBackgroundResource(R.drawable.sort_0_2);
				}

				Log.i(TAG, "already sort by genre");

			} 
			else {
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				imgGenreSort.setBackgroundResource(R.drawable.sort_0_1);
				imgTitleSort.setVisibility(View.GONE);
				imgAblumSort.setVisibility(View.GONE);
				imgArtistSort.setVisibility(View.GONE);
				Log.i(TAG, "not sort by genre yet");
			}
			FileUtility.kSortType = FileUtility.kGenresSort;
			changeSortMenu(false);
			setListViewAdapter();

			miniPlayback.setplayingAudioArrayOrder();
			break;
		// Name column of the full bar: same flip rule as the title column.
		case R.id.layout_sort_name:
			imgNameSort.setVisibility(View.VISIBLE);
			Log.i(TAG, "btn Sort Name clicked");
			if (FileUtility.kSortType == FileUtility.kNameSort) {
				if (FileUtility.kSortOrder == FileUtility.kSortASC)
				{
					FileUtility.kSortOrder = FileUtility.kSortDESC;
					imgNameSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				else
				{//ASC
					FileUtility.kSortOrder = FileUtility.kSortASC;
					imgNameSort.setBackgroundResource(R.drawable.sort_0_2);
				}
				Log.i(TAG, "already sort by name");

			} 
			else {
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				imgNameSort.setBackgroundResource(R.drawable.sort_0_1);
				imgDateSort.setVisibility(View.GONE);
				imgSizeSort.setVisibility(View.GONE);
				Log.i(TAG, "not sort by name yet");
			}
			FileUtility.kSortType = FileUtility.kNameSort;
			changeSortMenu(false);
			setListViewAdapter();

			miniPlayback.setplayingAudioArrayOrder();
			break;
		// Size column: same flip rule; a new column starts at DESC.
		case R.id.layout_sort_size:
			Log.i(TAG, "btn Sort Size clicked");
			imgSizeSort.setVisibility(View.VISIBLE);
			if (FileUtility.kSortType == FileUtility.kSizeSort) {
				if (FileUtility.kSortOrder == FileUtility.kSortASC)
				{
					FileUtility.kSortOrder = FileUtility.kSortDESC;
					imgSizeSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				else
				{//ASC
					FileUtility.kSortOrder = FileUtility.kSortASC;
					imgSizeSort.setBackgroundResource(R.drawable.sort_0_2);
				}

			} else {
				//default sort order
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				imgDateSort.setVisibility(View.GONE);
				imgNameSort.setVisibility(View.GONE);
				imgSizeSort.setBackgroundResource(R.drawable.sort_0_1);
			}
			FileUtility.kSortType = FileUtility.kSizeSort;
			changeSortMenu(false);
			setListViewAdapter();
			miniPlayback.setplayingAudioArrayOrder();
			break;
		// Date column: same flip rule; a new column starts at DESC.
		case R.id.layout_sort_date:
			Log.i(TAG, "btn Sort Date clicked");
			imgDateSort.setVisibility(View.VISIBLE);
			if (FileUtility.kSortType == FileUtility.kDateSort) {
				if (FileUtility.kSortOrder == FileUtility.kSortASC)
				{
					FileUtility.kSortOrder = FileUtility.kSortDESC;
					imgDateSort.setBackgroundResource(R.drawable.sort_0_1);
				}
				else
				{//ASC
					FileUtility.kSortOrder = FileUtility.kSortASC;
					imgDateSort.setBackgroundResource(R.drawable.sort_0_2);
				}

			} else {
				//default sort order
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				imgDateSort.setBackgroundResource(R.drawable.sort_0_1);
				imgNameSort.setVisibility(View.GONE);
				imgSizeSort.setVisibility(View.GONE);
			}
			FileUtility.kSortType = FileUtility.kDateSort;
			changeSortMenu(false);
			setListViewAdapter();
			miniPlayback.setplayingAudioArrayOrder();
			break;

		// All files: returns to the folder view of the current path.
		case R.id.btn_main_all: //All file type
			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			gridAdapter.setSelectMode(multipleSelectMode);		
			// The old layout fades out over the new one.
			AnimationSwithLayout();
			SHOW_MODE = SHOW_ALL;
			// SHOW_TMP follows, so dismissing the more menu keeps this mode.
			SHOW_TMP = SHOW_MODE;
			imgTitle.setBackgroundResource(R.drawable.title_all);
			imgTitle.setText("");
			txtTitle.setText("ALL File");
			mListView.setAdapter(listAdapter);
			mGridView.setAdapter(gridAdapter);
			changeSortMenu(true);

			setListViewAdapter();

			btnAll.setSelected(true);
			// The broadcast reaches refreshUIReceiver, which reloads the current folder.
			Intent refreshIntent = new Intent ("com.teltario.wifihdd.refresh");
			sendBroadcast(refreshIntent);
			break;
		// Media categories need a device partition; locally the tap only re-highlights.
		case R.id.btn_main_video: // categroy : video
			if (parType.equals("HDD") || parType.equals("Card")) {

			}
			else {
				syncSelectCatalogyMenu();
				break;
			}
			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			gridAdapter.setSelectMode(multipleSelectMode);		
			AnimationSwithLayout();

			SHOW_MODE = SHOW_VIDEO;
			SHOW_TMP = SHOW_MODE;

			imgTitle.setBackgroundResource(R.drawable.title_video);
			imgTitle.setText("");
			txtTitle.setText("Video");

			showingArray.clear();
			mListView.setAdapter(listAdapter);
			changeSortMenu(true);
			btnVideo.setSelected(true);

			Log.i(TAG, "threadStarted: " + threadStarted
					+ "\n threadSuspended: " + threadSuspended
					+ "\n threadFinished: " + threadFinished);
			// The full-file loader starts once per source; stopGetAllFileThread clears
			// threadStarted.
			if (!threadStarted) {
				threadStarted = true;
				startGetAllFileThread();
			}
			// Buttons stay off until UpdateListView shows the first page or the fade-in ends.
			enableButtons = false;
			pageLoading = false;
			// A category opens on its first page of 50.
			FileUtility.allFileManager.videoCounter = 1;

			// The first check runs 1.5 s later.
			mListView.postDelayed(UpdateListView, 1500);			
			break;
		// Music: same flow as video, with the music page counter.
		case R.id.btn_main_audio: // category : audio
			if (parType.equals("HDD") || parType.equals("Card")) {

			}
			else {
				syncSelectCatalogyMenu();
				break;
			}
			multipleSelectMode = false;
			AnimationSwithLayout();

			SHOW_MODE = SHOW_AUDIO;
			SHOW_TMP = SHOW_MODE;

			imgTitle.setBackgroundResource(R.drawable.title_music);
			imgTitle.setText("");
			txtTitle.setText("Music");
			showingArray.clear();
			mListView.setAdapter(listAdapter);
			changeSortMenu(true);
			btnAudio.setSelected(true);



			Log.i(TAG, "threadStarted: " + threadStarted
					+ "\n threadSuspended: " + threadSuspended
					+ "\n threadFinished: " + threadFinished);
			if (!threadStarted) {
				threadStarted = true;
				startGetAllFileThread();
			}
			enableButtons = false;		
			pageLoading = false;
			FileUtility.allFileManager.audioCounter = 1;

			mListView.postDelayed(UpdateListView, 1500);			
			break;
		// Photos: same flow as video, with the image page counter.
		case R.id.btn_main_photo: // category : photo
			if (parType.equals("HDD") || parType.equals("Card")) {

			}
			else {
				syncSelectCatalogyMenu();
				break;
			}
			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			gridAdapter.setSelectMode(multipleSelectMode);		
			AnimationSwithLayout();

			SHOW_MODE = SHOW_PHOTO;
			SHOW_TMP = SHOW_MODE;

			imgTitle.setBackgroundResource(R.drawable.title_photo);
			imgTitle.setText("");
			txtTitle.setText("Picture");
			showingArray.clear();
			mListView.setAdapter(listAdapter);
			changeSortMenu(true);
			btnImage.setSelected(true);

			Log.i(TAG, "threadStarted: " + threadStarted
					+ "\n threadSuspended: " + threadSuspended
					+ "\n threadFinished: " + threadFinished);
			if (!threadStarted) {

				threadStarted = true;
				startGetAllFileThread();
			}

			enableButtons = false;		
			pageLoading = false;
			FileUtility.allFileManager.imageCounter = 1;
			mListView.postDelayed(UpdateListView, 1500);			
			break;
		// Phones reach search, documents, backup and settings through this menu.
		case R.id.btn_main_more: // category : more

			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			gridAdapter.setSelectMode(multipleSelectMode);	
			Log.i(TAG, "BTN MORE EVENT : " + SHOW_TMP);
			// The menu receives the card, user, device and partition state to decide which items
			// to offer.
			quickActionMore.show(v, SdCardPluginStatus, multiUsers, isWebDavAvailable, parType);
			break;			
		// Reveals the tablet mini player.
		case R.id.btn_main_playnow: 

			miniPlayback.setVisibility(View.VISIBLE); 
			syncSelectCatalogyMenu();

			break;
		// Tablet search page; available on HDD partitions only.
		case R.id.btn_main_search: 
			if(parType.equals("HDD")) {
				multipleSelectMode = false;
				listAdapter.setSelectMode(multipleSelectMode);
				gridAdapter.setSelectMode(multipleSelectMode);		
				AnimationSwithLayout();
				SHOW_MODE = SHOW_SEARCH;
				SHOW_TMP = SHOW_MODE;
				imgTitle.setBackgroundResource(R.drawable.title_search);
				imgTitle.setText("");
				txtTitle.setText("Search");
				changeSortMenu(true);

				mListView.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				mListViewRecentKey.setVisibility(View.VISIBLE);
				isInRecentKeywords = true;
				editSearch.setText("");
				// newest keyword first
				String[] recentList = new String[searchRecentKeywords.size()];
				// Shown newest first: stored [a, b, c] fills the array as [c, b, a].
				for (int counter = 0 ; counter < searchRecentKeywords.size() ; counter++) {
					int index = searchRecentKeywords.size() - 1 - counter;
					recentList[index] = searchRecentKeywords.get(counter);
				}
				searchRecentKeywordsAdapter = new RecentKeyWordAdapter(mainActivity, recentList);

				mListViewRecentKey.setAdapter(searchRecentKeywordsAdapter);

				setInvisibleLayoutTop();
				layoutFileManagement.setVisibility(View.GONE);
				layoutSearchBar.setVisibility(View.VISIBLE);
				btnSearch.setSelected(true);

			} else {

				syncSelectCatalogyMenu();
				break;
			}

			break;
		// Documents: same flow as video, with the document page counter.
		case R.id.btn_main_document: // category : document
			if (parType.equals("HDD") || parType.equals("Card")) {
			}
			else {
				syncSelectCatalogyMenu();
				break;
			}
			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			gridAdapter.setSelectMode(multipleSelectMode);		
			AnimationSwithLayout();
			SHOW_MODE = SHOW_DOC;
			SHOW_TMP = SHOW_MODE;

			imgTitle.setBackgroundResource(R.drawable.title_doc);
			imgTitle.setText("");
			txtTitle.setText("Document");
			showingArray.clear();
			mListView.setAdapter(listAdapter);

			changeSortMenu(true);
			btnDoc.setSelected(true);
			Log.i(TAG, "threadStarted: " + threadStarted
					+ "\n threadSuspended: " + threadSuspended
					+ "\n threadFinished: " + threadFinished);
			if (!threadStarted) {

				threadStarted = true;
				startGetAllFileThread();
			}

			enableButtons = false;		
			pageLoading = false;
			FileUtility.allFileManager.docCounter = 1;
			mListView.postDelayed(UpdateListView, 1500);			
			break;			
		// Settings open in a dialog over the current page.
		case R.id.btn_main_setting: 
			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			gridAdapter.setSelectMode(multipleSelectMode);
			mListView.setAdapter(listAdapter);
			mGridView.setAdapter(gridAdapter);	
			// The search page keeps its state behind the dialog.
			if (SHOW_MODE != SHOW_SEARCH) {
				resetToDefault();
			}
			initSettingDialogSettings(false); 
			settingDialog.show();
			syncSelectCatalogyMenu();
			break;
		// Backup needs a card present and a single user.
		case R.id.btn_main_sdcard: 
			syncSelectCatalogyMenu();
			// Without a card the tap returns before the end log.
			if(SdCardPluginStatus == true) {
				multipleSelectMode = false;
				listAdapter.setSelectMode(multipleSelectMode);
				gridAdapter.setSelectMode(multipleSelectMode);
				if (multiUsers) {
					String message = getResources().getString(R.string.single_user_mode_required);
					ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				}else {
					// Build an AlertDialog
					final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
					dialogBuilder.setMessage(getResources().getString(R.string.are_you_sure_to_backup_sd_card_to_hdd_both_on_1st_partition));
					dialogBuilder.setPositiveButton(AppUtility.getString(mainActivity,R.string.ok),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
							MainPageActivity.this.BackupDevice();
						}
					});
					dialogBuilder.setNegativeButton(AppUtility.getString(mainActivity,R.string.cancel),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
						});
					AlertDialog alertDialog = dialogBuilder.show();
					TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
				}
			}
			else {
				return;
			}  
			break;
		// stopThread stays set while the chooser is open; its cancel button clears it.
		case R.id.layout_main_partition_chooser:
			Log.i(TAG, "layout main partition chooser clicked");
			parDialog.show();
			stopThread=true;
			syncSelectCatalogyMenu();
			break;

		default:
			break;
		}//end of switch

		Log.i(TAG, "end onClick");
	}

	// Restores the selected category button once the "more" menu is dismissed
	private void onDismissQuickActionMore(){
			
			// Returns to SHOW_TMP and highlights its button when the more menu closes, except on
			// playlist, edit or multi-select screens. Documents and search have no button here to
			// highlight.
			if(isInFavoriteList || isSongInPlaylistShowed ||isEditMode || multipleSelectMode){
				return;
			}			
				SHOW_MODE = SHOW_TMP;
				
				if(SHOW_MODE == SHOW_ALL )
				{					
					btnAll.setSelected(true);	
				}
				else if(SHOW_MODE == SHOW_VIDEO)
				{					
					btnVideo.setSelected(true); 
				}
				
				else if(SHOW_MODE == SHOW_AUDIO)
				{					
					btnAudio.setSelected(true);
				}
				
				else if(SHOW_MODE == SHOW_PHOTO)
				{
					btnImage.setSelected(true);
				}
			}
	
	
	// Builds the "sort by" dropdown menu
	private void createDropdownlistSortType(boolean isMusic){
		
		// Builds a new sort menu on each call. Non-music offers name (5), date (7) and size (6);
		// music offers name (11), artist (8), album (9) and genre (10). The last item added gets
		// true as its third argument.
		quickActionSort = new QuickActionWithHeader(this, 1,
		AppUtility.getString(mainActivity, R.string.sort_by),false);
		
		if(!isMusic){
			
			
			ActionItem action5 = new ActionItem(5, AppUtility.getString(mainActivity, R.string.name), null);
			ActionItem action7 = new ActionItem(7, AppUtility.getString(mainActivity, R.string.date), null);
			ActionItem action6 = new ActionItem(6, AppUtility.getString(mainActivity, R.string.size), null);
			
			quickActionSort.addActionItem(action5, false, false, false, false);
			quickActionSort.addActionItem(action7, false, false, false, false);				
			quickActionSort.addActionItem(action6, false, true, false, false);							
			
		}
		
		else{
			
			ActionItem action5 = new ActionItem(11, AppUtility.getString(mainActivity, R.string.name), null);
			ActionItem action1 = new ActionItem(8, AppUtility.getString(mainActivity, R.string.artist), null);			
			ActionItem action2 = new ActionItem(9, AppUtility.getString(mainActivity, R.string.album), null);
			ActionItem action3 = new ActionItem(10, AppUtility.getString(mainActivity, R.string.genre), null);
												
			quickActionSort.addActionItem(action5, false, false, false,false);
			quickActionSort.addActionItem(action1, false, false, false, false);
			quickActionSort.addActionItem(action2, false, false, false, false);							
			quickActionSort.addActionItem(action3, false, true, false, false);

		}
				
		quickActionSort.setOnActionItemClickListener(new QuickActionWithHeader.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickActionWithHeader source, int pos, int actionId) {
				
				// Both name ids map to name sort; each id fixes kSortType and the label for the
				// small bar.
				if (actionId == 5) {
					kSortName = AppUtility.getString(mainActivity, R.string.name);
					kSortType = FileUtility.kNameSort;
				} else if (actionId == 6) {
					kSortName = AppUtility.getString(mainActivity, R.string.size);
					kSortType = FileUtility.kSizeSort;
				} else if (actionId == 7) {
					kSortName = AppUtility.getString(mainActivity, R.string.date);
					kSortType = FileUtility.kDateSort;
				} else if (actionId == 11) {
					kSortName = AppUtility.getString(mainActivity, R.string.name);
					kSortType = FileUtility.kNameSort;
				} else if (actionId == 9) {
					kSortName = AppUtility.getString(mainActivity, R.string.album);
					kSortType = FileUtility.kAblumSort;
				} else if (actionId == 8) {
					kSortName = AppUtility.getString(mainActivity, R.string.artist);
					kSortType = FileUtility.kArtistSort;
				} else if (actionId == 10) {
					kSortName = AppUtility.getString(mainActivity, R.string.genre);
					kSortType = FileUtility.kGenresSort;
				}
							
				// onSortOnPhonePortrait compares the choice with the current FileUtility.kSortType
				// before it stores it there.
				onSortOnPhonePortrait(kSortType, kSortName);
			}
		});
	}		
	// Builds the "more" dropdown menu
		public void createDropdownlistMore(boolean BecausePlaying){
		
			// Builds the phone's more menu: search (1), documents (2), one-click backup (3),
			// settings (4) and, when BecausePlaying, now playing (12). The last item added gets
			// true as its second argument.
			ActionItem action1= null;
			ActionItem action2=null;
			ActionItem action3 = null;
			ActionItem action4 = null;
			ActionItem action5 = null;
			
			
			action1 = new ActionItem(1, AppUtility.getString(mainActivity, R.string.search) + "        ", getResources().getDrawable(R.drawable.more_icon_1));
			action2 = new ActionItem(2, AppUtility.getString(mainActivity, R.string.document), getResources().getDrawable(R.drawable.more_icon_2));
		
			action3 = new ActionItem(3, AppUtility.getString(mainActivity, R.string.one_click_backup), getResources().getDrawable(R.drawable.more_icon_3));
			action4 = new ActionItem(4, AppUtility.getString(mainActivity, R.string.setting) + " ", getResources().getDrawable(R.drawable.more_icon_4));			
			action5 = new ActionItem(12, AppUtility.getString(mainActivity, R.string.now_playing), getResources().getDrawable(R.drawable.more_icon_5));		

			quickActionMore = new QuickAction(this,1);			
			quickActionMore.addActionItem(action1,false);						
			quickActionMore.addActionItem(action2,false);						
			quickActionMore.addActionItem(action3,false);
			// Closing the menu restores the category highlight.
			quickActionMore.setOnDismissListener(onDismissListenerMoreAction);
							
			if(BecausePlaying){
				quickActionMore.addActionItem(action4,false);	
				quickActionMore.addActionItem(action5,true);
			}
			else{
				quickActionMore.addActionItem(action4,true);					
			}
					
			quickActionMore.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					quickActionMore.getActionItem(pos);
					 // Search is ignored when already on the search page, and available only on
					 // HDD partitions.
					 if (actionId == 1) {
						 
						 if(isInSearch){
							 
						 }
						
						 else if (parType.equals("HDD")) {
							 
							 multipleSelectMode = false;									
								listAdapter.setSelectMode(multipleSelectMode);
								gridAdapter.setSelectMode(multipleSelectMode);			

							 AnimationSwithLayout();
							// Copying SHOW_SEARCH into SHOW_TMP keeps the search page up after
							// the menu closes.
							SHOW_MODE = SHOW_SEARCH;
							changeSortMenu(true);
							imgTitle.setBackgroundResource(R.drawable.title_search);
							imgTitle.setText("");
							txtTitle.setText("Search");
							mListView.setVisibility(View.GONE);
							mGridView.setVisibility(View.GONE);
													
							mListViewRecentKey.setVisibility(View.VISIBLE);	
											
							isInRecentKeywords = true;
							editSearch.setText("");
							// Most recent keyword first
							String[] recentKeyWordArray = new String[searchRecentKeywords.size()];
							for(int i=0; i<searchRecentKeywords.size(); i++){
								recentKeyWordArray[recentKeyWordArray.length-1-i] = searchRecentKeywords.get(i);
				    				}	
							searchRecentKeywordsAdapter = new RecentKeyWordAdapter(mainActivity, recentKeyWordArray);
							mListViewRecentKey.setAdapter(searchRecentKeywordsAdapter);					
							
							setInvisibleLayoutTop();
			    	        layoutFileManagement.setVisibility(View.GONE);
			    	        layoutSearchBar.setVisibility(View.VISIBLE); 
			    	        btnMore.setSelected(false);
		    	        						        	        
			    			// The search mode is stored in SHOW_TMP last, after the dismiss
			    			// handling has had its turn.
			    			SHOW_TMP = SHOW_MODE;
				    		 }
						 
						 else{
							 syncSelectCatalogyMenu();
						}
					 } 
			 			else if (actionId == 2) {		    		
			    			// Documents need a device partition and load like the tablet button.
			    			if(parType.equals("HDD") || parType.equals("Card")){
			    				 multipleSelectMode = false;
										
									listAdapter.setSelectMode(multipleSelectMode);
									gridAdapter.setSelectMode(multipleSelectMode);												
	
													AnimationSwithLayout();
									
								SHOW_MODE = SHOW_DOC;
								imgTitle.setBackgroundResource(R.drawable.title_doc);
								imgTitle.setText("");
								txtTitle.setText("Document");
								
								showingArray.clear();
								mListView.setAdapter(listAdapter);
								changeSortMenu(true);
								btnMore.setSelected(false);
								
								if(!threadStarted){
									threadStarted = true;
									startGetAllFileThread();
								}
								
								enableButtons = false;
								pageLoading = false;
								
								FileUtility.allFileManager.docCounter = 1;
								
								mListView.postDelayed(UpdateListView, 1500);
							    SHOW_TMP = SHOW_MODE;
			    			}
			    			
			    			else{
				    			syncSelectCatalogyMenu();
				    			
			    			}
			    		}
			 			else if (actionId == 12) {
 						 	
			    			// Now playing opens the full player in background-audio mode.
			    			Log.i(TAG, "Nowplaying isInSearch " + isInSearch );
			    			
				    			 if(isInSearch){
				    				 SHOW_MODE = SHOW_SEARCH;
				    				 
					    		 }
			    			 
			    			 Intent mIntent = new Intent(MainPageActivity.this, MediaPlayerActivity.class); 		    			
					    	 mIntent.putExtra("backaudio",true);
					    	 mIntent.putExtra("isInWebDav",isInWebDav);
					    	 
					    	startActivity(mIntent);
			    			
					    	syncSelectCatalogyMenu();
			    		}	    		
			 			else if (actionId == 3) {
			    			syncSelectCatalogyMenu();
			    			// Backup needs a card, a single user and a reachable device; otherwise
			    			// the tap only re-highlights.
			    			if (SdCardPluginStatus && !multiUsers && isWebDavAvailable) {	    					
			    				// Restores the category highlight before the confirmation appears.
			    				onDismissQuickActionMore();
			    				    				
		    					if (multiUsers) {    						
			    						    						
			        				 ShowOkAlertDialog(getResources().getString(R.string.single_user_mode_required) , mainActivity);
		        				 }	    					
		    					
		    					else {	        				        					
			    					AlertDialog.Builder backupDialogBuilder = new AlertDialog.Builder(MainPageActivity.this.mainActivity);														
			    					backupDialogBuilder.setMessage(getResources().getString(R.string.are_you_sure_to_backup_sd_card_to_hdd_both_on_1st_partition));
									backupDialogBuilder.setPositiveButton(AppUtility.getString(mainActivity, R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {	        						  			         
			    								dialog.cancel();	    								
			    								BackupDevice();			        						  
									}
								});
								
								backupDialogBuilder.setNegativeButton(AppUtility.getString(mainActivity, R.string.cancel),
								        								new DialogInterface.OnClickListener() {
								        									public void onClick(DialogInterface dialog, 
								        										int id) {
				        								dialog.cancel();        								  
				        							}
								        		});
								        		
								AlertDialog backupDialog = backupDialogBuilder.show();
								TextView messageText = (TextView)backupDialog.findViewById(android.R.id.message);
						        messageText.setGravity(Gravity.CENTER);										
			    				}
			 		    				
			 		    		}
			 		    		
			 			}			    		
			 			else if (actionId == 4) {				 		    			
	    					// Settings open over the current page; multi-select ends first.
	    					multipleSelectMode = false;									
							listAdapter.setSelectMode(multipleSelectMode);
							gridAdapter.setSelectMode(multipleSelectMode);		
							mListView.setAdapter(listAdapter);
			 				mGridView.setAdapter(gridAdapter);
			 				
			 				if(SHOW_MODE != SHOW_SEARCH){
			 					resetToDefault();	
                            }
				    		 	
			 			    initSettingDialogSettings(false);					 			    
							settingDialog.show();
				    		 	
			 				onDismissQuickActionMore();
			 			}
			 		    
					 }
						
			 });			
		}

	/**
	 * Builds the add-to-playlist menu: a sticky New playlist item with id 0, and one item per
	 * cached file that is a playlist, with id equal to its index in cachedPlaylists plus one.
	 * Files that are not playlists are skipped but still use up an index, which keeps the ids
	 * aligned with the array.
	 */
	private void createDropdownlistFavouriteList() {
		quickActionFavouriteList = new QuickActionWithHeader(this, 1,
				AppUtility.getString(mainActivity, R.string.playlist), false);

		ActionItem newPlaylistItem = new ActionItem(
				0,
				AppUtility
						.getString(mainActivity, R.string.new_playlist),
				getResources().getDrawable(R.drawable.playlist_far_new));

		newPlaylistItem.setSticky(true);
		quickActionFavouriteList.addActionItem(newPlaylistItem, false, false, true,
				false);

		File playlistCache = new File(XmlUtility.playlistCache);
		if (playlistCache.exists()) {

			cachedPlaylists = playlistCache.listFiles();

			for (int i = 0; i < cachedPlaylists.length; i++) {

				// Only files accepted by XmlUtility.playlistDetector are listed.
				if(XmlUtility.playlistDetector(cachedPlaylists[i].getName()) == false){
					continue;
				}else{
					String mFileNamdDecoded = BaseUtility.decodeString(cachedPlaylists[i].getName());
					
					ActionItem listItem = new ActionItem(i + 1, mFileNamdDecoded,
							getResources().getDrawable(
									R.drawable.playlist_far_item));
					
					// The final array entry gets true as the third argument.
					if (i == cachedPlaylists.length - 1) {
						quickActionFavouriteList.addActionItem(listItem, false,
								true, false, false);
					} else {
						quickActionFavouriteList.addActionItem(listItem, false,
								false, false, false);
					}	
				}
			}
		} else {
			// A missing cache folder is created for the next playlist.
			playlistCache.mkdirs();
		}

		quickActionFavouriteList
				.setOnActionItemClickListener(new QuickActionWithHeader.OnActionItemClickListener() {
					public void onItemClick(QuickActionWithHeader source,
							int pos, int actionId) {

						// Id 0 asks for a name and creates a playlist holding the selection.
						if (actionId == 0) {

							AlertDialog.Builder alert = new AlertDialog.Builder(
									MainPageActivity.this);
							final EditText input = new EditText(
									MainPageActivity.this);
							input.setHint(AppUtility.getString(
									MainPageActivity.this.mainActivity,
									R.string.please_enter_playlist_name));
							input.setPadding(5, 10, 5, 10);
							// The input filter limits the characters allowed in playlist names.
							input.setFilters(new InputFilter[] { BaseUtility.alphabetFilter });

							alert.setView(input);
							alert.setPositiveButton(AppUtility.getString(MainPageActivity.this.mainActivity,R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											quickActionFavouriteList.dismiss();

											InputMethodManager imm = (InputMethodManager) getSystemService(
													Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													input.getWindowToken(), 0);

											String value = input.getText()
													.toString().trim();

											// Names may be up to 40 characters on tablets and 30
											// on phones; empty or longer names are ignored without
											// a message.
											int lenghtMax;
											if (AppUtility.isTablet) {
												lenghtMax = 40;
											} else {
												lenghtMax = 30;
											}

											if (value.length() > lenghtMax
													|| lenghtMax == 0
													|| value.length() == 0) {

											} else {
												// The limit of 20 counts every file listed in the
												// cache folder.
												if (cachedPlaylists != null
														&& cachedPlaylists.length >= 20) {
													ShowOkAlertDialog(
															AppUtility
																	.getString(
																			mainActivity,
																			R.string.maximum_20_playlists_reached),
															mainActivity);
												} else {
													// The menu is rebuilt afterwards so the new playlist
													// appears in it.
													XmlUtility
															.xmlCreator(
																	MainPageActivity.this.mainActivity,
																	value,
																	selectedItemList);
													createDropdownlistFavouriteList();
												}
											}
										}
									});
							alert.setNegativeButton(AppUtility.getString(MainPageActivity.this.mainActivity,R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									});

							alert.show();

						} else {
							// Other ids add the selection to an existing playlist, passing its
							// undecoded file name.
							String selectedPlaylist = cachedPlaylists[actionId - 1]
									.getName();
							XmlUtility.xmlModifier(mainActivity,
									selectedPlaylist, selectedItemList);
							// Resets the screen, which leaves edit mode and clears the selection.
							resetToDefault();
							mListView.setAdapter(listAdapter);
							mGridView.setAdapter(gridAdapter);
						}
					}
				});
	}

	/**
	 * Tapping the sort type that is already active flips ASC and DESC. Any other type becomes the
	 * sort type and starts at DESC, as on the full bar.
	 */
	private void onSortOnPhonePortrait(int sortType, String nameType) {

		// The label shows the chosen name at once; the order icon follows below.
		txtSmallSort.setText(nameType);
		if (FileUtility.kSortType == sortType) {
			if (FileUtility.kSortOrder == FileUtility.kSortASC) {
				FileUtility.kSortOrder = FileUtility.kSortDESC;
				imgSmallSort
						.setBackgroundResource(R.drawable.sort_0_1);
			} else {
				FileUtility.kSortOrder = FileUtility.kSortASC;
				imgSmallSort
						.setBackgroundResource(R.drawable.sort_0_2);
			}
		} else {
			FileUtility.kSortOrder = FileUtility.kSortDESC;
			imgSmallSort.setBackgroundResource(R.drawable.sort_0_1);
		}
		// The type is stored after the comparison above, which needs the old value.
		FileUtility.kSortType = sortType;
		changeSortMenu(false);
		setListViewAdapter();
	}

	/**
	 * Re-applies the locale, then uses the value saved by onSaveInstanceState in the application
	 * object: 1, saved on a tablet, with a non-tablet now relaunches the loading activity.
	 * Otherwise it restores a lost host, restarts polling if stopped and updates the icons.
	 * Receivers are registered and a pending listing is redrawn.
	 */
	@Override
	protected void onResume() {
		
		Log.i(TAG, "OnResume : begin");
		Log.i("OnResume", "OnResume : " + WebDavUtility.HOST);
		
		// for language
		Locale.setDefault(locale);
		// The locale is re-applied on each resume, since other screens may have changed it.
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		
		// Relaunch defaults to off.
		boolean reCreate = false;	// do not recreate activity
		
		int data = ((AsusApplication)getApplicationContext()).getValue();
		if (data > 0) {
			boolean isTablet = AppUtility.isTablet(mainActivity);
			
			// Only 1 followed by a non-tablet triggers the relaunch, e.g. after a rotation that
			// changed the layout class.
			if (data == 1 && !isTablet) {
				reCreate = true;
			} else {
				reCreate = false;
			}
		}
		
		Log.i(TAG, "reCreate : " + reCreate + " data : " + data);
		
		if (reCreate) {
			
			// Stop the background loading and the timer before relaunching, so nothing keeps
			// updating this instance.
			stopGetAudio = true;
			stopGetAudioAllFile = true;
			curAudio =0;
			
			// Loading and polling stop before the relaunch, so nothing keeps updating this
			// instance.
			stopGetAllFileThread();
			
			stopTimer();
			
			Intent loading = new Intent(getApplicationContext(),
   			                        LoadingActivity.class);
			loading.putExtra("reload", true);
			loading.putExtra("isWebDavAvailable", isWebDavAvailable);
			
			System.gc();
			
			startActivity(loading);
		} else {
			
	        // restore the host from the preferences when it has been lost
	        if (TextUtils.isEmpty(WebDavUtility.HOST)
	                || WebDavUtility.HOST.trim().equals("")
	                || WebDavUtility.HOST == null) {
	            // An empty or blank host is replaced by the saved one, defaulting to HOST1.
	            SharedPreferences prefs = getSharedPreferences(
	                    WebDavUtility.AppKey, Context.MODE_PRIVATE);
	            WebDavUtility.HOST = prefs.getString(WebDavUtility.HostKey,
	                    WebDavUtility.HOST1);
	        }
		
			// Polling restarts only when stopTimer has cleared the timer.
			if (timerDeviceInfo == null) {
				runTimer();
			}
			
			setOnOffMode(isWebDavAvailable);
		}
		
		// The keyboard is hidden after returning to this screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

		try {
			// The same receiver listens to both refresh actions.
			registerReceiver(refreshUIReceiver, new IntentFilter(
					"com.teltario.wifihdd.refresh"));
			registerReceiver(refreshUIReceiver, new IntentFilter(
					"com.teltario.wifihdd.refresh.filelist"));
			registerReceiver(signalStrengthWifiReceiver, new IntentFilter(
					"android.net.wifi.RSSI_CHANGED"));
			registerReceiver(gotoLocalReceiver, new IntentFilter(
					"com.teltario.wifihdd.gotolocal"));
			// In play mode the mini player syncs with the full player and the more menu gains now
			// playing.
			if (CustomMiniPlayback.audioController.getPlayMode()) {
				
				Log.i(TAG, "OnResume : play media player, showMiniPlayback: " + CustomMiniPlayback.audioController.showMiniPlayback);
				
				miniPlayback.syncWithFullPlayback();
				
				if(CustomMiniPlayback.audioController.showMiniPlayback) {
					miniPlayback.setVisibility(View.VISIBLE);
				} else {
					miniPlayback.setVisibility(View.GONE);
				}
				
				if (CustomMiniPlayback.mMediaPlayer.isPlaying() && AppUtility.isTablet) {
					btnShowMiniPlayback.setVisibility(View.VISIBLE);
				} 

				createDropdownlistMore(true);
				
			} else {
				Log.i(TAG, "OnResume : pause media player, showMiniPlayback: " + CustomMiniPlayback.audioController.showMiniPlayback);
				
				miniPlayback.setVisibility(View.GONE);
				if (!CustomMiniPlayback.mMediaPlayer.isPlaying() && AppUtility.isTablet) {
					btnShowMiniPlayback.setVisibility(View.GONE);
				} 

				createDropdownlistMore(false);
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception onResume : " + e.toString());
		}

		// A visible spinner means a load was cut off: the folder view redraws from mFileManager,
		// and categories re-post UpdateListView, which onPause removed.
		if (mainProgressBar.getVisibility() == View.VISIBLE) {
			if (SHOW_MODE == SHOW_ALL) {
				if (mFileManager != null) {
					setListViewAdapter();
				}
			}
			else
			if ((SHOW_MODE == SHOW_AUDIO)
					|| (SHOW_MODE == SHOW_PHOTO)
					|| (SHOW_MODE == SHOW_VIDEO)
					|| (SHOW_MODE == SHOW_DOC)
			   )
			{
				// update the list view a little later
				mListView.postDelayed(UpdateListView, 1500);

			}
		} else {
			// Otherwise the rows are refreshed in case the playing state changed.
			listAdapter.notifyDataSetChanged();
		}
		
		Log.i(TAG, "OnResume : end  isInSearch : " + isInSearch);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The framework pause runs first; the rest happens on a helper thread.
		super.onPause();
		
		// suspend the worker thread: mark it suspended and wait until it is resumed
		new Thread(new Runnable()
		{
			// Removes any pending page check and, if a loader was started and not yet marked, sets
			// threadSuspended and waits on getAllFileThread's monitor.
			public void run()
			{
				
				// drop a pending list refresh
				mListView.removeCallbacks(UpdateListView);
				
				Log.i(TAG, "threadStarted:" + threadStarted + ", threadSuspended: " + threadSuspended);
				
				if (threadStarted) {
					if (!threadSuspended) {
						threadSuspended = true;

						synchronized (getAllFileThread) {
							// The loop re-checks the flag after every wake-up, so the helper ends
							// only after a notify on getAllFileThread with threadSuspended false.
							while (threadSuspended) {
								try {
									// thread wait
									Log.i(TAG, "thread is waiting");
									getAllFileThread.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						Log.i(TAG, "Suspended thread");
					}
				}
				
			}
		}).start();	
	}

	/**
	 * Marks the loader stopped, unregisters the receivers registered in onResume and cancels
	 * polling.
	 */
	@Override
	protected void onDestroy() {
		
		stopGetAllFileThread();
		
		// One unregister call removes both refresh filters of refreshUIReceiver.
		unregisterReceiver(refreshUIReceiver);
		unregisterReceiver(gotoLocalReceiver);
		unregisterReceiver(signalStrengthWifiReceiver);
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Back walks up the path stack. In a category it first returns to All, in the folder view it
	 * pops pathArray and lists the parent, and at the root the task moves to the background.
	 * Volume keys drive the mini player's volume bar.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While a listing loads, Back is not handled here.
			if (!enableButtons) {
				return false;
			}

			Log.i(TAG, "Keycode_back : " + pathArray.size());
			
			// Example in local mode: [SDDIR, cache root] goes back to SDDIR, and the next Back
			// moves the task to the background.
			if (pathArray.size() > 1) {

				// The old rows and the grid's image cache are cleared before the next listing
				// loads.
				showingArray.removeAll(showingArray);
				listAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
				gridAdapter.clearMemCache();

				Log.i(TAG, "Keycode_back, back prev folder");

				// A category returns to All at the same path without popping it.
				if (SHOW_MODE != SHOW_ALL) {
					SHOW_MODE = SHOW_ALL;
					SHOW_TMP = SHOW_MODE;

					imgTitle.setBackgroundResource(R.drawable.title_all);
					imgTitle.setText("");
					txtTitle.setText("ALL File");

					mListView.setAdapter(listAdapter);
					changeSortMenu(true);
					setListViewAdapter();
					btnAll.setSelected(true);
					syncSelectCatalogyMenu();
				} else {
					// The folder view pops one level and lists the parent.
					pathArray.remove(pathArray.size() - 1);
					setListViewItems(pathArray.get(pathArray.size() - 1),
							isInWebDav);
				}
			} else {
				Log.i(TAG, "Keycode_back, BackToHome");
				
				moveTaskToBack(false);
			}

		}

		// volume keys move the mini playback volume bar
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			int index = miniPlayback.volumeSeekbar.getProgress();
			index++;
			miniPlayback.volumeSeekbar.setProgress(index);
			// The key is consumed while the player is in play mode; otherwise it also goes to the
			// default handling.
			if (CustomMiniPlayback.audioController.getPlayMode()) {
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			int index = miniPlayback.volumeSeekbar.getProgress();

			index--;
			miniPlayback.volumeSeekbar.setProgress(index);
			if (CustomMiniPlayback.audioController.getPlayMode()) {
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}

		return handled;
	}

	/**
	 * Leaves edit, playlist and multi-select states and clears the selection. It restores the
	 * file-management bar and view toggle, re-applies the list or grid layout, and sets the title
	 * for SHOW_MODE. On the search page it also rebuilds the recent-keyword list and sets
	 * isInSearch.
	 */
	public void resetToDefault() {
		selectedItemList.removeAll(selectedItemList);
		
		// The bar may have been hidden by the search page.
		if (layoutFileManagement.getVisibility() != View.VISIBLE) {
			layoutFileManagement.setVisibility(View.VISIBLE);
		}
		
		// show the layoutTypeView
		layoutTypeView.setVisibility(View.VISIBLE);
		layoutEditList.setVisibility(View.GONE);

		// The playlist button shows only in music.
		if (SHOW_MODE == SHOW_AUDIO) {
			layoutFavoriteList.setVisibility(View.VISIBLE);
			btnFarvoriteList.setEnabled(true);
			btnFarvoriteList.setImageResource(R.drawable.file_management_action_8);
		} else {
			layoutFavoriteList.setVisibility(View.GONE);

			// Tablets and landscape phones use wide rows.
			if (AppUtility.isTablet) {
				listAdapter.setTypeListItem(true);
			}

			if (AppUtility.isTablet == false && isLandscape) {
				listAdapter.setTypeListItem(true);				// listView
			}
		}

		isEditMode = false;
		isInFavoriteList = false;
		isSongInPlaylistShowed = false;
		btnShowWidget.setEnabled(true);
		if (showWidget == showList) {
			btnShowWidget
					.setImageResource(R.drawable.file_management_action_5);
		} else {
			btnShowWidget
					.setImageResource(R.drawable.file_management_action_4);
		}

		btnEditMode.setBackgroundResource(R.drawable.file_management_action_6);
		txtTitle.setVisibility(View.VISIBLE);

		btnEditDownload.setVisibility(View.VISIBLE);
		btnEditAddFarvorite.setVisibility(View.VISIBLE);
		btnEditCopy.setVisibility(View.VISIBLE);

		// The layout is re-applied for the current list or grid mode and its sort bar.
		showingWidget(showWidget);

		// The title shows the current mode; unknown modes fall back to All.
		if (SHOW_MODE == SHOW_ALL) {
			imgTitle.setBackgroundResource(R.drawable.title_all);
			imgTitle.setText("");
			txtTitle.setText("ALL File");
		} else if (SHOW_MODE == SHOW_VIDEO) {
			imgTitle.setBackgroundResource(R.drawable.title_video);
			imgTitle.setText("");
			txtTitle.setText("Video");
		} else if (SHOW_MODE == SHOW_AUDIO) {
			imgTitle.setBackgroundResource(R.drawable.title_music);
			imgTitle.setText("");
			txtTitle.setText("Music");
		} else if (SHOW_MODE == SHOW_PHOTO) {
			imgTitle.setBackgroundResource(R.drawable.title_photo);
			imgTitle.setText("");
			txtTitle.setText("Picture");
		} else if (SHOW_MODE == SHOW_DOC) {
			imgTitle.setBackgroundResource(R.drawable.title_doc);
			imgTitle.setText("");
			txtTitle.setText("Document");
		} else if (SHOW_MODE == SHOW_SEARCH) {
			imgTitle.setBackgroundResource(R.drawable.title_search);
			imgTitle.setText("");
			txtTitle.setText("Search");

			// most recent keyword first
			String[] array = new String[searchRecentKeywords.size()];
			for (int i = 0; i < searchRecentKeywords.size(); i++) {
				array[searchRecentKeywords.size() - 1 - i] = searchRecentKeywords
						.get(i);
			}

			searchRecentKeywordsAdapter = new RecentKeyWordAdapter(MainPageActivity.this,
					array);

			mListViewRecentKey.setAdapter(searchRecentKeywordsAdapter);

			// Restores the search flag, since syncSelectCatalogyMenu may have cleared it.
			isInSearch = true;

		} else {
			imgTitle.setBackgroundResource(R.drawable.title_all);
			imgTitle.setText("");
			txtTitle.setText("ALL File");

		}

		multipleSelectMode = false;
		listAdapter.setSelectMode(multipleSelectMode);
		gridAdapter.setSelectMode(multipleSelectMode);

	}

	/**
	 * Stores 1 for tablet and 2 for phone in the application object so onResume can spot a switch,
	 * saves the host to preferences and stops polling. It then saves the view mode, flags and sort
	 * for init to restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		int data = 1;
		if (!AppUtility.isTablet)
			data = 2;

		((AsusApplication) getApplicationContext()).setValue(data);
		SharedPreferences prefs = getSharedPreferences(WebDavUtility.AppKey, Context.MODE_PRIVATE);

		// The host is kept in preferences so onResume can restore it if it is lost.
		prefs.edit().putString(WebDavUtility.HostKey, WebDavUtility.HOST).apply();

		// Polling stops here; onResume starts it again because stopTimer cleared the timer.
		stopTimer();
		outState.putInt("SHOW_WIDGET", showWidget);
		outState.putBoolean("IS_EDITMODE", isEditMode);
		outState.putBoolean("IS_SONGINPLAYLIST", isSongInPlaylistShowed);
		outState.putBoolean("IS_INFAVOURITELIST", isInFavoriteList);
		outState.putInt("SHOW_MODE", SHOW_MODE);
		outState.putInt("SORT_ORDER", FileUtility.kSortOrder);
		outState.putInt("SORT_TYPE", FileUtility.kSortType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Starts an SD backup with a progress dialog. A worker gets a job key, then every 3 s polls
	 * the percentage until it reaches 99, a negative status is returned or the key is reset to
	 * "0". Afterwards the dialog closes and, if the first HDD is known, a result alert is shown
	 * and the root listing refreshed.
	 */
	private void BackupDevice() {
		StatusBackup = 0;
		progressBarStatus = 0;

		mProgressBackUpDialog = new ProgressDialog(this);
		mProgressBackUpDialog.setCancelable(false);
		mProgressBackUpDialog.setMessage(AppUtility.getString(mainActivity, R.string.backup_processing));
		mProgressBackUpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mProgressBackUpDialog.setProgress(0);
		mProgressBackUpDialog.setMax(100);
		// The cancel button and a back-key cancel both delete the job on a new thread, since that
		// is a network call.
		mProgressBackUpDialog.setButton(AppUtility.getString(mainActivity, R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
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
			// The job is requested off the UI thread.
			public void run() {
				jobkey = DeviceUtility.deviceBackup();

				// A jobkey of "0" means the device started no job, so polling is skipped, the status
				// is -1 and the dialog just closes without a result.
				if (!jobkey.equalsIgnoreCase("0")) {
					// The loop ends at 99 or above, on a negative status, or when the key has been
					// reset.
					while (progressBarStatus < 99) {
						try {
							Thread.sleep(3000);

							// A card that disappears stops the job with status -3.
							if (!SdCardPluginStatus){
								StatusBackup = -3;
								StopBackupProgress(jobkey, false);
							}

							// A key reset by StopBackupProgress or a negative status ends the
							// loop.
							if (jobkey.equalsIgnoreCase("0") || progressBarStatus < 0)
								break;

							Log.i(TAG, "Current progress run: " + progressBarStatus + " jobkey :" + jobkey);
							// Example: 30 of 120 units done gives 25.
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
				} else
					StatusBackup = -1;

				// The dialog closes whichever way the loop ended.
				if (mProgressBackUpDialog.isShowing())
					mProgressBackUpDialog.dismiss();
				
				// The result is reported only when the device names its first HDD.
				final String firstHDD = DeviceUtility.GetWebDAVFirstHDD();
				if(firstHDD != null){
					MainPageActivity.this.runOnUiThread(new Runnable() {
					 
						@Override
						public void run() {
							// The completion message includes the job key, which names the backup
							// folder.
							final String backup_completed = AppUtility.getString(mainActivity, R.string.sd_backup_completed) + "\n" + AppUtility.getString(mainActivity, R.string.this_backup_is_stored_in_the_folder_named) + jobkey;
							Log.i(TAG, "Completed Backup : " + progressBarStatus +" : " + StatusBackup);
							// Status 0 reports success; -1 and -4 close silently; -2 and -3
							// explain the abort.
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
							// The listing refreshes only at the root of that HDD in the All view.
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
	 * Returns the progress as 0–100, or a negative StatusBackup code. An earlier negative status
	 * is returned without asking the device. A finished job with empty status gives 100 and status
	 * 0; otherwise cur / total × 100 is rounded, e.g. 37 of 50 gives 74.
	 */
	private int getCurPercentBackupStatus(String jobkey) {
		int value = -2;

		try {

			// A negative status from an earlier poll or a cancel ends polling without a device
			// call.
			if (StatusBackup < 0)
				value = StatusBackup;
			else {

				HashMap<String, String> getResult = DeviceUtility.getDeviceBackupStatus(jobkey);
				if (getResult != null) {

					String status = getResult.get(DeviceUtility.kStatusBackupProcess);
					
					Log.i(TAG, "getCurPercentBackupStatus status : " + status + "  StatusBackup : " +StatusBackup);

					// The device's status strings for a full disk, an unplugged card and an error
					// map to -2, -3 and -4.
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
						// A job the device marks stopped with a non-empty status is deleted; the
						// reset key then ends the loop on its next pass.
						if (getResult.get(DeviceUtility.kStopBackupProcess).equalsIgnoreCase("true")){
							if(status.trim().equals("")){
								StatusBackup = 0;
								return 100;
							}else
								StopBackupProgress(this.jobkey,true);
						}
						float total = Float.parseFloat(getResult.get(DeviceUtility.kTotalBackupProcess));
						float cur = Float.parseFloat(getResult.get(DeviceUtility.kCurBackupProcess));

						float tmp = cur / total;
						value = Math.round(tmp * 100);
					}
				} else {
					// A null reply or any exception, such as a missing or non-numeric field, ends
					// polling with status -1.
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
	 * Asks the device to delete the job and resets jobkey to "0", which ends the polling loop.
	 * With isSetStatus true the outcome becomes -4, so no result alert is shown.
	 */
	private boolean StopBackupProgress(String value, boolean isSetStatus) {

		if (isSetStatus)
			StatusBackup = -4;

		boolean result = DeviceUtility.setDeviceBackupDelete(value);

		jobkey = "0";
		return result;
	}

	/**
	 * Flips the checkbox of the tapped row on its visible child view. The child index is the
	 * position minus the first visible position, e.g. first visible 10 and position 13 give child
	 * 3.
	 */
	private void updateSelectedListView(int index) {
		if (showWidget == showList) {
			int firstPosition = mListView.getFirstVisiblePosition();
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
	 * The thread object is assigned before it starts, so onPause finds a non-null monitor; the
	 * flags then mark the loader running, not suspended, with a page pending.
	 */
	private void startGetAllFileThread() {
		getAllFileThread = new Thread(getAllFileRunable);
		getAllFileThread.start();
		stopThread = false;
		threadStarted = true;
		threadSuspended = false;
		pageLoading = true;
	}

	/**
	 * Does not interrupt the loader; it only sets the flags so the UI treats loading as done and
	 * the next category click starts a new loader. It also sets stopThread and stopGetAudio, which
	 * other code reads.
	 */
	private void stopGetAllFileThread() {
		stopThread = true;
		 threadFinished = true;
		 threadStarted = false;
		 threadSuspended = false;
		 pageLoading = false;
		 stopGetAudio  = true;
	}
	

	/**
	 * Static, so other classes can show a centred one-button alert with any activity.
	 */
	public static void ShowOkAlertDialog(String meString,Activity context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(meString);
		builder.setPositiveButton(AppUtility.getString(context, R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		 // The message view exists only after show(), so centring is done on the shown dialog.
		 TextView msgAlert = (TextView) builder.show().findViewById(android.R.id.message);
		 msgAlert.setGravity(Gravity.CENTER);
	}

	/**
	 * Cross-fades a category change. It snapshots layoutMain into a bitmap, lays it over the
	 * layout as an ImageView and plays the fade-out on it; when the animation ends the overlay is
	 * removed at the index it was added at. Exceptions are only logged.
	 */
	public void AnimationSwithLayout() {

		if (checkSwithLayout) {
			try {
				// Cleared first, so a second call while the fade runs does nothing.
				checkSwithLayout = false;
				// / Get bitmap from the layout listing
				layoutMain.setDrawingCacheEnabled(true);
				layoutMain.buildDrawingCache();
				// The drawing cache is copied, since it is released once caching is turned off.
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
						// Removes the overlay by that index and allows the next snapshot.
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

	/**
	 * Returns whether Wi-Fi is connected. It also tracks the SSID in the static SSIDName and calls
	 * goToOfflineMode when the SSID differs from the remembered one. It runs on the timer thread,
	 * so goToOfflineMode posts its UI work.
	 */
	public boolean checkConnect() {
		boolean existConnect = true;
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi.isConnected()) {
			
			WifiManager wimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wimanager.getConnectionInfo();
			String ssidName = wifiInfo.getSSID();
			// The first SSID seen is adopted without counting as a change.
			if(SSIDName.equals(""))
				SSIDName = ssidName;
			else if(!SSIDName.equals(ssidName)){
				goToOfflineMode();
				SSIDName = ssidName;
			}
			
		} else {
			// Losing Wi-Fi forgets the SSID, so the next network is adopted silently.
			existConnect = false;
			SSIDName = "";
		}

		return existConnect;
	}
	
	/**
	 * Saves "language::country" to the private file userSetting, in the format that readLocalFile
	 * and onCreate parse. If the new locale differs from the context's, it is applied and an alert
	 * offers a restart; OK stops loading and polling and relaunches the loading activity with
	 * reload set.
	 */
	public void setLanguage(Activity context,String languageToLoad,String country){
		Log.d(TAG, "setting language: " +languageToLoad+ " "+country);
		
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
		
		// The text "null" as the country means language only.
		if(!country.equals("null"))
			locale = new Locale(languageToLoad,country);
		else
			locale = new Locale(languageToLoad);
		
		Locale systemLocale = context.getResources().getConfiguration().locale;
		if(systemLocale != null && systemLocale.equals(locale)){
			Log.d(TAG,"Already correct language set");
		}else{
		
			// The "zh-rCN" mapping is applied only when the locale is changing.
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
				
					// The restart closes settings and stops every background loader before
					// relaunching.
					if(settingDialog != null)
						settingDialog.dismiss();
					
					stopGetAudio = true;
					stopGetAudioAllFile =true;
					curAudio = 0;

					stopGetAllFileThread();
					stopTimer();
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
	 * The text comes back trimmed. Returns "" when the file is missing or cannot be read.
	 */
	public String readLocalFile() {
		// Lines are joined with newlines and the whole text is trimmed.
		String result = "";

		try {
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(openFileInput("userSetting")));
			StringBuffer stringBuffer = new StringBuffer();
			String inputString;
			while ((inputString = inputReader.readLine()) != null) {
				stringBuffer.append(inputString + "\n");
			}
			result = stringBuffer.toString().trim();
			Log.i("LoadingPage", "Loading Language File Success : " + result);
		} catch (Exception e) {
			Log.i("LoadingPage", e.toString());
		}

		return result;
	}
	
	/**
	 * Reads userRecentKey, splits it on ":==:" and appends each trimmed keyword to
	 * searchRecentKeywords. Returns false when the file cannot be read. Example: "a:==:b" gives
	 * [a, b], and an empty file gives one empty keyword.
	 */
	public boolean loadFiveRecentkeySearch() {
		boolean result = false;

		try {
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(openFileInput("userRecentKey")));
			StringBuffer stringBuffer = new StringBuffer();
			String inputString;
			while ((inputString = inputReader.readLine()) != null) {
				stringBuffer.append(inputString + "\n");
			}
			String[] dataArray = stringBuffer.toString().split(":==:");
			for(int i = 0; i < dataArray.length; ++i) {
				// Keywords are appended to the list as it stands, not replacing it.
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
	
	/**
	 * Joins the keywords with ":==:", with no separator after the last, and overwrites
	 * userRecentKey; a write failure is only logged.
	 */
	public void saveFiveRecentkeySearch() {
		String keyString = "";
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
	 * True when the file holds "1" or cannot be read; any other content gives false.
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
    
    
	/**
	 * Overwrites userBatteryStatus; loadBatteryStatus treats "1" as on.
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
	 * True when the file holds "1" or cannot be read; any other content gives false.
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
	
	/**
	 * Overwrites userTutorialStatus; onCreate writes "0" once the device answers.
	 */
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
     * Schedules the poll at a fixed rate of pollingTime ms, starting at once. Each tick, after the
     * first-run flag clears, fetches the summary when Wi-Fi is up. While CheckIPStatus is true, a
     * null summary switches between HOST1 and HOST2 and a non-null one clears the flag;
     * getDeviceInfo runs once the flag is false.
     */
    public void runTimer() {  
    	
		// A fresh Timer each call; stopTimer cancels the previous one.
		timerDeviceInfo = new Timer();
		timerDeviceInfo.scheduleAtFixedRate( new TimerTask() {
			
			@Override
			public void run() {
				Log.i(TAG, "5s polling Begin test : " + isWebDavAvailable + " offlineConfirmCount : " + offlineConfirmCount + " Host :" + WebDavUtility.HOST + " checkIpStatus : " + CheckIPStatus + " isReload : " + isReload + " polling time : " + pollingTime);
				 if (!firstTimeRunning) {
					 // On reload a missing host falls back to HOST1 and re-arms probing; a set
					 // host skips straight to polling.
					 if (isReload) {
						 Log.i(TAG,"5s timer reload");
						 if (WebDavUtility.HOST == null || WebDavUtility.HOST.equals("")) {           
							 CheckIPStatus = true;
							 WebDavUtility.HOST = WebDavUtility.HOST1;
						 } else {
							 CheckIPStatus = false;
						 }
					 }
					 
					 if (checkConnect() == true) {
						// Stored for getDeviceInfo, which runs later on its own thread.
						deviceSummaryData = DeviceUtility.getDeviceSummary();
						 if (CheckIPStatus){
							 Log.i(TAG, "CheckIPStatus ");
							 if (deviceSummaryData == null) {
								 // no answer from the current host: switch to the other one
								 Log.i(TAG,"CheckIPStatus null resetting Host = " + WebDavUtility.HOST);
								 // Example: HOST1 fails, so the next tick tries HOST2, then HOST1
								 // again, until one answers.
								 if (WebDavUtility.HOST.equals(WebDavUtility.HOST1)) {
									 WebDavUtility.HOST = WebDavUtility.HOST2;
								 } else {
									 WebDavUtility.HOST = WebDavUtility.HOST1;
								 }								 
								 CheckIPStatus = true;
								 // If the device was online, losing the host drops the app to
								 // local mode with an alert.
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
						 // Without Wi-Fi the summary is cleared, which getDeviceInfo counts as a
						 // miss.
						 deviceSummaryData = null;
					 }

					if(!CheckIPStatus){
						 getDeviceInfo();
					 }
				 }
			}
		}, 0, pollingTime);
	}

	/**
	 * Cancels the timer and clears the field so onResume knows to start a new one.
	 */
	public void stopTimer() {
		if (timerDeviceInfo != null) {
			timerDeviceInfo.cancel();
			timerDeviceInfo.purge();
            timerDeviceInfo = null;
		}
	}

	/**
	 * Acts only while online: it marks the app offline and resets the miss counter. On the UI
	 * thread it then updates the settings dialog, alerts, rebuilds the chooser with only the local
	 * row, switches to local storage and re-arms host probing.
	 */
	public void goToOfflineMode(){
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
                  // Host probing resumes, so the timer looks for the device again.
                  CheckIPStatus = true;
               }
            });
		}
	}

	/**
	 * Runs a keyword search on the device. Before, it shows a cancellable progress dialog; in the
	 * background it sends the request and turns the returned URLs into rows; afterwards it shows
	 * the results or an alert.
	 */
	private class MySeacrhAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {

            mDialog.dismiss();
            // No results shows "rebuilding index" while FileUtility.sendingBuildTime is set, and
            // "not found" otherwise.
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

            // A search cancelled before its results arrived leaves the flag set, so each search
            // starts uncancelled.
            isCancelSearch = false;
            mDialog = ProgressDialog.show(mainActivity, null, AppUtility
                    .getString(MainPageActivity.this.mainActivity, R.string.search)
                    + " ...", true, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface pd) {
                    // Cancelling both cancels the task and sets the flag the result loop checks.
                    MySeacrhAsyncTask.this.cancel(true);
                    isCancelSearch = true;
                }
            });
            mDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {

            // Earlier results are cleared before the new request.
            FileUtility.allFileManager.searchArray.clear();
            try {
                String keyWord = editSearch.getText().toString().trim();
                Log.i("Search function", "keyword after encode : " + keyWord);
                String jobKey = FileUtility.sendSearchRequest(selectedPar,
                        keyWord);
                // These job keys end the search with no results.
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
                // Each result is a URL string; a row is built from it.
                for (int i = 0; i < tmpSearch.length(); i++) {

                    // The results gathered so far are dropped.
                    if (isCancelSearch){
                        isCancelSearch = false;
                        FileUtility.allFileManager.searchArray.clear();
                        return null;
                    }
                    HashMap<String, String> fileSearchData = new HashMap<String, String>();
                    String mUrl = tmpSearch.getString(i);
                    fileSearchData.put(FileUtility.kFileURL, mUrl);
                    // The file name is the text after the last slash, e.g. ".../Music/song.mp3"
                    // gives "song.mp3".
                    int index = mUrl.lastIndexOf("/");
                    String mFileName = "";
                    if (index != -1) {
                        mFileName = mUrl.substring(index + 1);
                    }
                    fileSearchData.put(FileUtility.kFileName, mFileName);

                    // Count keeps the result's position in the device's reply.
                    fileSearchData.put("Count", i + "");
                    String mContentType = FileUtility.setFileType(mUrl);
                    fileSearchData.put(FileUtility.kFileType, mContentType);
                    // When the type check matches audio, album, artist, genre and thumbnail are
                    // fetched from the music info API on the current host.
                    if (mContentType == "audio") {
                        String tmUrl = selectedPar
                                + mUrl.split(selectedPar)[1];

                        String url = BaseUtility.encodePath(tmUrl);
                        // The API path starts at selectedPar: the part after it is appended to
                        // selectedPar and encoded.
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
                    // Folders are never added to the results.
                    if (!mContentType.equals("folder")) {
                        // The match is case-insensitive: keyword "rep" matches "Report.pdf".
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
                Log.i(TAG, "Get Data Error From JSON : " + e.toString());
            }
            return null;
        }
    }
}
