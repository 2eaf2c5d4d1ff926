package net.tortavia.app.ui.util;

import android.content.Context;

import com.obdetra.health.data.sp.UserSP;

public class YiXingUtils {
	private static long lastClickTime;

	/**
	 * 方法描述:一单击多次,重复点击防止
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A click within 500 ms of the last accepted one returns true and does not reset the
		// timer. If the clock goes backwards, the click is accepted.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Whether the screens offer entering readings by hand (their record tab): only for a logged-in user, whom
	 * the readings are saved for.
	 */
	public static boolean chenkUser(Context context) {
		return UserSP.getUserInfo(context) != null;
	}

}
