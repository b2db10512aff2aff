package com.teltario.wifihdd;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import com.teltario.wifihdd.adapter.ParAdapter;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPageActivity extends Activity implements View.OnClickListener{
	private static String TAG = MainPageActivity.class.getSimpleName() ;
	private ProgressBar mainProgressBar ;	
	
	// Initiation
	ImageButton btnAll, btnVideo, btnAudio, btnImage, btnMore, btnSearch, btnDoc, btnSDCard, btnSettings, btnShowMiniPlayback, btnEditMode,
	btnShowWidget, btnEditDownload, btnEditCopy, btnEditDelete, btnEditAddFarvorite, btnFarvoriteList, btnTypeSort, btnClicked;
	
	RelativeLayout btnNameSort, btnDateSort, btnSizeSort, btnTitleSort, btnAblumSort, btnArtistSort, btnGenresSort, btnSmallSort, layoutParChooser ;

	public static RelativeLayout layoutBottom ;
	RelativeLayout layoutMain, layoutSearchBar ;
	LinearLayout    layoutContent, layoutFileManagement;
	ImageView imgParSelect ;

	
	CustomMiniPlayback miniPlayback;

	
	Button imgTitle ;
	ImageView imgBattery, imgMultiUsers, imgWiFi, imgNameSort, imgDateSort, imgSizeSort, imgTitleSort,imgAblumSort, imgArtistSort, imgGenreSort, imgSmallSort;
	TextView txtTitle, txtBattCapacity, txtParSelect, txtSmallSort;

	LinearLayout layoutSortFull, layoutSortAudio;
	
	EditText editSearch;
	LinearLayout layoutEditList;
	LinearLayout layoutFavoriteList;
	
	public static int SHOW_MODE = 1;
	public int SHOW_ALL = 1;
	int showList = 1;
	int showWidget = 0;

	boolean isEditMode, isSongInPlaylistShowed, isInFavoriteList;
	boolean isInWebDav, isInSearch, isInRecentKeywords, isSwitchDevice;

	ArrayList<HashMap<String, String>> disexistedFileArray, showingArray, selectorParArray;
	public  ArrayList<String> pathArray ;
	ArrayList<String> searchRecentKeywords = new ArrayList<String>();
		
	String parType  = "HDD";
	String selectedPar;
	String kSortName;
	int kSortType;
		
	
	// Grid view
	GridView mGridView;
	ListView mListView, mListViewRecentKey;			
	GridAdapter gridAdapter;
	ListAdapter listAdapter;
	ParAdapter parAdapter;
	
	Activity mainActivity;
	
	
	// Set types
	public static boolean stopThread = false;
	LinearLayout layoutTypeView;
	RelativeLayout layoutSortSmall;
	
	boolean enableButtons;
	
	Bundle savedInstanceState = null;
	Animation fadeInAnimation, fadeInOutMainAnimation;

	
	
	private void init(Bundle savedInstanceState){
		// stopThread is static, so it is cleared on every creation in case a previous instance set
		// it.
		stopThread = false;
		
		// A non-null bundle means the activity is being recreated, which is treated as a device
		// switch and restores the saved view flags.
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
				
		mainActivity = this;
						
		// Main Progress Bar
		mainProgressBar = (ProgressBar) findViewById(R.id.progressBar_main) ;
		mainProgressBar.setVisibility(View.VISIBLE);
		
		// fadeInAnimation
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.animator.fade_in);
		 
		// The progress bar hides as soon as the fade-in starts, but enableButtons becomes true
		// only when it ends.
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
				
		createDropdownlistSortType(false);
		
		// Tablet and phone layouts carry different buttons; btnSearch, btnDoc, btnSDCard,
		// btnSettings and btnShowMiniPlayback are only looked up on tablets and btnMore only on
		// phones, so the others stay null.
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
			
		FileUtility.kSortType = FileUtility.kDateSort;
		FileUtility.kSortOrder = FileUtility.kSortDESC;
		
		// set background btnAll
		btnAll.setSelected(true);
		btnClicked = btnAll;
				
		miniPlayback.setMainPage(this);
		
		// The collections must exist before the adapters below, which are built around these same
		// instances.
		pathArray = new ArrayList<String>();
		disexistedFileArray = new ArrayList<HashMap<String,String>>();
		showingArray = new ArrayList<HashMap<String,String>>();
		selectorParArray = new ArrayList<HashMap<String, String>>();
		
		mListViewRecentKey = (ListView) findViewById(R.id.list_recent_keyword) ;
		mListViewRecentKey.setDivider(null) ;
		mListViewRecentKey.setDividerHeight(0) ;
		mListViewRecentKey.setOnItemClickListener(onItemSearchRecentKeywordClickListener) ;
		
		// List & Grid view
		mListView = (ListView) findViewById(R.id.list_main);
		mListView.setCacheColorHint(0) ;
		mListView.setDivider( getResources().getDrawable(R.drawable.separator) ) ;
		mListView.setDividerHeight(5) ;
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnScrollListener(EndlessScrollListener);
		mListView.setOnItemLongClickListener(itemLongClickListener);
		
		// Both adapters share showingArray, so filling it feeds list and grid alike;
		// pathArray.size() is 0 at this point.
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
		showingWidget(showWidget);
		
		// btnShowMiniPlayback exists only on tablets, hence the same guard before handing it to
		// the mini playback view.
		if(AppUtility.isTablet){
			btnShowMiniPlayback.setVisibility(View.GONE);
			miniPlayback.setButtonShowMiniPlayback(btnShowMiniPlayback);
		}
				
		miniPlayback.setListAdapter(listAdapter);
		miniPlayback.setVisibility(View.GONE);		
		
		// Restoring here replaces the date/descending defaults set earlier on FileUtility's static
		// sort fields; a missing key reads as 0.
		if (isSwitchDevice){
			SHOW_MODE = savedInstanceState.getInt("SHOW_MODE");
			FileUtility.kSortOrder = savedInstanceState.getInt("SORT_ORDER");
			FileUtility.kSortType = savedInstanceState.getInt("SORT_TYPE");			
		} else {
			// On a fresh start kSortType and kSortName are set; on restore they keep their field
			// defaults.
			SHOW_MODE = SHOW_ALL;
			kSortType = FileUtility.kDateSort;
			kSortName = "Date";
		}
		
		
		
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled so that one press, which also sends ACTION_UP,
				// starts a single search.
				if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					//hide soft keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

					String searchText = editSearch.getText().toString().trim() ;
					
					// Search and keyword history only run on an HDD partition; on a card partition
					// Enter just hides the keyboard.
					if(parType.equals("HDD"))
					{
						// An empty or whitespace-only query is neither recorded nor searched, but
						// Enter is still consumed.
						if(searchText.equals(""))
							return true ;
					
						// keep only the five most recent keywords, dropping the oldest
						if(searchRecentKeywords.size() >= 5)
						{
							ArrayList<String> tmp = new ArrayList<String>() ;
							tmp.addAll(searchRecentKeywords) ;
							// The copy is needed because index 4 is overwritten before the loop
							// reads it; shifting from the live list would copy the new keyword
							// down. With [a,b,c,d,e] and new f the result is [b,c,d,e,f].
							searchRecentKeywords.set(4, searchText) ;
							
							// Only indexes 0 to 4 are rotated, so the list stays at five entries
							// once it reaches five.
							for(int i=0 ; i < 4 ; i++)
							{
								searchRecentKeywords.set(i, tmp.get(i+1)) ;
							}
						}
						else
							searchRecentKeywords.add(searchText) ; 
						
						saveFiveRecentkeySearch();
						Log.i(TAG, "searchRecentKeywords : " + searchRecentKeywords.toString() ) ;
						
						mListViewRecentKey.setVisibility(View.GONE); 
						isInRecentKeywords = false ;
			    		
				    	MySeacrhAsyncTask searchTask = new MySeacrhAsyncTask() ;
				    	searchTask.execute() ;
					}
					// Returning true consumes Enter in every branch, so the EditText never
					// receives it.
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 *  swap to position in Par Selector
	 */
	private void swapToPositionParSelector(boolean isWebDavAvailable, int position){
		
		HashMap<String, String> localPar = new HashMap<String, String>() ;
		if(AppUtility.isTablet)
			localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local)) ;
		else
			localPar.put(WebDavUtility.parDirectory, AppUtility.getString(mainActivity, R.string.local2)) ;
		// The local entry gets no parLabel key, only empty type and space values.
		localPar.put(WebDavUtility.parType, "") ;
		localPar.put(WebDavUtility.parUsedSpace, "") ;
		localPar.put(WebDavUtility.parTotalSpace, "") ;		
						
		selectorParArray.clear();
		if(isWebDavAvailable)
			selectorParArray.addAll(WebDavUtility.parArray) ;
		
		// The local entry is inserted after the WebDAV entries are copied, so it is always at
		// index 0 and the WebDAV partitions sit at 1..n.
		selectorParArray.add(0, localPar) ;
		
		String parName, parlabel;
		if(isWebDavAvailable){
			isInWebDav = true;
			// position indexes the combined list built above, not WebDavUtility.parArray, so it is
			// offset by one from the server entries.
			parName = selectorParArray.get(position).get(WebDavUtility.parDirectory);
			Log.i(TAG, "Part Name : " + parName);
			selectedPar = parName;

			parlabel = selectorParArray.get(position).get(WebDavUtility.parLabel);
			parType = selectorParArray.get(position).get(WebDavUtility.parType);
			// The server reports lowercase "hdd"; it is stored as "HDD" because the search key
			// handler compares against that exact value.
			if (parType.equals("hdd")) {
				imgParSelect.setImageResource(R.drawable.system);
				parType = "HDD";
				setAlphaOfCatelogyIcon(false);
				txtParSelect.setText(parlabel);
			} else {
				imgParSelect.setImageResource(R.drawable.system_4);
				parType = "Card";
				setAlphaOfCatelogyIcon(true);
				// Card partitions are labelled with the type prefix and two spaces, e.g. "Card
				// label".
				txtParSelect.setText(new StringBuilder(parType).append("  ")
						.append(parlabel).toString());
			}

			// Choosing a partition resets the navigation stack to one root entry: base URL plus
			// partition directory.
			pathArray.clear() ;

			pathArray.add(new StringBuilder(String.valueOf(WebDavUtility.getBaseURL())).append(parName).toString());

			Log.i(TAG, "pathArray after select partition: " + pathArray);

			// While a search is showing, the new partition's listing is not loaded, so the search
			// results stay on screen.
			if (!isInSearch)
				setListViewItems(pathArray.get(pathArray.size() - 1), isInWebDav);

		}
	}
}
