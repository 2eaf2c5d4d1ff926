/*
 * Result of a submit request that returns no data: success, or a code and a message.
 */
package com.galrarix.lib.base.network;

/**
 * 提交类请求的结果回调
 */
public interface IRCPostListener {
    void getDataSuccess();

    void getDataError(int code, String message);
}
