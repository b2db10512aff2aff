package com.teltario.wifihdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltario.wifihdd.customViews.CustomMiniPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A tap on a drive file opens it: video (job 8), photo (job 9) and music (job 10). */
@RunWith(RobolectricTestRunner.class)
public class OpenMediaTest {

	private static void opens(Class<?> viewer, String folder, String file) {
		Intent i = ListScreen.start(Host.start(), folder, file);
		assertEquals(viewer.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url"), i.getStringExtra("url").endsWith("/sda1/" + folder + "/" + file));
	}

	@Test
	public void videoOpensTheVideoPlayer() {
		opens(VideoViewActivity.class, "Video", "clip.mp4");
	}

	@Test
	public void photoOpensThePhotoViewer() {
		opens(PhotoViewActivity.class, "Photos", "sunset.jpg");
	}

	@Test
	public void songOpensTheFullPlayerOnAPhone() {
		opens(MediaPlayerActivity.class, "Music", "Morning Walk.mp3");
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void songPlaysInTheMiniBarOnATablet() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainPageActivity m = Host.start();
		ListScreen.open(m, "Music", "Night Drive.mp3");
		ListScreen.tap(m, "Night Drive.mp3");
		Host.waitUntil("the mini player", () -> m.miniPlayback.getVisibility() == View.VISIBLE, 30);
		assertEquals("Night Drive.mp3", ((TextView) m.miniPlayback.findViewById(R.id.txt_play_title)).getText().toString());
		assertTrue(CustomMiniPlayback.audioController.getPlayMode());
		assertNull(shadowOf(m).getNextStartedActivity());
	}
}
