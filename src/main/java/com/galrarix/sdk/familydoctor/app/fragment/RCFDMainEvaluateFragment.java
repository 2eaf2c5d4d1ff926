/*
 * Lists the user's comments in a RecyclerView, paged through ConsultRequest.getComments. refresh
 * clears the list and loads the first page when the view is made and whenever the fragment is
 * shown again. Scrolling to the last row calls loadMore for the next page. onLoadingMore blocks
 * overlapping requests and noMoreInfo stops paging. loadMore only ever sets onLoadingMore to true,
 * so EvaluateDataCallback, which receives this fragment, must clear it and set noMoreInfo.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.adapter.EvaluateAdapter;
import com.galrarix.sdk.familydoctor.dto.CommentDTO;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;

import java.util.ArrayList;

/**
 * 我写过的评价：每次显示时从第一页刷新，滑到底加载下一页
 */
public class RCFDMainEvaluateFragment extends RCFDSpecialistBaseFragment {
    ArrayList<CommentDTO> mData = new ArrayList<>();
    EvaluateAdapter adapter;
    boolean onLoadingMore;
    boolean noMoreInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fd_fragment_main_evaluate, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_fd_main_evaluate);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        list.setLayoutManager(layoutManager);
        adapter = new EvaluateAdapter(mData);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This fires on every scroll event once the last row is visible, including an
                // empty list where -1 >= -1; the guards in loadMore keep it from sending a request
                // each time.
                if (layoutManager.findLastVisibleItemPosition() >= mData.size() - 1) {
                    loadMore();
                }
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
        // A refresh during a load is dropped, so the reply for an older page cannot be appended
        // after the list was cleared.
        if (onLoadingMore) {
            return;
        }
        mData.clear();
        adapter.notifyDataSetChanged();
        noMoreInfo = false;
        onLoadingMore = false;
        loadMore();
    }

    void loadMore() {
        if (onLoadingMore || noMoreInfo) {
            return;
        }
        onLoadingMore = true;
        // The page index is the loaded count divided by PAGE_SIZE, with pages counted from 0: with
        // a page size of 10 and 20 items loaded, page 2 is requested.
        request.getComments(mData.size() / ConsultRequest.PAGE_SIZE, new EvaluateDataCallback(this));
    }
}
