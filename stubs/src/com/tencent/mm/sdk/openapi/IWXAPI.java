package com.tencent.mm.sdk.openapi;

/**
 * Plain stand-in for the old WeChat open SDK, an outside app's interface: see WXAPIFactory.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
