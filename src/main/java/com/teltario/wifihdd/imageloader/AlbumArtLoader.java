/*
 * Sets up the song-cover loader with a larger 320 dp target and its own placeholder; the loading
 * itself is MusicThumbnailLoader's.
 */
package com.teltario.wifihdd.imageloader;

import android.app.Activity;

import com.teltario.wifihdd.R;

/**
 * The media player's covers, album_nopic_h when a song has none.
 */
public class AlbumArtLoader extends MusicThumbnailLoader {

	public AlbumArtLoader(Activity act) {
		super(act, R.drawable.album_nopic_h, dp(act, 320));
	}
}
