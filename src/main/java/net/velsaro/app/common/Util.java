package net.velsaro.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import org.xutils.common.util.MD5;

/**
 * 常用工具：提示、日志、登录签名
 */
public class Util {

	private static final String TAG = "Util";

	/**
	 * 短提示
	 */
	public static void toastS(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长提示
	 */
	public static void toastL(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 短提示（同 toastS）
	 */
	public static void showToastS(Context context, String msg) {
		toastS(context, msg);
	}

	public static void println(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * 登录后接口签名：用户 ID 与密码拼接后的 MD5（小写十六进制）
	 */
	public static String getLoginSeccPwd(long id, String password) {
		return MD5.md5(id + password);
	}

	/**
	 * 把签名保存到 SharedPreferences 文件 name 的 key 下
	 */
	public static void setDataToken(Context context, String name, String key,
			String token) {
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		sp.edit().putString(key, token).commit();
	}

	/**
	 * 读取保存的签名，未登录时为空串
	 */
	public static String getDataToken(Context context, String name, String key) {
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 订单金额：单价乘以数量，保留两位小数
	 */
	public static double getOderPrice(Double price, int num) {
		return java.math.BigDecimal.valueOf(price).multiply(java.math.BigDecimal.valueOf(num))
				.setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 关爱超市的地址：保存过服务器给的新地址时用它，否则用商城首页
	 */
	public static String getGuangAiUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		return sp.getString("guangai_url", "https://shop.example/");
	}
}
