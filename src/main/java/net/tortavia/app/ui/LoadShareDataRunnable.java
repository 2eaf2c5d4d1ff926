/*
 * Runs off the UI thread: it fetches the share JSON through the Guanai page and posts it to that
 * page's dataHandler under the SHARE code.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 后台加载我的关爱值（share.jsp shareGuanai），结果交给 dataHandler（消息 101）
 */
public class LoadShareDataRunnable implements Runnable {
	private final Guanai guanai;

	public LoadShareDataRunnable(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void run() {
		Message msg = guanai.dataHandler.obtainMessage(GuanaiDataHandler.SHARE);
		try {
			// sendMessage is inside the try, so if getShareJson throws, no message is sent and the
			// handler never hears of the failure.
			msg.obj = guanai.getShareJson(true);
			guanai.dataHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
