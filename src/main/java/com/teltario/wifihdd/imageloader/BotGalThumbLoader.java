/*
 * Sets up the base loader for the photo viewer's bottom strip: a fixed 100-pixel target (not dp)
 * and the photo placeholder.
 */
package com.teltario.wifihdd.imageloader;

import android.content.Context;

import com.teltario.wifihdd.R;

/**
 * Photo thumbnails of the photo viewer's 100 by 100 strip, from the drive or a local file.
 */
public class BotGalThumbLoader extends BaseLoader {

	public BotGalThumbLoader(Context c) {
		super(c, R.drawable.view_icon_4, 100);
	}
}
