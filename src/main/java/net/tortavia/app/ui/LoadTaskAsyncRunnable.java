/*
 * Loads the care index in the background. It unwraps the cached or fetched getcareindex response,
 * rebuilds guanai.extraList from the first artArr element's four categories and replaces
 * guanai.taskItems from renwu. Both lists are shared with the Guanai page, and the handler is
 * notified whether or not parsing succeeded.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import net.velsaro.app.bean.JSONString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 后台加载关爱首页（care.jsp getcareindex）：四类关爱文化存入 extraList，关爱任务存入 taskItems，然后通知
 * 传入的 handler（what 0，arg1 为加载类型）。类型 2 强制从网络刷新，其它类型有缓存时用缓存
 */
public class LoadTaskAsyncRunnable implements Runnable {
	static final String CARE_URL = "https://app.example/action/json_201411/care.jsp";

	private final Guanai guanai;
	private final Handler handler;
	private final int taskType;

	public LoadTaskAsyncRunnable(Guanai guanai, Handler handler, int taskType) {
		this.guanai = guanai;
		this.handler = handler;
		this.taskType = taskType;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(0);
		final int uid = guanai.appContextRef.getLoginUid();
		// The key includes guanai.currentPage, read when run executes rather than at construction,
		// so each page is cached separately.
		String key = "getcareindex" + uid + "_" + guanai.currentPage;
		HashMap params = new HashMap();
		params.put("action", "getcareindex");
		params.put("userid", uid);
		params.put("classename", "careoldman");
		try {
			// A missing type field, or any parse error below, throws into the catch. An exception
			// before the clear leaves both lists untouched.
			JSONObject jo = guanai.appContextRef.getJSONArray(0, key, CARE_URL, taskType == 2, params).getObject();
			if (jo.getString("type").equals("true") && jo.has("artArr")) {
				// Only the first element of artArr is used. optJSONObject gives null for an empty
				// array, and care.getString then throws, which skips all updates.
				JSONObject care = new JSONArray(jo.getString("artArr")).optJSONObject(0);
				// Cleared before the loop, so a category that parses to null adds nothing. If a
				// later getString throws, extraList keeps only the categories already added.
				guanai.extraList.clear();
				for (String kind : new String[] { "careoldman", "carewoman", "careman", "carechild" }) {
					List docs = JSONString.getlist(care.getString(kind));
					if (docs != null)
						guanai.extraList.addAll(docs);
				}
				List tasks = JSONString.getlist(care.getString("renwu"));
				// Unlike extraList, taskItems is replaced only when the task list parses; a null
				// result keeps the previous tasks.
				if (tasks != null) {
					guanai.taskItems.clear();
					guanai.taskItems.addAll(tasks);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.arg1 = taskType;
		handler.sendMessage(msg);
	}
}
