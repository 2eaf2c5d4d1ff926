package net.velsaro.app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用程序 UI 工具包
 */
public class UIHelper {

	/**
	 * 弹出短 Toast 提示
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
}
