package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.controller.AudioController;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared steps of the player, viewer and picture tests. */
final class PlayerTestKit {

	private PlayerTestKit() {
	}

	/** A player as a new process has it, where every song and sound plays ten minutes. */
	static void freshPlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		CustomMiniPlayback.audioController = new AudioController();
		CustomMiniPlayback.mMediaPlayer = new MediaPlayer();
		MediaPlayerActivity.btnPlayPause = null;
	}

	/** Like Host.waitUntil, but the main looper's clock runs too, so animations and delays go on. */
	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A folder of its own on the drive's first HDD, with the files named, each given as its name
	 * and the stand-in's file it copies; a source "big" makes a 1200 by 900 photo. All share one
	 * date, so they are listed by name.
	 */
	static Path folder(String... files) throws IOException {
		Path dir = Files.createDirectories(Paths.get("target/drive/sda1/t5-" + System.nanoTime()));
		for (int i = 0; i < files.length; i += 2)
			if (files[i + 1].equals("big"))
				ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve(files[i]).toFile());
			else
				Files.copy(Paths.get("stubs/drive/sda1", files[i + 1]), dir.resolve(files[i]));
		for (int i = 0; i < files.length; i += 2)
			Files.setLastModifiedTime(dir.resolve(files[i]), FileTime.fromMillis(1500000000000L));
		return dir;
	}

	static void remove(Path dir) throws IOException {
		if (Files.exists(dir))
			try (Stream<Path> s = Files.walk(dir)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}

	/**
	 * Host.start() without the device status poll: other tests change the device on the shared
	 * stand-in, and its alerts are no part of these jobs.
	 */
	static MainPageActivity start() {
		MainPageActivity main = Host.start();
		main.stopTimer();
		return main;
	}

	/** Taps the row or grid cell of the main page named so. */
	static void tap(MainPageActivity main, String name) {
		Host.waitUntil(name, () -> row(main, name) >= 0 && main.enableButtons, 60);
		int i = row(main, name);
		(main.mListView.getVisibility() == View.VISIBLE ? main.mListView : main.mGridView).performItemClick(null, i, i);
	}

	/** Opens a folder of the list, then a file in it; returns the activity the file opens. */
	static Activity open(MainPageActivity main, String folder, String file) {
		opening(main, folder, file);
		return Host.next(main);
	}

	static void opening(MainPageActivity main, String folder, String file) {
		tap(main, folder);
		tap(main, file);
		Host.waitUntil(file + " to open", () -> shadowOf(main).peekNextStartedActivity() != null, 30);
	}

	/** Waits until the song named so plays. */
	static void playing(String name) {
		until(name + " playing", () -> CustomMiniPlayback.mMediaPlayer.isPlaying()
				&& CustomMiniPlayback.audioController.getCurrentAudioUrl().endsWith("/" + name));
	}

	/** The rows of the popup menu shown last. */
	static ViewGroup popup(Activity a) {
		return (ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
	}

	/** Taps the popup row whose title is so. */
	static void popup(Activity a, String title) {
		ViewGroup rows = popup(a);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
				rows.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no row " + title);
	}

	/** The phone rings (RINGING), is answered (OFFHOOK) or hung up (IDLE). */
	static void call(String state) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the seek bar to the position, as a finger does. */
	static void seek(View bar, int to) {
		bar.setPressed(true);
		((SeekBar) bar).setProgress(to);
		bar.setPressed(false);
		until("the seek", () -> CustomMiniPlayback.mMediaPlayer.getCurrentPosition() >= to);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row or cell shown for the file named so, or null. */
	static View shown(AbsListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.txt_file_name)))
				return list.getChildAt(i);
		return null;
	}

	/** The drawable resource an image button shows. */
	static int icon(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Width of the picture a view shows: 16 for the drive's covers and photos, more for placeholders. */
	static int picture(View v) {
		return ((ImageView) v).getDrawable().getIntrinsicWidth();
	}

	/** A quick horizontal swipe over the view, to the right when dx > 0. */
	static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f - dx / 2, y = v.getHeight() / 2f;
		touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y);
		touch(v, t, t + 20, MotionEvent.ACTION_UP, x + dx, y);
	}

	static void touch(View v, long down, long at, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
