package com.tencent.mm.sdk.modelbase;

/**
 * Plain stand-in for the old WeChat open SDK's request that WeChat hands an app's entry screen
 * (see IWXAPIEventHandler). The stand-in hands none, as no WeChat app can be had here.
 */
public abstract class BaseReq {
	public abstract int getType();
}
