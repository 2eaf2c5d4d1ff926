/*
 * Shows the terms page in a WebView loaded from a fixed address, with the title view acting as a
 * back control that closes the screen.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdetra.health.ui.activity.BaseActivity;

import yx.nianjia.com.cn.R;

/**
 * 服务条款
 *
 */
public class Clause extends BaseActivity {

    private WebView webView;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clause);

        tv_title = (TextView) this.findViewById(R.id.tv_title);
        webView = (WebView) this.findViewById(R.id.nijiawebview);
        tv_title.setOnClickListener(Gotherpage(tv_title, 1));
        webView.loadUrl("http://www.provider.example/home/agreement");
    }

    /**
     * Builds a click listener from a mode number; only mode 1 finishes the activity, and any other
     * value makes the click do nothing.
     */
    private View.OnClickListener Gotherpage(final View ss, final int i) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (i == 1) {
                    finish();
                }
            }
        };
    }
}
