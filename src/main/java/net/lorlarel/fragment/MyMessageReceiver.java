package net.lorlarel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new message was pushed ("ACTION_SYSMSG"): page 1 of my messages is fetched again.
 */
class MyMessageReceiver extends BroadcastReceiver {
	private final MessageOfMy fragment;

	MyMessageReceiver(MessageOfMy fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.refreshHandler != null)
			new MyMessageFetchThread(fragment, 1, 1).start();
	}
}
