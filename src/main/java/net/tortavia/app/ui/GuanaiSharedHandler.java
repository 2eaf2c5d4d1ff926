/*
 * Lets other code re-claim the task id last stored in Guanai.tag by sending this handler message
 * 3.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 可从别处（静态的 Guanai.sharedHandler）通知关爱健康页：3 领取最近选中的任务（Guanai.tag）
 */
public class GuanaiSharedHandler extends Handler {
	private final Guanai guanai;

	public GuanaiSharedHandler(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any other message is ignored. A tag still null is passed to claim as null.
		if (msg.what == 3) {
			guanai.listener.claim(guanai.tag);
		}
	}
}
