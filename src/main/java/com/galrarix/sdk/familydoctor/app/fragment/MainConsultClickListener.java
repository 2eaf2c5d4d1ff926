/*
 * Gates the consult button on serviceValid, which MainServiceCallback sets. Without a valid
 * service it shows the not-opened notice; with one it asks for video permission.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;

final class MainConsultClickListener implements View.OnClickListener {
    final RCFDMainFragment fragment;

    MainConsultClickListener(RCFDMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.serviceValid) {
            fragment.doctorWwzUtil.showNotOpened();
            return;
        }
        fragment.getVideoPermission();
    }
}
