/*
 * Sets up the base loader for grid photo thumbnails at 128 dp with the photo placeholder; loading
 * is inherited unchanged.
 */
package com.teltario.wifihdd.imageloader;

import android.app.Activity;

import com.teltario.wifihdd.R;

/**
 * Photo thumbnails of the grid cells.
 */
public class ThumbnailLoader extends BaseLoader {

	public ThumbnailLoader(Activity act) {
		super(act, R.drawable.view_icon_4, dp(act, 128));
	}
}
