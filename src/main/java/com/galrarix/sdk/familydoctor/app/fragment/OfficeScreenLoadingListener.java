/*
 * Loads more doctors for the current departmentId when the list asks, leaving pn as
 * OfficeScreenDataCallback last set it.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.lib.base.view.loading.PullOnLoading;

final class OfficeScreenLoadingListener implements PullOnLoading.OnPullOnLoadingListener {
    private RCFDSpecialistOfficeScreenFragment fragment;

    OfficeScreenLoadingListener(RCFDSpecialistOfficeScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loading() {
        fragment.loadData(fragment.departmentId);
    }
}
