/*
 * Picks the start screen: with no logged-in user it opens LoginActivity and finishes; otherwise it
 * starts BootService and drives three tab fragments from a RadioGroup. The fragments are created
 * lazily and switched by hide/show inside one transaction rather than replaced, so each keeps its
 * state. Tags tab0 to tab2 let a recreated activity find fragments the FragmentManager already
 * restored.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.obdetra.health.service.BootService;
import com.obdetra.health.ui.fragment.HealthFragment;
import com.obdetra.health.ui.fragment.HomeFragment;
import com.obdetra.health.ui.fragment.MoreFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

/**
 * 启动页：未登录时打开登录页，否则显示首页、健康、更多三个标签，并启动后台同步服务
 */
@ContentView(R.layout.activity_primary)
public class PrimaryActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.rg_tab)
    private RadioGroup rgTab;

    /**
     * Index 0 is home, 1 health and 2 more; an entry stays null until its tab is first shown or is
     * found by tag.
     */
    private final Fragment[] tabs = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        startService(new Intent(this, BootService.class));
        rgTab.setOnCheckedChangeListener(this);
        // The listener must be set first, because the check is what lets onCheckedChanged add the
        // home fragment.
        rgTab.check(R.id.rb_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than health or more maps to the home index 0.
        int index = checkedId == R.id.rb_health ? 1 : checkedId == R.id.rb_more ? 2 : 0;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) {
                // After recreation the array starts empty while the manager still holds restored
                // fragments, and looking them up by tag prevents adding duplicates.
                tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            if (tabs[i] != null) {
                transaction.hide(tabs[i]);
            }
        }
        if (tabs[index] == null) {
            tabs[index] = newTab(index);
            transaction.add(R.id.fl_content, tabs[index], "tab" + index);
        } else {
            transaction.show(tabs[index]);
        }
        // commit is asynchronous, so the fragment change is applied after this method returns.
        transaction.commit();
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new HealthFragment();
            case 2:
                return new MoreFragment();
            default:
                return new HomeFragment();
        }
    }
}
