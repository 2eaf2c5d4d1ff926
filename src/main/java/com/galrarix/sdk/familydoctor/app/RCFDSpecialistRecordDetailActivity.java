/*
 * Record detail screen: a titled container holding one RCFDSpecialistRecordDetailFragment, built
 * from the record id, phone number and device number passed in the intent.
 */
package com.galrarix.sdk.familydoctor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistRecordDetailFragment;

/**
 * 咨询记录详情页
 */
public class RCFDSpecialistRecordDetailActivity extends FragmentActivity {

    /**
     * All three values travel as string extras and reach the fragment unchanged.
     */
    public static void goActivity(Activity activity, String recordId, String phoneNumber, String deviceNumber) {
        Intent intent = new Intent(activity, RCFDSpecialistRecordDetailActivity.class);
        intent.putExtra("record_id", recordId);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("device_number", deviceNumber);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fd_activity_record_detail);
        new RCHeadUtil(this).setTitle(getString(R.string.rc_fd_record_detail_title));
        // Only on a fresh start. After recreation the fragment manager restores the earlier
        // fragment, and adding it again would stack a second copy in the same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fd_record_detail,
                    RCFDSpecialistRecordDetailFragment.newInstance(getIntent().getStringExtra("record_id"),
                            getIntent().getStringExtra("phone_number"), getIntent().getStringExtra("device_number"))).commit();
        }
    }
}
