/*
 * Passes the request for the app's external cache directory on to MethodsCompat.
 */
package net.velsaro.app.common;

import android.content.Context;

import com.obdetra.health.utils.MethodsCompat;

import java.io.File;

/**
 * 存储位置工具
 */
public class StorageUtils {

	/**
	 * 应用在外部存储上的缓存目录，没有外部存储时为 null
	 */
	public static File getExternalCacheDir(Context context) {
		return MethodsCompat.getExternalCacheDir(context);
	}
}
