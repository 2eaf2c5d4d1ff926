/*
 * Ties pull-to-refresh on the office screen list to a reload of the current department starting
 * from page 0.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 类描述：提问——科室页面筛选——刷新监听
 */
final class OfficeScreenRefreshHandler implements PtrHandler {
    private RCFDSpecialistOfficeScreenFragment fragment;

    OfficeScreenRefreshHandler(RCFDSpecialistOfficeScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        // A refresh may start only when the library's default check finds that the content can be
        // pulled down, meaning it is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout layout) {
        //下拉刷新
        fragment.pn = 0;
        // pn is reset before loading so that OfficeScreenDataCallback treats the reply as page 0
        // and replaces the list.
        fragment.loadData(fragment.departmentId);
    }
}
