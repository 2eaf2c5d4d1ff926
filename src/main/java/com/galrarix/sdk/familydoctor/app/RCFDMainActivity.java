/*
 * Home screen with three tab pages. The tab switching lives in RCFDTabActivity, which this class
 * supplies with the content container, three tab views and a page factory. The title bar's
 * specialist button gets its own listener.
 */
package com.galrarix.sdk.familydoctor.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDMainEvaluateFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDMainFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDMainOrganizationFragment;

/**
 * 家庭医生首页：我的家庭医生、我的评价、健康机构三页，标题栏右侧进入专家咨询
 */
public class RCFDMainActivity extends RCFDTabActivity {
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.rc_fd_activity_main);
        new RCHeadUtil(this).setTitle(getString(R.string.rc_fd_main_title));
        findViewById(R.id.tv_fd_main_specialist).setOnClickListener(new SpecialistClickListener(this));
        initTabs(R.id.fl_fd_main_content, R.id.tv_fd_main_tab_doctor, R.id.tv_fd_main_tab_evaluate, R.id.tv_fd_main_tab_organization);
    }

    @Override
    protected Fragment newPage(int index) {
        // Index order matches the tab ids given to initTabs: 0 is the doctor page, 1 the evaluate
        // page, and any other index the organization page.
        return index == 0 ? new RCFDMainFragment() : index == 1 ? new RCFDMainEvaluateFragment() : new RCFDMainOrganizationFragment();
    }
}
