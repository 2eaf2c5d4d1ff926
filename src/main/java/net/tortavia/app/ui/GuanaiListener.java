/*
 * Lets the user claim a task from its row button. onClick reads the task id from the button's tag,
 * and claim records it in guanai.tag so GuanaiSharedHandler can claim it again later. The request
 * runs on a new thread, and only while the network is connected. The result goes to
 * guanai.dataHandler as a CLAIMED message.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.view.View;

import com.obdetra.health.AppContext;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;

/**
 * 任务行的“领取”按钮（按钮的 tag 是任务 id）：在后台领取该任务，结果交给 dataHandler（消息 2）
 */
public class GuanaiListener implements View.OnClickListener {
	private final Guanai guanai;

	public GuanaiListener(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void onClick(View v) {
		claim((String) v.getTag());
	}

	/**
	 * 领取任务；没有网络时不领取
	 */
	void claim(final String taskId) {
		// Recorded before the thread starts, so a later message 3 to GuanaiSharedHandler claims
		// this same id.
		guanai.tag = taskId;
		final AppContext app = (AppContext) guanai.getApplication();
		new Thread() {
			@Override
			public void run() {
				try {
					// With no network nothing is sent to dataHandler, so the UI gets no reply at
					// all.
					if (app.isNetworkConnected()) {
						Result res = ApiClient.tasklingqu(app, app.getLoginUid(), taskId);
						Message msg = guanai.dataHandler.obtainMessage(GuanaiDataHandler.CLAIMED, res);
						guanai.dataHandler.sendMessage(msg);
					}
				} catch (AppException e) {
					// A failed request only logs the trace; no message is posted.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
