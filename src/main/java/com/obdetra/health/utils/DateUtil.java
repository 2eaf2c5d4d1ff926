/*
 * Formats and parses dates with fixed date and date-time patterns in the China locale. It also
 * shifts the current moment by whole days, names today's weekday in Chinese and builds a relative
 * time label. Formatting and parsing create a new SimpleDateFormat on each call, so no formatter
 * is shared between threads. A null date formats to an empty string, and a null or unparsable text
 * parses to null.
 */
package com.obdetra.health.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：服务器与本地数据库使用 yyyy-MM-dd 和 yyyy-MM-dd HH:mm:ss 两种格式
 */
public class DateUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * yyyy-MM-dd
     */
    public static String dateToString(Date date) {
        return format(date, DATE_FORMAT);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String dateToLongString(Date date) {
        return format(date, TIME_FORMAT);
    }

    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 解析 yyyy-MM-dd，格式不对时返回 null
     */
    public static Date parseDate(String date) {
        return parse(date, DATE_FORMAT);
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss，格式不对时返回 null
     */
    public static Date parseTime(String time) {
        return parse(time, TIME_FORMAT);
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 今天的此刻往前（负数）或往后（正数）若干天
     */
    public static Date getNowBeforeOrAfterDay(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * 今天是星期几，如“星期三”
     */
    public static String getWeekName() {
        String[] names = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // that starts with Sunday.
        return names[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 友好时间：刚刚、N分钟前、N小时前、昨天 HH:mm，更早的显示日期
     */
    public static String getFriendlyTime(Date date) {
        if (date == null) {
            return "";
        }
        // A date in the future gives a negative difference and so falls into the first branch.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division truncates, so a time 150 seconds ago gives 2.
            return diff / MINUTE + "分钟前";
        }
        // Midnight at the start of today in local time is the boundary between hour labels and the
        // yesterday label.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (date.getTime() >= today.getTimeInMillis()) {
            // A time earlier today but more than an hour ago, such as 90 minutes, shows as 1 hour
            // ago.
            return diff / HOUR + "小时前";
        }
        // Covers the 24 hours before today's midnight.
        if (date.getTime() >= today.getTimeInMillis() - DAY) {
            return "昨天 " + format(date, "HH:mm");
        }
        return format(date, "yyyy-MM-dd HH:mm");
    }
}
