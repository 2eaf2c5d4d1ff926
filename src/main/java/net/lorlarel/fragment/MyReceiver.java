package net.lorlarel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A circle changed ("yx.nianjia.com.cn.STER": I left it, or its picture changed): the circles I
 * joined are loaded again.
 */
class MyReceiver extends BroadcastReceiver {
	private final QuanziMyFragment fragment;

	MyReceiver(QuanziMyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.loadData(true, 131073);
	}
}
