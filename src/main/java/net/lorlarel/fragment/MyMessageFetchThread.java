package net.lorlarel.fragment;

/**
 * Fetches a page of my messages from the server (not the cache) and posts it to the fragment's
 * refreshHandler: what = options, arg1 = the page, obj = the page's messages (null on failure),
 * arg2 = the number of pages.
 */
class MyMessageFetchThread extends Thread {
	private final MessageOfMy fragment;
	private final int options;
	private final int page;

	MyMessageFetchThread(MessageOfMy fragment, int options, int page) {
		this.fragment = fragment;
		this.options = options;
		this.page = page;
	}

	@Override
	public void run() {
		MyMessageLoadThread.load(fragment, page, options, fragment.refreshHandler, true);
	}
}
