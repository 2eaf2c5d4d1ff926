/*
 * Wires an activity's title bar. The title and back views must already be in the activity's
 * content view, and back calls the activity's onBackPressed by default.
 */
package com.galrarix.lib.base.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galrarix.lib.base.R;

/**
 * SDK 页面的标题栏（布局 rc_head）：返回键和标题
 */
public class RCHeadUtil {
    private final TextView titleView;
    private final View backView;

    public RCHeadUtil(final Activity activity) {
        titleView = (TextView) activity.findViewById(R.id.rc_head_title);
        backView = activity.findViewById(R.id.rc_head_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * This replaces the default listener, so onBackPressed no longer runs from this view unless
     * the new listener calls it.
     */
    public void setBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
