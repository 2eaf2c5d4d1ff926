/*
 * Static helpers for blank checks, lenient number and boolean parsing, reading a stream to text,
 * and checking e-mail syntax.
 */
package net.velsaro.app.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * 判断给定字符串是否空白串：null、长度为 0 或只由空白字符组成
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, CR and LF count as blank. Other whitespace, such as a non-breaking
			// space, makes the string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
				return false;
		}
		return true;
	}

	/**
	 * 字符串转整数，转换失败返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			// trim lets " 42 " parse as 42. null throws inside and returns defValue, and so does
			// "4.2".
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 字符串转布尔值，只有 "true"（不分大小写）为 true
	 */
	public static boolean toBool(String b) {
		try {
			// null throws on trim and falls through to false.
			return Boolean.parseBoolean(b.trim());
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 按 UTF-8 读完输入流并转为字符串（不关闭流）；读取出错时返回已读到的内容
	 */
	public static String inputStream2String(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// If UTF-8 decoding fails, the text is decoded with the platform default charset
			// instead.
			return baos.toString("UTF-8");
		} catch (IOException e) {
			return baos.toString();
		}
	}

	/**
	 * 是否为电子邮件地址
	 */
	public static boolean isEmail(String email) {
		if (email == null || email.trim().length() == 0)
			return false;
		return java.util.regex.Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
	}
}
