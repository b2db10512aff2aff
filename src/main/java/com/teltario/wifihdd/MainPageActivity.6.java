package com.teltario.wifihdd;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.teltario.wifihdd.adapter.ParAdapter;
import com.teltario.wifihdd.controller.AllFileManager;
import com.teltario.wifihdd.controller.FileManager;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPageActivity extends Activity 
	implements View.OnClickListener {

	private static String TAG = MainPageActivity.class.getSimpleName();
	Activity mainActivity;
	////////////////////////
	// Param
	////////////////////////
	public int SHOW_AUDIO = 3;
	public int SHOW_ALL = 1;
	/**
	 * Static, so the mode is shared by every instance of this activity.
	 */
	public static int SHOW_MODE = 1;

	int showList = 1;
	int showGrid = 2;
	public boolean isLandscape;
	public boolean SdCardPluginStatus;
	
	/**
	 * Holds "HDD", "Card" or "Local" once a source has been chosen.
	 */
	String parType = "HDD";
	String parType2 = "HDD";
	boolean isInWebDav;
	boolean isInSearch;
	boolean multipleSelectMode = false;
	boolean enableButtons;
	private ProgressBar mainProgressBar;

	////////////////////////
	// Widget
	////////////////////////
	ListView mListView, mListViewRecentKey;
	GridView mGridView;
	RelativeLayout layoutSortSmall;
	LinearLayout layoutSortFull, layoutSortAudio;

	ImageButton btnSearch, btnVideo, btnAudio, btnDoc, btnImage;
	EditText editSearch;
	String selectedPar;
	
	Dialog parDialog;	
	TextView txtParSelect;
	ImageView imgParSelect;

	////////////////////////
	// Object
	////////////////////////
	FileManager mFileManager;
	ParAdapter parAdapter;
	ListAdapter listAdapter;
	GridAdapter gridAdapter;

	public ArrayList<String> pathArray;
	ArrayList<HashMap<String, String>> selectedItemList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> selectorParArray;
	ArrayList<HashMap<String, String>> showingArray;

	public static boolean stopThread = false;
	
	///////////////////////////////////////////////////////////////
	// Initialize Dialog Select Partition
	///////////////////////////////////////////////////////////////
	private void initParDialogSelector(boolean isWebDavAvailable) {
		// If the dialog is already open, only its rows are rebuilt in place. Otherwise a new
		// dialog is created and wired up.
		if (parDialog != null && parDialog.isShowing()) { 
			if(isWebDavAvailable) {
				// Without an SD card, only the "card" entries are dropped; the local entry and the
				// other partitions stay as they are.
				if(!SdCardPluginStatus) {
					// Walk backwards so that removing an entry never shifts an index the loop has
					// yet to visit.
					for (int i= selectorParArray.size()-1; i>=0; i--) {
						if(selectorParArray.get(i).get(WebDavUtility.parType).equalsIgnoreCase("card")) {
							selectorParArray.remove(i);
						}
					}
					parAdapter.notifyDataSetChanged();
				}
				else {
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
					// The local entry is always inserted at index 0, because the item click
					// handler treats position 0 as local and every other position as a WebDav
					// partition.
					selectorParArray.add(0, localPar);
					parAdapter.notifyDataSetChanged();
				}
			}
			else {
				HashMap<String, String> localPar = new HashMap<String, String>();
				if (AppUtility.isTablet)
					localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local));
				else
					localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local2));
				localPar.put(WebDavUtility.parType, "");
				localPar.put(WebDavUtility.parUsedSpace, "");
				localPar.put(WebDavUtility.parTotalSpace, "");
				// With WebDav unavailable, the shared WebDavUtility.parArray is emptied as well,
				// so only the local entry remains.
				WebDavUtility.parArray.clear();
				selectorParArray.clear();
				selectorParArray.add(0, localPar);
				parAdapter.notifyDataSetChanged();
			}
		}
		else {
			Log.i("AAAAAAAAA", "CCCCCCCCCCC");
			parDialog = new Dialog(this); 
			parDialog.requestWindowFeature( Window.FEATURE_NO_TITLE); 
			parDialog.setContentView(R.layout.dialog_list_des); 
			TextView txtDialogTitle = (TextView)parDialog.findViewById(R.id.txt_dialog_title);
			txtDialogTitle.setText(AppUtility.getString(mainActivity, R.string.choose_data_source));
			
			parDialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {  
				@Override 
				public void onClick(View v) { 
					parDialog.dismiss();
					// Cancelling the dialog resets the shared stopThread flag to false.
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
			parListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
					// Selecting a source first resets the search, the selection, the mode and the
					// path stack, so nothing carries over from the previous source.
					FileUtility.allFileManager = new AllFileManager();
					stopGetAllFileThread();
					editSearch.setText("");
					multipleSelectMode = false;
					SHOW_MODE = SHOW_ALL;
					resetToDefault();
					// removeAll with the list itself empties it.
					selectedItemList.removeAll(selectedItemList);
					showingArray.removeAll(showingArray);
					setInvisibleLayoutTop();
					changeSortMenu(true);
					mListView.setAdapter(listAdapter);
					
					if (AppUtility.isTablet) {
						btnSearch.setEnabled(true);
						btnSearch.setAlpha(1.0f);
					}
					pathArray.clear();
					// go to local
					if(position == 0) {
						goToLocal();
					}
					// go to part
					else {
						isInWebDav = true;
						String parName = selectorParArray.get(position).get(WebDavUtility.parDirectory);
						Log.i(TAG, "Part Name : " + parName);
						selectedPar = parName;
						String parlabel = selectorParArray.get(position).get(WebDavUtility.parLabel);
						parType = selectorParArray.get(position).get(WebDavUtility.parType);
						// Only the exact lowercase "hdd" counts as a hard disk; any other type is
						// shown as a card. parType is then rewritten to "HDD" or "Card", which
						// later checks compare against.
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
							// Card labels are prefixed with "Card" and two spaces, while HDD
							// labels are shown as they are.
							txtParSelect.setText(parType+"  "+parlabel);
						}
						// A WebDav path stack starts with a single entry, the base URL joined with
						// the partition name.
						pathArray.add(WebDavUtility.getBaseURL()+parName);
						Log.i(TAG, "pathArray after select partition: "+pathArray);
						if (!isInSearch)
							setListViewItems(pathArray.get(pathArray.size()-1), isInWebDav);
						// On tablets, search stays disabled while a card partition is selected.
						if (parType.equals("Card") && AppUtility.isTablet) {
							btnSearch.setEnabled(false);
							btnSearch.setAlpha(0.3f);
						}
					}
		
					// If not searching, then create list view for browsing.
					if (!isInSearch)
						setListViewItems(pathArray.get(pathArray.size()-1), isInWebDav);
					parDialog.cancel();
				} 
			});
		}
	}
	
	/**
	 * true dims and disables the audio, image and video buttons, and on tablets also search and
	 * document. It is passed true for local storage and for card partitions alike.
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
		
		pathArray.clear();
		isInWebDav = false;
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
		// The local stack holds two entries, SDDIR then ASUS_CACHE. Listing starts at the cache
		// directory, so its Back entry leads to SDDIR.
		pathArray.add(FileUtility.SDDIR);
		pathArray.add(FileUtility.ASUS_CACHE);
		if (!isInSearch)
			setListViewItems(pathArray.get(pathArray.size()-1), isInWebDav);
		setAlphaOfCatelogyIcon(true);
	}
	
	///////////////////////////////////////////////////////////////
	// Create Root Directory for Local
	///////////////////////////////////////////////////////////////
	private void localRootDirsCreator() {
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
	 * The recent-keyword list is always hidden here. The sort bar depends on tablet or phone,
	 * orientation and whether audio mode is active. Grid view always uses the small sort bar with
	 * a dropdown.
	 */
	private void showingWidget(int showWidget) {
		mListViewRecentKey.setVisibility(View.GONE);
		if(showWidget == showList) {
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			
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
		if(showWidget == showGrid) {
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			layoutSortSmall.setVisibility(View.VISIBLE);
			layoutSortFull.setVisibility(View.GONE);
			layoutSortAudio.setVisibility(View.GONE);
			if(SHOW_MODE == SHOW_AUDIO) createDropdownlistSortType(true);
			else createDropdownlistSortType(false);
		}
		syncSortMenu();
	}
	////////////////////////////////////////
	//		List View 
	////////////////////////////////////////
	public void setListViewItems(String currentPath, boolean isInWebDav) {
		Log.i("setListViewItems", "setListViewItems path : " + currentPath);
		
		// Listing runs off the UI thread. The progress bar and list updates are posted back with
		// runOnUiThread, because views may only be touched on that thread.
		new Thread(new Runnable() {
			public void run() {
				// Cleared while a listing is in progress and set again only once a result has been
				// shown.
				enableButtons = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mainProgressBar.setVisibility(View.VISIBLE);
					}
				});
				mFileManager = FileUtility.getFileList(currentPath, pathArray, isInWebDav);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result for a local path still shows an emptied list, with a Back
						// entry where possible. For WebDav it shows a connection alert instead.
						if (mFileManager == null) {
							if (!isInWebDav) {
								showingArray.clear();
								// A Back entry needs a parent, so the stack must hold at least two
								// paths. Its URL is the second-to-last path; for [SDDIR,
								// ASUS_CACHE] that is SDDIR.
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
								String cannot_connect = mainActivity.getResources().
										getString(R.string.cannot_connect_to_wireless_duo_device);
								cannot_connect+='\n';
								cannot_connect+=mainActivity.getResources().
										getString(R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi);
								ShowOkAlertDialog(cannot_connect, mainActivity);
							}
						}
						else {
							setListViewAdapter();
							enableButtons = true;
							mainProgressBar.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}
}
