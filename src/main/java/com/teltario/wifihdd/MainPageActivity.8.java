package com.teltario.wifihdd;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.XmlUtility;
import com.teltario.wifihdd.adapter.ListAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPageActivity extends Activity implements View.OnClickListener {

	String kSortName;
	int kSortType;
	public static int SHOW_MODE = 1;

	GridView mGridView;
	ListView mListView;
	ListAdapter listAdapter;

	ArrayList<HashMap<String, String>> showingArray;
	public int SHOW_VIDEO = 2;
	public int SHOW_AUDIO = 3;
	public int SHOW_PHOTO = 4;
	public int SHOW_DOC = 5;
	public int SHOW_ALL = 1;
	int SHOW_MORE = 6;
	int SHOW_SETTING = 7;
	int SHOW_SDCARD = 8;
	int SHOW_SEARCH = 9;
	ImageButton btnAll;
	ImageButton btnAudio;
	ImageButton btnVideo;
	ImageButton btnImage;
	ImageButton btnMore;
	ImageButton btnSearch;
	ImageButton btnSDCard;
	ImageButton btnSettings;
	ImageButton btnDoc;

	ImageButton btnClicked;

	Button imgTitle;
	TextView txtTitle;

	ImageView imgArtistSort, imgTitleSort, imgAblumSort, imgGenreSort,
			imgSizeSort, imgDateSort, imgNameSort, imgSmallSort;
	TextView txtSmallSort;
	int showList = 1;
	int showWidget = 0;

	Animation fadeInAnimation;
	Activity mainActivity;
	private ProgressBar mainProgressBar;

	public boolean stopGetAudioAllFile = true;
	public boolean stopGetAudio = true;
	boolean isInSearch, isInFavoriteList;
	RelativeLayout layoutSearchBar;
	RelativeLayout layoutSortSmall;
	LinearLayout layoutSortFull;
	LinearLayout layoutSortAudio;
	LinearLayout layoutTypeView;
	LinearLayout layoutFavoriteList;
	boolean isSongInPlaylistShowed;
	File[] cachedPlaylists;
	boolean multipleSelectMode = false;

	/**
	 * Updates the indicators of whichever sort bar is visible, checked in the order small, full,
	 * audio. It reads the shared FileUtility sort state, so call it after that state and the bar
	 * visibility are set. Ascending shows sort_0_2; any other order shows sort_0_1.
	 */
	private void syncSortMenu() {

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
	 * Rebuilds the list from the playlist cache folder. The sort bars stay hidden because
	 * isInFavoriteList is set true while isSongInPlaylistShowed is false.
	 */
	private void showPlaylists() {
		layoutSortAudio.setVisibility(View.GONE);
		layoutSortSmall.setVisibility(View.GONE);


		// Playlists are always shown as a list. Setting showWidget to showList keeps later
		// changeSortMenu calls on the list branch.
		showWidget = showList;
		mListView.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.GONE);
		layoutTypeView.setVisibility(View.GONE);

		layoutFavoriteList.setVisibility(View.GONE);
		txtTitle.setVisibility(View.VISIBLE);

		File playlistCache = new File(XmlUtility.playlistCache);
		// Cleared first, so a missing cache folder leaves an empty list rather than the previous
		// category's items.
		showingArray.clear();
		listAdapter.setTypeListItem(false);
		if(playlistCache.exists()){
			cachedPlaylists = playlistCache.listFiles();
			for (int i = 0; i < cachedPlaylists.length; i++) {
				// Only names accepted by playlistDetector become rows. Each row is marked type
				// "xml" with an empty URL.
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

		isSongInPlaylistShowed = false;
		isInFavoriteList = true;

		// Runs before multipleSelectMode is reset. It also sets isInSearch back to false unless
		// SHOW_MODE is SHOW_SEARCH.
		syncSelectCatalogyMenu(); // Reset Button State
		multipleSelectMode = false;
		listAdapter.setSelectMode(multipleSelectMode);
		mListView.setAdapter(listAdapter);
		mListView.startAnimation(fadeInAnimation);
		imgTitle.setBackgroundResource(R.drawable.setting_back_far_list);
		imgTitle.setText(AppUtility.getString(mainActivity,R.string.back));

		txtTitle.setText("Playlist");
	}

	/**
	 * Clears the category buttons, then selects the one matching the static SHOW_MODE and records
	 * it in btnClicked. Because SHOW_MODE is static, the last chosen category outlives this
	 * instance.
	 */
	public void syncSelectCatalogyMenu() {

		isInSearch = false;
		// The doc, search, SD card and settings buttons are only cleared on tablets, and the more
		// button only on phones.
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
			// On a phone, doc and search mode select no button and leave btnClicked unchanged.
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
	 * Pass true when the category changed. That resets the sort to its default before the sort bar
	 * is chosen and synced.
	 */
	private void changeSortMenu(boolean isChangeCatalogy) {

		// Runs first so that isInSearch and btnClicked match SHOW_MODE before the layout is
		// decided.
		syncSelectCatalogyMenu();

		// On catalogue change, reset to name sort for Audio and date sort for the others
		if (isChangeCatalogy) {

			// Search mode does not show the progress bar.
			if (SHOW_MODE == SHOW_SEARCH) {
				mainProgressBar.setVisibility(View.GONE);
			} else {
				mainProgressBar.setVisibility(View.VISIBLE);
			}

			// In multiple select mode resetToDefault is skipped, so that state is kept across the
			// category change.
			if(!multipleSelectMode)
				resetToDefault();
			if (SHOW_MODE == SHOW_AUDIO) {
				kSortType = FileUtility.kNameSort;
				kSortName = AppUtility.getString(mainActivity,R.string.name);
				// The field and the shared FileUtility state are both set, because syncSortMenu
				// reads only FileUtility. A new category always starts descending.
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

		// A sort bar is shown only for songs inside a playlist or outside the favorite list. In
		// list mode audio gets the audio bar and other categories the full bar. Grid mode uses the
		// small bar with a dropdown.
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

				// In phone portrait the small bar is always used, whether in list or grid mode.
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

				// Only for plain category lists in list mode on a phone in portrait.
				if (!isSongInPlaylistShowed && !isInFavoriteList && showWidget==showList) {
					listAdapter.setTypeListItem(false);
				}
			}
		}
		Log.i("Change Sort Menu : ", "End Change Sort Menu : ");
		// Must come last because it picks the bar to update from the visibility set above.
		syncSortMenu();
	}

	/**
	 * Called before making a bar visible, so at most one top bar, the search bar included, is
	 * visible at a time.
	 */
	private void setInvisibleLayoutTop(){
		layoutSortSmall.setVisibility(View.GONE);
		layoutSortFull.setVisibility(View.GONE);
		layoutSortAudio.setVisibility(View.GONE);
		layoutSearchBar.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The new orientation is handled with the tablet flag before the base class is notified.
		setOrientationChanged(newConfig.orientation, AppUtility.isTablet);
		Log.i("MainActivity", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

}
