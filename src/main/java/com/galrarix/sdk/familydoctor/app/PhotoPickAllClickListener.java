/*
 * Opens RCPhotoChooseActivity through its overload that takes a boolean, passing true and request
 * code 258. PhotoPickClickListener uses the same code with the int overload and 1.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

import com.galrarix.lib.base.RCPhotoChooseActivity;

final class PhotoPickAllClickListener implements View.OnClickListener {
    final RCFDHBPConsultProfessorActivity activity;

    PhotoPickAllClickListener(RCFDHBPConsultProfessorActivity rcfdhbpConsultProfessorActivity) {
        this.activity = rcfdhbpConsultProfessorActivity;
    }

    @Override
    public final void onClick(View view) {
        RCPhotoChooseActivity.goActivity(activity.mContext, true, 258);
    }
}
