/*
 * Static text helpers cover several jobs: splitting and joining on delimiters, zero padding,
 * literal substring replacement, HTML escaping, a strict integer check, truncation by GBK byte
 * count that tries not to split double-byte characters, and sensitive-word checking and masking.
 * The two instance readers load the classpath resource keyword.txt into arrays or lists of the
 * shape that isKeyWord and replaceKeyWord take. getSpannableString drives the recursive
 * dealExpression, which places bitmap ImageSpans over pattern matches whose text names an
 * R.drawable field. No state is kept between calls.
 */
package net.velsaro.app.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

public class StringUtil {

	/**
	 * 将字符串分割成字符串数组
	 * 
	 * @param str
	 *            要分割的字符串
	 * @param delimiter
	 *            分割字符串的分隔符
	 * @return 字符串数组
	 */
	public static String[] strs2array (String str, String delimiter) {
		if (str == null || delimiter == null) {
			return null;
		}
		// StringTokenizer treats each character of delimiter as a separator and skips empty
		// tokens, so "a;;b" with ";" gives {"a","b"} and "" gives an empty array.
		StringTokenizer st = new StringTokenizer(str, delimiter);
		String s[] = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			s[i] = st.nextToken();
			i++;
		}
		return s;
	}

	/**
	 * 将字符串分割成字符串列表
	 * 
	 * @param str
	 *            要分割的字符串
	 * @param delimiter
	 *            分割字符串的分隔符
	 * @return 字符串列表
	 */
	public static List strs2list (String str, String delimiter) {
		if (str == null || delimiter == null) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(str, delimiter);
		List s = new ArrayList();
		while (st.hasMoreTokens()) {
			s.add(st.nextToken());
		}
		return s;
	}

	/**
	 * 将一个字符串数组转化成字符串, 不会把数组各分割段的空格处理掉
	 * 
	 * @param ss
	 *            要转化的字符串数组
	 * @param delimiter
	 *            转化成字符串的分隔符
	 * @return 字符串
	 */
	public static String array2str (String[] ss, String delimiter) {
		StringBuffer tmp = new StringBuffer();
		if (ss == null || ss.length == 0 || delimiter == null) {
			return "";
		} else {
			for (int i = 0; i < ss.length; i++) {
				// String concatenation turns a null element into the text "null".
				tmp.append(ss[i] + delimiter);
			}
			// Drops the trailing delimiter, e.g. {"a", "d", "f"} with ";" gives "a;d;f".
			return tmp.delete(tmp.length() - delimiter.length(), tmp.length()).toString();
		}
	}

	/**
	 * 将字符串列表转化成字符串
	 * 
	 * @param list
	 *            要转化的字符串列表
	 * @param delimiter
	 *            转化成字符串的分隔符
	 * @return 字符串
	 */
	public static String list2str (List list, String delimiter) {
		StringBuffer tmp = new StringBuffer();
		if (list == null || list.size() == 0 || delimiter == null) {
			return "";
		} else {
			for (int i = 0; i < list.size(); i++) {
				// Any non-String element makes this cast throw ClassCastException.
				tmp.append((String) list.get(i) + delimiter);
			}
			// Drops the trailing delimiter, e.g. three "s" with ";" gives "s;s;s".
			return tmp.delete(tmp.length() - delimiter.length(), tmp.length()).toString();
		}
	}

	public static String addzero (int num, int size) {
		String tmpstr = "";
		// Padding happens only when num has fewer than size digits. For example, (7, 3) gives 7 <
		// 100, two zeros are added, and the result is "007"; (1234, 3) returns "1234" unchanged.
		if (num < Math.pow(10, size - 1))
			for (int i = 0; i < size - ("" + num).length(); i++)
				tmpstr += "0";
		tmpstr = tmpstr + num;
		return tmpstr;
	}

	public static final String replace (String line, String oldString, String newString) {
		if (line == null) {
			return null;
		}
		int i = 0;
		// The first match is handled outside the loop; j then marks where the not-yet-copied text
		// of line starts, so each later match copies line[j..i) followed by newString.
		if ((i = line.indexOf(oldString, i)) >= 0) {
			char[] line2 = line.toCharArray();
			char[] newString2 = newString.toCharArray();
			int oLength = oldString.length();
			StringBuffer buf = new StringBuffer(line2.length);
			buf.append(line2, 0, i).append(newString2);
			i += oLength;
			int j = i;
			// Replace all remaining instances of oldString with newString.
			while ((i = line.indexOf(oldString, i)) > 0) {
				buf.append(line2, j, i - j).append(newString2);
				i += oLength;
				j = i;
			}
			// This copies the tail after the last match. When there is no match at all, the
			// original line is returned as is.
			buf.append(line2, j, line2.length - j);
			return buf.toString();
		}
		return line;
	}

	/**
	 * html转码
	 * 
	 * @param string
	 * @return 转码后的字符串
	 */
	public static String htmlSpecialChars (String string) {
		try {
			if (string == null) {
				return "";
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < string.length(); i++) {
				char charAt = string.charAt(i);
				if (charAt == '&') {
					sb.append("&amp;");
				} else if (charAt == '<') {
					sb.append("&lt;");
				} else if (charAt == '>') {
					sb.append("&gt;");
				} else if (charAt == '"') {
					sb.append("&quot;");
				} else if (charAt == '\'') {
					sb.append("&#039;");
				} else if (charAt == '(') {
					sb.append("&#040;");
				} else if (charAt == ')') {
					sb.append("&#041;");
				} else if (charAt == '@') {
					sb.append("&#064;");
				} else {
					sb.append(charAt);
				}
			}
			// If the escaped text is blank after removing "&nbsp;" and full-width spaces and
			// trimming, "" is returned instead.
			if (sb.toString().replaceAll("&nbsp;", "").replaceAll("　", "").trim().length() == 0)
				return "";
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 解码HTML非真正的解码，只是维持原有倒情况
	 * 
	 * @param string
	 * @return 处理后的字符串
	 */
	public static String htmlSpecialChars2 (String string) {
		try {
			if (string == null) {
				return "";
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < string.length(); i++) {
				char charAt = string.charAt(i);
				// Unlike htmlSpecialChars, only < and > are escaped here; & and quotes pass
				// through unchanged.
				if (charAt == '&') {
					sb.append("&");
				} else if (charAt == '<') {
					sb.append("&lt;");
				} else if (charAt == '>') {
					sb.append("&gt;");
				} else {
					sb.append(charAt);
				}
			}
			if (sb.toString().replaceAll("&nbsp;", "").replaceAll("　", "").trim().length() == 0)
				return "";
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 判断一个字符串是否是数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNum (String str) {
		try {
			// The input is accepted only if it round-trips exactly through Long. "42" is true, but
			// "007" becomes "7" and "+5" becomes "5", so both are false; null or overflow throws
			// and gives false.
			String tmp = Long.parseLong(str) + "";
			if (tmp.equals(str))
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	public static String addzero (long num, int size) {
		String tmpstr = "";
		if (num < Math.pow(10, size - 1))
			for (int i = 0; i < size - ("" + num).length(); i++)
				tmpstr += "0";
		tmpstr = tmpstr + num;
		return tmpstr;
	}

	/**
	 * 取得关键词
	 * 
	 * @return
	 */
	public String[] getKeyWord () {
		InputStreamReader fr = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			// A missing resource makes this constructor fail, so the method returns null. The
			// finally block then swallows the close failure on the null readers.
			fr = new InputStreamReader(this.getClass().getResourceAsStream("/keyword.txt"), "GBK");
			br = new BufferedReader(fr);
			String line;
			while (null != (line = br.readLine())) {
				sb.append(line.trim());
				sb.append("\n");
			}
     line = sb.toString();
			// split drops trailing empty strings, but a file with no lines still yields {""}.
			// isKeyWord and replaceKeyWord skip blank keys like that one.
			return line.split("\n");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				br.close();
				fr.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断字符串是否含有敏感词
	 * 
	 * @param str
	 * @param keys
	 */
	public static boolean isKeyWord (String str, String[] keys) {
		boolean b = false;
		if (str == null || str.equals("")) {
			return false;
		}
		// keys must be non-null. Each non-blank entry is compiled as a regular expression, not
		// taken literally, and the first entry that is found anywhere in str stops the loop.
		for (int n = 0; n < keys.length; n++) {
			if (keys[n].trim().length() == 0)
				continue;
			Pattern p = Pattern.compile(keys[n]);
			Matcher m = p.matcher(str);
			if (m.find()) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * 字符串替换敏感词
	 * 
	 * @param str
	 * @param keys
	 */
	public static String replaceKeyWord (String str, String[] keys) {
		StringBuffer sb = new StringBuffer();
		if (str == null || str.equals("")) {
			return "";
		}
		for (int n = 0; n < keys.length; n++) {
			if (keys[n].trim().length() == 0)
				continue;
			// The non-blank keys are joined into one alternation. With the keys used in main, this
			// gives the pattern "他吗的|你吗的|老江", whose matches become "****".
			sb.append(keys[n] + "|");
		}
		if (sb.length() == 0)
			return str;
		sb.deleteCharAt(sb.length() - 1);
		Pattern p = Pattern.compile(sb.toString());
		Matcher m = p.matcher(str);
		return m.replaceAll("****");
	}

	/**
	 * 将字符串最后一位+1
	 * 
	 * @param str
	 */
	public static String addOne (String str) {
		if (str == null || str.equals(""))
			return "";
		String ch = str.substring(str.length() - 1);
		// Only the last char's code is incremented, with no carry: "ABfsadfsdaf9" becomes
		// "ABfsadfsdaf:" because '9' + 1 is ':'.
		return str.substring(0, str.length() - 1) + String.valueOf((char) (ch.charAt(0) + 1));
	}

	/**
	 * 取得子字符串，按GBK字节截取，避免截断汉字造成乱码
	 * 
	 * @param num
	 *            原字符串
	 * @param page
	 *            起始位置
	 * @param perpage
	 *            截取的长度（按双字节计）
	 * @return 子字符串
	 */
	public static String subString (String num, int page, int perpage) {
		try {
			// page and perpage count double-byte units, so the byte window is [page*2, page*2 +
			// perpage*2). Strings whose GBK form fits in perpage*2 bytes are returned whole.
			if (num.getBytes("GBK").length <= (perpage * 2))
				return num;
			else {
				if (perpage <= 0)
					return "";
				byte[] tmpbyte = num.getBytes("GBK");
				int piceStyle = 1;
				for (int i = 0; i < page * 2; i++) {
					// The running product of signed bytes is clamped back to ±1, which keeps only
					// its sign. Unless a zero byte occurs, the sign is negative exactly when an
					// odd number of high-bit (negative) bytes precede the start, which suggests
					// the start sits inside a double-byte character.
					piceStyle = piceStyle * (int) tmpbyte[i];
					if (piceStyle > 1000)
						piceStyle = 1;
					if (piceStyle < -1000)
						piceStyle = -1;
				}
				int start = page * 2;
				if (piceStyle < 0 && tmpbyte[start] < 0) {
					// If so, the start moves back one byte so that the copy begins on the
					// character's first byte.
					start--;
				}
				byte[] tmpbyte2 = new byte[perpage * 2];
				piceStyle = 1;
				for (int i = 0; i < tmpbyte2.length; i++) {
					// Copying starts at that start index and takes exactly perpage * 2 bytes;
					// running past the end throws, which is caught and yields "".
					tmpbyte2[i] = tmpbyte[start + i];
					piceStyle = piceStyle * (int) tmpbyte[start + i];
					if (piceStyle > 1000)
						piceStyle = 1;
					if (piceStyle < -1000)
						piceStyle = -1;
				}
				// a trailing half of a double-byte character is replaced with a space
				if (piceStyle < 0 && tmpbyte2[tmpbyte2.length - 1] < 0) {
					tmpbyte2[tmpbyte2.length - 1] = 32;
				}
				return new String(tmpbyte2, "GBK");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/***************************************************************************
	 * 读取关键字文件到List，如果里面有空行会以空字符串进入List
	 * 
	 */
	public List getKeyWordtoList () {
		InputStreamReader fr = null;
		BufferedReader br = null;
		List l = new ArrayList();
		try {
			fr = new InputStreamReader(this.getClass().getResourceAsStream("/keyword.txt"), "GBK");
			br = new BufferedReader(fr);
			String line;
			while (null != (line = br.readLine())) {
				// Lines are kept untrimmed, and blank lines enter the list as empty strings.
				l.add(line);
			}
			return l;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				br.close();
				fr.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 测试
	 */
	public static void main (String[] args) {
		String[] s1 = new String[] { "a", "d", "f", "s" };
		List ll = new ArrayList();
		ll.add("s");
		ll.add("s");
		ll.add("s");
		Util.println(addOne("ABfsadfsdaf9"));
		Util.println(array2str(s1, ";"));
		Util.println(list2str(ll, ";"));
		Util.println("aaa.bbb.ccc".substring("aaa.bbb.ccc".lastIndexOf(".") + 1, "aaa.bbb.ccc".length()));
		StringBuffer sb = new StringBuffer("1234567");
		Util.println(sb.deleteCharAt(sb.length() - 1) + "");
		// This prints "0", since an empty input gives an empty array, not null.
		Util.println(strs2array("", ";").length + "");
		Util.println("aaaa_".substring(0, "aaaa_".length() - 1));
		Util.println(" a d f   d efd df ".replaceAll("\\s", ""));
		Util.println(replaceKeyWord("大师傅大老江师傅士他吗的大夫上",
				new String[] { "他吗的", "你吗的", "老江" }));
		Util.println("demo.blog.example".substring("demo.blog.example".indexOf('.')));
	}

	/***************************************************************************
	 * 根据资源的名字在类中取资源的ID
	 * 
	 * @param cls
	 *            要查询资源的类
	 * @param resName
	 *            资源名
	 * @return
	 */
	public static int getResourceId (Class cls, String resName) {
		try {
			Field field = cls.getDeclaredField(resName);

			// field.get(null) reads a static field; its value's text is parsed as the int id.
			return Integer.parseInt(field.get(null).toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Any of the caught failures, such as an unknown name or a non-numeric value, yields 0.
		return 0;
	}

	/***************************************************************************
	 * 替换表情符号
	 * 
	 * @param context
	 * @param str
	 * @param pattern
	 * @return
	 */
	public static SpannableString getSpannableString (Context context, String str, String pattern) {
		SpannableString spannableString = new SpannableString(str);
		// Matching ignores case, but the matched text must still equal an R.drawable field name
		// exactly.
		Pattern patten = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);

		try {
			dealExpression(context, spannableString, patten, 0);
		} catch (Exception e) {
			// A failure stops further replacement; spans placed before it remain on the returned
			// string.
			Util.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	/***************************************************************************
	 * 处理表情
	 * 
	 * @param context
	 * @param spannableString
	 * @param patten
	 * @param start
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private static void dealExpression (Context context, SpannableString spannableString, Pattern patten, int start) throws SecurityException, NoSuchFieldException,
			NumberFormatException, IllegalArgumentException, IllegalAccessException {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// Each recursive call starts a fresh matcher from the beginning, so matches before
			// start are skipped here.
			if (matcher.start() < start) {
				continue;
			}

			// Match text that is not an R.drawable field name throws NoSuchFieldException, which
			// aborts the whole pass.
			Field field = R.drawable.class.getDeclaredField(key);
			int resId = Integer.parseInt(field.get(null).toString());
			if (resId == 0) {
				continue;
			}
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
			ImageSpan imageSpan = new ImageSpan(bmp);
			int end = matcher.start() + key.length();
			// SPAN_EXCLUSIVE_INCLUSIVE means that text inserted right after the span's end would
			// be covered by it.
			spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			if (end < spannableString.length()) {
				// Each level handles one match and then breaks. For matches at [0,3) and [5,8),
				// the first call spans 0–3 and recurses with start 3, which spans 5–8, so the
				// recursion depth equals the number of images.
				dealExpression(context, spannableString, patten, end);
			}
			break;
		}
	}
}
