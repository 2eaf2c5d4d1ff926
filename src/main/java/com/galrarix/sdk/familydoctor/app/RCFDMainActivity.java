package com.galrarix.sdk.familydoctor.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCAndroid;
import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDMainEvaluateFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDMainFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDMainOrganizationFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistBaseFragment;

/**
 * 家庭医生首页：我的家庭医生、我的评价、健康机构三页，标题栏右侧进入专家咨询
 */
public class RCFDMainActivity extends FragmentActivity implements View.OnClickListener {
    Context mContext;
    private final Fragment[] pages = new Fragment[3];
    private TextView[] tabs;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.rc_fd_activity_main);
        new RCHeadUtil(this).setTitle(getString(R.string.rc_fd_main_title));
        findViewById(R.id.tv_fd_main_specialist).setOnClickListener(new SpecialistClickListener(this));
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_fd_main_tab_doctor),
                (TextView) findViewById(R.id.tv_fd_main_tab_evaluate),
                (TextView) findViewById(R.id.tv_fd_main_tab_organization)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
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
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(pages[current]);
        }
        if (pages[index] == null) {
            pages[index] = index == 0 ? new RCFDMainFragment()
                    : index == 1 ? new RCFDMainEvaluateFragment() : new RCFDMainOrganizationFragment();
            pages[index].setArguments(RCFDSpecialistBaseFragment.arguments(getIntent().getStringExtra("phone_number"),
                    getIntent().getStringExtra("device_number")));
            transaction.add(R.id.fl_fd_main_content, pages[index]);
        } else {
            transaction.show(pages[index]);
        }
        transaction.commit();
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? RCAndroid.getAttColor(this, R.attr.RCDarkColor) : 0xff666666);
        }
    }
}
