package com.teltario.wifihdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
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
import com.teltario.wifihdd.Utilities.XmlUtility;
import com.teltario.wifihdd.adapter.GridAdapter;
import com.teltario.wifihdd.adapter.ListAdapter;
import com.teltario.wifihdd.adapter.RecentKeyWordAdapter;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import com.teltario.wifihdd.customViews.DestinationDialog;
import com.teltario.wifihdd.customViews.SettingDialog;
import com.teltario.wifihdd.tools.QuickAction;
import com.teltario.wifihdd.tools.QuickActionWithHeader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the main file browser screen. A single click handler drives category switching, edit
 * mode, sorting, transfers and favourite playlists.
 */
public class MainPageActivity extends Activity implements View.OnClickListener{

	private static String TAG = MainPageActivity.class.getSimpleName();

	/**
	 * This is static, so the current mode is shared by all instances of the activity. It holds one
	 * of the SHOW_* values below.
	 */
	public static int SHOW_MODE = 1;
	public static boolean stopThread = false;

	public boolean SdCardPluginStatus;

	Animation fadeInAnimation;

	boolean isInWebDav;
	public boolean isWebDavAvailable;

	private ProgressBar mainProgressBar;

	public boolean pageLoading = false;

	public boolean threadStarted = false;
	public boolean threadSuspended = false;
	public boolean threadFinished = false;

	Activity mainActivity;

	//Main page button
	ImageButton btnAll, btnVideo, btnAudio, btnImage, btnDoc, btnClicked;
	ImageButton btnShowWidget, btnEditMode, btnFarvoriteList;
	ImageButton btnEditCopy, btnEditDownload, btnEditDelete, btnEditAddFarvorite;

	ImageButton btnSearch;

	//Search layout
	RelativeLayout layoutSearchBar;
	EditText editSearch;
	ListView mListViewRecentKey;
	boolean isInRecentKeywords = false;
	RecentKeyWordAdapter searchRecentKeywordsAdapter;
	ArrayList<String> searchRecentKeywords = new ArrayList<String>();
	String parType = "HDD";

	//Widget switch button
	Button imgTitle;
	TextView txtTitle;

	//Viewing widget
	ListView mListView;
	GridView mGridView;

	//Miniplayback widget
	CustomMiniPlayback miniPlayback;

	// Setting Dialog
	private SettingDialog settingDialog = null;
	Dialog parDialog;

	//QuickAction
	QuickAction quickActionMore = null;
	QuickActionWithHeader quickActionSort = null;
	QuickActionWithHeader quickActionFavouriteList = null;

	ListAdapter listAdapter;
	GridAdapter gridAdapter;
	public boolean multiUsers;

	// Layout
	public boolean isLandscape;

	ArrayList<HashMap<String,String>> showingArray;

	/**
	 * SHOW_ALL and the initial SHOW_TMP are both 1, matching the initial SHOW_MODE.
	 */
	public int SHOW_VIDEO = 2, SHOW_AUDIO = 3, SHOW_PHOTO = 4, SHOW_DOC = 5, SHOW_ALL = 1;
	int SHOW_SEARCH = 9, SHOW_TMP = 1;
	/**
	 * showWidget starts at 0, which is neither list nor grid. Checks against showList treat 0 as
	 * grid, and the first view toggle moves to list mode.
	 */
	int showList = 1, showGrid = 2, showWidget = 0;
	int kSortType;
	String kSortName;
	boolean  enableButtons;
	boolean isEditMode ;
	boolean isInFavoriteList;

	//Sort Layout
	ImageView imgTitleSort,imgAblumSort,imgArtistSort,imgGenreSort,imgDateSort,imgNameSort,imgSizeSort;

	//Show Layout
	LinearLayout layoutFavoriteList, layoutEditList,layoutFileManagement;
	boolean isSongInPlaylistShowed = false;
	String selectedPlaylist;

	boolean multipleSelectMode = false;
	public boolean stopGetAudio = true;
	ArrayList<HashMap<String,String>> selectedItemList = new ArrayList<HashMap<String,String>>();



	/**
	 * This handles every button on the page. Most branches finish by calling
	 * syncSelectCatalogyMenu, while the category branches mark their own button selected instead.
	 */
	public void onClick(View v) {

		// Every click is dropped while this is false. The video, audio, photo and document
		// branches clear it before posting UpdateListView, so taps are ignored from then until
		// something sets it true again.
		if(enableButtons == false) {
			return;
		}

		// This runs before the switch for every id, so btnClicked and showingArray must already be
		// set. Each category branch then marks its own button selected.
		btnClicked.setSelected(false);
		Log.i(TAG, "onClick : " + isInFavoriteList + " : " + isSongInPlaylistShowed + " : " + showingArray.size());

		switch (v.getId()) {
		case R.id.img_title:
			Log.i(TAG, "btn title clicked");
			// In favourite mode the title steps back one level: from a playlist's songs to the
			// playlist list, and from there out of favourites to the default view.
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
					resetToDefault();
					setListViewAdapter();
					if (showWidget == showList){
						// Landscape phones and tablets use one list item type, portrait phones the
						// other.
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
			if (isInWebDav) {
				btnEditCopy.setVisibility(View.VISIBLE);
			}
			else {
				btnEditCopy.setVisibility(View.GONE);				
			}

			// Outside favourites, audio mode in multi-user hides copy, download and delete.
			// Add-to-favourite is shown only for audio and all files.
			if(isInFavoriteList == false) {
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

				// Entering edit mode locks the view toggle and the favourite list button and shows
				// their disabled icons.
				if(isEditMode == false) {
					btnEditMode.setBackgroundResource(R.drawable.file_management_none_6);
					layoutEditList.setVisibility(View.VISIBLE);

					if(SHOW_MODE == SHOW_AUDIO) {
						layoutFavoriteList.setVisibility(View.VISIBLE);
					}
					else {layoutFavoriteList.setVisibility(View.GONE);
					}
					btnFarvoriteList.setEnabled(false);
					btnFarvoriteList.setImageResource(R.drawable.file_management_none_8);

					btnShowWidget.setEnabled(false);
					if(showWidget == showList) {
						btnShowWidget.setImageResource(R.drawable.file_management_none_5);
					}
					else {
						btnShowWidget.setImageResource(R.drawable.file_management_none_4);
					}
					if(isInWebDav == true) {
						btnEditDownload.setImageResource(R.drawable.file_management_action_1);
					}
					else {
						btnEditDownload.setImageResource(R.drawable.file_management_action_2);
					}

					// Portrait phones drop the title text while editing and get it back when
					// editing ends.
					if(!isLandscape && !AppUtility.isTablet) {
						txtTitle.setVisibility(View.GONE);
					}

					isEditMode =  true;
					// Removing the list from itself empties it, so each edit session starts with
					// no selection.
					selectedItemList.removeAll(selectedItemList);
					multipleSelectMode = true;
					listAdapter.setSelectMode(multipleSelectMode);
					gridAdapter.setSelectMode(multipleSelectMode);
					setListViewAdapter();

					Log.i(TAG, "start ActionMode");

				}
				else {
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
				btnEditDownload.setVisibility(View.GONE);
				btnEditAddFarvorite.setVisibility(View.GONE);
				// In favourite mode only the list view is rebuilt. Copy is hidden while editing
				// and shown again afterwards.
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
		case R.id.btn_edit_upload_download:
			Log.i(TAG, "btn Download , upload clicked");
			syncSelectCatalogyMenu();

			// An empty selection shows the prompt and stops, so nothing is transferred.
			if(selectedItemList.size()==0) {
				String message = getResources().getString(R.string.please_select_file_s);
				ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				break;
			}



			// Transfers require single-user mode, and isInWebDav chooses download over upload.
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
		case R.id.btn_edit_copy:
			// Copy also needs a selection and single-user mode. The menu is resynced in every
			// outcome.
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
		case R.id.btn_edit_delete:
			Log.i(TAG, "btn Delete clicked");
			syncSelectCatalogyMenu();
			// Favourite mode never reaches the empty-selection check below. It deletes whole
			// playlists while the playlist list is shown, otherwise the selected songs of
			// selectedPlaylist, then breaks.
			if (isInFavoriteList) { // delete in favorite mode
				if(!isSongInPlaylistShowed) {//delete playlist

					XmlUtility.playlistDeleter(selectedItemList);
					showPlaylists();
				}
				else {
					XmlUtility.xmlSongDeleter(selectedPlaylist,selectedItemList);
					// The list is reloaded from the playlist file, so it shows what remains after
					// the delete.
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

			if(selectedItemList.size()==0) {
				String message = getResources().getString(R.string.please_select_file_s);
				ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				break;
			}


			if(multiUsers == false) {
				if(SHOW_MODE == SHOW_AUDIO){
					stopGetAudio = true;
				}
				FileUtility.fileDeleter(this, mListView, selectedItemList, isInWebDav, SHOW_MODE);

			}else {
				// In multi-user mode, deleting is allowed only on the "Local" partition. Every
				// other partition gets the single-user alert.
				if (parType.equals("Local")) {
					FileUtility.fileDeleter(this, mListView, selectedItemList, isInWebDav, SHOW_MODE);
				}
				else {
					String message = getResources().getString(R.string.single_user_mode_required);
					ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				}
			}

			break;
		case R.id.btn_edit_favorite:
			Log.i(TAG, "btn Favorite clicked");
			syncSelectCatalogyMenu();
			if(selectedItemList.size()==0) {
				String message = mainActivity.getResources().getString(R.string.please_select_file_s);
				ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
				// This uses return rather than break, so the closing log line is skipped. The same
				// holds for the per-item check below and for the no-card case.
				return;
			}
			else {
				for (int i = 0 ; i < selectedItemList.size() ; i++) {
					HashMap<String, String> data = selectedItemList.get(i);
					// Every selected item must be audio, and each map must carry a kFileType value
					// because equalsIgnoreCase is called on it directly. A single non-audio item
					// aborts the whole add.
					if (!data.get(FileUtility.kFileType).equalsIgnoreCase("audio")) {
						String message = mainActivity.getResources().getString(R.string.please_select_music_file_s_only);
						ShowOkAlertDialog(message, MainPageActivity.this.mainActivity);
						return;
					}
				}
			}
			createDropdownlistFavouriteList();
			quickActionFavouriteList.show(v);
			// Edit mode is left as soon as the dropdown opens, while selectedItemList is kept as
			// it is.
			isEditMode = false;

			if(SHOW_MODE == SHOW_ALL){
				btnEditMode.setBackgroundResource(R.drawable.file_management_action_6);
			}
			else if (SHOW_MODE == SHOW_AUDIO) {
				btnFarvoriteList.setEnabled(true);			
				btnFarvoriteList.setImageResource(R.drawable.file_management_action_8);
			}
			layoutEditList.setVisibility(View.GONE);
			btnEditCopy.setVisibility(View.VISIBLE);
			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			mListView.setAdapter(listAdapter);

			break;
		case R.id.btn_favorite_list:
			// Playlists open only while the main progress bar is hidden.
			if(mainProgressBar.getVisibility() != View.VISIBLE) {
				showPlaylists();
			}
			Log.i(TAG, "btn Favorite List clicked");
			break;
		case R.id.btn_type_view:

			// showingWidget receives the new mode before showWidget is updated, so during that
			// call showWidget still holds the old one.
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

		case R.id.layout_sort_small:
			Log.i(TAG, "btn Sort Small clicked");
			onSortOnPhonePortrait(kSortType,kSortName);
			syncSelectCatalogyMenu();
			break;
		case R.id.btn_img_soft_type:
			quickActionSort.show(v);
			syncSelectCatalogyMenu();

			break;
		case R.id.layout_sort_title:
			imgTitleSort.setVisibility(View.VISIBLE);
			Log.i(TAG, "btn Sort Name clicked");
			// This check must read the previous sort type, so it has to stay before the assignment
			// below. A second tap on the same column flips the order, and a tap on a new column
			// always starts at DESC. Throughout, sort_0_1 marks DESC and sort_0_2 marks ASC.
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
			FileUtility.kSortType = FileUtility.kNameSort;
			changeSortMenu(false);
			setListViewAdapter();

			// This runs after the list is rebuilt, so the mini player's order follows the new
			// sort.
			miniPlayback.setplayingAudioArrayOrder();
			break;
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
		// This entry also maps to kNameSort. Coming here after the title column therefore counts
		// as already sorted by name and flips the order instead of starting at DESC.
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

		case R.id.btn_main_all: //All file type
			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			gridAdapter.setSelectMode(multipleSelectMode);		
			AnimationSwithLayout();
			SHOW_MODE = SHOW_ALL;
			SHOW_TMP = SHOW_MODE;
			imgTitle.setBackgroundResource(R.drawable.title_all);
			imgTitle.setText("");
			txtTitle.setText("ALL File");
			mListView.setAdapter(listAdapter);
			mGridView.setAdapter(gridAdapter);
			changeSortMenu(true);

			setListViewAdapter();

			btnAll.setSelected(true);
			// Only the all-files view sends this refresh broadcast.
			Intent refreshIntent = new Intent ("com.teltario.wifihdd.refresh");
			sendBroadcast(refreshIntent);
			break;
		case R.id.btn_main_video: // categroy : video
			// Categories only act on the "HDD" and "Card" partitions. Any other parType just
			// resyncs the menu and leaves.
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
			// The loader thread is started at most once. The flag is set before the start, so a
			// later category tap only resets the counter and schedules another refresh.
			if (!threadStarted) {
				threadStarted = true;
				startGetAllFileThread();
			}
			enableButtons = false;
			pageLoading = false;
			FileUtility.allFileManager.videoCounter = 1;

			// The list refresh runs 1500 ms after the tap, posted through the list view.
			mListView.postDelayed(UpdateListView, 1500);			
			break;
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
		case R.id.btn_main_more: // category : more

			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			gridAdapter.setSelectMode(multipleSelectMode);	
			Log.i(TAG, "BTN MORE EVENT : " + SHOW_TMP);
			quickActionMore.show(v, SdCardPluginStatus, multiUsers, isWebDavAvailable, parType);
			break;			
		case R.id.btn_main_playnow: 

			miniPlayback.setVisibility(View.VISIBLE); 
			syncSelectCatalogyMenu();

			break;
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

				// Search hides both file views and shows the recent-keyword list in their place.
				// It is offered only on "HDD".
				mListView.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				mListViewRecentKey.setVisibility(View.VISIBLE);
				isInRecentKeywords = true;
				editSearch.setText("");
				// newest keyword first
				String[] recentList = new String[searchRecentKeywords.size()];
				// The loop walks forward and writes backwards so the newest keyword comes first.
				// With keywords [a, b, c], counter 0 writes a to index 2 and counter 2 writes c to
				// index 0, giving [c, b, a].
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
		case R.id.btn_main_setting: 
			multipleSelectMode = false;
			listAdapter.setSelectMode(multipleSelectMode);
			gridAdapter.setSelectMode(multipleSelectMode);
			mListView.setAdapter(listAdapter);
			mGridView.setAdapter(gridAdapter);	
			// Search mode keeps its state when the settings dialog opens. Every other mode is
			// reset first.
			if (SHOW_MODE != SHOW_SEARCH) {
				resetToDefault();
			}
			initSettingDialogSettings(false); 
			settingDialog.show();
			syncSelectCatalogyMenu();
			break;
		case R.id.btn_main_sdcard: 
			syncSelectCatalogyMenu();
			// Without a card, the click ends with return after the menu has been resynced.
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
					// The message view is looked up only after show(), because the dialog content
					// exists from then on.
					TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
				}
			}
			else {
				return;
			}  
			break;
		case R.id.layout_main_partition_chooser:
			Log.i(TAG, "layout main partition chooser clicked");
			parDialog.show();
			// Opening the partition chooser raises the static stopThread flag, which is shared by
			// all instances.
			stopThread=true;
			syncSelectCatalogyMenu();
			break;

		default:
			break;
		}//end of switch

		Log.i(TAG, "end onClick");
	}
}
