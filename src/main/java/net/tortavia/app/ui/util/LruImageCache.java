package net.tortavia.app.ui.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache shared by the whole app (instance()): the bitmaps loaded, by URL, bounded at
 * an eighth of the memory the app may use.
 */
public class LruImageCache implements ImageLoader.ImageCache {
	private static LruImageCache instance;
	private final LruCache<String, Bitmap> cache;

	private LruImageCache() {
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized LruImageCache instance() {
		if (instance == null)
			instance = new LruImageCache();
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
