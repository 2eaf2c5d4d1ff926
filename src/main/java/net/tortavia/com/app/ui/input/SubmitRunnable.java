/*
 * Sends one day's step, distance and calorie figures for the selected family member and passes the
 * server's reply back to the input screen. run() builds a parameter map from the screen's fields,
 * posts it through the app's getResult call and delivers the result as the obj of a message sent
 * to the screen's handler.
 */
package net.tortavia.com.app.ui.input;

import android.os.Message;

import java.net.URLEncoder;
import java.util.HashMap;

import net.tellatra.util.UrlSigner;
import net.tortavia.app.ui.MyFamily;

/**
 * 后台提交这一天的步数、距离、热量，记在家人界面选中的家人（MyFamily.selectedMember）名下；结果（Result）交给界面的 handler
 */
public class SubmitRunnable implements Runnable {
	private final InputRecord activity;

	public SubmitRunnable(InputRecord activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The message is obtained before the try, so it is still sent when building or posting the
		// request throws; in that case msg.obj stays null and the handler has to treat null as a
		// failed submit.
		Message msg = activity.handler.obtainMessage(131111);
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "addsportdata");
			params.put("userid", activity.app.getLoginUid());
			params.put("foruserid", MyFamily.selectedMember.optInt("mem_userid"));
			// The formatted date is URL-encoded as UTF-8 before it goes into the map, unlike the
			// other values, which are stored as they are.
			params.put("uploadtime", URLEncoder.encode(UrlSigner.formatDate(activity.year, activity.month, activity.day), "utf-8"));
			params.put("bushu", activity.steps);
			params.put("distance", activity.distance);
			params.put("kcal", activity.calorie);
			msg.obj = activity.app.getResult("https://app.example/app_api/v2.4.1/json_201411/sports.jsp", params, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendMessage(msg);
	}
}
