/*
 * Thin wrapper around Android's Log. Debug, info and JSON output depend on a static switch that
 * starts on and is changed through debug, while error output always goes through. Null messages
 * are logged as the text "null" via String.valueOf.
 */
package com.obdetra.health.utils;

import android.util.Log;

/**
 * 日志工具：debug 关闭时只输出 error 级别
 */
public class LogUtil {

    private static boolean isDebug = true;

    public static void debug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 输出 JSON 文本；format 为 true 时缩进排版后输出
     */
    public static void json(String tag, String json, boolean format) {
        if (!isDebug) {
            return;
        }
        // Unformatted text, non-JSON text and unparsable text are all logged as given.
        String text = String.valueOf(json);
        if (format && json != null) {
            try {
                String trimmed = json.trim();
                if (trimmed.startsWith("{")) {
                    // toString(2) indents each nested level by two spaces.
                    text = new org.json.JSONObject(trimmed).toString(2);
                } else if (trimmed.startsWith("[")) {
                    text = new org.json.JSONArray(trimmed).toString(2);
                }
            } catch (org.json.JSONException e) {
                text = json;
            }
        }
        Log.d(tag, text);
    }
}
