/*
 * Mirrors web page loading into the shop screen. Progress values go to the progress bar, which is
 * hidden once it reaches 100, and each received page title becomes the header title.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ShopWebChromeClient extends WebChromeClient {
    private ShopShowActivity activity;

    ShopWebChromeClient(ShopShowActivity rcfdShopShowActivity) {
        this.activity = rcfdShopShowActivity;
    }

    @Override
    public final void onProgressChanged(WebView webview, int i) {
        activity.progressBar.setProgress(i);
        if (i == 100 && activity.progressBar != null) {
            activity.progressBar.setVisibility(
                    View.GONE);
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        activity.mRcHeadUtil.setTitle(title);
    }
}
