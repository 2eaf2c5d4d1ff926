/*
 * Receives the doctor record for RCFDMainFragment and starts a video call through doctorWwzUtil
 * with that doctor's id, name, portrait, title and department. Both paths send message 0 to the
 * fragment's handler.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.sdk.familydoctor.dto.RecordDetailDTO;
import com.galrarix.sdk.familydoctor.request.callback.DoctorCallback;

final class MainDoctorCallback implements DoctorCallback {
    private RCFDMainFragment fragment;

    MainDoctorCallback(RCFDMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDoctorLoaded(RecordDetailDTO recordDetailDTO) {
        fragment.mRcHandler.sendMessage(0);
        fragment.doctorWwzUtil.startVideo(recordDetailDTO.doctorId, recordDetailDTO.doctorName, recordDetailDTO.portrait, recordDetailDTO.titleName, recordDetailDTO.departmentName);
    }

    @Override
    public void onError() {
        fragment.mRcHandler.sendMessage(0);
    }
}
