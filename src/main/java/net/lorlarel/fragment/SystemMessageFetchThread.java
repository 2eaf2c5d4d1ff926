package net.lorlarel.fragment;

/**
 * Fetches a page of system messages from the server (not the cache) and posts it to the fragment's
 * refreshHandler: what = options, arg1 = the page, obj = the page's messages (null on failure),
 * arg2 = the number of pages.
 */
class SystemMessageFetchThread extends Thread {
	private final MessageOfSystem fragment;
	private final int options;
	private final int page;

	SystemMessageFetchThread(MessageOfSystem fragment, int options, int page) {
		this.fragment = fragment;
		this.options = options;
		this.page = page;
	}

	@Override
	public void run() {
		SystemMessageLoadThread.load(fragment, page, options, fragment.refreshHandler, true);
	}
}
