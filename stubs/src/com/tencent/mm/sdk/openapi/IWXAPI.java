package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Plain stand-in for the old WeChat open SDK, an outside app's interface: see WXAPIFactory.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Hands the handler the answer WeChat put in the intent that opened the entry screen; false when it holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
