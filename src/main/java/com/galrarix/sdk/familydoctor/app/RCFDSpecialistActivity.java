package com.galrarix.sdk.familydoctor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCAndroid;
import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistBaseFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistMyDoctorFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistOfficeScreenFragment;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistRecordFragment;

/**
 * 专家咨询：找专家、我的医生、咨询记录三页
 */
public class RCFDSpecialistActivity extends FragmentActivity implements View.OnClickListener {
    private final Fragment[] pages = new Fragment[3];
    private TextView[] tabs;
    private int current = -1;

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
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_fd_specialist_tab_office),
                (TextView) findViewById(R.id.tv_fd_specialist_tab_my_doctor),
                (TextView) findViewById(R.id.tv_fd_specialist_tab_record)};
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
            pages[index] = index == 0 ? new RCFDSpecialistOfficeScreenFragment()
                    : index == 1 ? new RCFDSpecialistMyDoctorFragment() : new RCFDSpecialistRecordFragment();
            pages[index].setArguments(RCFDSpecialistBaseFragment.arguments(getIntent().getStringExtra("phone_number"),
                    getIntent().getStringExtra("device_number")));
            transaction.add(R.id.fl_fd_specialist_content, pages[index]);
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
