/*
 * Static helpers for toasts, dp-to-pixel conversion, debug logging and date text; none keeps
 * state.
 */
package net.tellatra.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 旧版界面的小工具：提示文字、dp 换算、日志
 */
public class UrlSigner {
	private static final String TAG = "UrlSigner";

	/**
	 * 长时间显示一条提示
	 */
	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 短提示
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短提示（同 showToast），用于操作结果的小提示
	 */
	public static void showTip(Context context, String msg) {
		showToast(context, msg);
	}

	/**
	 * dp 换算为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 调试日志
	 */
	public static void log(String msg) {
		// String.valueOf turns a null msg into the text "null", so a line is always logged.
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * 日期文字 yyyy-MM-dd（月从 1 起，补零）
	 */
	public static String formatDate(int year, int month, int day) {
		// The month is printed as given, so callers pass 1 to 12; (7, 3, 5) gives "0007-03-05".
		return String.format(java.util.Locale.CHINA, "%04d-%02d-%02d", year, month, day);
	}
}
