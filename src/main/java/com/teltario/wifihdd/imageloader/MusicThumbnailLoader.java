/*
 * Replaces the base photo loading with cover extraction, then decodes the bytes with the base's
 * sampling. The result goes through the same disk and memory caches. The public constructor serves
 * list thumbnails at 128 dp, and the package constructor lets AlbumArtLoader choose its own size
 * and placeholder.
 */
package com.teltario.wifihdd.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Song covers: the drive's /api/thumbnail for a song on the drive, the embedded picture for a
 * local one.
 */
public class MusicThumbnailLoader extends BaseLoader {

	public MusicThumbnailLoader(Activity act) {
		this(act, R.drawable.view_icon_3, dp(act, 128));
	}

	MusicThumbnailLoader(Context c, int placeholder, int size) {
		super(c, placeholder, size);
	}

	@Override
	protected Bitmap load(String url) throws Exception {
		byte[] data;
		if (isRemote(url)) {
			// the API URL is built on each call, so it follows the current HOST
			String path = BaseUtility.encodePath(url);
			path = path.substring(path.indexOf('/', "http://".length()));
			HttpURLConnection con = (HttpURLConnection) new URL("http://" + WebDavUtility.HOST + "/api/thumbnail?file_path=" + path).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			try {
				// A non-200 reply gives null, so the placeholder stays and nothing is written to
				// the disk cache.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				data = read(con.getInputStream());
			} finally {
				con.disconnect();
			}
		} else {
			MediaMetadataRetriever r = new MediaMetadataRetriever();
			try {
				r.setDataSource(url);
				// Null when the file has no embedded picture, which then also leaves the
				// placeholder.
				data = r.getEmbeddedPicture();
			} finally {
				r.release();
			}
		}
		return data == null ? null : decode(null, data, size);
	}
}
