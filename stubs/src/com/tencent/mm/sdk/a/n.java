package com.tencent.mm.sdk.a;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Plain stand-in for the old WeChat open SDK's factory under the short name an older build of the
 * SDK gives it: a(context, appId, checkSignature) makes the API object, answering from the device
 * as WXAPIFactory's does (WeChat counts only when its package is installed).
 */
public class n {
	public static e a(Context context, String appId, boolean checkSignature) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, appId, checkSignature);
		return new e() {
			@Override
			public boolean a() {
				return api.isWXAppInstalled();
			}

			@Override
			public boolean b() {
				return api.isWXAppSupportAPI();
			}
		};
	}
}
