package com.galrarix.lib.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 网页视图：pageGoBack 在有上一页时后退
 */
public class RCWebView extends WebView {

    public RCWebView(Context context) {
        super(context);
    }

    public RCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Goes back one page; false when there is none.
     */
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
