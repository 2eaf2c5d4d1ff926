package net.tellatra.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 旧版界面的小工具：提示文字
 */
public class UrlSigner {

	/**
	 * 长时间显示一条提示
	 */
	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 短时间显示一条提示
	 */
	public static void showTip(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
