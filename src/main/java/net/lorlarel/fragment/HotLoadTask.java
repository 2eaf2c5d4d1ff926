package net.lorlarel.fragment;

import android.os.Message;

import java.util.HashMap;

/**
 * Loads the hot circles (the two featured ones in recomHotArr, then every circle, busiest first, in
 * fsArr) and posts them to the fragment's handler: what = action, obj = the answer (null on failure).
 */
class HotLoadTask implements Runnable {
	static final String URL = "https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp";
	private final QuanziHotFragment fragment;
	private final int action;
	private final boolean isRefresh;

	HotLoadTask(QuanziHotFragment fragment, int action, boolean isRefresh) {
		this.fragment = fragment;
		this.action = action;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage(action);
		final int uid = fragment.appContext.getLoginUid();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getHotFriendSter");
		params.put("userid", uid);
		try {
			msg.obj = fragment.appContext.getJSONObject("getHotFriendSter" + uid, URL, isRefresh, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.handler.sendMessage(msg);
	}
}
