/*
 * Shows a doctor's profile, fetched by the id in the intent, with buttons to start a video consult
 * and to add the doctor to my doctors. onCreate wires both buttons first and requests the profile
 * last. onIntroduceLoaded stores the result in doctor, which both click handlers depend on, so
 * taps before it arrives are ignored. showAdd draws the add button from doctor.myDoctor, after
 * loading and after a successful add.
 */
package com.galrarix.sdk.familydoctor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.lib.base.unit.RCHandler;
import com.galrarix.lib.base.unit.RCImageShow;
import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.consult.ConsultPage;
import com.galrarix.sdk.familydoctor.dto.RCFDDoctorIntroduceDTO;
import com.galrarix.sdk.familydoctor.request.callback.IntroduceCallback;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;
import com.galrarix.sdk.familydoctor.view.RCMyRatingBar;

/**
 * 医生介绍：视频咨询、加为我的医生
 */
public class RCFDSpecialistIntroducedActivity extends FragmentActivity implements IntroduceCallback {
    private ConsultRequest request;
    private RCHandler mRcHandler;
    /**
     * Null until onIntroduceLoaded runs, and changed in place when an add succeeds.
     */
    private RCFDDoctorIntroduceDTO doctor;
    /**
     * Kept as a field because showAdd changes its text and enabled state.
     */
    private TextView addView;

    public static void goActivity(Activity activity, String doctorId, String phoneNumber, String deviceNumber) {
        Intent intent = new Intent(activity, RCFDSpecialistIntroducedActivity.class);
        intent.putExtra("doctor_id", doctorId);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("device_number", deviceNumber);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fd_activity_introduced);
        new RCHeadUtil(this).setTitle(getString(R.string.rc_fd_introduce_title));
        request = new ConsultRequest(this);
        mRcHandler = new RCHandler(this);
        addView = (TextView) findViewById(R.id.tv_fd_introduce_add);
        findViewById(R.id.tv_fd_introduce_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the profile has loaded.
                if (doctor != null) {
                    // The phone number comes straight from the launching intent. The doctor fields
                    // and price come from the loaded profile.
                    new ConsultPage(RCFDSpecialistIntroducedActivity.this, getIntent().getStringExtra("phone_number"),
                            doctor.doctorId, doctor.name, doctor.portrait, doctor.title, "专家咨询", doctor.price).startVideo();
                }
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent before loading or when the doctor is already mine. The disabled
                // button normally blocks the second case as well.
                if (doctor == null || doctor.myDoctor) {
                    return;
                }
                request.addDoctor(doctor.doctorId, new IRCPostListener() {
                    @Override
                    public void getDataSuccess() {
                        // The flag is set locally instead of reloading the profile, then the
                        // button is redrawn from it.
                        doctor.myDoctor = true;
                        showAdd();
                        RCToast.Center(RCFDSpecialistIntroducedActivity.this, "添加成功");
                    }

                    @Override
                    public void getDataError(int code, String message) {
                        RCToast.Center(RCFDSpecialistIntroducedActivity.this, message);
                    }
                });
            }
        });
        // Loading shows before the request, and both onError and onIntroduceLoaded post message 0
        // to this handler.
        mRcHandler.showLoading();
        request.getIntroduce(getIntent().getStringExtra("doctor_id"), this);
    }

    private void showAdd() {
        // If myDoctor is true the button shows the plain label and is disabled. If false it shows
        // the label prefixed with "+ " and stays tappable.
        addView.setText(doctor.myDoctor ? getString(R.string.rc_fd_my_doctor) : "+ " + getString(R.string.rc_fd_my_doctor));
        addView.setEnabled(!doctor.myDoctor);
    }

    @Override
    public void onError() {
        mRcHandler.sendMessage(0);
    }

    @Override
    public void onIntroduceLoaded(RCFDDoctorIntroduceDTO dto) {
        // Message 0 is posted before the views are filled, the same first step onError takes.
        mRcHandler.sendMessage(0);
        doctor = dto;
        RCImageShow.loadUrl(dto.portrait, (ImageView) findViewById(R.id.iv_fd_introduce_head), 1);
        ((TextView) findViewById(R.id.tv_fd_introduce_name)).setText(dto.name);
        ((TextView) findViewById(R.id.tv_fd_introduce_job)).setText(dto.department + "  " + dto.title);
        ((TextView) findViewById(R.id.tv_fd_introduce_hospital)).setText(dto.hospital);
        ((TextView) findViewById(R.id.tv_fd_introduce_count)).setText(getString(R.string.rc_fd_consult_count, dto.consultCount));
        ((TextView) findViewById(R.id.tv_fd_introduce_desc)).setText(dto.description);
        // star is parsed only when it is not empty, so "4.5" becomes 4.5f. An empty value leaves
        // the rating bar as laid out.
        if (!TextUtils.isEmpty(dto.star)) {
            ((RCMyRatingBar) findViewById(R.id.rb_fd_introduce_star)).setStar(Float.parseFloat(dto.star));
        }
        // Runs last so the add button reflects the myDoctor flag just loaded.
        showAdd();
    }
}
