/*
 * Shows a web page under the SDK title bar. goActivity passes the url and a first title. onCreate
 * turns on JavaScript, exposes a JsFunctionToActivity built with a main-thread RCHandler, this
 * activity and the WebView, and then loads the url. The page's own title replaces the first one
 * once it is received, and Back walks back through the page history before leaving.
 */
package com.galrarix.lib.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrarix.lib.base.unit.RCHandler;
import com.galrarix.lib.base.unit.other.JsFunctionToActivity;
import com.galrarix.lib.base.view.RCHeadUtil;

/**
 * SDK 的通用网页：页面可通过 JS 对象 RCAndroid 的 closePage() 关闭本页
 */
public class RCWebViewActivity extends FragmentActivity {
    private WebView webView;
    private RCHeadUtil mRcHeadUtil;

    public static void goActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, RCWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_activity_web);
        // This must come after setContentView, because RCHeadUtil finds the title and back views
        // in the layout just set.
        mRcHeadUtil = new RCHeadUtil(this);
        mRcHeadUtil.setTitle(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.wv_rc_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mRcHeadUtil.setTitle(title);
            }
        });
        webView.addJavascriptInterface(new JsFunctionToActivity(new RCHandler(this), this, webView), "RCAndroid");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // The title bar's back view also calls onBackPressed, so it goes through this history
        // check too.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
