/*
 * Robolectric tests that open photos and videos through the main page started in setUp, then drive
 * the viewers with simulated touches, clicks and listener calls. Loading and selection happen
 * asynchronously, so every step that changes the screen is followed by Host.until, which waits on
 * the activity's fields and views before the assertions read them. The only shared state is dir
 * and main, set in setUp, and tearDown calls removeMade after each test.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.touch;
import static com.teltario.wifihdd.Host.until;
import static com.teltario.wifihdd.ListScreen.*;
import static com.teltario.wifihdd.PlayerTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import com.teltario.wifihdd.customViews.TouchImageView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** The photo viewer (jobs 9, 31, 32, 34) and the video player (job 8). */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	Path dir;
	MainPageActivity main;

	@Before
	public void setUp() throws Exception {
		// galleries tell their listener of a selection as Android does, only when it changes
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		freshPlayer();
		// The folder holds three photos and three videos. The tests expect a.jpg, b.png and c.jpg
		// at positions 1 to 3, and the video names contain spaces, so the player's URIs must
		// encode them as %20.
		dir = folder("a.jpg", "Photos/sunset.jpg", "b.png", "Photos/flower.png", "c.jpg", "big",
				"a clip.mp4", "Video/clip.mp4", "b clip.mp4", "Video/clip.mp4", "c clip.mp4", "Video/clip.mp4");
		main = start();
	}

	@After
	public void tearDown() throws Exception {
		removeMade();
	}

	PhotoViewActivity view(String photo) {
		PhotoViewActivity v = (PhotoViewActivity) openFile(main, dir.getFileName().toString(), photo);
		// The photos load after the activity opens, and callers read mainGallery's selected view
		// at once, so this waits until that view exists.
		until("the photos", () -> v.mainGallery.getSelectedView() != null);
		return v;
	}

	static String name(PhotoViewActivity v) {
		// Reads the file name of the entry at currPos, so a test can check which photo is current
		// without relying on the title text.
		return v.showingImageArray.get(v.currPos).get(FileUtility.kFileName);
	}

	/**
	 * The down and up events fall at the same point 50 ms apart, so they count as a tap, not a
	 * long press or a drag.
	 */
	static void tapAt(View v, long t, float x, float y) {
		touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t, t + 50, MotionEvent.ACTION_UP, x, y);
	}

	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		// The second tap goes down 100 ms after the first comes up, inside Android's double-tap
		// timeout, so both land at the centre as one double tap.
		tapAt(v, t, v.getWidth() / 2f, v.getHeight() / 2f);
		tapAt(v, t + 150, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	@Test
	public void viewerSwipesZoomsPansAndTogglesTheBars() {
		PhotoViewActivity v = view("c.jpg");
		// c.jpg is the last of the three photos, hence "3/3".
		assertEquals("3/3", text(v, R.id.txt_photo_title));
		Gallery strip = v.findViewById(R.id.bottom_gallery);
		until("the thumbnails", () -> strip.getFirstVisiblePosition() == 0 && picture(strip.getChildAt(0)) == 16
				&& picture(strip.getChildAt(1)) == 8 && picture(strip.getChildAt(2)) == 150);
		TouchImageView page = (TouchImageView) v.mainGallery.getSelectedView();
		until("the photo", () -> picture(page) == 600);

		// At 2.5 times zoom, a swipe pans the image matrix instead of turning the page, so the
		// photo stays c.jpg.
		doubleTap(v.mainGallery);
		assertEquals(2.5f, page.mCurrentScaleFactor, 0.01f);
		Matrix before = new Matrix(page.getImageMatrix());
		swipe(v.mainGallery, 100);
		assertNotEquals(before, page.getImageMatrix());
		assertEquals("c.jpg", name(v));
		doubleTap(v.mainGallery);
		assertEquals(1f, page.mCurrentScaleFactor, 0.01f);

		View bar = v.findViewById(R.id.layout_photo_top);
		// A single tap at (100, 100) hides the top bar and the share button, and a second tap
		// brings them back.
		tapAt(v.mainGallery, SystemClock.uptimeMillis(), 100, 100);
		until("the bars to hide", () -> bar.getVisibility() != View.VISIBLE && !v.findViewById(R.id.btn_photo_share).isShown());
		tapAt(v.mainGallery, SystemClock.uptimeMillis(), 100, 100);
		until("the bars to show", () -> bar.getVisibility() == View.VISIBLE && v.findViewById(R.id.btn_photo_share).isShown());

		// Swiping left from the last photo wraps round to the first, as "1/3" shows. Waiting for
		// stillRunning to be false keeps the next swipe from starting while it is still set.
		swipe(v.mainGallery, -200);
		until("the next photo, the first", () -> name(v).equals("a.jpg") && !v.stillRunning);
		assertEquals("1/3", text(v, R.id.txt_photo_title));
		swipe(v.mainGallery, 200);
		until("the photo before", () -> name(v).equals("c.jpg") && !v.stillRunning);
		// A choice in the thumbnail strip reaches the main photo only because setUp made gallery
		// selection notify its listener as Android does.
		strip.setSelection(1);
		until("the photo chosen in the strip", () -> name(v).equals("b.png"));
		assertEquals("2/3", text(v, R.id.txt_photo_title));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aTapTogglesEveryBarOnATablet() {
		PhotoViewActivity v = view("a.jpg");
		View share = v.findViewById(R.id.btn_photo_share), strip = v.findViewById(R.id.bottom_gallery);
		tapAt(v.mainGallery, SystemClock.uptimeMillis(), 100, 100);
		until("the bars to hide", () -> !share.isShown() && !strip.isShown());
		tapAt(v.mainGallery, SystemClock.uptimeMillis(), 100, 100);
		until("the bars to show", () -> share.isShown() && strip.isShown());
	}

	static void assertStopped(Timer t) {
		// java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
		// so this passes only if the slideshow cancelled it. The one-minute delay keeps the empty
		// task from running if the timer were still live.
		assertThrows(IllegalStateException.class, () -> t.schedule(new TimerTask() {
			public void run() {
			}
		}, 60000));
	}

	@Test
	public void slideshowTakesItsOptionsAdvancesAndStopsOnATouch() {
		PhotoViewActivity v = view("a.jpg");
		v.findViewById(R.id.btn_photo_slide).performClick();
		// In the slideshow popup, child 1 opens the interval list, child 0 the transition list and
		// child 2 starts the show.
		popup(v).getChildAt(1).performClick();
		assertTrue(v.timeDialog.isShowing());
		v.timeSlideListView.performItemClick(null, 0, 0);
		assertEquals("1s", text(popup(v).getChildAt(1), R.id.tv_detail));
		popup(v).getChildAt(0).performClick();
		assertTrue(v.slideTypeDialog.isShowing());
		v.typeSlideListView.performItemClick(null, 1, 1);
		assertEquals(AppUtility.getString(v, R.string.dissolve), text(popup(v).getChildAt(0), R.id.tv_detail));

		popup(v).getChildAt(2).performClick();
		View bar = v.findViewById(R.id.layout_photo_top);
		assertNotEquals(View.VISIBLE, bar.getVisibility());
		// With the interval set to 1s, the show moves from a.jpg to b.png.
		until("the next photo", () -> name(v).equals("b.png") && !v.stillRunning);
		assertEquals("2/3", text(v, R.id.txt_photo_title));
		// Only a down event is sent, and that alone must bring the bar back and cancel the timer.
		touch(v.mainGallery, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertStopped(v.timerSlideShow);
	}

	@Test
	public void theBackButtonStopsTheSlideshow() {
		PhotoViewActivity v = view("b.png");
		v.findViewById(R.id.btn_photo_slide).performClick();
		popup(v).getChildAt(2).performClick();
		// The timer is kept in a local variable so it can still be checked after the activity
		// finishes.
		Timer slides = v.timerSlideShow;
		v.findViewById(R.id.btn_photo_back).performClick();
		assertTrue(v.isFinishing());
		assertStopped(slides);
	}

	@Test
	public void deleteTakesThePhotoOffTheDriveAndTheViewer() {
		PhotoViewActivity v = view("b.png");
		v.findViewById(R.id.btn_photo_delete).performClick();
		Host.closeDialog();
		// Waits until both the list and the title have dropped to two photos.
		until("the photo to go", () -> v.showingImageArray.size() == 2 && text(v, R.id.txt_photo_title).endsWith("/2"));
		assertFalse(Files.exists(dir.resolve("b.png")));
		assertNotEquals("b.png", name(v));
	}

	/** The full player's end of the play list tells the open viewer, which drops no photo for it. */
	@Test
	public void theEndOfTheMusicDropsNoPhoto() {
		MediaPlayerActivity p = (MediaPlayerActivity) openFile(main, "Music", "Night Drive.mp3");
		playing("Night Drive.mp3");
		// Back returns to the main page, so the viewer opens from there while the music keeps
		// playing.
		tap(main, "Back");
		PhotoViewActivity v = view("b.png");
		// The completion listener is called by hand with the shared media player. Idling the main
		// looper then runs anything it posted before the checks.
		p.onCompletion(CustomMiniPlayback.mMediaPlayer);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CustomMiniPlayback.audioController.getPlayMode());
		assertEquals(3, v.showingImageArray.size());
		assertEquals("b.png", name(v));
	}

	@Test
	public void videosWithSpacesPlayOnAndAnErrorOnlyCloses() {
		VideoViewActivity v = (VideoViewActivity) openFile(main, dir.getFileName().toString(), "a clip.mp4");
		ShadowVideoView video = shadowOf(v.myVideoView);
		until("the folder's videos", () -> v.showingVideoArray.size() == 3);
		// Finishing the first video starts b clip.mp4, with its space encoded in the URI.
		video.getOnCompletionListener().onCompletion(null);
		until("the next video", () -> video.getVideoURIString().endsWith("/b%20clip.mp4"));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// After an error, completion closes the player instead of going on. The URI still names b
		// clip.mp4, so no further video was loaded.
		video.getOnErrorListener().onError(null, 1, 0);
		video.getOnCompletionListener().onCompletion(null);
		until("the player to close", () -> v.isFinishing());
		assertTrue(video.getVideoURIString().endsWith("/b%20clip.mp4"));
	}
}
