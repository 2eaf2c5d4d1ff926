/*
 * Common state for the specialist and family-doctor tabs. onAttach takes the host activity, builds
 * a loading handler and a ConsultRequest, and reads the phone and device numbers that arguments()
 * packs, so subclasses can use all of these from onCreateView on. The base class also starts a
 * video consult with a listed doctor and forwards requests to add a doctor to the user's list.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.lib.base.unit.RCHandler;
import com.galrarix.sdk.familydoctor.app.consult.ConsultPage;
import com.galrarix.sdk.familydoctor.dto.DoctorDTO;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;

/**
 * 专家页各分页的基类：手机号、设备号、请求和加载框
 */
public class RCFDSpecialistBaseFragment extends Fragment {
    Activity mActivity;
    String mPhoneNumber;
    String mDeviceNumber;
    RCHandler mRcHandler;
    ConsultRequest request;

    public static Bundle arguments(String phoneNumber, String deviceNumber) {
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        args.putString("device_number", deviceNumber);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be attached to an Activity context.
        mActivity = (Activity) context;
        mRcHandler = new RCHandler(context);
        request = new ConsultRequest(context);
        // Without arguments both numbers stay null, and ConsultPage turns a null phone number into
        // an empty user id.
        if (getArguments() != null) {
            mPhoneNumber = getArguments().getString("phone_number");
            mDeviceNumber = getArguments().getString("device_number");
        }
    }

    /** A video consult with a listed doctor. */
    public void startConsult(DoctorDTO doctor) {
        // Expert consults use the 专家咨询 type and an empty price string.
        new ConsultPage(mActivity, mPhoneNumber, doctor.doctorId, doctor.name, doctor.headUrl,
                doctor.jobTitle, "专家咨询", "").startVideo();
    }

    public void addMyDoctor(String doctorId, IRCPostListener listener) {
        request.addDoctor(doctorId, listener);
    }
}
