/*
 * Callback for data requests; the error form takes the message before the code.
 */
package com.galrarix.lib.base.network;

import org.json.JSONObject;

/**
 * 请求返回的数据回调：成功时得到整个回复，失败时得到提示和错误码
 */
public interface IResponseData {
    void getDataSucceedListener(JSONObject result);

    void getDataErrorListener(String message, int code);
}
