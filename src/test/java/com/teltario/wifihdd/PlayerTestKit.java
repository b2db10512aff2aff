/*
 * Static helpers for the player, viewer and picture tests. They reset the shared player state,
 * start the main page without its status poll, wait for playback and failures, and send calls,
 * seeks, swipes and touches. Most waits go through Host.until and read CustomMiniPlayback's static
 * MediaPlayer and AudioController. freshPlayer has to run before a test opens any song, because
 * those statics survive from one test to the next.
 */
package com.teltario.wifihdd;

import static org.junit.Assert.assertEquals;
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

import com.teltario.wifihdd.controller.AudioController;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared steps of the player, viewer and picture tests. */
final class PlayerTestKit {

	private PlayerTestKit() {
	}

	/** A player as a new process has it, where every song and sound plays ten minutes. */
	static void freshPlayer() {
		// MediaInfo takes a duration of 600000 ms and a preparation delay of 0, so every source
		// prepares at once and lasts ten minutes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The static controller and player are replaced, and the static play/pause button cleared,
		// so nothing from an earlier test reaches this one.
		CustomMiniPlayback.audioController = new AudioController();
		CustomMiniPlayback.mMediaPlayer = new MediaPlayer();
		MediaPlayerActivity.btnPlayPause = null;
	}

	/**
	 * Host.start() without the device status poll: other tests change the device on the shared
	 * stand-in, and its alerts are no part of these jobs.
	 */
	static MainPageActivity start() {
		MainPageActivity main = Host.start();
		// Stops the poll straight after start, before any test step can trigger it.
		main.stopTimer();
		return main;
	}

	/** Waits until each of the three songs of Music has failed to play, and a while more: none is tried again. */
	static void failedOnceEach(String tag) {
		// First all three songs must fail. Then the test waits three more seconds of wall time and
		// the count must still be exactly 3, so no song was retried.
		Host.until("three songs tried", () -> failures(tag) >= 3);
		long end = System.currentTimeMillis() + 3000;
		Host.until("a while", () -> System.currentTimeMillis() > end);
		assertEquals(3, failures(tag));
	}

	private static long failures(String tag) {
		// Only log lines under the given tag that start with "PlayAudio error" count as failures.
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith("PlayAudio error")).count();
	}

	/** Waits until the song named so plays. */
	static void playing(String name) {
		// The slash before the name keeps a name from matching the tail of a longer file name.
		Host.until(name + " playing", () -> CustomMiniPlayback.mMediaPlayer.isPlaying()
				&& CustomMiniPlayback.audioController.getCurrentAudioUrl().endsWith("/" + name));
	}

	/** The rows of the popup menu shown last. */
	static ViewGroup popup(Activity a) {
		// The rows sit in the tracks view of the popup window the application opened last.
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
		// Failing here names the missing row, instead of a later assertion failing without the
		// name.
		throw new AssertionError("no row " + title);
	}

	/** The phone rings (RINGING), is answered (OFFHOOK) or hung up (IDLE). */
	static void call(String state) {
		// The looper is idled so the receivers have handled the new state by the time call
		// returns.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the seek bar to the position, as a finger does. */
	static void seek(View bar, int to) {
		bar.setPressed(true);
		((SeekBar) bar).setProgress(to);
		bar.setPressed(false);
		// The seek only counts once the player's position has reached the target.
		Host.until("the seek", () -> CustomMiniPlayback.mMediaPlayer.getCurrentPosition() >= to);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row or cell shown for the file named so, or null. */
	static View shown(AbsListView list, String name) {
		// Only the children laid out at the moment are searched, so a row scrolled out of view
		// gives null.
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.txt_file_name)))
				return list.getChildAt(i);
		return null;
	}

	/** The drawable resource an image button shows. */
	static int icon(View v) {
		// Robolectric records the resource id a drawable was made from, so the icon can be
		// compared with R.drawable values.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Width of the picture a view shows: 16 for the drive's covers and photos, more for placeholders. */
	static int picture(View v) {
		return ((ImageView) v).getDrawable().getIntrinsicWidth();
	}

	/** A quick horizontal swipe over the view, to the right when dx > 0. */
	static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// The start point is set so the swipe is centred. With a width of 400 and dx of -200, x
		// goes from 300 to 200 to 100.
		float x = v.getWidth() / 2f - dx / 2, y = v.getHeight() / 2f;
		// All three events share the down time t and follow 10 ms apart, which makes a quick
		// horizontal swipe.
		Host.touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		Host.touch(v, t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y);
		Host.touch(v, t, t + 20, MotionEvent.ACTION_UP, x + dx, y);
	}
}
