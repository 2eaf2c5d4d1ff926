/*
 * Opens the consultation record detail for the tapped row, passing its recordId and the fragment's
 * phone and device numbers.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.galrarix.sdk.familydoctor.app.RCFDSpecialistRecordDetailActivity;

/**
 * 类描述：提问——记录列表——详情——点击事件
 */
final class RecordItemClickListener implements AdapterView.OnItemClickListener {
    private RCFDSpecialistRecordFragment fragment;

    RecordItemClickListener(RCFDSpecialistRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDatas directly, so the list must show mDatas in order with no header
        // rows.
        RCFDSpecialistRecordDetailActivity.goActivity(fragment.mActivity, fragment.mDatas.get(position).recordId, fragment.mPhoneNumber, fragment.mDeviceNumber);
    }
}
