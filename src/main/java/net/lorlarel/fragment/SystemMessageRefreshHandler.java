package net.lorlarel.fragment;

import android.os.Message;

/**
 * Takes a page of system messages fetched from the server on a pull-down: it replaces the list (as the
 * load handler does for page 1) and brings the page count back to 1.
 */
class SystemMessageRefreshHandler extends SystemMessageLoadHandler {

	SystemMessageRefreshHandler(MessageOfSystem fragment) {
		super(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != DELETED)
			fragment.page = 1;
		super.handleMessage(msg);
	}
}
