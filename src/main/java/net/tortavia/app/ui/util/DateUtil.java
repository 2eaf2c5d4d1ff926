package net.tortavia.app.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * yyyy-MM-dd HH:mm:ss 形式的时间对应的毫秒时间戳，格式不对时为 0
	 */
	public static long getTimestamp(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
