/*
 * Runs one POST through RCSDKManage on a new background thread named rcfd-request, then hands the
 * reply to the main thread through the shared MAIN handler and parses it there. Called through
 * post, both IResponseData callbacks therefore run on the main thread. Every failure goes through
 * fail, which tells the SDK's error lister first, when one is set, and then the caller.
 */
package com.galrarix.sdk.familydoctor.request.response;

import android.os.Handler;
import android.os.Looper;

import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.lib.base.network.IRCDataErrorLister;
import com.galrarix.lib.base.network.IResponseData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Sends an SDK call off the main thread and reads its reply {"code":0,"msg":"","result":{...}} on
 * the main thread: code 0 goes to getDataSucceedListener with the whole reply; any other code, an
 * unreadable reply or a failed connection goes to getDataErrorListener(msg, code).
 */
public final class ResponseParser {
    /**
     * Code reported when the POST throws IOException, so there is no reply text to parse.
     */
    public static final int CODE_NETWORK = -1;
    /**
     * Code reported for text that is not a JSON object, and also the code used when a reply has no
     * readable integer code.
     */
    public static final int CODE_DATA = -2;

    /**
     * One handler bound to the main looper, shared by all requests.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ResponseParser() {
    }

    public static void post(final String path, final Map<String, String> params, final IResponseData response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    reply = RCSDKManage.getInstance().post(path, params);
                } catch (IOException e) {
                    reply = null;
                }
                // reply is assigned in two branches, so it needs a final copy before the inner
                // Runnable can capture it.
                final String text = reply;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text == null) {
                            fail(response, "网络连接失败，请稍后重试", CODE_NETWORK);
                        } else {
                            parse(text, response);
                        }
                    }
                });
            }
        }, "rcfd-request").start();
    }

    public static void parse(String reply, IResponseData response) {
        JSONObject json;
        try {
            json = new JSONObject(reply);
        } catch (JSONException e) {
            fail(response, "数据解析失败", CODE_DATA);
            return;
        }
        // Example: {"msg":"busy"} has no code, so code becomes -2 and the caller gets ("busy",
        // -2).
        int code = json.optInt("code", CODE_DATA);
        if (code != 0) {
            fail(response, json.optString("msg"), code);
            return;
        }
        // A success whose result is missing, null or not an object gets an empty object, so
        // success listeners can read result without a null check.
        if (json.optJSONObject("result") == null) {
            try {
                json.put("result", new JSONObject());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        response.getDataSucceedListener(json);
    }

    private static void fail(IResponseData response, String msg, int code) {
        // The global lister hears of the failure before the caller's listener does, and only when
        // a context is also set.
        IRCDataErrorLister lister = RCSDKManage.getInstance().getErrorLister();
        if (lister != null && RCSDKManage.getInstance().getContext() != null) {
            lister.error(RCSDKManage.getInstance().getContext(), code, msg);
        }
        response.getDataErrorListener(msg, code);
    }
}
