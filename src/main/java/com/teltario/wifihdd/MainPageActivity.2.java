package com.teltario.wifihdd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.ItemComparator;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.Utilities.XmlUtility;
import com.teltario.wifihdd.adapter.GridAdapter;
import com.teltario.wifihdd.adapter.ListAdapter;
import com.teltario.wifihdd.controller.FileManager;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Browser page for the drive's files: item clicks open folders, media or playlists, and a
 * broadcast refreshes the list.
 */
public class MainPageActivity extends Activity implements View.OnClickListener {
	private static String TAG = MainPageActivity.class.getSimpleName();
	
	// Browser mode
	public static int SHOW_MODE = 1;
	public int SHOW_VIDEO = 2;
	public int SHOW_AUDIO = 3;
	public int SHOW_PHOTO = 4;
	public int SHOW_DOC = 5;
	public int SHOW_ALL = 1;
	int kSortType;
	String kSortName;
	public boolean multiUsers;
	public ArrayList<String> pathArray;

	ListView mListView;
	GridAdapter gridAdapter;
	ListAdapter listAdapter;
	
	FileManager mFileManager;
	TextView txtTitle;
	ImageButton btnShowMiniPlayback;
	Activity mainActivity;
	LinearLayout layoutSortAudio;
	RelativeLayout layoutSortSmall;
	
	boolean isEditMode;

	String parType = "HDD";
	boolean multipleSelectMode = false;
	ArrayList<HashMap<String, String>> selectedItemList = new ArrayList<HashMap<String, String>>();
	boolean enableButtons;

	CustomMiniPlayback miniPlayback;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			Log.i(TAG, "onItemClick isInSearch = " + isInSearch);		
			// The favorites view has three states: multi-select toggles rows, an open playlist
			// plays a song, and otherwise the clicked row opens a playlist.
			if (isInFavoriteList) {				
				if (multipleSelectMode) {
					if (selectedItemList.contains(showingArray.get(position))) {
						selectedItemList.remove(showingArray.get(position));
					} else {
						selectedItemList.add(showingArray.get(position));
					}
					listAdapter.setSelectedItemList(selectedItemList);
					updateSelectedListView(position);
				} else if (isSongInPlaylistShowed) {
					// Songs found missing by the background check cannot be played, and they are
					// left out of the queue handed to the player.
					if (!disexistedFileArray.contains(showingArray.get(position))) {
						String selectedItemUrl = showingArray.get(position).get(FileUtility.kFileURL);

						ArrayList<HashMap<String, String>> playListArray = new ArrayList<HashMap<String, String>>();
						playListArray.addAll(showingArray);
						try {
							// Any exception here is ignored, and the whole list is queued.
							playListArray.removeAll(disexistedFileArray); // remove disexistedFileArray from playList
						} catch (Exception e) {
						}
						miniPlayback.setPlayingAudioArray(playListArray);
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
					mListView.setVisibility(View.GONE);
					if (!AppUtility.isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						layoutSortSmall.setVisibility(View.VISIBLE);
						listAdapter.setTypeListItem(false);
					} else {
						layoutSortAudio.setVisibility(View.VISIBLE);
						listAdapter.setTypeListItem(true);
					}
					selectedPlaylist = showingArray.get(position).get(FileUtility.kFileName);
					txtTitle.setText(selectedPlaylist);
					showingArray.clear();
					showingArray.addAll(XmlUtility.xmlReader(selectedPlaylist));
					// This sorts by the settings in effect before the reset below. The reset only
					// affects later sorts and the sort menu.
					Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
					kSortType = FileUtility.kNameSort;
					kSortName = "Name";					
					FileUtility.kSortType = FileUtility.kNameSort;
					FileUtility.kSortOrder = FileUtility.kSortDESC;	
					isSongInPlaylistShowed = true;

					// Existence checks run off the UI thread because WebDAV checks go over the
					// network. Only the UI thread touches the adapter.
					new Thread(new Runnable() {

						@Override
						public void run() {							
							disexistedFileArray = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < showingArray.size(); i++) {
								String fileUrl = showingArray.get(i).get(FileUtility.kFileURL);
								// URLs containing the WebDAV base URL are checked remotely.
								// Anything else is checked as a local path.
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
				// In search, the position indexes the search results, not showingArray.
				if (isInSearch) {
					selectedItem = FileUtility.allFileManager.searchArray.get(position);
				} else {
					gridAdapter.clearMemCache();
					selectedItem = showingArray.get(position);
				}
				final String fileType = selectedItem.get(FileUtility.kFileType);
				String mUrlTmp = selectedItem.get(FileUtility.kFileURL);
				if (isInSearch) { // convert search mUrl to current path mUrl
					mUrlTmp = pathArray.get(0) + mUrlTmp.split(selectedPar)[1];
				}
				final String mUrl = mUrlTmp;
				final String fileName = selectedItem.get(FileUtility.kFileName);

				Log.i(TAG, "onClickItem - mUrl: " + mUrl);

				// The last entry of pathArray is the current folder. Below the root, row 0 is the
				// "back" row and pops one level. Any other folder row pushes its URL.
				if (fileType.equalsIgnoreCase("folder") || fileType.equalsIgnoreCase("back")) { // folder or up a floor
					// The rows are cleared before reloading so the old folder's rows are not shown
					// while the new one loads.
					showingArray.removeAll(showingArray);
					listAdapter.notifyDataSetChanged();
					gridAdapter.notifyDataSetChanged();
					Log.i("Mainpage OnClick Folder", mUrl);
					if (pathArray.size() > 1 && position == 0) {
						pathArray.remove(pathArray.size() - 1);
					} else {
						pathArray.add(mUrl);
					}
					setListViewItems(pathArray.get(pathArray.size() - 1), isInWebDav);
					
				} else { // others
					// Runs on a thread because the WebDAV existence check blocks. If a non-local
					// file is not found, the click does nothing, except on "Camera Rolls".
					new Thread(new Runnable() {
						public void run() {							
							boolean checkExists = true;
							if (!parType.equals("Local")) {
								checkExists = WebDavUtility.isWebDavFileExisted(mUrl);
							}							
							if (checkExists || parType.equals("Local") || parType.equals("Camera Rolls")) {								
								runOnUiThread(new Runnable() {
									public void run() {
										Log.i(TAG, "Befor check MultiMode");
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
											if (fileType.equalsIgnoreCase("video")) { // video
												if (!FileUtility.canOpenFile(fileName)) {
													ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.failed_to_open_this_file_due_to_unsupported_media_format_please_try_long_press_again_to_find_3rd_party_apps_to_open), mainActivity);
												} else {
													Intent mIntent = new Intent(MainPageActivity.this, VideoViewActivity.class);													
													mIntent.putExtra("url", mUrl);
													mIntent.putExtra("currentPath", pathArray.get(pathArray.size() - 1));
													mIntent.putExtra("isInWebDav", isInWebDav);
													mIntent.putExtra("isInSearch", isInSearch);
													startActivity(mIntent);
												}
												
											} else if (fileType.equalsIgnoreCase("image")) { // photo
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
														// ".../Photos/". The file name is used as a regular
														// expression.
														mIntent.putExtra("currentPath",mUrl.split(fileName)[0]); 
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
													ArrayList<HashMap<String, String>> searchAudioArray = new ArrayList<HashMap<String, String>>();
													// Queue source: a single item in search, every audio
													// file in SHOW_ALL mode, or otherwise a copy of the
													// visible list, so later list changes leave the
													// queue alone.
													if (isInSearch) { // if it is in search, create an array to control miniPlayback
														// This changes the map held in the search results
														// too.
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
													// Tablets play in the in-page mini player. Phones
													// open the full player screen.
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
												// Remote files open from a local cache copy when one
												// exists. Otherwise they are downloaded into that
												// cache folder.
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
													File mFile = new File(mUrl);
													// A missing local file is silently ignored.
													if (mFile.exists()) {
														FileUtility.openAppFunction(MainPageActivity.this, mListView, mUrl);
													}
												}
											} else {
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

	boolean isInSearch;
	boolean isInWebDav;
	boolean isInFavoriteList;
	boolean isSongInPlaylistShowed;
	ArrayList<HashMap<String, String>> showingArray;
	ArrayList<HashMap<String, String>> disexistedFileArray;
	String selectedPar;
	String selectedPlaylist;
	HashMap<String, String> selectedItem;
	Animation fadeInAnimation;
	ImageButton btnClicked;

	/**
	 * Returning true swallows the touch while buttons are disabled. Returning false lets the
	 * normal click run.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = true;
			if (enableButtons) {
				btnClicked = (ImageButton) v;				
				// The category menu syncs only during plain browsing, not in favorites, an open
				// playlist, edit mode or multi-select.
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
	 * Refreshes after other screens change files or playback.
	 */
	protected BroadcastReceiver refreshUIReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Favorites and open playlists keep their state; everything else goes back to
			// defaults.
			if (!isInFavoriteList && !isSongInPlaylistShowed) {		
				resetToDefault();
			}
			if (SHOW_MODE == SHOW_DOC || SHOW_MODE == SHOW_AUDIO || SHOW_MODE == SHOW_VIDEO || SHOW_MODE == SHOW_PHOTO) {
				setListViewAdapter();
			} else {
				setListViewAdapter();
				Bundle extras = intent.getExtras();
				boolean isStop = false;
				try {
					// With no extras, getExtras returns null and the exception leaves isStop
					// false.
					isStop = extras.getBoolean("isStopMusic", false);
				} catch (Exception e) {
				}

				// A stop-music broadcast only redraws rows. Otherwise the current folder is
				// reloaded.
				if (isStop) {
					listAdapter.notifyDataSetChanged();
					if (!AppUtility.isTablet) {
						createDropdownlistMore(false);
					}
				} else {
					setListViewItems(pathArray.get(pathArray.size() - 1), isInWebDav);
				}
			}

			// On tablets, the mini player button hides once playback is no longer active.
			if (!CustomMiniPlayback.audioController.getPlayMode() && AppUtility.isTablet) {
				btnShowMiniPlayback.setVisibility(View.GONE);
			}
		}
	};
	
}
