package net.velsaro.app.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期计算
 */
public class AjaxDate {

	/** 可识别的日期输入格式 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * 取日期的某一部分
	 *
	 * @param part
	 *            Y 年，M 月（1-12），D 日，H 时，m 分，s 秒
	 * @param date
	 *            "now" 表示当前时间，否则为 "yyyy-MM-dd[ HH:mm[:ss]]"
	 * @return 该部分的值；日期无法识别时为 0
	 */
	public static int Getdate(String part, String date) {
		Date d = parse(date);
		if (d == null)
			return 0;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		if ("Y".equals(part))
			return c.get(Calendar.YEAR);
		if ("M".equals(part))
			return c.get(Calendar.MONTH) + 1;
		if ("D".equals(part))
			return c.get(Calendar.DAY_OF_MONTH);
		if ("H".equals(part))
			return c.get(Calendar.HOUR_OF_DAY);
		if ("m".equals(part))
			return c.get(Calendar.MINUTE);
		if ("s".equals(part))
			return c.get(Calendar.SECOND);
		return 0;
	}

	/**
	 * 日期加减
	 *
	 * @param part
	 *            y 年，m 月，d 日，h 时，n 分，s 秒
	 * @param number
	 *            加上的数量（负数为减）
	 * @param date
	 *            "now" 或 "yyyy-MM-dd[ HH:mm[:ss]]"
	 * @return "yyyy-MM-dd HH:mm:ss"；日期无法识别时原样返回
	 */
	public String DateAdd(String part, int number, String date) {
		Date d = parse(date);
		if (d == null)
			return date;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(field(part), number);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.getTime());
	}

	/**
	 * 两个日期相差多少（date2 - date1，不足一个单位的部分舍去）
	 *
	 * @param part
	 *            d 日，h 时，n 分，s 秒
	 * @return 相差的数量；日期无法识别时为 0
	 */
	public long DateDiff(String part, String date1, String date2) {
		Date d1 = parse(date1), d2 = parse(date2);
		if (d1 == null || d2 == null)
			return 0;
		long ms = d2.getTime() - d1.getTime();
		if ("h".equals(part))
			return ms / 3600000L;
		if ("n".equals(part))
			return ms / 60000L;
		if ("s".equals(part))
			return ms / 1000L;
		return ms / 86400000L;
	}

	private static int field(String part) {
		if ("y".equalsIgnoreCase(part))
			return Calendar.YEAR;
		if ("m".equals(part))
			return Calendar.MONTH;
		if ("h".equalsIgnoreCase(part))
			return Calendar.HOUR_OF_DAY;
		if ("n".equals(part))
			return Calendar.MINUTE;
		if ("s".equals(part))
			return Calendar.SECOND;
		return Calendar.DAY_OF_MONTH;
	}

	private static Date parse(String date) {
		if (date == null || date.trim().equalsIgnoreCase("now"))
			return new Date();
		for (String pattern : DATE_PATTERNS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
				sdf.setLenient(false);
				return sdf.parse(date.trim());
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
