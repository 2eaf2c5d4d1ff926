/*
 * Shows the user's doctors page by page in a pull-to-refresh list with load-more at the bottom.
 * refresh resets the page counter pn and the load-more footer, then loadData asks for page pn
 * through MyDoctorDataCallback; MyDoctorLoadingListener handles the next pages. refresh runs when
 * the view is made, on pull-down and each time the tab is shown again. A long press asks for
 * confirmation and then posts deleteDoctor with DoctorDeleteListener, which gets the row position
 * and doctor id. showView toggles the empty text for the list as it stands.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarix.lib.base.view.loading.PullOnLoading;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.adapter.SpecialistConsultAdapter;
import com.galrarix.sdk.familydoctor.dto.DoctorListItem;

import java.util.ArrayList;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 我的医生：每次显示时从第一页刷新；长按一行移除该医生
 */
public class RCFDSpecialistMyDoctorFragment extends RCFDSpecialistBaseFragment {
    ArrayList<DoctorListItem> doctorListDTOS = new ArrayList<>();
    SpecialistConsultAdapter adapter;
    /**
     * Page index sent with getMyDoctors; refresh sets it to 0 and nothing in this class increases
     * it, so the data callback and loading listener, which get this fragment, must advance it.
     */
    int pn;
    PtrFrameLayout pull_to_refresh;
    PullOnLoading pullOnLoading;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fd_fragment_my_doctor, container, false);
        emptyView = view.findViewById(R.id.tv_fd_my_doctor_empty);
        pull_to_refresh = (PtrFrameLayout) view.findViewById(R.id.ptr_fd_my_doctor);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(mActivity);
        pull_to_refresh.setHeaderView(header);
        pull_to_refresh.addPtrUIHandler(header);
        pull_to_refresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.lv_fd_my_doctor);
        pullOnLoading = new PullOnLoading(mActivity, listView);
        pullOnLoading.setOnPullOnLoadingListener(new MyDoctorLoadingListener(this));
        adapter = new SpecialistConsultAdapter(this, doctorListDTOS, 2);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                confirmDelete(position);
                // Returning true consumes the long press, so no click follows.
                return true;
            }
        });
        refresh();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        // pn and the footer are reset before loadData, so the request asks for page 0.
        pn = 0;
        pullOnLoading.reset();
        loadData();
    }

    private void confirmDelete(final int position) {
        // The doctor id is read before the dialog shows, so the delete request names the doctor
        // that was long-pressed even if the list reloads while the dialog is open.
        final String doctorId = doctorListDTOS.get(position).getDoctor().doctorId;
        new AlertDialog.Builder(mActivity)
                .setMessage("确定将" + doctorListDTOS.get(position).getDoctor().name + "移出我的医生？")
                .setNegativeButton("取消", null)
                .setPositiveButton("移除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRcHandler.showLoading();
                        // Loading is shown before the delete is posted.
                        request.deleteDoctor(doctorId, new DoctorDeleteListener(RCFDSpecialistMyDoctorFragment.this, position, doctorId));
                    }
                })
                .show();
    }

    void loadData() {
        request.getMyDoctors(pn, new MyDoctorDataCallback(this));
    }

    void showView() {
        // This reads the list as it stands, so call it after the data callback has updated
        // doctorListDTOS.
        emptyView.setVisibility(doctorListDTOS.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
