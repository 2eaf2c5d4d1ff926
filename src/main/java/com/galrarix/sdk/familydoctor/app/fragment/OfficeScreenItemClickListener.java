/*
 * Opens the specialist introduction for the tapped doctor. It passes the doctorId as a string
 * along with the fragment's phone and device numbers.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.galrarix.sdk.familydoctor.app.RCFDSpecialistIntroducedActivity;

final class OfficeScreenItemClickListener implements AdapterView.OnItemClickListener {
    private RCFDSpecialistOfficeScreenFragment fragment;

    OfficeScreenItemClickListener(RCFDSpecialistOfficeScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDatas directly, so the list must show mDatas in the same order with no
        // header rows.
        RCFDSpecialistIntroducedActivity.goActivity(fragment.mActivity, fragment.mDatas.get(position).getDoctor().doctorId + "", fragment.mPhoneNumber, fragment.mDeviceNumber);
    }
}
