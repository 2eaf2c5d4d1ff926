package com.umeng.commonsdk;

import android.content.Context;

/**
 * Plain stand-in for the Umeng analytics SDK, an outside statistics service: it records that it was
 * set up and sends nothing.
 */
public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;

	private static boolean initialized;

	public static void init(Context context, int deviceType, String pushSecret) {
		initialized = context != null;
	}
}
