/*
 * Loads data for one tab in the background. For tab 1 it fetches the circle index through the app
 * context's cache-backed getJSONObject. It then posts a message whose what is the tab number, and
 * for any other tab that message carries no data.
 */
package net.tortavia.app.ui;

import android.os.Message;

import java.util.HashMap;

import net.velsaro.app.common.Util;

/**
 * 后台加载标签数据：1 为关爱圈首页（guanai_quanzi.jsp getindex，按请求存入缓存）。结果以标签号为消息交给
 * dataHandler，本页没有显示它的地方
 */
public class LoadTabRunnable implements Runnable {
	static final String QUANZI_URL = "https://app.example/action/json_201411/guanai_quanzi.jsp";

	private final Guanai guanai;
	private final int tab;

	public LoadTabRunnable(Guanai guanai, int tab) {
		this.guanai = guanai;
		this.tab = tab;
	}

	@Override
	public void run() {
		Message msg = guanai.dataHandler.obtainMessage(tab);
		if (tab == 1) {
			HashMap params = new HashMap();
			params.put("action", "getindex");
			params.put("userid", guanai.appContextRef.getLoginUid());
			// The cache key hashes the URL, the action and the user id together, so each logged-in
			// user has a separate entry. isFirst is ANDed with itself, so once it turns false it
			// stays false.
			String key = Util.MD5Lower16(QUANZI_URL + "getindex" + guanai.appContextRef.getLoginUid());
			// 第一次加载时是否已有缓存
			guanai.isFirst = guanai.isFirst && guanai.appContextRef.isExistDatafile(key);
			try {
				msg.obj = guanai.appContextRef.getJSONObject(key, QUANZI_URL, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The message is sent even after an exception, with obj left null, so the handler must
		// accept a null result.
		guanai.dataHandler.sendMessage(msg);
	}
}
