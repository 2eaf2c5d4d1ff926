package net.tortavia.app.ui.util;

import android.os.Bundle;

/**
 * Android 相关的小工具
 */
public class AndroidUtil {

	/**
	 * 把 Bundle 的内容打印成 "key:value" 形式的多行文本，用于日志
	 */
	public static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if (bundle == null) {
			return sb.toString();
		}
		for (String key : bundle.keySet()) {
			sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
		}
		return sb.toString();
	}
}
