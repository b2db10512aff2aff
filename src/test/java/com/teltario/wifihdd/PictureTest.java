/*
 * Checks the grid view of the main page. The type-view button switches from list to grid, and the
 * test waits until each grid cell's image has the width the drive's picture gives. It then
 * switches back to the list. cell reads a width through PlayerTestKit.shown and picture, and gives
 * 0 while the cell is not laid out, so until simply keeps waiting.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.until;
import static com.teltario.wifihdd.ListScreen.*;
import static com.teltario.wifihdd.PlayerTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The grid of thumbnails (job 6). */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	/** Width of the picture in the grid cell named so; 0 while there is none. */
	static int cell(MainPageActivity main, String name) {
		View c = shown(main.mGridView, name);
		// A missing cell gives 0 rather than null, so the waits below only compare numbers.
		return c == null ? 0 : picture(c.findViewById(R.id.img_file));
	}

	@Test
	public void gridShowsThumbnailsOfThePhotosAndTheMusicCovers() {
		freshPlayer();
		MainPageActivity main = start();
		// The first click shows the grid and hides the list; the click at the end must bring the
		// list back.
		main.findViewById(R.id.btn_type_view).performClick();
		assertEquals(View.VISIBLE, main.mGridView.getVisibility());
		assertNotEquals(View.VISIBLE, main.mListView.getVisibility());

		tap(main, "Photos");
		// Each photo must reach the width its drive image has, 16 and 8 here. A placeholder's
		// other width keeps the wait going.
		until("the photos' thumbnails", () -> cell(main, "sunset.jpg") == 16 && cell(main, "flower.png") == 8);
		tap(main, "Back");
		tap(main, "Music");
		until("the cover", () -> cell(main, "Café Noir.mp3") == 16);
		// The song without a cover must keep a picture of another width than a cover's 16.
		assertNotEquals(16, cell(main, "Night Drive.mp3"));

		main.findViewById(R.id.btn_type_view).performClick();
		assertEquals(View.VISIBLE, main.mListView.getVisibility());
	}
}
