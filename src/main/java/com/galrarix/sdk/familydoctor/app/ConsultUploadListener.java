/*
 * Follows an image upload for the consult screen. Every event posts message 0 to the activity's
 * handler, and only a successful upload then saves a consult record.
 */
package com.galrarix.sdk.familydoctor.app;

import com.galrarix.lib.base.image.upyun.UploadImage;

final class ConsultUploadListener implements UploadImage.UploadListener {
    private RCFDHBPConsultProfessorActivity activity;

    ConsultUploadListener(RCFDHBPConsultProfessorActivity rcfdhbpConsultProfessorActivity) {
        this.activity = rcfdhbpConsultProfessorActivity;
    }

    @Override
    public final void onUpLoadOverOk(String resposeCode, int code,
                                     int allCount) {
        activity.mRcHandler.sendMessage(0);
        // An image record passes "2", empty text and the upload's response code as the last
        // argument. Typed messages pass "1" and their text instead.
        activity.saveSickConsultRecord(activity.mQuestionID + "",
                activity.mSickID, "2", "1", "", resposeCode);
    }

    @Override
    public final void onUpLoadOverError() {
        activity.mRcHandler.sendMessage(0);
    }

    @Override
    public final void onProgressListener(int progress) {
        activity.mRcHandler.sendMessage(0);
    }

}
