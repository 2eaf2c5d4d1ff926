/*
 * Fills RCFDSpecialistOfficeScreenFragment's doctor list for one department, page by page. pn is 0
 * for the first page or for a pull-to-refresh, which OfficeScreenRefreshHandler resets. That page
 * replaces mDatas and closes the refresh header, while later pages are appended; pn then advances.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.lib.base.unit.RCJavaUtil;
import com.galrarix.sdk.familydoctor.dto.DoctorDTO;
import com.galrarix.sdk.familydoctor.dto.DoctorListItem;
import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;

import java.util.List;

/**
 * 类描述：提问——科室页面筛选——数据返回
 */
final class OfficeScreenDataCallback implements CommentListCallback {
    private RCFDSpecialistOfficeScreenFragment fragment;

    OfficeScreenDataCallback(RCFDSpecialistOfficeScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        fragment.isshowEmpty();
        // On error the refresh header is closed only at page 0, the page a pull-to-refresh
        // requests.
        if (fragment.pn == 0) {
            fragment.pull_to_refresh.refreshComplete();
        }
        fragment.mRcHandler.sendMessage(0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCommentsLoaded(List doctorDTOS) {
        // Page 0 replaces the old rows instead of adding to them.
        if (fragment.pn == 0 && fragment.mDatas.size() > 0) {
            fragment.mDatas.clear();
        }
        for (int i = 0; i < doctorDTOS.size(); i++) {
            DoctorListItem plazaItem = new DoctorListItem();
            plazaItem.setFold(true);
            plazaItem.setTextCount(RCJavaUtil.textCount(((DoctorDTO) doctorDTOS.get(i)).description, 1, 109, 12));
            plazaItem.setDoctor((DoctorDTO) doctorDTOS.get(i));
            fragment.mDatas.add(plazaItem);
        }
        fragment.isshowEmpty();
        // loadOver gets true only for a full page: 20 rows give true, 12 give false.
        fragment.pullOnLoading.loadOver(doctorDTOS.size() == 20 ? true : false);
        if (fragment.pn == 0) {
            // Page 0 invalidates the adapter because its rows were replaced wholesale; later pages
            // only report a change.
            fragment.adapter.notifyDataSetInvalidated();
            fragment.pull_to_refresh.refreshComplete();
        } else {
            fragment.adapter.notifyDataSetChanged();
        }
        // pn advances after the notifications, so with pn 0 and 20 rows the list holds 20 and pn
        // becomes 1.
        fragment.pn++;
        fragment.mRcHandler.sendMessage(0);
    }
}
