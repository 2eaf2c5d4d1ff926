package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for the Umeng analytics SDK's page statistics, an outside service: it notes the
 * page being resumed and sends nothing.
 */
public class MobclickAgent {

	private static Context current;

	public static void onResume(Context context) {
		current = context;
	}

	public static void onPause(Context context) {
		if (current == context) {
			current = null;
		}
	}
}
