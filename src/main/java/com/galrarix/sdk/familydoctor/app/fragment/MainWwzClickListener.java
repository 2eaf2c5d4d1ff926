/*
 * On every click, opens Wwz through the fragment's doctorWwzUtil, with no serviceValid check,
 * unlike the consult button.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;

final class MainWwzClickListener implements View.OnClickListener {
    final RCFDMainFragment fragment;

    MainWwzClickListener(RCFDMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.doctorWwzUtil.openWwz();
    }
}
