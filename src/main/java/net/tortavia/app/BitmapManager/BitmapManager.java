/*
 * Loads network images into ImageViews. The shared memory cache is checked first; otherwise the
 * default image is shown while a pool of three threads downloads, caches and posts the picture
 * back to the main thread. Each view is tagged with its last requested URL, and a result is set
 * only if the tag still matches, so a reused row does not show an older picture. The round loader
 * and getPicFile download every time without the cache.
 */
package net.tortavia.app.BitmapManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先显示默认图，下载完成后显示网络图片（内存缓存）
 */
public class BitmapManager {

	/**
	 * Shared by all instances and guarded by synchronizing on itself, since pool threads write
	 * while the main thread reads.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片到 ImageView；同一 ImageView 只显示最后一次请求的图片
	 */
	public void loadBitmap(final String url, final ImageView imageView) {
		// The tag is set first so that an earlier download for this view finds a different URL and
		// does not overwrite the view.
		imageView.setTag(url);
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download leaves the default image and caches nothing, so the next call
				// tries again.
				if (bitmap == null)
					return;
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** The picture of url if it was loaded before, else null. */
	public Bitmap getBitmapFromCache(String url) {
		synchronized (cache) {
			return cache.get(url);
		}
	}

	/**
	 * Downloads the picture at url into the app's cache directory (for handing it to another app)
	 * and returns the file; null when it can't be had. Runs on the caller's thread.
	 */
	public java.io.File getPicFile(String url, android.content.Context context) {
		HttpURLConnection conn = null;
		try {
			// The name comes from the URL's hash, so the same URL reuses one file; a hash of 255
			// gives "pic_ff".
			java.io.File file = new java.io.File(context.getCacheDir(), "pic_" + Integer.toHexString(url.hashCode()));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			java.io.OutputStream out = new java.io.FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data that is not an image, which callers treat
				// like a failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 加载图片并裁成圆形显示（头像、天气图标）
	 */
	public void loadRoundBitmap(final String url, final ImageView imageView) {
		imageView.setTag(url);
		// No cache lookup: each call downloads again, and the round result is never cached.
		imageView.setImageBitmap(defaultBmp);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap == null)
					return;
				// The square uses the shorter side. A 200x120 picture gives a 120x120 circle of
				// radius 60 centred at 60,60, cut from the picture's top-left corner because the
				// shader starts at the origin.
				int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
				final Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				android.graphics.Canvas canvas = new android.graphics.Canvas(round);
				android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
				paint.setShader(new android.graphics.BitmapShader(bitmap, android.graphics.Shader.TileMode.CLAMP,
						android.graphics.Shader.TileMode.CLAMP));
				canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(round);
					}
				});
			}
		});
	}
}
