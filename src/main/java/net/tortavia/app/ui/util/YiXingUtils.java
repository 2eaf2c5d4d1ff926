package net.tortavia.app.ui.util;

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

}
