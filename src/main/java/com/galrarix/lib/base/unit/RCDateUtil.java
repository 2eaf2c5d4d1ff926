package com.galrarix.lib.base.unit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化：SDK 的时间都是毫秒数
 */
public final class RCDateUtil {

    private RCDateUtil() {
    }

    /**
     * Formats a time in milliseconds, given as text, with the pattern. Text that is not a number
     * is returned as it is.
     */
    public static String formatTime(String millis, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
