/*
 * Opens the evaluation screen for this record, passing the record and doctor ids plus the doctor's
 * name, portrait, title and department from rCFDRecordDetailDTO. RecordDetailDataCallback must
 * have stored that detail before the click.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;

import com.galrarix.sdk.familydoctor.app.RCFDSpecialistEvaluateActivity;

/**
 * 类描述：提问——记录列表——详情——评价/再次评价
 */
final class RecordDetailEvaluateClickListener implements View.OnClickListener {
    final RCFDSpecialistRecordDetailFragment fragment;

    RecordDetailEvaluateClickListener(RCFDSpecialistRecordDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
            /*评价*/
        RCFDSpecialistEvaluateActivity.goActivity(
                fragment.mActivity, fragment.recordID,
                fragment.doctorID,
                fragment.rCFDRecordDetailDTO.doctorName,
                fragment.rCFDRecordDetailDTO.doctorPortrait,
                fragment.rCFDRecordDetailDTO.doctorTitle,
                fragment.rCFDRecordDetailDTO.doctorDepartment);
    }
}
