package com.teltario.wifihdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.AsusApplication;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.Utilities.XmlUtility;
import com.teltario.wifihdd.adapter.GridAdapter;
import com.teltario.wifihdd.adapter.ListAdapter;
import com.teltario.wifihdd.adapter.RecentKeyWordAdapter;
import com.teltario.wifihdd.controller.FileManager;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import com.teltario.wifihdd.tools.ActionItem;
import com.teltario.wifihdd.tools.QuickActionWithHeader;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

public class MainPageActivity extends Activity implements View.OnClickListener {

	private static String TAG = MainPageActivity.class.getSimpleName();
	
	Activity mainActivity;
	Locale locale;
	public boolean isLandscape;
	public boolean isWebDavAvailable;
	
	FileManager mFileManager;
	GridView mGridView;
	ListView mListView;

	GridAdapter gridAdapter;
	ListAdapter listAdapter;
	
	/**
	 * Static, so the current mode is shared by every instance and survives this activity being
	 * relaunched. The mode codes are ALL 1, VIDEO 2, AUDIO 3, PHOTO 4, DOC 5 and SEARCH 9.
	 */
	public static int SHOW_MODE = 1; 
	public int SHOW_VIDEO = 2, SHOW_AUDIO = 3, SHOW_PHOTO = 4, SHOW_DOC = 5,
			SHOW_ALL = 1;
	int SHOW_SEARCH = 9;
	/**
	 * Remembers the mode to return to. Back navigation resets it together with SHOW_MODE.
	 */
	int SHOW_TMP = SHOW_ALL;

	int showList = 1, showWidget = 0;
	boolean isEditMode, isInFavoriteList, isSongInPlaylistShowed, isInSearch,
			isInWebDav;
	public ArrayList<String> pathArray;
	ArrayList<HashMap<String, String>> showingArray;
	ArrayList<String> searchRecentKeywords = new ArrayList<String>();

	private ProgressBar mainProgressBar;
	
	ImageButton btnAll;
	ImageButton btnEditMode, btnEditDownload, btnEditAddFarvorite, btnEditCopy, btnFarvoriteList, btnShowWidget;
	ImageButton btnShowMiniPlayback;
	Button imgTitle;
	TextView txtTitle, txtSmallSort;
	CustomMiniPlayback miniPlayback;
	EditText editSearch;
	ImageView imgSmallSort;

	LinearLayout layoutEditList;
	LinearLayout layoutFileManagement;
	LinearLayout layoutTypeView;
	LinearLayout layoutFavoriteList;
	ListView mListViewRecentKey;
	RecentKeyWordAdapter searchRecentKeywordsAdapter;
	boolean enableButtons;
	Timer timerDeviceInfo;
	String selectedPlaylist;

	// For xml playlist
	QuickActionWithHeader quickActionFavouriteList = null;

	File[] cachedPlaylists;

	public int curAudio = 0;
	public boolean stopGetAudioAllFile = true;
	public boolean stopGetAudio = true;

	boolean multipleSelectMode = false;
	ArrayList<HashMap<String, String>> selectedItemList = new ArrayList<HashMap<String, String>>();

	/**
	 * Used as the monitor that onPause waits on. It must be non-null whenever threadStarted is
	 * true.
	 */
	private volatile Thread getAllFileThread;
	public boolean threadStarted = false;
	public boolean threadSuspended = false;

	/**
	 * Rebuilds the playlist dropdown from the cache folder. Action id 0 is "new playlist", and id
	 * i + 1 maps to cachedPlaylists[i].
	 */
	private void createDropdownlistFavouriteList() {
		quickActionFavouriteList = new QuickActionWithHeader(this, 1,
				AppUtility.getString(mainActivity, R.string.playlist), false);

		ActionItem newSortItem = new ActionItem(
				0,
				AppUtility
						.getString(mainActivity, R.string.new_playlist),
				getResources().getDrawable(R.drawable.playlist_far_new));

		newSortItem.setSticky(true);
		quickActionFavouriteList.addActionItem(newSortItem, false, false, true,
				false);

		File playlistCache = new File(XmlUtility.playlistCache);
		if (playlistCache.exists()) {

			// This lists every file in the folder, not just playlists, so ids can have gaps where
			// entries are skipped below.
			cachedPlaylists = playlistCache.listFiles();

			for (int i = 0; i < cachedPlaylists.length; i++) {

				if(XmlUtility.playlistDetector(cachedPlaylists[i].getName()) == false){
					continue;
				}else{
					String mFileNamdDecoded = BaseUtility.decodeString(cachedPlaylists[i].getName());
					
					ActionItem listItem = new ActionItem(i + 1, mFileNamdDecoded,
							getResources().getDrawable(
									R.drawable.playlist_far_item));
					
					// Only the final array entry is added with the third flag set.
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
			// On the first run the folder is created, and cachedPlaylists keeps its previous
			// value, possibly null.
			playlistCache.mkdirs();
		}

		quickActionFavouriteList
				.setOnActionItemClickListener(new QuickActionWithHeader.OnActionItemClickListener() {
					public void onItemClick(QuickActionWithHeader source,
							int pos, int actionId) {

						if (actionId == 0) {

							AlertDialog.Builder alert = new AlertDialog.Builder(
									MainPageActivity.this);
							final EditText input = new EditText(
									MainPageActivity.this);
							input.setHint(AppUtility.getString(
									MainPageActivity.this.mainActivity,
									R.string.please_enter_playlist_name));
							input.setPadding(5, 10, 5, 10);
							input.setFilters(new InputFilter[] { BaseUtility.alphabetFilter });

							alert.setView(input);
							alert.setPositiveButton(AppUtility.getString(MainPageActivity.this.mainActivity,R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The dropdown is dismissed before the name is
											// checked, so a rejected name simply closes it.
											quickActionFavouriteList.dismiss();

											InputMethodManager imm = (InputMethodManager) getSystemService(
													Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													input.getWindowToken(), 0);

											String value = input.getText()
													.toString().trim();

											int lenghtMax;
											// Names may be at most 40 characters on tablets and 30
											// on phones. Empty or too-long names are silently
											// ignored.
											if (AppUtility.isTablet) {
												lenghtMax = 40;
											} else {
												lenghtMax = 30;
											}

											if (value.length() > lenghtMax
													|| lenghtMax == 0
													|| value.length() == 0) {

											} else {
												// The limit of 20 counts every file in the cache
												// folder as of the last rebuild.
												if (cachedPlaylists != null
														&& cachedPlaylists.length >= 20) {
													ShowOkAlertDialog(
															AppUtility
																	.getString(
																			mainActivity,
																			R.string.maximum_20_playlists_reached),
															mainActivity);
												} else {
													XmlUtility
															.xmlCreator(
																	MainPageActivity.this.mainActivity,
																	value,
																	selectedItemList);
													// Rebuild so the new playlist appears and
													// cachedPlaylists matches the folder again.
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
							// The raw file name is passed, not the decoded label shown in the
							// menu.
							String selectedPlaylist = cachedPlaylists[actionId - 1]
									.getName();
							XmlUtility.xmlModifier(mainActivity,
									selectedPlaylist, selectedItemList);
							// After adding to a playlist, leave edit mode and clear the selection.
							// Re-setting the adapters redraws the views.
							resetToDefault();
							mListView.setAdapter(listAdapter);
							mGridView.setAdapter(gridAdapter);
						}
					}
				});
	}

	/**
	 * Tapping the sort type that is already active flips ASC and DESC. Any other type only closes
	 * the menu and reloads the list.
	 */
	private void onSortOnPhonePortrait(int sortType, String nameType) {

		if (FileUtility.kSortType == sortType) {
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
			FileUtility.kSortType = sortType;
		}
		changeSortMenu(false);
		setListViewAdapter();
	}

	@Override
	protected void onResume() {
		
		Log.i(TAG, "OnResume : begin");
		Log.i("OnResume", "OnResume : " + WebDavUtility.HOST);
		
		// for language
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		
		boolean reCreate = false;	// do not recreate activity
		
		int data = ((AsusApplication)getApplicationContext()).getValue();
		if (data > 0) {
			boolean isTablet = AppUtility.isTablet(mainActivity);
			
			// A value of 1 forces a full reload through LoadingActivity, but only on phones.
			if (data == 1 && !isTablet) {
				reCreate = true;
			} else {
				reCreate = false;
			}
		}
		
		Log.i(TAG, "reCreate : " + reCreate + " data : " + data);
		
		if (reCreate) {
			
			// Stop the background loading and the timer before relaunching, so nothing keeps
			// updating this instance. The timer must be non-null here.
			stopGetAudio = true;
			stopGetAudioAllFile = true;
			curAudio =0;
			
			stopGetAllFileThread();
			
			timerDeviceInfo.cancel();
			timerDeviceInfo.purge();
			// Leaving this null lets the next non-reload resume start a fresh timer.
			timerDeviceInfo = null;
			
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
	            SharedPreferences prefs = getSharedPreferences(
	                    WebDavUtility.AppKey, Context.MODE_PRIVATE);
	            // Falls back to HOST1 when no host was saved.
	            WebDavUtility.HOST = prefs.getString(WebDavUtility.HostKey,
	                    WebDavUtility.HOST1);
	        }
		
			if (timerDeviceInfo == null) {
				runTimer();
			}
			
			setOnOffMode(isWebDavAvailable);
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

		// Any exception while registering receivers or syncing playback is only logged, and the
		// rest of this block is skipped.
		try {
			registerReceiver(refreshUIReceiver, new IntentFilter(
					"com.teltario.wifihdd.refresh"));
			registerReceiver(refreshUIReceiver, new IntentFilter(
					"com.teltario.wifihdd.refresh.filelist"));
			registerReceiver(signalStrengthWifiReceiver, new IntentFilter(
					"android.net.wifi.RSSI_CHANGED"));
			registerReceiver(gotoLocalReceiver, new IntentFilter(
					"com.teltario.wifihdd.gotolocal"));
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

		// A visible progress bar means a load is still pending. ALL mode reloads at once; category
		// modes reload after 1500 ms. onPause cancels that delayed update.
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
			listAdapter.notifyDataSetChanged();
		}
		
		Log.i(TAG, "OnResume : end  isInSearch : " + isInSearch);
		// super.onResume runs last, after the UI has been restored.
		super.onResume();
	}

	protected BroadcastReceiver signalStrengthWifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		
		// suspend the worker thread: mark it suspended and wait until it is resumed
		new Thread(new Runnable()
		{
			public void run()
			{
				
				// drop a pending list refresh
				mListView.removeCallbacks(UpdateListView);
				
				Log.i(TAG, "threadStarted:" + threadStarted + ", threadSuspended: " + threadSuspended);
				
				if (threadStarted) {
					if (!threadSuspended) {
						threadSuspended = true;

						synchronized (getAllFileThread) {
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

	@Override
	protected void onDestroy() {
		
		// Stop the worker before tearing down the receivers and the timer it may rely on.
		stopGetAllFileThread();
		
		unregisterReceiver(refreshUIReceiver);
		unregisterReceiver(gotoLocalReceiver);
		unregisterReceiver(signalStrengthWifiReceiver);
		stopTimer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While buttons are disabled, Back is ignored and reported as not consumed.
			if (!enableButtons) {
				return false;
			}

			Log.i(TAG, "Keycode_back : " + pathArray.size());
			
			if (pathArray.size() > 1) {

				// Empty the shown items and refresh both adapters before dropping the grid's
				// cached images.
				showingArray.removeAll(showingArray);
				listAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
				gridAdapter.clearMemCache();

				Log.i(TAG, "Keycode_back, back prev folder");

				// In a category mode, the first Back returns to ALL without leaving the folder.
				// Only in ALL mode does Back pop one path level and reload the new top.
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
					pathArray.remove(pathArray.size() - 1);
					setListViewItems(pathArray.get(pathArray.size() - 1),
							isInWebDav);
				}
			} else {
				Log.i(TAG, "Keycode_back, BackToHome");
				
				// At the root the task goes to the background instead of finishing, so the
				// activity stays alive.
				moveTaskToBack(false);
			}

		}

		// volume keys move the mini playback volume bar
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			// setProgress clamps to the seek bar range, so repeated presses stop at 0 or max.
			int index = miniPlayback.volumeSeekbar.getProgress();
			index++;
			miniPlayback.volumeSeekbar.setProgress(index);
			// The key is consumed only while in play mode. Otherwise it also reaches the system,
			// which changes the volume.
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
	 * Leaves edit and select mode, clears the selection and restores the title for the current
	 * SHOW_MODE.
	 */
	public void resetToDefault() {
		selectedItemList.removeAll(selectedItemList);
		
		if (layoutFileManagement.getVisibility() != View.VISIBLE) {
			layoutFileManagement.setVisibility(View.VISIBLE);
		}
		
		// show the layoutTypeView
		layoutTypeView.setVisibility(View.VISIBLE);
		layoutEditList.setVisibility(View.GONE);

		// The favourite list row is shown only in audio mode.
		if (SHOW_MODE == SHOW_AUDIO) {
			layoutFavoriteList.setVisibility(View.VISIBLE);
			btnFarvoriteList.setEnabled(true);
			btnFarvoriteList.setImageResource(R.drawable.file_management_action_8);
		} else {
			layoutFavoriteList.setVisibility(View.GONE);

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
		// showList is 1, so this picks the icon for the list view versus the other layout.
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

		showingWidget(showWidget);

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

			// Only set here for search mode. This method never clears it.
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

}
