/*
 * Shows one user's heart-rate data in two switchable panes: a detail pane (date, max, min and
 * average plus a list of readings) and a paged list of records. The activity reads the user id,
 * name and head image from its intent, wires the views, and hands every load to a
 * HeartRatePresenter, which reports back through the HeartRateView callbacks below. The detail
 * pane reloads on every resume and steps earlier or later through the header arrows. The record
 * pane fills on first display, on pull-to-refresh and on scrolling to the end, appending into one
 * shared list.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdetra.health.model.HeartRateDetailModel;
import com.obdetra.health.model.HeartRateModel;
import com.obdetra.health.presenter.HeartRatePresenter;
import com.obdetra.health.presenter.HeartRatePresenterImpl;
import com.obdetra.health.ui.adapter.HeartRateAdapter;
import com.obdetra.health.ui.adapter.HeartRateDetailAdapter;
import com.obdetra.health.ui.view.HeartRateView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.DateUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.activity_heart_rate)
public class HeartRateActivity extends BaseActivity implements HeartRateView {

    /**
     * Extra keys a caller uses to pass the user to show; when an extra is absent the id defaults
     * to 0 and the name and image read as null.
     */
    public static final String INTENT_KEY_USER_ID = "intent_key_user_id";
    public static final String INTENT_KEY_USER_NAME = "intent_key_user_name";
    public static final String INTENT_KEY_USER_HEAD_IMG = "intent_key_user_head_img";
    @ViewInject(R.id.lv_heart_rate_detail)
    private ListView lvHeartRateDetail;
    @ViewInject(R.id.swipe_heart_rate)
    private SwipeMenuRecyclerView swipeHeartRate;
    @ViewInject(R.id.refresh_heart_rate)
    private SwipeRefreshLayout refreshHeartRate;
    private RadioButton rbDetail;
    private RadioButton rbRecord;

    private TextView tvDetailDate;
    private TextView tvMaxHeartRate;
    private TextView tvMinHeartRate;
    private TextView tvAvgHeartRate;
    private ImageView iv_heart_rate_left;
    private ImageView iv_heart_rate_right;

    private HeartRateAdapter heartRateAdapter;
    private HeartRateDetailAdapter heartRateDetailAdapter;
    /**
     * Backing list for the record pane, handed to the adapter once; refreshes clear it and pages
     * are appended to it in place, each followed by a notify on the adapter.
     */
    private List<HeartRateModel> heartRateModels;
    /**
     * Filled in onCreate from the intent, defaulting to 0, and passed unchanged to every presenter
     * call.
     */
    private Long userId;
    private HeartRatePresenter heartRatePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created first because the listeners wired by the next calls forward to
        // it.
        heartRatePresenter = new HeartRatePresenterImpl(this, this);

        // Order matters: the header must be inflated here before init() attaches click listeners
        // to its two arrow images, which would otherwise still be null.
        initDetailHeaderView();
        init();
        initview();

        Intent intent = getIntent();
        String headImg = intent.getStringExtra(INTENT_KEY_USER_HEAD_IMG);
        // If the name extra is missing, string concatenation produces the literal text null
        // followed by the suffix.
        String userName = intent.getStringExtra(INTENT_KEY_USER_NAME) + "的心率";
        userId = intent.getLongExtra(INTENT_KEY_USER_ID, 0);
        ((TextView)findViewById(R.id.tvMyname)).setText(userName);
        // The head image is bound through xUtils only when a URL was passed; otherwise the view is
        // left as inflated.
        if (headImg != null) {
            ImageView ivHeadPic =(ImageView)findViewById(R.id.iv_headpic);
            x.image().bind(ivHeadPic,headImg);
        }

        // Spaces record items apart with a transparent divider whose height comes from the
        // space_10 dimension.
        swipeHeartRate.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(this, R.color.transparent), 0, getResources().getDimensionPixelSize(R.dimen.space_10)));
        swipeHeartRate.setLayoutManager(new LinearLayoutManager(this));// 布局管理器。
        // Turns on the library's built-in load-more footer, which fires the listener registered
        // below when the list is scrolled to its end.
        swipeHeartRate.useDefaultLoadMore();

        heartRateModels = new ArrayList<>();
        heartRateAdapter = new HeartRateAdapter(this, heartRateModels);
        swipeHeartRate.setAdapter(heartRateAdapter);
//     Android支持手势下拉刷新，SwipeRefreshLayout就是用来实现此功能的控件

        refreshHeartRate.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh discards the loaded pages and starts again from the first page;
                // the adapter is notified right away so it does not display removed items.
                heartRateModels.clear();
                heartRateAdapter.notifyDataSetChanged();
                heartRatePresenter.loadHeartRateFirst(userId);
            }
        });

        swipeHeartRate.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only the user id is passed, so any paging position is kept by the presenter.
                heartRatePresenter.loadHeartRateMore(userId);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first, so the detail pane is refreshed
        // whenever the user comes back.
        heartRatePresenter.loadHeartRateDetailFirst(userId);
    }

    public void init(){
        iv_heart_rate_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow asks for earlier detail and the right arrow for later detail;
                // results arrive through loadHeartRateDetailSuccess.
                heartRatePresenter.loadHeartRateDetailBefore(userId);
            }
        });
        iv_heart_rate_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heartRatePresenter.loadHeartRateDetailAfter(userId);
            }
        });
    }

    public void initview(){
        rbDetail = (RadioButton)findViewById(R.id.rb_detail);
        rbRecord = (RadioButton)findViewById(R.id.rb_record);
        rbDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurPoint(0);
            }
        });

        rbRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurPoint(1);
            }
        });
    }

    /**
     * 切换详情(0)与记录(1)视图
     */
    private void setCurPoint(int index) {
        // Index 0 shows the detail list and hides the record pane, 1 does the reverse, and any
        // other value changes nothing.
        if (index == 0) {
            lvHeartRateDetail.setVisibility(View.VISIBLE);
            refreshHeartRate.setVisibility(View.GONE);
        } else if (index == 1) {
            lvHeartRateDetail.setVisibility(View.GONE);
            refreshHeartRate.setVisibility(View.VISIBLE);
            // The record pane loads its first page lazily, only while the list is still empty, so
            // switching tabs back and forth does not refetch data already shown.
            if (heartRateModels.size() == 0) {
                heartRatePresenter.loadHeartRateFirst(userId);
            }
        }
    }

    private void initDetailHeaderView() {
        // Inflated without a parent because it becomes a ListView header rather than part of the
        // activity layout.
        View headerView = getLayoutInflater().inflate(R.layout.view_heart_rate_detail_header, null, false);
        iv_heart_rate_left = (ImageView)headerView.findViewById(R.id.iv_heart_rate_left);
        iv_heart_rate_right = (ImageView)headerView.findViewById(R.id.iv_heart_rate_right);
        tvDetailDate = (TextView)headerView.findViewById(R.id.tv_heart_rate_date);
        tvMaxHeartRate = (TextView)headerView.findViewById(R.id.tv_max_heart_rate);
        tvMinHeartRate = (TextView)headerView.findViewById(R.id.tv_min_heart_rate);
        tvAvgHeartRate = (TextView)headerView.findViewById(R.id.tv_avg_heart_rate);
        // The header is added before setAdapter, which older Android ListView versions require,
        // and it stays in place when the adapter is later replaced.
        lvHeartRateDetail.addHeaderView(headerView);
        // Starts with no records; real records arrive with a new adapter in
        // loadHeartRateDetailSuccess.
        heartRateDetailAdapter = new HeartRateDetailAdapter(this, null);
        lvHeartRateDetail.setAdapter(heartRateDetailAdapter);
    }

    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    public void back(View view){
        finish();
    }
    @Override
    public void loadHeartRateDetailSuccess(HeartRateDetailModel heartRateDetailModel) {
        // A null model is treated as no data: a toast says there is no more, the header falls back
        // to today's date with 0 for max, min and average, and the records list is left as it was.
        if (heartRateDetailModel != null) {
            tvDetailDate.setText(heartRateDetailModel.getDate());
            tvMaxHeartRate.setText(String.valueOf(heartRateDetailModel.getMaxHeartRate()));
            tvMinHeartRate.setText(String.valueOf(heartRateDetailModel.getMinHeartRate()));
            tvAvgHeartRate.setText(String.valueOf(heartRateDetailModel.getAvgHeartRate()));
            // A fresh adapter is built for each result instead of updating the existing one.
            heartRateDetailAdapter = new HeartRateDetailAdapter(this, heartRateDetailModel.getRecords());
            lvHeartRateDetail.setAdapter(heartRateDetailAdapter);
        } else {
            ContextUtil.showToastShort(this, R.string.toast_no_more_data);
            tvDetailDate.setText(DateUtil.dateToString(new Date()));
            tvMaxHeartRate.setText("0");
            tvMinHeartRate.setText("0");
            tvAvgHeartRate.setText("0");
        }

    }

    @Override
    public void loadHeartRateSuccess(List<HeartRateModel> heartRateModels) {
        // The parameter shadows the field, so this.heartRateModels is the shared list and
        // heartRateModels the incoming page; a null page adds nothing but the adapter is still
        // notified.
        if (heartRateModels != null) {
            this.heartRateModels.addAll(heartRateModels);
        }
        heartRateAdapter.notifyDataSetChanged();
        // The first argument false says the data is not empty and the second says whether more may
        // follow. A page of, say, 10 items keeps load-more active, while an empty or null page
        // marks the end so scrolling stops requesting.
        if (heartRateModels != null && heartRateModels.size() > 0) {
            swipeHeartRate.loadMoreFinish(false, true);
        } else {
            swipeHeartRate.loadMoreFinish(false, false);
        }

    }

    @Override
    public void loadHeartRateDone() {
        // Only stops the pull-to-refresh spinner; the load-more footer is settled separately in
        // the success and failure callbacks.
        refreshHeartRate.setRefreshing(false);
    }

    @Override
    public void loadHeartRateFail() {
        // Marks the load as empty with no more data, so the footer stops asking for further pages
        // after a failure.
        swipeHeartRate.loadMoreFinish(true, false);
    }
}
