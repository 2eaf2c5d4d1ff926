/*
 * Shows a shop web page from the url in the intent inside RCWebView, with a fixed title. The back
 * key walks the page history before closing. The title bar's back button and the chrome client are
 * separate classes holding this activity, and finishActivity lets them close it.
 */
package com.galrarix.sdk.familydoctor.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.lib.base.view.RCWebView;
import com.galrarix.sdk.familydoctor.R;

/**
 * 服务商城网页：标题取网页标题，返回先退网页历史
 */
public class ShopShowActivity extends FragmentActivity {
    RCWebView mView;
    ProgressBar progressBar;
    RCHeadUtil mRcHeadUtil;

    public static void goActivity(Context context, String url) {
        Intent intent = new Intent(context, ShopShowActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fd_activity_shop);
        mRcHeadUtil = new RCHeadUtil(this);
        mRcHeadUtil.setTitle(getString(R.string.rc_fd_shop_title));
        mRcHeadUtil.setBackListener(new ShopBackClickListener(this));
        progressBar = (ProgressBar) findViewById(R.id.pb_fd_shop);
        mView = (RCWebView) findViewById(R.id.wv_fd_shop);
        mView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        mView.setWebViewClient(new WebViewClient());
        mView.setWebChromeClient(new ShopWebChromeClient(this));
        mView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // When pageGoBack returns false the activity closes. When it returns true the activity
        // stays open.
        if (!mView.pageGoBack()) {
            finishActivity();
        }
    }

    void finishActivity() {
        finish();
    }
}
