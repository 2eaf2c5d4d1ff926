/*
 * Fetches url on its own thread with the logged-in user's id as the string parameter userid,
 * passing null as the first getJSONObject argument. It sends the result to the given handler in
 * msg.obj, which stays null if the request throws.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 后台请求一个地址（带当前用户 id），把得到的 JSON 交给传入的 handler
 */
public class RemoteLoadThread extends Thread {
	private final Guanai guanai;
	private final String url;
	private final Handler handler;

	public RemoteLoadThread(Guanai guanai, String url, Handler handler) {
		this.guanai = guanai;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		HashMap params = new HashMap();
		params.put("userid", guanai.appContextRef.getLoginUid() + "");
		try {
			msg.obj = guanai.appContextRef.getJSONObject(null, url, true, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
}
