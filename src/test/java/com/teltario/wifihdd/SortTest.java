/*
 * Robolectric tests of list sorting. folder() writes three files whose name, size and
 * modified-time orders all differ, then opens their folder in a started app. sortsAs() waits until
 * the names after the Back row come out in the expected order. On a tablet each full-bar column
 * sorts, and clicking the same column again reverses the order. The music test writes minimal
 * ID3v1-tagged files and sorts them by artist and album. Column headers must start at the same x
 * as the matching row fields.
 */
package com.teltario.wifihdd;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.FileUtility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sorting a drive folder (job 7): the full bar on a tablet, the small bar and its popup on a phone.
 * The folder's files a, b, c order differently by name, size (c < a < b) and date (a < c < b).
 * The music bar sorts songs by the tags the drive reads from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SortTest {

	/** Starts the app and opens a new drive folder holding a.txt, b.txt and c.txt. */
	private static MainPageActivity folder() throws Exception {
		File dir = ListScreen.folder().toFile();
		String[] byDate = { "a", "c", "b" };
		int[] sizes = { 20, 10, 30 };
		for (int i = 0; i < 3; i++) {
			File f = new File(dir, byDate[i] + ".txt");
			// The files are written in the order a, c, b with 20, 10 and 30 zero bytes, so by size
			// c < a < b.
			Files.write(f.toPath(), new byte[sizes[i]]);
			// Modified times are 400 days apart (86400000 ms is one day) in write order, so by
			// date a < c < b.
			f.setLastModified(1600000000000L + i * 86400000L * 400);
		}
		MainPageActivity m = Host.start();
		ListScreen.open(m, dir.getName(), "a.txt");
		return m;
	}

	@After
	public void tearDown() throws Exception {
		ListScreen.removeMade();
	}

	/** Waits until the list shows Back and then the files in the given order. */
	private static void sortsAs(MainPageActivity m, String order) {
		// For example, "c b a" becomes "Back c.txt b.txt a.txt".
		String rows = "Back " + order.replace(" ", ".txt ") + ".txt";
		// Compares only while enableButtons is set, so a half-loaded list cannot match.
		Host.until(rows, () -> m.enableButtons && rows.equals(String.join(" ", ListScreen.names(m))));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void fullBarSortsByNameSizeAndDate() throws Exception {
		MainPageActivity m = folder();
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_menu_sort_full).getVisibility());
		// The first name click gives descending "c b a" and the second gives ascending "a b c".
		// Size and date each start descending, "b a c" and "b c a", and the second date click
		// flips to "a c b".
		int[] bar = { R.id.layout_sort_name, R.id.layout_sort_name, R.id.layout_sort_size, R.id.layout_sort_date, R.id.layout_sort_date };
		String[] orders = { "c b a", "a b c", "b a c", "b c a", "a c b" };
		for (int i = 0; i < bar.length; i++) {
			m.findViewById(bar[i]).performClick();
			sortsAs(m, orders[i]);
		}
		// Child 1 is the first file row after Back; the size and date headers must line up with
		// its fields.
		View row = m.mListView.getChildAt(1);
		assertEquals(row.findViewById(R.id.txt_file_size).getLeft(), m.findViewById(R.id.layout_sort_size).getLeft());
		assertEquals(row.findViewById(R.id.txt_file_date).getLeft(), m.findViewById(R.id.layout_sort_date).getLeft());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void musicBarSortsByArtistAndAlbum() throws Exception {
		Path dir = ListScreen.folder();
		String[][] tags = { { "p", "Cole", "Aria" }, { "q", "Adams", "Coda" }, { "r", "Baker", "Blue" } };
		// Each block is 128 bytes: "TAG", then title, artist and album padded to 30, then 35
		// spaces for year (4), comment (30) and genre (1).
		for (String[] t : tags) // an ID3v1 block: title, artist, album, year, comment, genre
			Files.write(dir.resolve(t[0] + ".mp3"), String.format("TAG%-30s%-30s%-30s%35s", t[0], t[1], t[2], "").getBytes(ISO_8859_1));
		MainPageActivity m = Host.start();
		m.findViewById(R.id.btn_main_audio).performClick();
		ListScreen.shows(m, "r.mp3");
		// The drive reads the tags after the list appears, so the test waits until every row has a
		// non-blank album.
		Host.until("the songs' tags", () -> m.showingArray.stream().allMatch(r -> r.get(FileUtility.kFileAlbum) != null && !r.get(FileUtility.kFileAlbum).isBlank()));
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_menu_sort_audio).getVisibility());
		int[] bar = { R.id.layout_sort_artist, R.id.layout_sort_album };
		// Both orders are descending: artist Cole, Baker, Adams gives p r q, and album Coda, Blue,
		// Aria gives q r p.
		String[] orders = { "p.mp3 r.mp3 q.mp3", "q.mp3 r.mp3 p.mp3" };
		for (int i = 0; i < bar.length; i++) {
			m.findViewById(bar[i]).performClick();
			String order = orders[i];
			Host.until(order, () -> {
				// Keeps only the three songs, dropping Back and any other rows.
				List<String> songs = ListScreen.names(m).stream().filter(n -> n.matches("[pqr]\\.mp3")).collect(Collectors.toList());
				return m.enableButtons && order.equals(String.join(" ", songs));
			});
		}
		// inSight scrolls p.mp3 into view so its fields have laid-out positions.
		View row = ListScreen.inSight(m.mListView, ListScreen.row(m, "p.mp3"));
		assertEquals(row.findViewById(R.id.txt_item_audio_artist).getLeft(), m.findViewById(R.id.layout_sort_artist).getLeft());
		assertEquals(row.findViewById(R.id.txt_item_audio_album).getLeft(), m.findViewById(R.id.layout_sort_album).getLeft());
		assertEquals(row.findViewById(R.id.txt_item_audio_genre).getLeft(), m.findViewById(R.id.layout_sort_genre).getLeft());
	}

	/** A type new to the popup starts descending, as on the full bar; the small bar flips the order. */
	@Test
	public void smallBarAndPopupSortOnAPhone() throws Exception {
		MainPageActivity m = folder();
		assertEquals(View.GONE, m.findViewById(R.id.layout_menu_sort_full).getVisibility());
		// Popup row 2 sorts by size descending (b a c). The small bar flips that to ascending (c a
		// b). Popup row 0, a new type, sorts by name descending (c b a), and the small label then
		// reads Name.
		String[] orders = { "b a c", "c a b", "c b a" };
		for (int i = 0; i < orders.length; i++) {
			if (i == 1) {
				m.findViewById(R.id.layout_sort_small).performClick();
			} else {
				m.findViewById(R.id.btn_img_soft_type).performClick();
				ViewGroup rows = PlayerTestKit.popup(m);
				assertEquals(3, rows.getChildCount());
				rows.getChildAt(i == 0 ? 2 : 0).performClick();
			}
			sortsAs(m, orders[i]);
		}
		assertEquals("Name", ((TextView) m.findViewById(R.id.txt_sort_small)).getText().toString());
	}
}
