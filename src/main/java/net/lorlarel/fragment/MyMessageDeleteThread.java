/*
 * Runs the delete off the UI thread and sends one DELETED message to the given handler. Its obj is
 * the server's Result, or null when the call throws AppException; on success the handler removes
 * fragment.selectedMessage.
 */
package net.lorlarel.fragment;

import android.os.Handler;
import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Message2;

/**
 * Deletes a message on the server; the handler gets the Result (what = DELETED).
 */
class MyMessageDeleteThread extends Thread {
	private final MessageOfMy fragment;
	private final Message2 message;
	private final Handler handler;

	MyMessageDeleteThread(MessageOfMy fragment, Message2 message, Handler handler) {
		this.fragment = fragment;
		this.message = message;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The message is obtained before the call, so obj stays null if the call fails.
		Message msg = handler.obtainMessage(MyMessageLoadHandler.DELETED);
		try {
			msg.obj = ApiClient.delSystemMsg(fragment.appContext, fragment.appContext.getLoginUid(), message.getId());
		} catch (AppException e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
}
