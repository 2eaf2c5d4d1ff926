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
