package net.lorlarel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Message2;

/**
 * Loads a page of system messages (the stored copy, or the server's when none is stored) and posts it to
 * the handler: what = options, arg1 = the page, obj = the page's messages (null on failure),
 * arg2 = the number of pages.
 */
class SystemMessageLoadThread extends Thread {
	private final MessageOfSystem fragment;
	private final int page;
	private final int options;
	private final Handler handler;

	SystemMessageLoadThread(MessageOfSystem fragment, int page, int options, Handler handler) {
		this.fragment = fragment;
		this.page = page;
		this.options = options;
		this.handler = handler;
	}

	@Override
	public void run() {
		load(fragment, page, options, handler, false);
	}

	@SuppressWarnings("unchecked")
	static void load(MessageOfSystem fragment, int page, int options, Handler handler, boolean refresh) {
		Message msg = handler.obtainMessage(options);
		msg.arg1 = page;
		try {
			Bundle bundle = ApiClient.getSystemMsgList(fragment.appContext, fragment.appContext.getLoginUid(), page, refresh);
			ArrayList<Parcelable> list = bundle.getParcelableArrayList("list");
			List<Message2> messages = list == null || list.isEmpty() ? null : (List<Message2>) list.get(0);
			if (!refresh && (messages == null || messages.isEmpty()) && fragment.appContext.isNetworkConnected()) {
				bundle = ApiClient.getSystemMsgList(fragment.appContext, fragment.appContext.getLoginUid(), page, true);
				list = bundle.getParcelableArrayList("list");
				messages = list == null || list.isEmpty() ? null : (List<Message2>) list.get(0);
			}
			msg.obj = messages;
			msg.arg2 = bundle.getInt("pagesize");
		} catch (AppException e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
}
