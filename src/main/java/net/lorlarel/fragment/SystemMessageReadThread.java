package net.lorlarel.fragment;

import android.os.Handler;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Message2;

/**
 * Tells the server that a message was read (is_look = the message's read state). Nothing is
 * reported back: the list already shows the new state.
 */
class SystemMessageReadThread extends Thread {
	private final MessageOfSystem fragment;
	private final Message2 message;

	SystemMessageReadThread(MessageOfSystem fragment, Message2 message, Handler handler) {
		this.fragment = fragment;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			if (fragment.appContext.isNetworkConnected())
				ApiClient.setSystemMsgRead(fragment.appContext, fragment.appContext.getLoginUid(), message.getId(), message.getRead());
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
}
