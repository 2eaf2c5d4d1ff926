package net.lorlarel.fragment;

import android.os.Message;

import java.util.HashMap;

/**
 * Loads the circle categories (typeArr: fs_leibie and how many circles each has) and posts them to
 * the fragment's handler: what = action, obj = the answer (null on failure).
 */
class TypeLoadTask implements Runnable {
	private final QuanziTypeFragment fragment;
	private final int action;
	private final boolean isRefresh;

	TypeLoadTask(QuanziTypeFragment fragment, int action, boolean isRefresh) {
		this.fragment = fragment;
		this.action = action;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage(action);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getFriendSterType");
		params.put("userid", fragment.appContext.getLoginUid());
		try {
			msg.obj = fragment.appContext.getJSONObject("getFriendSterType", HotLoadTask.URL, isRefresh, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.handler.sendMessage(msg);
	}
}
