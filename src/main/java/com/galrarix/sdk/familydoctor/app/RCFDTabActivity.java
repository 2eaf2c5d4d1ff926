/*
 * Base for screens with a row of tabs over one content container. A subclass calls initTabs after
 * setContentView. show then keeps one page visible: it hides the rest, creates the chosen page on
 * first use through newPage with phone and device arguments, and recolors the tabs.
 */
package com.galrarix.sdk.familydoctor.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCAndroid;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistBaseFragment;

/**
 * 三个标签页的页面：点标签切换页面，页面第一次显示时创建，带上 phone_number 和 device_number
 */
public abstract class RCFDTabActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * There are three slots, indexed in the same order as the tabs.
     */
    private final Fragment[] pages = new Fragment[3];
    private TextView[] tabs;
    private int content;
    /**
     * -1 means nothing is shown yet, so the first show(0) always runs.
     */
    private int current = -1;

    /** 标签页第 index 页的 Fragment */
    protected abstract Fragment newPage(int index);

    /** 用这三个标签切换 content 里的页面，并显示第一页 */
    protected void initTabs(int content, int... tabIds) {
        this.content = content;
        tabs = new TextView[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            tabs[i] = (TextView) findViewById(tabIds[i]);
            tabs[i].setOnClickListener(this);
        }
        // The first page is shown as soon as the tabs are wired.
        show(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                show(i);
            }
        }
    }

    private void show(int index) {
        // Tapping the tab that is already selected does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) {
                // Looked up by tag so that fragments restored after recreation are reused instead
                // of added twice.
                pages[i] = getSupportFragmentManager().findFragmentByTag("page" + i);
            }
            if (i != index && pages[i] != null) {
                transaction.hide(pages[i]);
            }
        }
        if (current >= 0) {
            transaction.hide(pages[current]);
        }
        // Created on its first display only. Later visits just show the existing fragment again.
        if (pages[index] == null) {
            pages[index] = newPage(index);
            // Every page gets the same phone and device numbers from the launching intent.
            pages[index].setArguments(RCFDSpecialistBaseFragment.arguments(getIntent().getStringExtra("phone_number"),
                    getIntent().getStringExtra("device_number")));
            transaction.add(content, pages[index], "page" + index);
        } else {
            transaction.show(pages[index]);
        }
        transaction.commit();
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab uses the theme's dark color, and the others a fixed grey.
            tabs[i].setTextColor(i == index ? RCAndroid.getAttColor(this, R.attr.RCDarkColor) : 0xff666666);
        }
    }
}
