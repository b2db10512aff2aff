package com.teltario.wifihdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.adapter.GridAdapter;
import com.teltario.wifihdd.adapter.ListAdapter;
import com.teltario.wifihdd.adapter.ListSearchAdapter;
import com.teltario.wifihdd.adapter.ParAdapter;
import com.teltario.wifihdd.adapter.RecentKeyWordAdapter;
import com.teltario.wifihdd.controller.FileManager;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import com.teltario.wifihdd.customViews.SettingDialog;
import com.teltario.wifihdd.tools.QuickAction;
import com.teltario.wifihdd.tools.QuickActionWithHeader;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

/**
 * ==========================================================================================
 * 
 * Purpose :      This is Main Page Activity
 * 
 * ==========================================================================================
 * 
 */

public class MainPageActivity extends Activity implements View.OnClickListener {

    boolean multipleSelectMode = false;

    public static RelativeLayout layoutBottom;

    /**
     * Static fields outlive this activity instance, so an alert shown once is not shown again when
     * the activity is recreated in the same process.
     */
    static boolean showedChargeAlert;
    static boolean showedIPConflictAlert;
    static boolean showedPowerAlert;

    private static String TAG = MainPageActivity.class.getSimpleName();

    public static String SSIDName = "";
    /**
     * Default view mode, equal to SHOW_ALL.
     */
    public static int SHOW_MODE = 1;
    public static int numberOfSDCard = 0;
    public static boolean stopThread = false;

    public boolean CheckIPStatus;
    public boolean SdCardPluginStatus;
    private Thread backupThread;

    RelativeLayout btnAblumSort;
    ImageButton btnAll;
    RelativeLayout btnArtistSort;
    ImageButton btnAudio;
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

    File[] cachedPlaylists;

    private int currentScrollState;
    private int currentTotalItemCount;
    private int currentVisibleItemCount;

    ArrayList<HashMap<String, String>> disexistedFileArray;

    public boolean dlnastatus;
    EditText editSearch;
    boolean enableButtons;

    Animation fadeInAnimation;
    Animation fadeInOutMainAnimation;

    boolean firstTimeRunning;
    boolean firstTimeRunningPolling;

    /**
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
    Button imgTitle;
    ImageView imgTitleSort;
    ImageView imgWiFi;

    boolean isEditMode;
    boolean isInFavoriteList;
    boolean isInRecentKeywords;
    boolean isInSearch;
    boolean isInWebDav;
    public boolean isLandscape;
    boolean isReload;
    boolean isSongInPlaylistShowed;
    boolean isSwitchDevice;
    public boolean isWebDavAvailable;

    String kSortName;
    int kSortType;

    LinearLayout layoutContent;
    LinearLayout layoutEditList;
    LinearLayout layoutFavoriteList;
    LinearLayout layoutFileManagement;
    RelativeLayout layoutMain;
    RelativeLayout layoutParChooser;
    RelativeLayout layoutSearchBar;
    LinearLayout layoutSortAudio;
    LinearLayout layoutSortFull;
    RelativeLayout layoutSortSmall;
    LinearLayout layoutTypeView;

    ListAdapter listAdapter;
    Locale locale;

    private ProgressDialog mDialog;

    FileManager mFileManager;
    GridView mGridView;
    ListView mListView;
    ListView mListViewRecentKey;

    private ProgressDialog mProgressBackUpDialog;

    Activity mainActivity;

    private ProgressBar mainProgressBar;

    String mainSetting;
    public boolean manualTutorialStatus;
    CustomMiniPlayback miniPlayback;
    public boolean multiUsers;

    ParAdapter parAdapter;
    Dialog parDialog;

    public ArrayList<String> pathArray;
    public boolean powerAlertStatus;
    public boolean sambastatus;

    ListSearchAdapter searchAdapter;
    RecentKeyWordAdapter searchRecentKeywordsAdapter;

    HashMap<String, String> selectedItem;
    String selectedPar;
    String selectedPlaylist;

    ArrayList<HashMap<String, String>> selectorParArray;

    boolean sentDeviceTimestamp;
    boolean showedUpgradableAlert;

    ArrayList<HashMap<String, String>> showingArray;

    Thread threadDeviceInfo;
    Timer timerDeviceInfo;

    TextView txtBattCapacity;
    TextView txtParSelect;
    TextView txtSmallSort;
    TextView txtTitle;

    public String Connected_SSIDName = "";

    /**
     * Content filter codes. SHOW_ALL and SHOW_TMP share the value 1.
     */
    public int SHOW_VIDEO = 2;
    public int SHOW_AUDIO = 3;
    public int SHOW_PHOTO = 4;
    public int SHOW_DOC = 5;
    public int SHOW_ALL = 1;

    int SHOW_MORE = 6;
    int SHOW_SETTING = 7;
    int SHOW_SDCARD = 8;
    int SHOW_SEARCH = 9;
    int SHOW_TMP = 1;

    /**
     * Layout codes for the file view.
     */
    int showList = 1;
    int showGrid = 2;
    int showWidget = 0;
    public int pollingTime = 5000;

    ArrayList<String> searchRecentKeywords = new ArrayList<String>();

    /**
     * "local" here means the files are on this device. Any other value is checked against WebDAV
     * before use.
     */
    String parType = "HDD";
    String parType2 = "HDD";

    int offlineConfirmCount = 0;

    private SettingDialog settingDialog = null;

    int progressBarStatus = 0;

    QuickAction quickActionMore = null;
    QuickActionWithHeader quickActionSort = null;
    QuickActionWithHeader quickActionFavouriteList = null;

    Bundle savedInstanceState = null;

    /**
     * Index into the audio list.
     */
    public int curAudio = 0;

    public boolean stopGetAudioAllFile = true;
    public boolean stopGetAudio = true;
    private boolean refreshedMusic = false;

    /**
     * Long-press opens one item in another app. It acts only outside multiple-select mode and
     * returns true only when it has started the work thread, so in multiple-select mode the press
     * stays unconsumed.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean handled = false;

            ArrayList<HashMap<String, String>> tmpArray;
            // The position indexes the list that the adapter is showing, so in search mode it must
            // be read from the search results.
            if (isInSearch) {
                tmpArray = FileUtility.allFileManager.searchArray;
            } else {
                tmpArray = showingArray;
            }

                if (!multipleSelectMode) {
                   
                    
                    String fileType;
                    String fileName;
                    HashMap<String, String> fileData;
                    String mUrl;
                    String wUrl;
                    
                    fileData = tmpArray.get(position);
                    
                    // Entries in the favourite list are all treated as audio, whatever type they
                    // store.
                    if (isInFavoriteList == true) {
                        fileType = "audio";
                    } else {
                        fileType = fileData.get(FileUtility.kFileType);
                    }

                    fileName = fileData.get(FileUtility.kFileName);
                    // Work on a copy so that the URL rewrite below never changes the entry held by
                    // the shown or search list.
                    fileData = new HashMap<String, String>(fileData);
                    mUrl = fileData.get(FileUtility.kFileURL);

                    if (isInSearch) {
                        // A search result URL holds the partition path, so the part after
                        // selectedPar is moved onto pathArray.get(0). Example: "/x/HDD1/m/a.mp3"
                        // split on "HDD1" gives ["/x/", "/m/a.mp3"], and the result is
                        // pathArray.get(0) + "/m/a.mp3". The URL must contain selectedPar, and
                        // split() reads selectedPar as a regular expression.
                        mUrl = pathArray.get(0) + mUrl.split(selectedPar)[1];
                        fileData.put(FileUtility.kFileURL, mUrl);
                    }
                    Log.i(TAG, "onItemLongClick fileType : " + fileType + " mUrl :" + mUrl);

                    wUrl = mUrl;

                    // A one-element list, because fileDownloader takes a list of items.
                    final ArrayList<HashMap<String, String>> selectedItem = new ArrayList<HashMap<String, String>>();
                    selectedItem.add(fileData);
                    
                    final String finalType = fileType;
                    
                    // The WebDAV existence check goes over the network, so it runs off the UI
                    // thread. All dialogs and app launches are posted back with runOnUiThread. A
                    // "local" partition skips the check.
                    Thread web = new Thread(new Runnable() {

               
						@Override
                        public void run() {
                        	boolean available;
                        	if(parType.equalsIgnoreCase("local")){
                        		available = true;
                        	}else{
               
								available = WebDavUtility.isWebDavFileExisted(selectedItem.get(0).get(FileUtility.kFileURL));
                        	}
                        	
                            
                        	// If the remote file is missing, nothing happens and no message is
                        	// shown.
                        	if (available)
                        	{
	                            runOnUiThread(new Runnable(){
		                            @Override
		                            public void run() {
		                                // Do things in UI thread
		                                 if(FileUtility.suportExt.contains(finalType))
		                                 {
		                                	 File tempFile;
		                                	 tempFile = new File(FileUtility.ASUS_CACHE_DOCUMENT + "/" + fileName);
		                                	 if(parType.equalsIgnoreCase("local")){
		                                		 // For a local partition, the file opens only if a
		                                		 // cached copy exists; otherwise the press does
		                                		 // nothing.
		                                		 if(tempFile.exists()){                    
		                                		FileUtility.fileSharer(MainPageActivity.this, tempFile.getAbsolutePath());
		                                	 	}
		                                	 }else{
		                                		 // For a remote file with no cached copy, ask before
		                                		 // downloading it.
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
		                                			
		                                			 AlertDialog dialog = alertDialog.show();
		                                			 // The message view exists only after show(), so it
		                                			 // is looked up here to centre the text.
		                                			 TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
		                                			 messageView.setGravity(Gravity.CENTER);
		                                			
		                                		 }else{
		                                			 FileUtility.fileSharer(MainPageActivity.this, tempFile.getAbsolutePath());
		                                		 }		                                	
		                                	 }   
		                                }	
		                                else if(finalType.equalsIgnoreCase("audio") || finalType.equalsIgnoreCase("video") || finalType.equalsIgnoreCase("image") || finalType.equalsIgnoreCase("unsupported")){
		                                	 File tempFile;
		                                	 
		                                	// This stays empty only if no branch below matches,
		                                	// which this outer condition rules out.
		                                	String base = "";
		                                	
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
		                   					
		                   					if(parType.equalsIgnoreCase("local")){
		                   						if(tempFile.exists()){
		                                    		FileUtility.openAppFunction(MainPageActivity.this, mListView, tempFile.getAbsolutePath());
		                                    	 
		                                     	}	
		                   					}else{
		                   						// Without a cached copy, audio and video are handed
		                   						// to another app by URL for streaming, while images
		                   						// and other files must be downloaded first.
		                   						if(isInWebDav && !tempFile.exists()){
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
		                   							   	AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
			                                			 alertDialog.setMessage(AppUtility.getString(mainActivity,R.string.opening_file_in_3rd_party_app_will_take_time_to_download_are_you_sure_to_proceed));
			                                			 alertDialog.setPositiveButton(AppUtility.getString(mainActivity, R.string.ok), new DialogInterface.OnClickListener() {
			                                	                 public void onClick(DialogInterface dialog, int which) {
			                                	                		 // Inside this branch the type is always image or
			                                	                		 // unsupported, so this check always passes.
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
		                   							// With a cached copy, or outside WebDAV, audio and
		                   							// video are still opened by URL, and only other
		                   							// types open the cached file.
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
                    web.start();
                    // Consuming the long-press keeps the same touch from also firing the item
                    // click.
                    handled = true;
                  
                }  
            return handled;
        }
    };

    private AdapterView.OnItemClickListener onItemSearchRecentKeywordClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            String selectedString = "";

            // the list shows the most recent keyword first
            selectedString = searchRecentKeywords.get(
                    searchRecentKeywords.size() - 1 - position);

            // Keep at most five keywords, the oldest at index 0. When the list is full, drop index
            // 0, shift the rest left and put the choice at index 4. A keyword already in the list
            // is added again. Example: [a,b,c,d,e] with position 2 picks index 5-1-2=2 ("c") and
            // gives [b,c,d,e,c].
            if (searchRecentKeywords.size() >= 5) {
                ArrayList<String> tmp = new ArrayList<String>();
                // The copy is needed because index 4 is overwritten before the loop reads the old
                // value at index 4.
                tmp.addAll(searchRecentKeywords);
                searchRecentKeywords.set(4, selectedString);
                for (int i = 0; i < 4; i++) {
                    searchRecentKeywords.set(i, tmp.get(i + 1));
                }
            } else {
                searchRecentKeywords.add(selectedString);
            }

            // Save the updated list before searching, so the order holds even if the search fails.
            saveFiveRecentkeySearch();

            editSearch.setText(selectedString);
            // Hide the keyword list and leave recent-keyword mode before the search results are
            // shown.
            mListViewRecentKey.setVisibility(View.GONE);
            isInRecentKeywords = false;

            // The search runs as an AsyncTask, which keeps its work off the UI thread.
            MySeacrhAsyncTask searchTask = new MySeacrhAsyncTask();
            searchTask.execute();
        }
    };

}
