/*
 * Stores the loaded record detail on RCFDSpecialistRecordDetailFragment, renders it with parseData
 * and sets isFinish from its end time.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.sdk.familydoctor.dto.RecordDetailDTO;
import com.galrarix.sdk.familydoctor.request.callback.DoctorCallback;

/**
 * 类描述：提问——记录列表——详情——数据返回
 */
final class RecordDetailDataCallback implements DoctorCallback {
    private RCFDSpecialistRecordDetailFragment fragment;

    RecordDetailDataCallback(RCFDSpecialistRecordDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        fragment.mRcHandler.sendMessage(0);
    }

    @Override
    public void onDoctorLoaded(RecordDetailDTO recordDetailDTO) {
        // RecordDetailEvaluateClickListener reads the doctor's name, portrait, title and
        // department from this stored detail.
        fragment.rCFDRecordDetailDTO = recordDetailDTO;
        fragment.parseData(recordDetailDTO);
        // An endTime containing "--" marks the consultation as unfinished; any other text marks it
        // as finished.
        if (recordDetailDTO.endTime.contains("--")) {
            fragment.isFinish = false;
        } else {
            fragment.isFinish = true;
        }
        fragment.mRcHandler.sendMessage(0);
    }
}
