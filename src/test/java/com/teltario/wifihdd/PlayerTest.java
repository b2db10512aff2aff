/*
 * Tests the full-screen player on a phone. Each test resets the static player with freshPlayer,
 * opens a song from the Music list and drives MediaPlayerActivity's buttons, seek bars, swipes and
 * popups. playing waits on the shared CustomMiniPlayback player. Checks go to the player's views,
 * its saved preferences, the music stream volume and, for playlists, Host.songs. One test changes
 * the default time zone and restores it in finally, because the zone is JVM-wide.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.songs;
import static com.teltario.wifihdd.Host.until;
import static com.teltario.wifihdd.ListScreen.*;
import static com.teltario.wifihdd.PlayerTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.XmlUtility;
import com.teltario.wifihdd.controller.AudioController;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The full player of a phone (jobs 27, 28, 30; its first test is job 10's, a song opened on a phone). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Before
	public void setUp() {
		// Controller, player and button are static and outlive a test, so each test starts them
		// fresh.
		freshPlayer();
	}

	@Test
	public void fullPlayerPlaysSeeksSkipsAndShowsCovers() {
		MediaPlayerActivity p = (MediaPlayerActivity) openFile(start(), "Music", "Café Noir.mp3");
		playing("Café Noir.mp3");
		assertEquals("Café Noir.mp3", text(p, R.id.txt_play_music_title));
		// Café Noir's cover is 16 wide once loaded. The next-song slot must not show a 16-wide
		// cover.
		until("the cover", () -> picture(p.findViewById(R.id.img_play_main)) == 16);
		assertNotEquals(16, picture(p.findViewById(R.id.img_play_next)));

		p.findViewById(R.id.btn_play_playstop).performClick();
		assertFalse(CustomMiniPlayback.mMediaPlayer.isPlaying());
		p.findViewById(R.id.btn_play_playstop).performClick();
		assertTrue(CustomMiniPlayback.mMediaPlayer.isPlaying());

		seek(p.findViewById(R.id.seekBar_music_length), 200000);

		p.findViewById(R.id.btn_play_next).performClick();
		playing("Morning Walk.mp3");
		// After next, the previous slot has to load the cover of the song just left.
		until("the cover beside", () -> picture(p.findViewById(R.id.img_play_pre)) == 16);
		// A swipe with negative dx goes left and moves on to the next song; a positive one goes
		// back.
		swipe(p.findViewById(R.id.layout_play_main_ablum), -200);
		playing("Night Drive.mp3");
		swipe(p.findViewById(R.id.layout_play_main_ablum), 200);
		playing("Morning Walk.mp3");
		p.findViewById(R.id.btn_play_pre).performClick();
		playing("Café Noir.mp3");
		assertEquals("Café Noir.mp3", text(p, R.id.txt_play_music_title));

		p.findViewById(R.id.btn_control_repeat).performClick();
		// One tap on repeat must store 2 under "repeatMode" in the "PlayerMode" preferences; mode
		// 0 is MODE_PRIVATE.
		assertEquals(2, p.getSharedPreferences("PlayerMode", 0).getInt("repeatMode", 0));

		AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		((SeekBar) p.findViewById(R.id.playback_seekBar_voice)).setProgress(3);
		// The volume key raises the stream from 3 to 4.
		p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The label is an integer percentage of the stream maximum. With a maximum of 15, for
		// example, 4 * 100 / 15 gives "26%".
		assertEquals(4 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%", text(p, R.id.txt_voice_level));
	}

	/** The time shows minutes and seconds in a half-hour time zone too, and goes on after the screen was paused and resumed. */
	@Test
	public void playingTimeInAnyZoneAndAfterAPause() {
		TimeZone zone = TimeZone.getDefault();
		// Asia/Kolkata is UTC+5:30. If the time were formatted as a clock time in the default
		// zone, the minutes would come out 30 off.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			MediaPlayerActivity p = (MediaPlayerActivity) openFile(start(), "Music", "Morning Walk.mp3");
			playing("Morning Walk.mp3");
			// 600000 ms, the length every song has under freshPlayer, shows as "10:00".
			assertEquals("10:00", text(p, R.id.txt_music_length_max));
			// The activity is paused and resumed through its controller, and the time must keep
			// moving afterwards.
			MainScreenMoreHelp.controller(p).pause().resume();
			SeekBar bar = p.findViewById(R.id.seekBar_music_length);
			int at = bar.getProgress();
			// The progress must move more than 3000 ms past the reading, so the time is really
			// running again and is not just showing an old value.
			until("the time going on", () -> bar.getProgress() > at + 3000);
			// The expected text is built from the same progress, e.g. 65000 ms gives 65000 / 60000
			// = 1 and 65 % 60 = 5, so "01:05".
			assertEquals(String.format("%02d:%02d", bar.getProgress() / 60000, bar.getProgress() / 1000 % 60), text(p, R.id.txt_music_length_current));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Songs that all fail to play are each tried once, then the player stops trying. */
	@Test
	public void songsThatAllFailAreTriedOnceEach() {
		// Every source gets null media info, so each song fails to play. The player logs its
		// failures under "MediaPlayer".
		ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
		openFile(start(), "Music", "Café Noir.mp3");
		failedOnceEach("MediaPlayer");
	}

	@Test
	public void aQuickSecondPreviousGoesBackTwo() {
		MediaPlayerActivity p = (MediaPlayerActivity) openFile(start(), "Music", "Night Drive.mp3");
		playing("Night Drive.mp3");
		// Two quick presses from Night Drive go back two songs, to Café Noir, instead of
		// restarting the current song.
		p.findViewById(R.id.btn_play_pre).performClick();
		p.findViewById(R.id.btn_play_pre).performClick();
		playing("Café Noir.mp3");
		assertEquals("Café Noir.mp3", text(p, R.id.txt_play_music_title));
	}

	@Test
	public void shuffleStoresWhereThePlayingSongWent() {
		MediaPlayerActivity p = (MediaPlayerActivity) openFile(start(), "Music", "Morning Walk.mp3");
		playing("Morning Walk.mp3");
		for (int i = 0; i < 6; i++) {
			p.findViewById(R.id.btn_control_shuffle).performClick();
			AudioController c = CustomMiniPlayback.audioController;
			// After every shuffle, the stored position must index the entry whose URL is playing,
			// so next and previous start from the right place.
			assertEquals(c.getCurrentAudioUrl(), c.getAudioArray().get(c.getCurrentAudioPos()).get(FileUtility.kFileURL));
		}
	}

	@Test
	public void heartAddsThePlayingSongToANewThenAnExistingPlaylist() {
		MediaPlayerActivity p = (MediaPlayerActivity) openFile(start(), "Music", "Night Drive.mp3");
		playing("Night Drive.mp3");
		// The nanoTime suffix keeps the names from matching playlists left by earlier runs.
		String name = "road" + System.nanoTime(), other = "other" + System.nanoTime();
		for (String n : List.of(name, other)) {
			p.findViewById(R.id.btn_control_favorite).performClick();
			// The popup's first row creates a new playlist. Its dialog's view is the EditText that
			// takes the name.
			popup(p).getChildAt(0).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(d).getView()).setText(n);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}

		p.findViewById(R.id.btn_play_next).performClick();
		playing("Café Noir.mp3");
		p.findViewById(R.id.btn_control_favorite).performClick();
		// This time the existing first playlist is tapped, so only that one gains Café Noir.
		popup(p, name);
		assertEquals(List.of("Night Drive.mp3", "Café Noir.mp3"), songs(name));
		assertEquals(List.of("Night Drive.mp3"), songs(other));
	}

	@Test
	public void aCallPausesTheFullPlayerAndItResumesAfterwards() {
		openFile(start(), "Music", "Morning Walk.mp3");
		playing("Morning Walk.mp3");
		call(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(CustomMiniPlayback.mMediaPlayer.isPlaying());
		// OFFHOOK keeps the player paused until IDLE, after which the same song must play again.
		call(TelephonyManager.EXTRA_STATE_OFFHOOK);
		call(TelephonyManager.EXTRA_STATE_IDLE);
		playing("Morning Walk.mp3");
	}
}
