/*
 * Tests the category filters on an extra-large landscape screen. It copies 60 photos into a folder
 * made by ListScreen.folder, so the photo filter needs a second page, then checks each filter's
 * rows by their kFileType. tearDown removes the made files so that other tests see the server
 * unchanged.
 */
package com.teltario.wifihdd;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.teltario.wifihdd.Utilities.FileUtility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The category filters All / Video / Music / Photo / Document, 50 rows at a time with endless scroll (job 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CategoryTest {

	/** Drags the list up to its end and lets go, as a finger does. */
	private static void scrollToEnd(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		// Moves in 20-pixel steps from y 400 down to −20000, well past the list's length, all with
		// the same event time. The up event is stamped 1000 ms later.
		for (int y = 380; y > -20000; y -= 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, -20000, 0));
	}

	/** Taps a category button and waits until the list holds just files of its types, the given one among them. */
	private static void filters(MainPageActivity m, int button, String types, String file) {
		m.findViewById(button).performClick();
		// Also needs enableButtons, and every shown row's kFileType must be a substring of types.
		// Any other type keeps the wait going until Host.until times out after 60 s.
		Host.until(file, () -> m.enableButtons && ListScreen.names(m).contains(file)
				&& m.showingArray.stream().allMatch(r -> types.contains(r.get(FileUtility.kFileType))));
	}

	@After
	public void tearDown() throws Exception {
		ListScreen.removeMade();
	}

	@Test
	public void categoriesFilterAndPageTheDrive() throws Exception {
		Path dir = ListScreen.folder();
		for (int i = 0; i < 60; i++)
			Files.copy(Paths.get("stubs/drive/sda1/Photos/flower.png"), dir.resolve("t1-" + i + ".png"));
		MainPageActivity m = Host.start();
		m.findViewById(R.id.btn_main_photo).performClick();
		// With the 60 copies the photo list exceeds one page, so the first load must stop at
		// exactly 50.
		Host.until("a first page", () -> m.enableButtons && m.showingArray.size() == 50);
		scrollToEnd(m.mListView);
		Host.until("a second page", () -> m.enableButtons && m.showingArray.size() > 50);
		filters(m, R.id.btn_main_video, "video", "clip.mp4");
		filters(m, R.id.btn_main_audio, "audio", "Café Noir.mp3");
		// For documents, types is the whole FileUtility.suportExt string, and contains matches
		// each row's type as a substring of it.
		filters(m, R.id.btn_main_document, FileUtility.suportExt, "manual.pdf");
		m.findViewById(R.id.btn_main_all).performClick();
		ListScreen.shows(m, "Photos");
	}
}
