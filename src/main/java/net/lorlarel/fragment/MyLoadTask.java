package net.lorlarel.fragment;

import android.os.Message;

import java.util.HashMap;

/**
 * Loads the circles I joined (fsArr) and posts them to the fragment's handler: what = action,
 * obj = the answer (null on failure).
 */
class MyLoadTask implements Runnable {
	private final QuanziMyFragment fragment;
	private final int action;
	private final boolean isRefresh;

	MyLoadTask(QuanziMyFragment fragment, int action, boolean isRefresh) {
		this.fragment = fragment;
		this.action = action;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage(action);
		final int uid = fragment.appContext.getLoginUid();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getUserFriendSter");
		params.put("userid", uid);
		try {
			msg.obj = fragment.appContext.getJSONObject("getUserFriendSter" + uid, HotLoadTask.URL, isRefresh, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.handler.sendMessage(msg);
	}
}
