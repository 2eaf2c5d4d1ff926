package com.tencent.mm.sdk.a;

/**
 * Plain stand-in for the old WeChat open SDK's API object under the short name an older build of
 * the SDK gives it (the care screen Guanai uses it): a() tells whether WeChat is installed, b()
 * whether it supports the API, as IWXAPI's isWXAppInstalled/isWXAppSupportAPI do.
 */
public interface e {
	boolean a();

	boolean b();
}
