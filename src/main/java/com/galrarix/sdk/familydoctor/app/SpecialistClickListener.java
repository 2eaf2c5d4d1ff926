/*
 * Opens the specialist screen with the phone_number and device_number extras from the intent that
 * started the main activity. A missing extra is passed on as null.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

final class SpecialistClickListener implements View.OnClickListener {
    final RCFDMainActivity activity;

    SpecialistClickListener(RCFDMainActivity rcfdMainActivity) {
        this.activity = rcfdMainActivity;
    }

    @Override
    public final void onClick(View v) {
        RCFDSpecialistActivity.goActivity(activity.mContext, activity.getIntent().getStringExtra("phone_number"), activity.getIntent().getStringExtra("device_number"));
    }
}
