/*
 * Opens RCPhotoChooseActivity with 1 and request code 258. This is the same code that the boolean
 * variant in PhotoPickAllClickListener passes.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

import com.galrarix.lib.base.RCPhotoChooseActivity;

final class PhotoPickClickListener implements View.OnClickListener {
    final RCFDHBPConsultProfessorActivity activity;

    PhotoPickClickListener(RCFDHBPConsultProfessorActivity rcfdhbpConsultProfessorActivity) {
        this.activity = rcfdhbpConsultProfessorActivity;
    }

    @Override
    public final void onClick(View view) {
        RCPhotoChooseActivity.goActivity(activity.mContext, 1, 258);
    }
}
