/*
 * Main family-doctor screen with a service card, a video-consult button and a web-consult button.
 * On each resume it asks for the service info through MainServiceCallback. serviceValid, the two
 * card views and the date text are package-private, so that callback, which gets this fragment,
 * can fill them. getVideoPermission shows loading and fetches the user's family doctor, and
 * MainDoctorCallback continues from there. The open-service button opens the shop page.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.ShopShowActivity;

/**
 * 我的家庭医生：服务卡片（已开通显示服务期，未开通显示开通入口）、视频咨询和健康问诊
 */
public class RCFDMainFragment extends RCFDSpecialistBaseFragment {
    boolean serviceValid;
    View rlItemFdCardVip;
    View rlItemFdCardNotOpen;
    TextView tvItemFdCardDate;
    DoctorWwzUtil doctorWwzUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fd_fragment_main, container, false);
        // mActivity and mPhoneNumber are set in the base onAttach, which runs before onCreateView,
        // so the helper receives both.
        doctorWwzUtil = new DoctorWwzUtil(mActivity, mPhoneNumber);
        rlItemFdCardVip = view.findViewById(R.id.rl_item_fd_card_vip);
        rlItemFdCardNotOpen = view.findViewById(R.id.rl_item_fd_card_not_open);
        tvItemFdCardDate = (TextView) view.findViewById(R.id.tv_item_fd_card_date);
        view.findViewById(R.id.tv_fd_main_consult).setOnClickListener(new MainConsultClickListener(this));
        view.findViewById(R.id.tv_fd_main_wwz).setOnClickListener(new MainWwzClickListener(this));
        view.findViewById(R.id.tv_item_fd_card_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopShowActivity.goActivity(mActivity, RCSDKManage.HOST + "/fd/page/shop");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so returning from the shop page asks for
        // the service info again.
        request.getServiceInfo(new MainServiceCallback(this));
    }

    void getVideoPermission() {
        mRcHandler.showLoading();
        request.getFamilyDoctor(new MainDoctorCallback(this));
    }
}
