/*
 * Reacts to the end-consult request sent by ConsultStartClickListener, and reaches the activity
 * through that parent.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.lib.base.unit.RCToast;

final class ConsultEndListener implements IRCPostListener {

    private ConsultStartClickListener parent;

    ConsultEndListener(ConsultStartClickListener consultStartClickListener) {
        this.parent = consultStartClickListener;
    }

    @Override
    public final void getDataSuccess() {
        parent.activity.tvHbpConsultProfessorStop.setVisibility(View.GONE);
        parent.activity.ivHbpConsultUnclickable.setVisibility(View.VISIBLE);
        parent.activity.rlHbpConsultClickable.setVisibility(View.GONE);
        parent.activity.mSickID = "-1";
        parent.activity.mQuestionID = -1;
        RCToast.Center(parent.activity.mContext, "本次咨询已结束");
    }

    @Override
    public final void getDataError(int code, String error) {

    }
}
