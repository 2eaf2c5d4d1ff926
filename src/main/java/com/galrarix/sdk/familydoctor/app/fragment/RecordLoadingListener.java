/*
 * Calls loadData when the record list asks for more, without touching pn; RecordDataCallback
 * advances pn after each page.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.lib.base.view.loading.PullOnLoading;

/**
 * 类描述：提问——记录列表——加载
 */
final class RecordLoadingListener implements PullOnLoading.OnPullOnLoadingListener {
    private RCFDSpecialistRecordFragment fragment;

    RecordLoadingListener(RCFDSpecialistRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loading() {
        fragment.loadData();
    }
}
