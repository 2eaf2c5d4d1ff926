package net.lorlarel.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * Loads one page of the fragment's list (its requestMethod for the logged-in user) and posts it:
 * what = action (1 the first page, 2 the next), arg1 = the page, obj = the answer (null on failure).
 */
class PostLoadTask implements Runnable {
	static final String URL = "https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp";
	private final PostFragment fragment;
	private final Handler handler;
	private final int action;
	private final int page;

	PostLoadTask(PostFragment fragment, Handler handler, int action, int page) {
		this.fragment = fragment;
		this.handler = handler;
		this.action = action;
		this.page = page;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(action);
		msg.arg1 = page;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", fragment.requestMethod);
		params.put("userid", fragment.userId);
		params.put("pages", page);
		try {
			msg.obj = fragment.appContext.getJSONObject(fragment.requestMethod + fragment.userId + page, URL, true, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
}
