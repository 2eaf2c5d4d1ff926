/*
 * Lets page script close the hosting activity by posting finish() to the supplied handler instead
 * of calling it on the JavaScript bridge's thread.
 */
package com.galrarix.lib.base.unit.other;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.galrarix.lib.base.RCWebViewActivity;
import com.galrarix.lib.base.unit.RCHandler;

/**
 * RCWebViewActivity中web调用的主要内容
 */

public class JsFunctionToActivity {

	private View view;
	private RCWebViewActivity webViewActivity;
	private RCHandler handle;
	public JsFunctionToActivity(RCHandler handle,RCWebViewActivity webViewActivity, View view){
		this.handle = handle;
		this.webViewActivity= webViewActivity;
		this.view = view;
	}


	@JavascriptInterface
	public void closePage() {
		// JavascriptInterface methods run on a WebView background thread, so the finish call goes
		// through the handler.
		handle.post(new Runnable() {
			@Override
			public void run() {
				webViewActivity.finish();
			}
		});
	}

}
