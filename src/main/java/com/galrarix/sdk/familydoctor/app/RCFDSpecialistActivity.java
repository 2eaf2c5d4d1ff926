/*
 * Specialist consult screen with three tab pages, built on RCFDTabActivity. goActivity stores the
 * phone and device numbers in the intent. The tab base reads them from there and passes them as
 * arguments to each page it creates, so this class never reads them itself.
 */
package com.galrarix.sdk.familydoctor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistMyDoctorFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistOfficeScreenFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistRecordFragment;

/**
 * 专家咨询：找专家、我的医生、咨询记录三页
 */
public class RCFDSpecialistActivity extends RCFDTabActivity {

    /**
     * No NEW_TASK flag is added here, unlike the evaluate screen, so callers pass an Activity
     * context.
     */
    public static void goActivity(Context context, String phoneNumber, String deviceNumber) {
        Intent intent = new Intent(context, RCFDSpecialistActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("device_number", deviceNumber);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fd_activity_specialist);
        new RCHeadUtil(this).setTitle(getString(R.string.rc_fd_specialist_title));
        initTabs(R.id.fl_fd_specialist_content, R.id.tv_fd_specialist_tab_office, R.id.tv_fd_specialist_tab_my_doctor, R.id.tv_fd_specialist_tab_record);
    }

    @Override
    protected Fragment newPage(int index) {
        // 0 is the office screen, 1 my doctor, and any other index the record page, in the same
        // order as the tab ids.
        return index == 0 ? new RCFDSpecialistOfficeScreenFragment() : index == 1 ? new RCFDSpecialistMyDoctorFragment() : new RCFDSpecialistRecordFragment();
    }
}
