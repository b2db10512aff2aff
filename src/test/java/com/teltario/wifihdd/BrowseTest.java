/*
 * Robolectric tests that drive MainPageActivity through Host and ListScreen against the drive's
 * test server. Each test starts the app fresh with Host.start, opens folders by tapping rows and
 * checks the names the list shows. Host.until polls the main looper, so each assertion runs only
 * after the awaited state appears. The last test changes the server's user count and restores it
 * in finally, so later tests again see one user.
 */
package com.teltario.wifihdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.FileUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing: drive folders (job 2), the partition chooser (job 3), local storage (job 4), edit mode (job 13). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void folderBackRowAndBackKey() {
		MainPageActivity m = Host.start();
		ListScreen.open(m, "Documents", "readme.txt");
		// Inside a folder the first row is Back; after going back to the partition root, no Back
		// row is listed.
		assertEquals("Back", ListScreen.names(m).get(0));
		assertTrue(ListScreen.names(m).contains("manual.pdf"));
		ListScreen.open(m, "Back", "Music");
		assertFalse(ListScreen.names(m).contains("Back"));
		ListScreen.open(m, "Music", "Night Drive.mp3");
		// The back key climbs one level, from Music to the root, where Documents is listed again.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListScreen.shows(m, "Documents");
	}

	@Test
	public void chooserListsLocalHddAndCardAndOpensTheCardOnce() {
		MainPageActivity m = Host.start();
		ListView rows = ListScreen.chooser(m);
		assertTrue(m.parDialog.isShowing());
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			labels.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.txt_dialog_item_par_name)).getText().toString());
		// Expected labels in chooser order: the local store first, then the drive's partitions;
		// the spacing is exactly as the adapter renders it.
		assertEquals(List.of("Local", "HDD", "SD  Card"), labels);
		// Position 2 is the card row.
		rows.performItemClick(null, 2, 2);
		ListScreen.shows(m, "notes.txt");
		assertFalse(m.parDialog.isShowing());
		assertEquals("Card  Card", m.txtParSelect.getText().toString());
		assertTrue(ListScreen.names(m).contains("DCIM"));
		assertFalse(ListScreen.names(m).contains("Back"));
		assertEquals(1, ListScreen.listings("/sdb1"));
	}

	@Test
	public void localStorageListsTheAppFolders() throws Exception {
		MainPageActivity m = Host.start();
		// A file made in the local music folder before browsing must appear when that folder is
		// opened.
		new File(FileUtility.ASUS_CACHE_MUSIC, "t1-local.mp3").createNewFile();
		ListScreen.chooser(m).performItemClick(null, 0, 0);
		ListScreen.shows(m, "Music");
		assertEquals("Local", m.txtParSelect.getText().toString());
		// Sorted because only the set of names is checked, not the local listing order; this level
		// has a Back row.
		assertEquals(List.of("Back", "Document", "Music", "Others", "Photo", "Video"), ListScreen.names(m).stream().sorted().toList());
		assertEquals(1, ListScreen.listings(FileUtility.ASUS_CACHE));
		ListScreen.open(m, "Music", "t1-local.mp3");
		ListScreen.open(m, "Back", "Photo");
	}

	@Test
	public void editModeSelectsRows() {
		MainPageActivity m = Host.start();
		ListScreen.open(m, "Documents", "readme.txt");
		m.findViewById(R.id.btn_edit).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_edit_list).getVisibility());
		// Taps readme, then manual, then readme again. The counts are 1, 2, 1 because the second
		// tap deselects readme, leaving manual.pdf as the only selection.
		for (int n : new int[] { 1, 2, 1 }) {
			ListScreen.tap(m, n == 2 ? "manual.pdf" : "readme.txt");
			Host.until(n + " selected", () -> m.selectedItemList.size() == n);
		}
		assertEquals("manual.pdf", m.selectedItemList.get(0).get(FileUtility.kFileName));
		// Turns the adapter position into a child index, because getChildAt counts only the rows
		// currently laid out.
		int row = ListScreen.row(m, "manual.pdf") - m.mListView.getFirstVisiblePosition();
		assertTrue(((CheckBox) m.mListView.getChildAt(row).findViewById(R.id.chk_item_audio_checkbox)).isChecked());
		m.findViewById(R.id.btn_edit).performClick();
		assertEquals(View.GONE, m.findViewById(R.id.layout_edit_list).getVisibility());
		assertFalse(m.multipleSelectMode);

		// With two users the edit bar of Music has no delete; that of All files has it again.
		Host.api("PUT", "/stub/device", "user_count=2");
		try {
			// The activity picks up the server's new user count on its own; the test only waits
			// for multiUsers.
			Host.until("two users", () -> m.multiUsers);
			View delete = m.findViewById(R.id.btn_edit_delete);
			int[] categories = { R.id.btn_main_audio, R.id.btn_main_all };
			for (int i = 0; i < 2; i++) {
				ListScreen.click(m, categories[i]);
				ListScreen.click(m, R.id.btn_edit);
				// i == 0 is Music, whose delete button is gone; i == 1 is All files, where it is
				// visible. Edit mode is switched off after each check.
				assertEquals(i == 0 ? View.GONE : View.VISIBLE, delete.getVisibility());
				ListScreen.click(m, R.id.btn_edit);
			}
		} finally {
			Host.api("PUT", "/stub/device", "user_count=1");
		}
	}
}
