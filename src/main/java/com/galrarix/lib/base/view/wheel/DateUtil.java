/*
 * Date arithmetic for the date wheels.
 */
package com.galrarix.lib.base.view.wheel;

import java.util.Calendar;

/**
 * 日期滚轮用的日期计算
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * Days in the month (1-12) of the year.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time's fields. month - 1 maps 1-based months to Calendar's
        // 0-based ones, so month 2 in a leap year gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
