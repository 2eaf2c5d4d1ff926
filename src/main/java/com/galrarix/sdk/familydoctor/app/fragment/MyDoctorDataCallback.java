/*
 * Turns each page of doctors into DoctorListItem rows for RCFDSpecialistMyDoctorFragment. Page 0
 * replaces the list and later pages are appended. It then advances pn and updates the empty state,
 * the load-more footer and the adapter.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.lib.base.unit.RCJavaUtil;
import com.galrarix.sdk.familydoctor.dto.DoctorDTO;
import com.galrarix.sdk.familydoctor.dto.DoctorListItem;
import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;

import java.util.List;

/**
 * 类描述：提问——我的医生——数据返回
 */
final class MyDoctorDataCallback implements CommentListCallback {
    private RCFDSpecialistMyDoctorFragment fragment;

    MyDoctorDataCallback(RCFDSpecialistMyDoctorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        // pn is left unchanged on error, so the next load runs with the same page number.
        fragment.showView();
    }

    @Override
    public void onCommentsLoaded(List doctorDTOS) {
        if (fragment.pn == 0) {
            //下拉刷新
            fragment.pull_to_refresh.refreshComplete();
            fragment.doctorListDTOS.clear();
        }
        for (int i = 0; i < doctorDTOS.size(); i++) {
            DoctorListItem plazaItem = new DoctorListItem();
            plazaItem.setFold(true);
            // Each row starts folded and holds a text count computed from the doctor's
            // description.
            plazaItem.setTextCount(RCJavaUtil.textCount(((DoctorDTO) doctorDTOS.get(i)).description, 1, 109, 12));
            plazaItem.setDoctor((DoctorDTO) doctorDTOS.get(i));
            fragment.doctorListDTOS.add(plazaItem);
        }
        // pn advances only after a successful page, so MyDoctorLoadingListener's next loadData
        // runs with the following number.
        fragment.pn++;
        fragment.showView();
        // loadOver receives whether a full page of 20 came back: 20 rows give true, 7 give false.
        fragment.pullOnLoading.loadOver(doctorDTOS.size() == 20 ? true : false);
        fragment.adapter.notifyDataSetChanged();
    }
}
