/*
 * Robolectric tests of the main screen in the phone layout. Each starts the activity through
 * Host.start, drives it with the ListScreen and MainScreenMoreHelp helpers, and checks both the
 * screen and the files or playlists behind it. Folders made with folder() are removed after each
 * test by cleanUp. The tests cover a name with a space and accented letters, deletes on the drive
 * and on local storage, playlists, search, the More popup and rotation.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.*;
import static com.teltario.wifihdd.ListScreen.*;
import static com.teltario.wifihdd.MainScreenMoreHelp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.Utilities.XmlUtility;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import com.teltario.wifihdd.customViews.SettingDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 17-20, 24 and 25 of the main screen on a phone, and issue 3's encoded file name. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMorePhoneTest {

	/**
	 * A space and accented letters, so the name must survive listing, opening and deleting
	 * unchanged.
	 */
	static final String NAME = "Crème brûlée.txt";

	@After
	public void cleanUp() throws Exception {
		// Without it, folders made by folder() would stay in target/drive for later tests.
		removeMade();
	}

	/** Issue 3 and job 17 on the drive: a name with a space and a non-ASCII letter is listed, opened and deleted. */
	@Test
	public void encodedNameListedOpenedDeleted() throws Exception {
		// One file named NAME holding a copy of readme.txt.
		Path dir = folder(NAME, "Documents/readme.txt");
		MainPageActivity main = Host.start();
		// The new folder is listed at the top level under its generated name.
		tap(main, dir.getFileName().toString());
		tap(main, NAME);
		// The intent the tap launched carries the file; its name must equal NAME and its bytes the
		// source's, so the name came back decoded.
		File opened = new File(Host.started(main).getData().getPath());
		assertEquals(NAME, opened.getName());
		assertArrayEquals(Files.readAllBytes(dir.resolve(NAME)), Files.readAllBytes(opened.toPath()));
		deleteRow(main, NAME);
		// Done means gone on disk, gone from the list, and the folder left showing only its Back
		// row at position 0.
		until("deleted", () -> !Files.exists(dir.resolve(NAME)) && row(main, NAME) < 0 && row(main, "Back") == 0);
	}

	/** Job 17 on the phone's own storage (Local). */
	@Test
	public void deleteFromLocal() throws Exception {
		MainPageActivity main = Host.start();
		// A file written into FileUtility's local cache folder, so it shows in the local listing.
		File f = new File(FileUtility.ASUS_CACHE, "t2-local.txt");
		Files.write(f.toPath(), "x".getBytes());
		// Row 0 of the partition chooser is the local storage; a null view is enough for the
		// click.
		chooser(main).performItemClick(null, 0, 0);
		deleteRow(main, f.getName());
		// Music still listed shows the local listing was reloaded after the delete.
		until("deleted", () -> !f.exists() && row(main, f.getName()) < 0 && row(main, "Music") >= 0);
	}

	/** Selects the row, deletes it and waits for the app to report it done. */
	static void deleteRow(MainPageActivity main, String name) {
		// Edit mode, selection, Delete and the positive answer, in the order a user goes.
		select(main, name);
		click(main, R.id.btn_edit_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		until("the delete done", () -> showing(main.getString(R.string.successfully_deleted)));
		// Closing the success dialog keeps it from satisfying a later wait on showing().
		Host.closeDialog();
	}

	/**
	 * A playlist row: "Music/Morning Walk.mp3" gives the name "Morning Walk.mp3" and the URL base
	 * + "/sda1/Music/Morning Walk.mp3".
	 */
	static HashMap<String, String> song(String path) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put(FileUtility.kFileName, path.substring(path.lastIndexOf('/') + 1));
		m.put(FileUtility.kFileURL, WebDavUtility.getBaseURL() + "/sda1/" + path);
		return m;
	}

	/** Job 18: selected songs go to a new playlist, then to an existing one picked among others. */
	@Test
	public void addSongsToPlaylists() throws Exception {
		MainPageActivity main = Host.start();
		// A plain file and an empty playlist "Other" sit in the playlist folder before any song is
		// added.
		new File(XmlUtility.playlistCache).mkdirs();
		new File(XmlUtility.playlistCache, "a.txt").createNewFile();
		XmlUtility.xmlCreator(main, "Other", new ArrayList<HashMap<String, String>>());
		tap(main, "Music");
		select(main, "Morning Walk.mp3");
		click(main, R.id.btn_edit_favorite);
		// Row 0 is the new-playlist entry; its dialog's view is the EditText for the name.
		popupRow(main, 0);
		EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		name.setText("Mine");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Morning Walk.mp3"), songs("Mine"));
		// The view toggle enabled again proves the add ended edit mode.
		assertTrue("edit mode left, the view toggle is back", main.findViewById(R.id.btn_type_view).isEnabled());

		select(main, "Night Drive.mp3");
		click(main, R.id.btn_edit_favorite);
		assertEquals(3, titles(main).size());
		// Chosen by title, so the order of the three rows does not matter.
		popupRow(main, titles(main).indexOf("Mine"));
		assertEquals(List.of("Morning Walk.mp3", "Night Drive.mp3"), songs("Mine"));
		// Other stays empty, so the songs went only to the playlist picked.
		assertEquals(List.of(), songs("Other"));
	}

	/** Job 19: playlists listed and opened, a missing song greyed and not played, a song played, songs and a playlist deleted. */
	@Test
	public void favourites() throws Exception {
		MainPageActivity main = Host.start();
		new File(XmlUtility.playlistCache).mkdirs();
		// The second song points into a folder not on the drive, so the playlist holds one missing
		// song.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(List.of(song("Music/Morning Walk.mp3"), song("t2-none/Gone.mp3")));
		XmlUtility.xmlCreator(main, "Fav", list);
		click(main, R.id.btn_main_audio);
		until("songs", () -> main.enableButtons && row(main, "Night Drive.mp3") >= 0);
		click(main, R.id.btn_favorite_list);
		tap(main, "Fav");
		// One missing file and two rows on screen mean the playlist, not the song list, is shown.
		until("the playlist", () -> main.isSongInPlaylistShowed && main.disexistedFileArray.size() == 1 && main.mListView.getChildCount() == 2);
		int gray = main.getResources().getColor(R.color.gray);
		for (int i = 0; i < 2; i++) {
			TextView t = main.mListView.getChildAt(i).findViewById(R.id.txt_item_audio_name);
			// Grey text exactly on the missing song; the row's text is the failure message.
			assertEquals(t.getText().toString(), t.getText().toString().equals("Gone.mp3"), t.getCurrentTextColor() == gray);
		}
		// The missing song starts nothing, so the next started intent is the one from Morning
		// Walk.
		tap(main, "Gone.mp3");
		tap(main, "Morning Walk.mp3");
		Intent play = Host.started(main);
		assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The player gets the playlist row's URL unchanged.
		assertEquals(list.get(0).get(FileUtility.kFileURL), play.getStringExtra("url"));

		select(main, "Gone.mp3");
		click(main, R.id.btn_edit_delete);
		// Checked at once, with no wait, after the delete.
		assertEquals(List.of("Morning Walk.mp3"), songs("Fav"));
		until("one song left", () -> main.showingArray.size() == 1);
		// The title goes back from the songs to the list of playlists.
		click(main, R.id.img_title);
		select(main, "Fav");
		click(main, R.id.btn_edit_delete);
		assertFalse(new File(XmlUtility.playlistCache, "Fav").exists());
		assertEquals(-1, row(main, "Fav"));
	}

	/**
	 * Job 20 from More: a search cancelled while it waits is followed by one that lists the match,
	 * its "Path" popup shows the path, a tap opens it in its folder (also after More is dismissed),
	 * the keyword is kept.
	 */
	@Test
	public void search() throws Exception {
		// nanoTime keeps the keyword unique, so only this test's file can match.
		String key = "t2find" + System.nanoTime();
		Path dir = folder(key + " (1).jpg", "Photos/sunset.jpg");
		// For a folder t-42, folder is "/sda1/t-42/" and path that folder plus the file name.
		String folder = "/sda1/" + dir.getFileName() + "/", path = folder + key + " (1).jpg";
		MainPageActivity main = Host.start();
		more(main);
		popupRow(main, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_menu_search_bar).getVisibility());
		assertEquals(View.VISIBLE, main.mListViewRecentKey.getVisibility());
		main.editSearch.setText(key);
		main.editSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The first Enter opens a waiting dialog; cancelling it before the looper idles drops that
		// search, and the second Enter runs one to its end.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		main.editSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		until("the result", () -> main.mListView.getAdapter() == main.searchAdapter && main.mListView.getChildCount() == 1);
		main.mListView.getChildAt(0).findViewById(R.id.btn_search_file_info).performClick();
		assertEquals("Path", ((TextView) popup(main).getContentView().findViewById(R.id.header)).getText().toString());
		assertEquals(List.of(path), titles(main));
		// More is opened and dismissed before the tap, so the result row still opens after the
		// popup closes.
		popup(main).dismiss();
		more(main);
		popup(main).dismiss();
		main.mListView.performItemClick(main.mListView.getChildAt(0), 0, 0);
		Intent photo = Host.started(main);
		assertEquals(WebDavUtility.getBaseURL() + path, photo.getStringExtra("url"));
		// currentPath is the file's folder, so the photo opens among its neighbours.
		assertEquals(WebDavUtility.getBaseURL() + folder, photo.getStringExtra("currentPath"));

		click(main, R.id.btn_main_all);
		more(main);
		popupRow(main, 0);
		// Reopening search shows the recent keywords; the newest one, this key, must be first, and
		// tapping it reruns the search.
		until("recent keywords", () -> main.mListViewRecentKey.getChildCount() == 2);
		assertEquals(key, ((TextView) main.mListViewRecentKey.getChildAt(0)).getText().toString());
		main.mListViewRecentKey.performItemClick(main.mListViewRecentKey.getChildAt(0), 0, 0);
		until("the result again", () -> main.mListView.getAdapter() == main.searchAdapter && main.mListView.getChildCount() == 1);
	}

	/** Job 24: the phone's More popup and each of its entries. */
	@Test
	public void morePopup() {
		MainPageActivity main = Host.start();
		// The popup is opened only after the first device poll has set SdCardPluginStatus.
		until("the first poll", () -> main.SdCardPluginStatus);
		more(main);
		assertEquals(List.of(main.getString(R.string.search), main.getString(R.string.document), main.getString(R.string.one_click_backup),
				main.getString(R.string.setting)), titles(main));
		popupRow(main, 1);
		// SHOW_MODE is static while SHOW_DOC is read off the instance; documents must show and
		// folders must not.
		until("documents", () -> MainPageActivity.SHOW_MODE == main.SHOW_DOC && row(main, "readme.txt") >= 0 && row(main, "Music") < 0);
		more(main);
		popupRow(main, 2);
		assertTrue(showing(main.getString(R.string.are_you_sure_to_backup_sd_card_to_hdd_both_on_1st_partition)));
		// The negative answer leaves the backup unstarted.
		answer(AlertDialog.BUTTON_NEGATIVE);
		more(main);
		popupRow(main, 3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SettingDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// Play mode adds a fifth row to the popup; audioController is static, so finally switches
		// it back for later tests.
		CustomMiniPlayback.audioController.setPlayMode(true);
		try {
			// Pausing and resuming makes the screen pick up play mode before More is opened.
			controller(main).pause().resume();
			more(main);
			assertEquals(5, PlayerTestKit.popup(main).getChildCount());
			popupRow(main, 4);
			Intent now = shadowOf(main).getNextStartedActivity();
			assertEquals(MediaPlayerActivity.class.getName(), now.getComponent().getClassName());
			// backaudio tells the player to take over the song already playing.
			assertTrue(now.getBooleanExtra("backaudio", false));
		} finally {
			CustomMiniPlayback.audioController.setPlayMode(false);
		}
	}

	/** Job 25: turning the phone swaps the sort bars and re-anchors the partition chooser (its language change is SettingsAppTest's job 41). */
	@Test
	public void orientation() {
		MainPageActivity main = Host.start();
		// Portrait shows the small sort bar and hides the full one.
		View small = main.findViewById(R.id.layout_menu_sort), full = main.findViewById(R.id.layout_menu_sort_full);
		assertEquals(List.of(View.VISIBLE, View.GONE), List.of(small.getVisibility(), full.getVisibility()));
		RuntimeEnvironment.setQualifiers("+land");
		// The views found before the change are checked after it, so the test expects the same
		// views to be updated.
		controller(main).configurationChange();
		assertEquals(List.of(View.GONE, View.VISIBLE), List.of(small.getVisibility(), full.getVisibility()));
		// getRules is indexed by verb, holding the anchor view's id or 0.
		int[] rules = ((RelativeLayout.LayoutParams) main.findViewById(R.id.layout_main_partition_chooser).getLayoutParams()).getRules();
		assertEquals(R.id.img_main_icon_person, rules[RelativeLayout.LEFT_OF]);
		assertEquals(R.id.img_main_logo, rules[RelativeLayout.RIGHT_OF]);
		RuntimeEnvironment.setQualifiers("+port");
		controller(main).configurationChange();
		assertEquals(List.of(View.VISIBLE, View.GONE), List.of(small.getVisibility(), full.getVisibility()));
	}
}
