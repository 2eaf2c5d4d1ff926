/*
 * Turns a timestamp into a Chinese relative-time phrase chosen by elapsed seconds, showing a
 * calendar date after 30 days.
 */
package net.tortavia.app.ui.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	@SuppressLint("SimpleDateFormat")
	public static String timeAgo(String createTime) {
		// Parses in the device's default time zone; unparseable input returns an empty string.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date past = null;
		try {
			past = format.parse(createTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		long tims = past.getTime();
		Date now = new Date();
		long time = now.getTime() - tims;
		time = time / 1000;
		long seconds = time;

		long minutes = Math.abs(seconds / 60);

		long hours = Math.abs(minutes / 60);

		long days = Math.abs(hours / 24);

		// A future time gives negative seconds and also returns 刚刚.
		if (seconds <= 15)
			return "刚刚";

		if (seconds < 60)
			return seconds + "秒前";
		if (seconds < 120)
			return "1分钟前";

		// Example: 7500 seconds gives minutes 125, which fails this test and the next; hours is
		// then 2, giving 2小时前.
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 120)
			return "1小时前";

		if (hours < 24)
			return hours + "小时前";
		if (hours < 48)
			return "1天前";

		if (days < 30)
			return days + "天前";
		// From 30 days on, for example at 40 days, the past date itself is shown.
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
		return format2.format(past);
	}
}
