package net.tortavia.app.ui.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数工具
 */
public class Utils {

	/**
	 * 参数拼成 URL 查询串：k1=v1&k2=v2，值按 UTF-8 编码，空值为空串
	 */
	public static String serializeParam(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append(entry.getKey()).append('=').append(value);
		}
		return sb.toString();
	}
}
