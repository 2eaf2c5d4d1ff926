package net.lorlarel.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import net.velsaro.app.bean.Message2;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

/**
 * Takes a loaded page of my messages: page 1 replaces the list, a later page is added to it; pull-up
 * stays on while pages remain. Also takes the answers of a delete (what = DELETED).
 */
class MyMessageLoadHandler extends Handler {
	static final int DELETED = -2;
	final MessageOfMy fragment;

	MyMessageLoadHandler(MessageOfMy fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == DELETED) {
			net.velsaro.app.bean.Result result = (net.velsaro.app.bean.Result) msg.obj;
			if (result == null) {
				Util.toastS(fragment.context, R.string.unknow_error);
				return;
			}
			Util.toastS(fragment.context, result.getMessage());
			if (result.OK()) {
				fragment.messages.remove(fragment.selectedMessage);
				fragment.adapter.notifyDataSetChanged();
			}
			fragment.selectedMessage = null;
			return;
		}
		if (msg.obj == null && msg.arg2 == 0 && !fragment.appContext.isNetworkConnected())
			Util.toastS(fragment.context, R.string.load_failed);
		if (msg.arg1 <= 1 && msg.obj != null)
			fragment.messages.clear();
		if (msg.obj != null)
			fragment.messages.addAll((List<Message2>) msg.obj);
		fragment.adapter.notifyDataSetChanged();
		fragment.refreshLabel();
		fragment.refreshListView.setPullLoadEnabled(msg.arg1 < msg.arg2);
		fragment.refreshListView.onPullDownRefreshComplete();
		fragment.refreshListView.onPullUpRefreshComplete();
	}
}
