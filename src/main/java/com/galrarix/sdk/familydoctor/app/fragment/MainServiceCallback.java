/*
 * Applies the service status to RCFDMainFragment's card. It stores serviceValid for
 * MainConsultClickListener to check, then shows either the active card with its date range or the
 * not-opened card.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;

import com.galrarix.lib.base.unit.RCDateUtil;
import com.galrarix.sdk.familydoctor.dto.ConsultSession;
import com.galrarix.sdk.familydoctor.request.callback.CommentCallback;

final class MainServiceCallback implements CommentCallback {
    private RCFDMainFragment fragment;

    MainServiceCallback(RCFDMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCommentLoaded(ConsultSession consultSession) {
        fragment.serviceValid = consultSession.isServiceValid();
        if (fragment.serviceValid) {
            fragment.rlItemFdCardVip.setVisibility(View.VISIBLE);
            fragment.rlItemFdCardNotOpen.setVisibility(View.GONE);
            // Start and end times are turned into strings with + "" and formatted as yyyy-MM-dd by
            // RCDateUtil.
            String begin = RCDateUtil.formatTime(consultSession.getStartTime() + "", "yyyy-MM-dd");
            String end = RCDateUtil.formatTime(consultSession.getEndTime() + "", "yyyy-MM-dd");
            // The view's current text is used as a format pattern with two slots, begin then end,
            // and is then overwritten by the result. The view must therefore still hold the
            // pattern when this runs.
            String temp = fragment.tvItemFdCardDate.getText().toString();
            String str = String.format(temp, begin, end);
            fragment.tvItemFdCardDate.setText(str);
        } else {
            fragment.rlItemFdCardNotOpen.setVisibility(View.VISIBLE);
            fragment.rlItemFdCardVip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {

    }

}
