/*
 * Loads photos for the viewer's full-screen pages. Its target is the screen's longer side, so
 * sampling keeps at least screen resolution, and each result is wrapped in a FastBitmapDrawable
 * instead of being set as a plain bitmap.
 */
package com.teltario.wifihdd.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.Gallery;
import android.widget.ImageView;

import com.teltario.wifihdd.R;
import com.teltario.wifihdd.graphics.FastBitmapDrawable;

/**
 * Full-screen photos of the viewer's pages. Only a loaded photo is a FastBitmapDrawable, which is
 * what the slide show waits for.
 */
public class ImageLoader extends BaseLoader {

	public ImageLoader(Context c, Gallery mainGallery, Gallery bottomGallery) {
		super(c, R.drawable.view_icon_4, screenSize(c));
	}

	private static int screenSize(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// The longer side is used so one size serves both orientations; for example, 1080×1920
		// gives 1920.
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	@Override
	protected void show(ImageView view, Bitmap b) {
		view.setImageDrawable(new FastBitmapDrawable(b));
	}
}
