/*
 * Holds the SDK's shared state in one lazily created instance and sends its requests. init must
 * run before getContext or getErrorLister return anything but null, and it keeps the application
 * context rather than the one passed in. setToken stores the token that post adds to every form.
 * post encodes the caller's parameters plus that token, sends them to HOST + path and returns the
 * reply text of an HTTP 200. The debug flag is static, so it works before any instance exists.
 */
package com.galrarix.lib.base.manage;

import android.content.Context;

import com.galrarix.lib.base.network.IRCDataErrorLister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK 管理：保存上下文、调试开关、请求出错的回调、SDK 令牌，并向 SDK 服务器发请求
 */
public class RCSDKManage {

    /** The SDK server; every call is a form POST to a path under it. */
    public static final String HOST = "https://familydoctor.sdk.example";
    private static final String APP_TAG = "familydoctor";

    private static RCSDKManage instance;
    private static boolean debug;

    private Context context;
    private IRCDataErrorLister errorLister;
    /**
     * The token is never null, because setToken turns null into an empty string, so post can
     * always encode it.
     */
    private String token = "";

    public static RCSDKManage getInstance() {
        if (instance == null) {
            instance = new RCSDKManage();
        }
        return instance;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public void init(Context context, IRCDataErrorLister errorLister) {
        this.context = context.getApplicationContext();
        this.errorLister = errorLister;
    }

    public Context getContext() {
        return context;
    }

    public IRCDataErrorLister getErrorLister() {
        return errorLister;
    }

    public String getAPPTAG() {
        return APP_TAG;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Posts the parameters and the SDK token as a form to HOST + path and returns the reply text.
     * Blocks: call it off the main thread.
     */
    public String post(String path, Map<String, String> params) throws IOException {
        // This is a copy, so the caller's map is left as it was; params must not be null. The
        // token goes last, or replaces an existing token key in its old place. For example, params
        // {a=1, b=x y} with token T gives a=1&b=x+y&token=T.
        Map<String, String> form = new LinkedHashMap<>(params);
        form.put("token", token);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Null values are sent as empty; URLEncoder turns spaces into + and escapes other
            // reserved characters.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(HOST + path).openConnection();
        try {
            // The connect timeout is 10 seconds and the read timeout 20 seconds; either one ends
            // the call with an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, even another 2xx, becomes an IOException naming the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // This runs on success and on every exception alike.
            connection.disconnect();
        }
    }
}
