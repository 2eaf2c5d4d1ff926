/*
 * Calls loadData when the list asks for more, without touching pn; MyDoctorDataCallback advances
 * pn after each page.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.lib.base.view.loading.PullOnLoading;

/**
 * 类描述：提问——我的医生——加载
 */
final class MyDoctorLoadingListener implements PullOnLoading.OnPullOnLoadingListener {
    private RCFDSpecialistMyDoctorFragment fragment;

    MyDoctorLoadingListener(RCFDSpecialistMyDoctorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loading() {
        fragment.loadData();
    }
}
