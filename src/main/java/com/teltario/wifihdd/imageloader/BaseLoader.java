/*
 * Loads pictures into ImageViews off the UI thread. Each DisplayImage call records the url the
 * view wants in views and serves a memory-cache hit at once. Otherwise it sets the placeholder and
 * queues work on a two-thread pool. The worker tries the disk cache, else calls load (which
 * subclasses override), saves the result as JPEG and posts it to the main thread. There, show
 * (also overridable) sets it only if the view's url and drawable are unchanged.
 */
package com.teltario.wifihdd.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads pictures off the UI thread into ImageViews, through a memory cache and a disk cache in
 * FileUtility.ASUS_CACHE_THUMB. By default it decodes a photo, from the drive or a local file, down
 * to about size pixels. A result only lands if its view still waits for the same url.
 */
abstract class BaseLoader {
	private static final String TAG = "ImageLoader";

	protected final Context context;
	protected final int size;
	private final int placeholder;
	/**
	 * Capped at an eighth of the maximum heap, counted in bitmap bytes. For example, a 256 MB heap
	 * gives 32 MB.
	 */
	private final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap b) {
			return b.getByteCount();
		}
	};
	/**
	 * Weak keys let discarded views be garbage-collected. The map is synchronized because the
	 * worker threads read it.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Two fixed threads. The unbounded queue means execute never rejects a task, and
	 * allowCoreThreadTimeOut lets idle threads end after 10 s.
	 */
	private final ThreadPoolExecutor worker = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	BaseLoader(Context context, int placeholder, int size) {
		this.context = context;
		this.placeholder = placeholder;
		this.size = size;
		worker.allowCoreThreadTimeOut(true);
	}

	/** The mini image stays hidden. */
	public void DisplayImage(String url, ImageView thumb, ImageView mini) {
		DisplayImage(url, thumb);
	}

	public void DisplayImage(final String url, final ImageView view) {
		// Recorded first, so tasks already queued for this view see the new url and drop out.
		views.put(view, url);
		Bitmap cached = url == null ? null : memCache.get(url);
		if (cached != null) {
			show(view, cached);
			return;
		}
		view.setImageResource(placeholder);
		if (url == null)
			return;
		// Captured after the placeholder is set. The result is applied only if nothing has
		// replaced the placeholder in the meantime.
		final Drawable shown = view.getDrawable();
		worker.execute(new Runnable() {
			public void run() {
				// Skips the whole load for a view that was rebound to another url while this task
				// waited.
				if (!url.equals(views.get(view)))
					return;
				final Bitmap b = getBitmap(url);
				if (b == null)
					return;
				memCache.put(url, b);
				handler.post(new Runnable() {
					public void run() {
						// a recycled view, or one given another picture since, keeps what it shows
						if (url.equals(views.get(view)) && view.getDrawable() == shown)
							show(view, b);
					}
				});
			}
		});
	}

	public void clearMemCache() {
		memCache.evictAll();
	}

	protected void show(ImageView view, Bitmap b) {
		view.setImageBitmap(b);
	}

	/** Runs on the worker; null when there is no picture. */
	protected Bitmap load(String url) throws Exception {
		if (!isRemote(url))
			return decode(url, null, size);
		InputStream in = (InputStream) WebDavUtility.getMethod(url).get("inputStream");
		return in == null ? null : decode(null, read(in), size);
	}

	private Bitmap getBitmap(String url) {
		// The file name joins the hex hash of the url with size, so loaders with different sizes
		// keep separate files.
		File f = new File(FileUtility.ASUS_CACHE_THUMB, Integer.toHexString(url.hashCode()) + "_" + size);
		if (f.exists()) {
			// A file that fails to decode falls through to a fresh load, whose result then
			// overwrites it.
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			if (b != null)
				return b;
		}
		try {
			Bitmap b = load(url);
			if (b != null) {
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				// Stored as JPEG at quality 85, so any transparency is lost when the file is read
				// back.
				b.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.close();
			}
			return b;
		} catch (Throwable e) {
			Log.i(TAG, "load " + url + " : " + e.toString());
			return null;
		}
	}

	static boolean isRemote(String url) {
		// Anything that does not start with "http" is treated as a local file path.
		return url.startsWith("http");
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Stops when read returns 0 or −1.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Decodes the file at path, or data when it is not null, halving it while its longer side is at least 2 * size. */
	static Bitmap decode(String path, byte[] data, int size) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decode(path, data, o);
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		// Example with size 1000 and a 4000×3000 image: 4000/2 = 2000 ≥ 1000 gives 2, 4000/4 =
		// 1000 gives 4, and 4000/8 = 500 stops, so the result is 1000×750. If the bounds pass
		// fails, outWidth is −1 and the sample stays 1.
		while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= size)
			o.inSampleSize *= 2;
		return decode(path, data, o);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options o) {
		return data == null ? BitmapFactory.decodeFile(path, o) : BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	/** Scales a bitmap down so its longer side is at most size. */
	static Bitmap fit(Bitmap b, int size) {
		if (b == null)
			return null;
		// Example: 1920×1080 with size 384 gives s = 0.2 and 384×216. Math.max(1, …) keeps a very
		// thin side at least 1 pixel.
		float s = (float) size / Math.max(b.getWidth(), b.getHeight());
		if (s >= 1)
			return b;
		return Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * s)), Math.max(1, (int) (b.getHeight() * s)), true);
	}

	static int dp(Context c, int dp) {
		// Truncates toward zero; for example, 128 dp at density 2.0 gives 256 pixels.
		return (int) (dp * c.getResources().getDisplayMetrics().density);
	}
}
