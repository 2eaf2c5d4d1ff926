/*
 * Static helpers for toasts and logging, MD5-based signatures, and SharedPreferences storage for
 * tokens, first-run flags and saved addresses. Also covers date and time text, turning JSON arrays
 * into Doc lists, and small number helpers. The preference writes use commit, so each write is
 * finished before the call returns. getGuangAiUrl and saveGuangAiUrl share the guangai_url key in
 * the config file.
 */
package net.velsaro.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import net.tortavia.app.ui.TransparentActivity;
import net.velsaro.app.api.Doc;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.MD5;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import android.os.Environment;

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
	 * 短提示，文字取自字符串资源
	 */
	public static void toastS(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长提示
	 */
	public static void toastL(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 长提示，文字取自字符串资源
	 */
	public static void toastL(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 短提示（同 toastS）
	 */
	public static void showToastS(Context context, String msg) {
		toastS(context, msg);
	}

	/**
	 * 短提示（同 toastS），文字取自字符串资源
	 */
	public static void showToastS(Context context, int resId) {
		toastS(context, resId);
	}

	/**
	 * 长提示（同 toastL），文字取自字符串资源
	 */
	public static void showToastL(Context context, int resId) {
		toastL(context, resId);
	}

	/**
	 * 16 位小写 MD5（32 位结果的第 9 到 24 位）
	 */
	public static String MD5Lower16(String text) {
		// The 32-character digest keeps indices 8 to 23, the middle 16 characters.
		return MD5.md5(text).substring(8, 24);
	}

	public static void println(String msg) {
		// String.valueOf turns a null message into "null", so Log is never passed a null message.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 登录后接口签名：用户 ID 与密码拼接后的 MD5（小写十六进制）
	 */
	public static String getLoginSeccPwd(long id, String password) {
		// id becomes decimal text before the password is appended, so 12 and "abc" hash "12abc",
		// and a null password hashes "12null".
		return MD5.md5(id + password);
	}

	/**
	 * 把签名保存到 SharedPreferences 文件 name 的 key 下
	 */
	public static void setDataToken(Context context, String name, String key,
			String token) {
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		// commit writes to disk before returning.
		sp.edit().putString(key, token).commit();
	}

	/**
	 * 读取保存的签名，未登录时为空串
	 */
	public static String getDataToken(Context context, String name, String key) {
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		// A key that was never saved returns the empty string, never null.
		return sp.getString(key, "");
	}

	/**
	 * 日期文字 yyyy-MM-dd（月、日补零）
	 */
	public static String getData(int year, int month, int day) {
		// Month is used as given, so a 0-based Calendar month needs 1 added first. Month 3 and day
		// 5 become "03" and "05".
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
	}

	/**
	 * 时间文字 HH:mm（补零）
	 */
	public static String getTime(int hour, int minute) {
		// Example: 9 and 5 give "09:05".
		return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
	}

	/**
	 * JSON 数组中的每个对象转成一条 Doc（字段值取文字）；数组为 null 时为空列表
	 */
	@SuppressWarnings("unchecked")
	public static List<Doc> getlist(JSONArray array) {
		List<Doc> list = new ArrayList<Doc>();
		if (array == null)
			return list;
		for (int i = 0; i < array.length(); i++) {
			// Entries that are not objects are skipped, so the list can be shorter than the array.
			JSONObject object = array.optJSONObject(i);
			if (object == null)
				continue;
			Doc doc = new Doc();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString stores every value as text, so numbers and nested objects arrive as
				// strings and Doc's getters parse them back.
				doc.put(key, object.optString(key));
			}
			list.add(doc);
		}
		return list;
	}

	/**
	 * 某项引导是否还未看过（SharedPreferences 文件 name 的 key 未保存过）
	 */
	public static boolean isFirstRun(Context context, String name, String key) {
		// The false default makes a key that was never saved count as a first run.
		return !context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	/**
	 * 记下某项引导已看过
	 */
	public static void saveFirstRun(Context context, String name, String key) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
	}

	/**
	 * 打开第 pageId 页引导（透明弹窗）
	 */
	public static void toTransparentActivity(Activity activity, int pageId) {
		Intent intent = new Intent(activity, TransparentActivity.class);
		intent.putExtra("pageId", pageId);
		activity.startActivity(intent);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	/**
	 * dp 转像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 是否有可写的存储卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 订单金额：单价乘以数量，保留两位小数
	 */
	public static double getOderPrice(Double price, int num) {
		// BigDecimal.valueOf uses the double's shortest text, so 19.9 times 3 gives 59.70 rather
		// than the 59.699999999999996 that plain double math produces. HALF_UP then rounds to two
		// places. A null price throws NullPointerException when it is unboxed.
		return java.math.BigDecimal.valueOf(price).multiply(java.math.BigDecimal.valueOf(num))
				.setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 关爱超市的地址：保存过服务器给的新地址时用它，否则用商城首页
	 */
	public static String getGuangAiUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Falls back to a built-in shop address when nothing has been saved.
		return sp.getString("guangai_url", "https://shop.example/");
	}

	/**
	 * 保存当前用户头像地址
	 */
	public static void saveHeaderAiUrl(Context context, String url) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("header_url", url).commit();
	}

	/**
	 * 保存关爱超市地址（首页、设备列表的服务器答复里带的 newurl），getGuangAiUrl 读取
	 */
	public static void saveGuangAiUrl(Context context, String url) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Storing null removes the key, so getGuangAiUrl then falls back to its default.
		sp.edit().putString("guangai_url", url).commit();
	}

	/** The objects of a JSON array in a list that can be changed. */
	public static List<JSONObject> asList(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		// A null array gives an empty list. Entries that are not objects stay in the list as null
		// elements, unlike getlist, which skips them.
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.optJSONObject(i));
		return list;
	}
}
