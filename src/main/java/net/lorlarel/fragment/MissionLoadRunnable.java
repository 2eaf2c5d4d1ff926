package net.lorlarel.fragment;

import android.os.Message;

import java.util.HashMap;

/**
 * Loads the fragment's care tasks (the task.jsp action named by its pageType, for the logged-in
 * user) and posts them: what = the action code, obj = the answer (null on failure). With the first
 * load (loadCache false) a stored copy is used when there is one; a refresh asks the server.
 */
class MissionLoadRunnable implements Runnable {
	static final String URL = "https://app.example/act/json/task.jsp";
	private final MissionCenter fragment;
	private final int action;
	private final boolean refresh;

	MissionLoadRunnable(MissionCenter fragment, int action, boolean refresh) {
		this.fragment = fragment;
		this.action = action;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage(action);
		final int uid = fragment.appContext.getLoginUid();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", fragment.pageType);
		params.put("userid", uid);
		try {
			msg.obj = fragment.appContext.getJSONObject(fragment.pageType + uid, URL, refresh, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.handler.sendMessage(msg);
	}
}
