/*
 * Told of a failed SDK request's code and message; RCSDKManage.init stores one.
 */
package com.galrarix.lib.base.network;

import android.content.Context;

/**
 * SDK 请求出错时的回调
 */
public interface IRCDataErrorLister {
    void error(Context context, int code, String message);
}
