/*
 * If BitmapManager already holds the image for the URL, a drawable is returned at once. Otherwise
 * loadDrawable returns null, downloads on a worker thread after a 100 ms pause, saves the bitmap
 * to a file named from the URL, and passes it to the ImageCallback on the caller's thread.
 */
package net.tortavia.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.app.ui.util.ImageUtils;

public class AsyncImageLoader {
	// SoftReference是软引用，是为了更好的为了系统回收变量
	private static HashMap<String, SoftReference<Drawable>> imageCache;
	private Context mContext;
	private BitmapManager bmpManager;


	public AsyncImageLoader(Context context) {
		mContext = context;
		// The map is static, so the first instance creates it and all later instances share it.
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
	}


	public Drawable loadDrawable(final String url, final ImageView imageView, final ImageCallback imageCallback) {
		// 先从BitmapManager取图片，没有则从网络下载并保存
		bmpManager = new BitmapManager();
		Bitmap bitmap = bmpManager.getBitmap(imageView, url);
		BitmapDrawable drawable = null;
		if (bitmap != null) {
			drawable = new BitmapDrawable(bitmap);
		} else {
			// This handler is created on the calling thread, so loadDrawable needs a thread with a
			// Looper, and the callback runs on that thread. An IOException while saving is
			// printed, and the image is still delivered.
			final Handler handler = new Handler() {

				public void handleMessage(Message msg) {
					Bitmap bmp = (Bitmap) msg.obj;
					try {
						ImageUtils.saveImage(imageView.getContext(), FileUtils.getFileName(url), (Bitmap) msg.obj);
					} catch (IOException e) {
						e.printStackTrace();
					}
					BitmapDrawable bd = new BitmapDrawable(bmp);
					imageCallback.imageLoaded(bd, imageView, url);
				}
			};
			// 稍作延迟后在后台线程下载
			new Thread() {
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = Message.obtain();
					message.obj = bmpManager.downloadBitmap(url, 0, 0);
					handler.sendMessage(message);
				}
			}.start();
		}
		return drawable;
	}


	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

}
