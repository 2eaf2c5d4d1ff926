/*
 * Turns failed network requests into short toast messages and copies text to the clipboard. A
 * server result code or a thrown exception is mapped to a string resource id, then handed to
 * showToastShort, which looks the text up through the context's resources before showing it. Every
 * method needs a Context from the caller, and the toast methods need that context to reach its
 * resources.
 */
package com.obdetra.health.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.UnknownHostException;

import yx.nianjia.com.cn.R;

public class ContextUtil {

    /**
     * Maps a negative server result code to a message resource id; any code not listed falls to
     * error_unknown, so -110 shows the unknown-error text while -3 and -2 share the
     * illegal-request text.
     */
    public static void showNetRequestError(int code, Context context) {
        // Every branch, the default included, overwrites this starting value, so it only gives the
        // variable a definite value before the switch.
        int message = R.string.error_illegal_request;
        switch (code) {
            case -101:
                message = R.string.error_account_or_password_error;
                break;
            case -102:
                message = R.string.error_weather_get_fail;
                break;
            case -103:
                message = R.string.error_user_not_exist;
                break;
            case -104:
                message = R.string.error_user_nickname_can_not_be_empty;
                break;
            case -105:
                message = R.string.error_dong_ya_token_get_fail;
                break;
            case -106:
                message = R.string.error_video_interrogation_is_not_available;
                break;
            case -107:
                message = R.string.error_invalid_activation_code;
                break;
            case -108:
                message = R.string.error_activation_code_used;
                break;
            case -109:
                message = R.string.error_activation_code_has_expired;
                break;
            case -111:
                message = R.string.error_Failed_to_open_video_interrogation;
                break;
            case -200:
                message = R.string.error_family_dynamic_not_exist;
                break;
            case -201:
                message = R.string.error_only_delete_your_own_comments;
                break;
            case -202:
                message = R.string.error_only_delete_your_own_dynamic;
                break;
            case -203:
                message = R.string.error_only_delete_dynamic;
                break;
            case -204:
                message = R.string.error_family_dynamic_liked;
                break;
            case -205:
                message = R.string.error_comment_not_exist;
                break;
            case -301:
                message = R.string.error_device_is_bound_by_someone_else;
                break;
            case -302:
                message = R.string.error_unsupported_bluetooth_devices;
                break;
            case -3:
            case -2:
                message = R.string.error_illegal_request;
                break;
            case -307:
                message = R.string.error_device_is_bound;
                break;
            default:
                message = R.string.error_unknown;
        }
        showToastShort(context, message);
    }

    /**
     * The exception must not be null, since its message is read first. A message exactly equal to
     * "Network is unreachable" or an UnknownHostException gives the unreachable text; otherwise a
     * ConnectException gives the server-connection text, and anything else the unknown text.
     * Because the message test runs first, a ConnectException carrying that exact message shows
     * the unreachable text.
     */
    public static void showNetRequestError(Throwable exception, Context context) {
        showToastShort(context,
                "Network is unreachable".equals(exception.getMessage()) || exception instanceof UnknownHostException ?
                        R.string.error_network_is_unreachable :
                        exception instanceof ConnectException ? R.string.error_collect_server_fail : R.string.error_unknown
        );
    }

    /**
     * The int is a string resource id, not literal text; it is resolved through the context before
     * the toast is built.
     */
    public static void showToastShort(Context context, int message) {
        Toast.makeText(context, context.getResources().getString(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same lookup as showToastShort but shown for the long toast duration.
     */
    public static void showToastLong(Context context, int message) {
        Toast.makeText(context, context.getResources().getString(message), Toast.LENGTH_LONG).show();
    }

    public static void copy(Context context, String content) {
        // A null string is ignored, so the clipboard keeps whatever it held.
        if (content == null) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is a fixed description of the clip; pasting returns only the content.
        ClipData clipData = ClipData.newPlainText("newPlainTextLabel", content);
        clipboardManager.setPrimaryClip(clipData);
    }

}
