/*
 * Base activity that runs xUtils view injection in onCreate, makes the status bar translucent on
 * KitKat and later, and owns one loading ProgressDialog that subclasses show and hide through
 * progressShow and progressDismiss. onDestroy dismisses a showing dialog and then drops the
 * reference.
 */
package com.obdetra.health.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class BaseActivity extends Activity {

    private ProgressDialog pdLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        pdLoading = new ProgressDialog(this);
        pdLoading.setMessage(getResources().getString(R.string.progress_loading));
    }

    protected void progressShow() {
        if (pdLoading != null) {
            pdLoading.show();
        }
    }

    protected void progressDismiss() {
        if (pdLoading != null) {
            pdLoading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (pdLoading != null && pdLoading.isShowing()) {
            pdLoading.dismiss();
        }
        // With the field cleared, progressShow and progressDismiss do nothing if a late network
        // callback calls them after destruction.
        pdLoading = null;
        super.onDestroy();
    }
}
