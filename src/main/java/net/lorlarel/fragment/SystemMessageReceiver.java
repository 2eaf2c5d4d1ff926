package net.lorlarel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new message was pushed ("ACTION_SYSMSG"): page 1 of system messages is fetched again.
 */
class SystemMessageReceiver extends BroadcastReceiver {
	private final MessageOfSystem fragment;

	SystemMessageReceiver(MessageOfSystem fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.refreshHandler != null)
			new SystemMessageFetchThread(fragment, 1, 1).start();
	}
}
