/*
 * Gives subclasses a shared title bar. initTitleBar wires the back button, sets the title text and
 * shows or hides an option button, and setOptionListener attaches a click handler to that option
 * button. The layout must contain the three title-bar view ids.
 */
package com.obdetra.health.ui.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import yx.nianjia.com.cn.R;

/**
 *
 * 通用title
 *
 */
public class BaseTitleActivity extends BaseActivity {

    /**
     * Assigned only in initTitleBar, so setOptionListener must run after it.
     */
    private ImageButton ibOption;

    /**
     * 使用string resource作为标题设置
     * @param titleStringResourceId
     */
    protected void initTitleBar(final BaseActivity activity, int titleStringResourceId, Integer optionIcon) {
        // Resolves the string resource through the given activity and delegates to the String
        // overload.
        initTitleBar(activity, activity.getString(titleStringResourceId), optionIcon);
    }

    /**
     * 使用string作为标题设置
     * @param title
     */
    protected void initTitleBar(final BaseActivity activity, String title, Integer optionIcon) {
        // Back finishes the activity that was passed in, not necessarily this instance.
        findViewById(R.id.ib_title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title_bar_title)).setText(title);
        ibOption = (ImageButton)findViewById(R.id.ib_option);
        // A null icon hides the option button with GONE, so it takes no space in the bar.
        if (optionIcon != null) {
            ibOption.setVisibility(View.VISIBLE);
            Drawable optionDrawable = ContextCompat.getDrawable(getBaseContext(), optionIcon);
            ibOption.setImageDrawable(optionDrawable);
        } else {
            ibOption.setVisibility(View.GONE);
        }
    }

    protected void setOptionListener(View.OnClickListener optionListener) {
        ibOption.setOnClickListener(optionListener);
    }

}
