/*
 * Tests the mini player bar on a tablet-sized landscape screen. setUp resets the static player,
 * opens the main page without its poll and keeps the bar's view, then play, click and fullScreen
 * drive it. The bar and the full player share CustomMiniPlayback's static controller and
 * MediaPlayer, so repeat, shuffle and the playing song carry over between them. fullScreen and
 * back pause and resume the main page by hand around the full player, in the order the screens
 * would change on a device.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.until;
import static com.teltario.wifihdd.ListScreen.*;
import static com.teltario.wifihdd.PlayerTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.controller.AudioController;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The mini player bar of a tablet (jobs 29, 30; its first test is job 10's, a song played on a tablet). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PlayerTabletTest {

	/**
	 * The main page and its mini bar, set fresh in setUp for every test.
	 */
	MainPageActivity main;
	View bar;

	@Before
	public void setUp() {
		freshPlayer();
		main = start();
		bar = main.findViewById(R.id.layout_main_miniplayback);
	}

	/**
	 * After opening Music and tapping the song, the test waits until it really plays, then checks
	 * that the bar's title followed.
	 */
	void play(String song) {
		tap(main, "Music");
		tap(main, song);
		playing(song);
		assertEquals(song, text(main, R.id.txt_play_title));
	}

	void click(int id) {
		bar.findViewById(id).performClick();
	}

	/** The song after the playing one in the order played. */
	static String after() {
		// The array is scanned for the playing URL and the next entry is taken. If the URL is not
		// in the array, get runs past the end and throws.
		AudioController c = CustomMiniPlayback.audioController;
		ArrayList<HashMap<String, String>> songs = c.getAudioArray();
		int i = 0;
		while (!songs.get(i).get(FileUtility.kFileURL).equals(c.getCurrentAudioUrl()))
			i++;
		// The modulo wraps around: with three songs and the playing one at index 2, (2 + 1) % 3
		// gives index 0.
		return songs.get((i + 1) % songs.size()).get(FileUtility.kFileName);
	}

	/** The full screen button opens the full player over the main page. */
	MediaPlayerActivity fullScreen() {
		click(R.id.btn_play_size_type);
		// The main page is paused by hand here, as a device would pause it under the new screen.
		// Host.next then returns the activity it started.
		new Instrumentation().callActivityOnPause(main);
		return (MediaPlayerActivity) Host.next(main);
	}

	/** Its mini bar button closes it again, and the main page comes back before it ends. */
	void back(MediaPlayerActivity p) {
		p.findViewById(R.id.btn_play_size_type).performClick();
		assertTrue(p.isFinishing());
		// The main page resumes before the full player's onDestroy runs, matching the order on
		// return. The timer is stopped again afterwards so the test goes on without the poll, as
		// after start().
		new Instrumentation().callActivityOnResume(main);
		new Instrumentation().callActivityOnDestroy(p);
		main.stopTimer();
	}

	@Test
	public void miniBarPlaysSkipsHidesAndHighlightsTheSong() {
		play("Café Noir.mp3");
		assertEquals(View.VISIBLE, bar.getVisibility());
		until("the highlight", () -> shown(main.mListView, "Café Noir.mp3").findViewById(R.id.img_ic_nowplay).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, shown(main.mListView, "Night Drive.mp3").findViewById(R.id.img_ic_nowplay).getVisibility());

		click(R.id.btn_play_playstop);
		assertFalse(CustomMiniPlayback.mMediaPlayer.isPlaying());
		click(R.id.btn_play_playstop);
		assertTrue(CustomMiniPlayback.mMediaPlayer.isPlaying());
		// The seek target is 200000 ms, that is 3:20 into a ten-minute song.
		seek(bar.findViewById(R.id.seekBar_music_length), 200000);
		((SeekBar) bar.findViewById(R.id.playback_seekBar_voice)).setProgress(5);
		// Setting the bar's volume seek bar to 5 must set the music stream volume to exactly 5.
		assertEquals(5, ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		// Next and previous follow the Music list order: Café Noir, Morning Walk, Night Drive.
		click(R.id.btn_play_next);
		playing("Morning Walk.mp3");
		click(R.id.btn_play_pre);
		playing("Café Noir.mp3");
		click(R.id.btn_control_repeat);
		assertEquals(CustomMiniPlayback.audioController.REPEAT_ONE, CustomMiniPlayback.audioController.repeatMode);

		click(R.id.btn_play_hidden);
		assertEquals(View.GONE, bar.getVisibility());
		main.findViewById(R.id.btn_main_playnow).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Two more taps from REPEAT_ONE must land on REPEAT_ALL, and the full player opened next
		// has to show that mode and shuffle.
		click(R.id.btn_control_repeat);
		click(R.id.btn_control_repeat);
		click(R.id.btn_control_shuffle);
		MediaPlayerActivity p = fullScreen();
		assertEquals("Café Noir.mp3", text(p, R.id.txt_play_music_title));
		assertEquals(CustomMiniPlayback.audioController.REPEAT_ALL, CustomMiniPlayback.audioController.repeatMode);
		assertEquals(R.drawable.selector_repeat, icon(p.findViewById(R.id.btn_control_repeat)));
		assertEquals(R.drawable.selector_shuffer_selected, icon(p.findViewById(R.id.btn_control_shuffle)));
		p.findViewById(R.id.btn_control_repeat).performClick();
		back(p);
		// The mode changed inside the full player must show on the bar's repeat button after
		// return, so both players read one shared mode.
		assertEquals(R.drawable.selector_repeat_once_min, icon(bar.findViewById(R.id.btn_control_repeat)));
	}

	@Test
	public void songsThatAllFailAreTriedOnceEach() {
		// The provider returns null for every source, so every song fails to play. The bar's
		// failures are counted under the tag "CustomMiniPlayer".
		ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
		tap(main, "Music");
		tap(main, "Café Noir.mp3");
		failedOnceEach("CustomMiniPlayer");
	}

	@Test
	public void backFromFullScreenTheMiniBarGoesOnToTheNextSong() {
		play("Morning Walk.mp3");
		back(fullScreen());
		// 599000 ms is one second before the ten-minute end set by freshPlayer. The song ends, and
		// the bar must go on to Night Drive by itself after the full player has closed.
		seek(bar.findViewById(R.id.seekBar_music_length), 599000);
		playing("Night Drive.mp3");
		assertEquals("Night Drive.mp3", text(main, R.id.txt_play_title));
	}

	@Test
	public void sortAndShuffleKeepThePlayingSong() {
		play("Café Noir.mp3");
		// Sorting reorders the list while Café Noir plays; the full player must still show that
		// song.
		main.findViewById(R.id.layout_sort_name).performClick();
		MediaPlayerActivity p = fullScreen();
		assertEquals("Café Noir.mp3", text(p, R.id.txt_play_music_title));
		back(p);
		// Each round shuffles, reads the next song from the new order with after(), and only then
		// presses next, so the expectation always matches the current order.
		for (int i = 0; i < 6; i++) {
			click(R.id.btn_control_shuffle);
			String next = after();
			click(R.id.btn_play_next);
			playing(next);
		}
	}

	@Test
	public void aCallPausesTheMiniBarAndItResumesAfterwards() {
		play("Night Drive.mp3");
		back(fullScreen());
		// A ringing call must pause playback and turn the button into the play icon. Going back to
		// idle must resume the same song with the stop icon.
		call(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(CustomMiniPlayback.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.selector_playbtn_min, icon(bar.findViewById(R.id.btn_play_playstop)));
		call(TelephonyManager.EXTRA_STATE_IDLE);
		playing("Night Drive.mp3");
		assertEquals(R.drawable.selector_stopbtn_min, icon(bar.findViewById(R.id.btn_play_playstop)));
	}
}
