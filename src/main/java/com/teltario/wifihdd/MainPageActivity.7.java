package com.teltario.wifihdd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.ItemComparator;
import com.teltario.wifihdd.adapter.GridAdapter;
import com.teltario.wifihdd.adapter.ListAdapter;
import com.teltario.wifihdd.adapter.ListSearchAdapter;
import com.teltario.wifihdd.controller.FileManager;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import com.teltario.wifihdd.customViews.SettingDialog;
import com.teltario.wifihdd.tools.QuickAction;
import com.teltario.wifihdd.tools.QuickActionWithHeader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class MainPageActivity extends Activity implements View.OnClickListener{
	private static String TAG = MainPageActivity.class.getSimpleName(); 
	
	GridView mGridView;
	ListView mListView;
	ListView mListViewRecentKey;
	
	public static String SSIDName = ""; 
	
	public int SHOW_ALL = 1;
	public int SHOW_VIDEO = 2;
	public int SHOW_AUDIO = 3;
	public int SHOW_PHOTO = 4;
	public int SHOW_DOC = 5;
	public static int SHOW_MODE = 1;
	int SHOW_SEARCH = 9;
	
	FileManager mFileManager;
	public ArrayList<String> pathArray;
	ArrayList<HashMap<String, String>> showingArray;
	
	ImageButton btnAll;
	ImageButton btnSearch;
	ImageButton btnVideo;
	ImageButton btnAudio;
	ImageButton btnImage;
	ImageButton btnDoc;
	ImageButton btnSDCard;

	boolean enableButtons;
	ImageButton btnSettings;	
	GridAdapter gridAdapter;
	ListAdapter listAdapter;
	ListSearchAdapter searchAdapter;
	Animation fadeInAnimation;
	TextView txtTitle;
	Button imgTitle;

	CustomMiniPlayback miniPlayback;
		
	int showList = 1;
	int showWidget = 0;
	
	String parType = "HDD";
	
	public boolean isLandscape;

	private SettingDialog settingDialog = null;
	
	boolean isSongInPlaylistShowed;
	boolean isInFavoriteList;
	boolean isInSearch;
	boolean isInRecentKeywords;
	
	int kSortType;
	
	QuickAction quickActionMore = null;
	QuickActionWithHeader quickActionSort = null;
	QuickActionWithHeader quickActionFavouriteList = null;
	
	public void setListViewAdapter(){
		Log.i(TAG, "onClick : "+isInFavoriteList + " : "+isSongInPlaylistShowed+ " : " + showingArray.size());
		enableButtons = false;
		// Folder browsing rebuilds the list; media categories reuse the already loaded pages
		if((SHOW_MODE != SHOW_VIDEO) && (SHOW_MODE != SHOW_AUDIO) && (SHOW_MODE != SHOW_PHOTO) && (SHOW_MODE != SHOW_DOC)){
			if((!isInFavoriteList) && (!isSongInPlaylistShowed)){
				showingArray.clear();
				// With size sorting in the folder view, folders are ordered by date and only files
				// by size. Ascending order puts the folders before the files and descending puts
				// them after.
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
					showingArray.addAll(getShowingArray(SHOW_MODE));
					Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
					// Normal
					Log.i(TAG, "showingMode: "+ SHOW_MODE + ", showingArray: " + showingArray.size());	
				}                                  
				Log.i(TAG, "Sort type: "+FileUtility.kSortType+", Sort Order : "+FileUtility.kSortOrder);
				// The "Back" entry is inserted at index 0 after sorting so it always stays first.
				// Its URL is the parent path, the second-to-last entry of pathArray, and its size
				// "-1" marks it as not a real file. It is only added below the root, when
				// pathArray holds more than one level.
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
			Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
		}else if((!isInFavoriteList) && (!isSongInPlaylistShowed)){
			if((!isInFavoriteList) && (!isSongInPlaylistShowed)){
				showingArray.clear();
				showingArray.addAll(getShowingArray(SHOW_MODE));
				Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
			}
		}else{
			Collections.sort(showingArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
		}
		Log.i(TAG, "onClick : "+isInFavoriteList + " : "+isSongInPlaylistShowed+ " : " + showingArray.size());
		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
		// The fade-in is played only on the view that is showing, the list when showWidget equals
		// showList and otherwise the grid.
		if(showWidget == showList)
			mListView.startAnimation(fadeInAnimation);
		else
			mGridView.startAnimation(fadeInAnimation);
		
		if(SHOW_MODE == SHOW_AUDIO){
			if((!isSongInPlaylistShowed)&&(!isInFavoriteList)){
				// Audio details are fetched off the UI thread. The job only starts while
				// stopGetAudio is true and clears it when it starts. If stopGetAudio becomes true
				// again during the fetch, the results are not copied into the visible list.
				new Thread(new Runnable() {
					 
					@Override
					public void run() {
						if(stopGetAudio){
							stopGetAudioAllFile = true;
							stopGetAudio = false;
							FileUtility.getAllAudioDetail(FileUtility.allFileManager.allAudioArray, false, MainPageActivity.this);
							if(!stopGetAudio){
								try{
									ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
									tmp.addAll(getShowingArray(SHOW_AUDIO));
									Collections.sort(tmp, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
									// Metadata is copied by index, so tmp must be sorted exactly
									// like showingArray for the rows to line up.
									synchronizationBetweenTwoArray(tmp, showingArray);
									// This runs on a worker thread, so the refresh is posted to
									// the UI thread. Only the grid adapter is notified.
									SetGriedViewDataChange();
								}catch(Exception e){
									Log.i(TAG, "Close Thread get Audio Info");
								}
							}
						}
					}
					 
				}).start();
			}	
		}else if((SHOW_MODE == SHOW_ALL) && (parType.equals("HDD") || parType.equals("Card"))){
			// In the folder view of an HDD or Card partition, audio details are filled into the
			// current listing directly.
			new Thread(new Runnable() {
				 
				@Override
				public void run() {
						stopGetAudioAllFile = false;					
						FileUtility.getAllAudioDetail(showingArray, true, MainPageActivity.this);
						SetGriedViewDataChange();
				}
				 
			}).start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every returning activity ends the mini playback, whatever the request or result code.
		miniPlayback.onCompletion(CustomMiniPlayback.mMediaPlayer);
	}
	public void SetGriedViewDataChange(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gridAdapter.notifyDataSetChanged();
			}});
	}
	public int curAudio = 0;
	/**
	 * curAudio persists between calls, so copying resumes where the last run stopped. It also
	 * stops early once pageLoading or stopGetAudio is set. For example, with curAudio 50 and 100
	 * entries in org, indices 50 to 99 are copied and curAudio ends at 100. fake needs at least
	 * org.size() entries.
	 */
	private void synchronizationBetweenTwoArray(ArrayList<HashMap<String, String>>org, ArrayList<HashMap<String, String>> fake){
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
	public boolean stopGetAudioAllFile = true;
	public boolean stopGetAudio = true;
	private boolean refreshedMusic = false;
	/**
	 * Only the audio category outside playlists and favorites is refreshed, and only the adapter
	 * of the view that is showing.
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
	public boolean pageLoading = false;
	/**
	 * Media categories are shown in pages of 50, with the counter giving the number of pages
	 * loaded. With audioCounter 2, 130 songs give the first 100 and 70 songs give all 70. Any
	 * other mode, such as SHOW_SEARCH, returns an empty list. A new list is always returned.
	 */
	private ArrayList<HashMap<String, String>> getShowingArray(int showingMode){
		ArrayList<HashMap<String, String>> showingArray = new ArrayList<HashMap<String, String>>();
		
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
	LinearLayout layoutFileManagement;
	LinearLayout layoutEditList;
	Locale locale;
	RelativeLayout layoutSearchBar;
	RelativeLayout layoutSortSmall;
	LinearLayout layoutSortFull;
	LinearLayout layoutSortAudio;
	LinearLayout layoutFavoriteList;
	/**
	 * Passing true keeps an existing dialog and only resizes it. Otherwise SSIDName is cleared and
	 * a new dialog is built.
	 */
	private void initSettingDialogSettings(boolean orientation){
		if((orientation) && (settingDialog != null)){

		}else{
			SSIDName = "";
			settingDialog = new SettingDialog(this);
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);  
		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = displaymetrics.heightPixels;
		// In tablet landscape the dialog is 100 px narrower than the screen. Otherwise it fills
		// the screen.
		if(AppUtility.isTablet && isLandscape)
			settingDialog.getWindow().setLayout(screenWidth-100, screenHeight);
		else
			settingDialog.getWindow().setLayout(screenWidth, screenHeight);
		
		settingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
	}
	private void setOrientationChanged(int orientation, boolean type){
		// A non-empty setting is expected as "lang::country". "zh-rCN" maps to simplified Chinese,
		// and the country text "null" means language only. An empty setting falls back to English.
		// The configuration is rewritten only when it differs from the current locale.
		String langSetting = readLocalFile();
		Log.i(TAG, "langSetting data: "+langSetting);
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
		// The existing setting dialog is kept and resized for the new screen size.
		initSettingDialogSettings(true);
		// Any open popup menu is closed on each orientation change.
		if(quickActionSort!=null)
			quickActionSort.dismiss();
		if(quickActionMore!=null)
			quickActionMore.dismiss();
		if(quickActionFavouriteList != null)
			quickActionFavouriteList.dismiss();
		// Search overrides the category, so SHOW_MODE is forced to SHOW_SEARCH. Both adapters are
		// detached when there are no results.
		if(isInSearch){	
			SHOW_MODE = SHOW_SEARCH;
			changeSortMenu(true);
			setInvisibleLayoutTop();
			
			imgTitle.setBackgroundResource(R.drawable.title_search);
			imgTitle.setText("");
			txtTitle.setText("Search");	
			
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
			
			if(isInRecentKeywords){
				mListView.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				mListViewRecentKey.setVisibility(View.VISIBLE);
			}else{
				mListView.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}
		}else{
			
			if(!isInFavoriteList){
				if(SHOW_MODE == SHOW_AUDIO)
					layoutFavoriteList.setVisibility(View.VISIBLE);
				else
					layoutFavoriteList.setVisibility(View.GONE);
			}
			// When type is true, the title stays visible, and in list view the full sort bar is
			// shown whatever the orientation.
			if((!isLandscape)&&(!type)){
				if(layoutEditList.getVisibility() == View.VISIBLE){
					txtTitle.setVisibility(View.GONE);
				}else{
					txtTitle.setVisibility(View.VISIBLE);
				}
			}else{
				txtTitle.setVisibility(View.VISIBLE);
			}			
			if(showWidget == showList){
				listAdapter.setDateColumnType(false);	
				if(!type){	
					Log.i(TAG, "setOrientationChanged AppUtility.isTablet : "+AppUtility.isTablet);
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
						
						// Favorites without an open playlist hide every top sort layout. That is
						// why this check follows each place where a layout is made visible.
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
					mListView.setAdapter(listAdapter);
				
				}else{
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
				// The grid view always uses the small sort bar. The list item type still follows
				// the orientation.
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
		// Tablets swap the button icon set, with the "_ver" drawables used in portrait.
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
		
		// The partition chooser is re-anchored between the logo and the person icon after each
		// orientation change.
		RelativeLayout layoutParChooser = (RelativeLayout)findViewById(R.id.layout_main_partition_chooser);
		RelativeLayout.LayoutParams paramsPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsPar.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsPar.addRule(RelativeLayout.LEFT_OF, R.id.img_main_icon_person);
        paramsPar.addRule(RelativeLayout.RIGHT_OF, R.id.img_main_logo);
        layoutParChooser.setLayoutParams(paramsPar);        
        
        syncSortMenu();
	}
}
