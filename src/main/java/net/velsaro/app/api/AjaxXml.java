/*
 * Small helpers that turn request text into dates, numbers, URL-encoded strings and random digit
 * strings. The date and number parsers fall back to a default instead of throwing on unreadable
 * input.
 */
package net.velsaro.app.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期等常用数据处理
 */
public class AjaxXml {

	/** 可识别的日期输入格式 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
			"yyyy/MM/dd" };

	/**
	 * 按格式输出日期
	 *
	 * @param date
	 *            "now" 表示当前时间，否则为 "yyyy-MM-dd[ HH:mm[:ss]]" 形式的日期
	 * @param format
	 *            YY04 四位年，YY02 两位年，MM 月，DD 日，HH 时，MI 分，SS 秒，如 "YY04-MM-DD"
	 * @return 格式化后的日期；日期无法识别时原样返回
	 */
	public static String Get_Date(String date, String format) {
		Date d = null;
		if (date == null || date.trim().equalsIgnoreCase("now")) {
			d = new Date();
		} else {
			String s = date.trim();
			// Patterns are tried in order with strict parsing, and the first that parses wins. A
			// value with seconds matches the first pattern, while one without seconds falls
			// through to the next.
			for (String pattern : DATE_PATTERNS) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
					sdf.setLenient(false);
					d = sdf.parse(s);
					break;
				} catch (ParseException e) {
				}
			}
			if (d == null)
				return date;
		}
		// Maps the custom tokens onto SimpleDateFormat letters, e.g. YY04-MM-DD HH:MI becomes
		// yyyy-MM-dd HH:mm; MM and HH already mean month and hour.
		String pattern = format.replace("YY04", "yyyy").replace("YY02", "yy")
				.replace("DD", "dd").replace("MI", "mm").replace("SS", "ss");
		return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	/**
	 * null 视为空串
	 */
	public static String getString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 文字转整数，不是整数时为 def
	 */
	public static int getInt(String str, int def) {
		try {
			// Null text and non-integer text both end in the catch and return def.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * URL 参数编码（UTF-8）；已编码的文字中的 % 也会再编码
	 */
	public static String escape(String str) {
		try {
			// Spaces become + and an existing %XX is encoded again as %25XX.
			return java.net.URLEncoder.encode(str, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 文字转小数，不是数字时为 0
	 */
	public static double getDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * n 位随机数字串（用作本地记录的 id）
	 */
	public static String Getrandom(int n) {
		java.util.Random random = new java.util.Random();
		StringBuilder sb = new StringBuilder();
		// Each digit is drawn independently, so leading zeros are possible and the result is kept
		// as text.
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}
}
