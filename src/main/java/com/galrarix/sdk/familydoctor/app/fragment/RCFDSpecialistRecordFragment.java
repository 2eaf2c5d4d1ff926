/*
 * Lists the user's consult records page by page in a ListView. onCreateView connects the list to
 * an adapter over mDatas and to a PullOnLoading helper whose listener is a RecordLoadingListener,
 * then starts the first load. Every refresh sets pn back to 0, resets the helper and asks
 * request.getRecords for that page with a RecordDataCallback. The fragment refreshes again each
 * time it is shown after being hidden.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrarix.lib.base.view.loading.PullOnLoading;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.adapter.SpecialistRecordAdapter;
import com.galrarix.sdk.familydoctor.dto.DoctorRecord;

import java.util.ArrayList;

/**
 * 咨询记录：每次显示时从第一页刷新，滑到底加载下一页
 */
public class RCFDSpecialistRecordFragment extends RCFDSpecialistBaseFragment {
    ArrayList<DoctorRecord> mDatas = new ArrayList<>();
    int pn;
    SpecialistRecordAdapter adapter;
    PullOnLoading pullOnLoading;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fd_fragment_record, container, false);
        emptyView = view.findViewById(R.id.tv_fd_record_empty);
        ListView listView = (ListView) view.findViewById(R.id.lv_fd_record);
        pullOnLoading = new PullOnLoading(mActivity, listView);
        pullOnLoading.setOnPullOnLoadingListener(new RecordLoadingListener(this));
        adapter = new SpecialistRecordAdapter(mDatas, mActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecordItemClickListener(this));
        // onHiddenChanged only runs on later show or hide changes, so the first load starts here.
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

    /**
     * Needs pullOnLoading, so it must not run before onCreateView.
     */
    private void refresh() {
        pn = 0;
        pullOnLoading.reset();
        loadData();
    }

    void loadData() {
        request.getRecords(pn, new RecordDataCallback(this));
    }

    void isShowEmpty() {
        emptyView.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
