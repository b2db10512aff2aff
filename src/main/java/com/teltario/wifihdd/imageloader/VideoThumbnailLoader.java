/*
 * Grabs one frame of a video with MediaMetadataRetriever. Drive URLs are read over HTTP with an
 * empty header map. The frame is then shrunk with fit, because frames do not go through the
 * sampled decode.
 */
package com.teltario.wifihdd.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.BaseUtility;

import java.util.HashMap;

/**
 * A frame of each video for the grid cells. The drive streams videos without credentials.
 */
public class VideoThumbnailLoader extends BaseLoader {

	public VideoThumbnailLoader(Activity act) {
		super(act, R.drawable.view_icon_2, dp(act, 128));
	}

	@Override
	protected Bitmap load(String url) throws Exception {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			if (isRemote(url))
				r.setDataSource(BaseUtility.encodePath(url), new HashMap<String, String>());
			else
				r.setDataSource(url);
			// fit passes a null frame through, so a video without a frame keeps the placeholder.
			return fit(r.getFrameAtTime(), size);
		} finally {
			r.release();
		}
	}
}
