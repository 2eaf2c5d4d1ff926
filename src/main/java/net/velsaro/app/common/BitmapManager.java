/*
 * Subclass that only passes the default bitmap to its parent's constructor and adds no behaviour.
 */
package net.velsaro.app.common;

import android.graphics.Bitmap;

/**
 * 网络图片加载（旧版界面用的名字），同 net.tortavia.app.BitmapManager.BitmapManager
 */
public class BitmapManager extends net.tortavia.app.BitmapManager.BitmapManager {

	public BitmapManager(Bitmap def) {
		super(def);
	}
}
