/*
 * Implements the WebView download callback with an empty body, so a download request it receives
 * has no effect.
 */
package net.tortavia.app.ui.util;

import android.webkit.DownloadListener;

public class MyWebViewDownLoadListener implements DownloadListener {

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
	}

}
