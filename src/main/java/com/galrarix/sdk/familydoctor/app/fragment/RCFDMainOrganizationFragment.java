/*
 * Shows health organisations in a RecyclerView, fetched once when the view is created. The list
 * and adapter fields are package-private so that OrganizationDataCallback and
 * OrganizationItemListener, which get this fragment, can reach them.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.adapter.OrganizationAdapter;
import com.galrarix.sdk.familydoctor.dto.hdp.OrganizationDTO;

import java.util.ArrayList;

/**
 * 健康机构列表
 */
public class RCFDMainOrganizationFragment extends RCFDSpecialistBaseFragment {
    ArrayList<OrganizationDTO> mData = new ArrayList<>();
    OrganizationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fd_fragment_main_organization, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_fd_main_organization);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new OrganizationAdapter(mData, mActivity);
        adapter.setOnItemClickListener(new OrganizationItemListener(this));
        list.setAdapter(adapter);
        // The request runs only in onCreateView, so unlike the evaluate and my-doctor tabs this
        // list is not fetched again when the tab is shown.
        request.getOrganizations(new OrganizationDataCallback(this));
        return view;
    }
}
