/*
 * Finds doctors by department. The department grid is filled once from getDepartments. Choosing a
 * cell, or the first cell after loading, records departmentId, resets paging and loads that
 * department's doctors. Doctors arrive page by page through OfficeScreenDataCallback into mDatas.
 * Pull-down goes through OfficeScreenRefreshHandler and bottom loading through
 * OfficeScreenLoadingListener; both get this fragment and use pn and departmentId. isshowEmpty
 * shows the empty text when no doctors are listed.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.galrarix.lib.base.view.loading.PullOnLoading;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.adapter.SharedNameAdapter;
import com.galrarix.sdk.familydoctor.app.adapter.SpecialistConsultAdapter;
import com.galrarix.sdk.familydoctor.dto.DoctorListItem;
import com.galrarix.sdk.familydoctor.dto.SharedName;
import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 按科室找专家：上方科室格子，下方该科室的医生（下拉刷新、上拉加载）
 */
public class RCFDSpecialistOfficeScreenFragment extends RCFDSpecialistBaseFragment {
    ArrayList<DoctorListItem> mDatas = new ArrayList<>();
    int pn;
    SpecialistConsultAdapter adapter;
    String departmentId;
    PtrFrameLayout pull_to_refresh;
    PullOnLoading pullOnLoading;
    private final ArrayList<SharedName> departments = new ArrayList<>();
    private SharedNameAdapter departmentAdapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fd_fragment_office_screen, container, false);
        GridView departmentGrid = (GridView) view.findViewById(R.id.gv_fd_office_department);
        departmentAdapter = new SharedNameAdapter(departments, mActivity);
        departmentGrid.setAdapter(departmentAdapter);
        departmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                chooseDepartment(position);
            }
        });
        emptyView = view.findViewById(R.id.tv_fd_office_empty);
        pull_to_refresh = (PtrFrameLayout) view.findViewById(R.id.ptr_fd_office);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(mActivity);
        pull_to_refresh.setHeaderView(header);
        pull_to_refresh.addPtrUIHandler(header);
        pull_to_refresh.setPtrHandler(new OfficeScreenRefreshHandler(this));
        ListView listView = (ListView) view.findViewById(R.id.lv_fd_office);
        pullOnLoading = new PullOnLoading(mActivity, listView);
        pullOnLoading.setOnPullOnLoadingListener(new OfficeScreenLoadingListener(this));
        adapter = new SpecialistConsultAdapter(this, mDatas, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OfficeScreenItemClickListener(this));
        // Departments are fetched only when the view is made; on error only the empty text is
        // updated.
        request.getDepartments(new CommentListCallback() {
            @Override
            public void onError() {
                isshowEmpty();
            }

            @Override
            public void onCommentsLoaded(List list) {
                departments.clear();
                // The callback gives a raw List, so each item is cast to SharedName, and any other
                // element type throws ClassCastException.
                for (Object item : list) {
                    departments.add((SharedName) item);
                }
                departmentAdapter.notifyDataSetChanged();
                // An empty department list selects nothing and loads no doctors.
                if (!departments.isEmpty()) {
                    chooseDepartment(0);
                }
            }
        });
        return view;
    }

    private void chooseDepartment(int position) {
        // selectedIndex is set before notifying, so the grid redraws with the new highlight.
        departmentAdapter.selectedIndex = position;
        departmentAdapter.notifyDataSetChanged();
        departmentId = departments.get(position).id;
        // Switching department starts again at page 0.
        pn = 0;
        pullOnLoading.reset();
        loadData(departmentId);
    }

    void loadData(String departmentId) {
        // Any caller that sets pn to 0 before calling gets the load-more footer reset here; later
        // pages keep the footer as it is.
        if (pn == 0) {
            pullOnLoading.reset();
        }
        // Loading is shown for every page, including load-more pages.
        mRcHandler.showLoading();
        request.getDoctors(departmentId, pn, new OfficeScreenDataCallback(this));
    }

    void isshowEmpty() {
        // With no departments mDatas stays empty, so the error path shows the empty text.
        emptyView.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
