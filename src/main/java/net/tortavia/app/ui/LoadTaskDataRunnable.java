/*
 * Fetches today's task JSON through guanai.getTaskJson on the calling thread and posts it to
 * dataHandler as TASKS.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 后台加载今日关爱任务（task.jsp getTaskList），结果交给 dataHandler（消息 100）；出错时结果为空，只结束刷新
 */
public class LoadTaskDataRunnable implements Runnable {
	private final Guanai guanai;

	public LoadTaskDataRunnable(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void run() {
		Message msg = guanai.dataHandler.obtainMessage(GuanaiDataHandler.TASKS);
		try {
			msg.obj = guanai.getTaskJson(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the share loader, the send sits after the catch, so a failure still reaches the
		// handler.
		guanai.dataHandler.sendMessage(msg);
	}
}
