/*
 * Shows a user's activity screen with two views toggled by radio buttons: a daily detail list with
 * a header, and a paged record list with pull-to-refresh and load-more. A SportPresenter does the
 * loading and reports back through the SportView methods here. The detail view reloads on every
 * resume and steps day by day with the header arrows. The record list is fetched lazily on the
 * first switch to it, then grows page by page into a list the adapter shares.
 */
package com.obdetra.health.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdetra.health.model.SportDetailModel;
import com.obdetra.health.model.SportModel;
import com.obdetra.health.presenter.SportPresenter;
import com.obdetra.health.presenter.SportPresenterImpl;
import com.obdetra.health.ui.adapter.SportAdapter;
import com.obdetra.health.ui.adapter.SportDetailAdapter;
import com.obdetra.health.ui.view.SportView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.StringUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 运动页面
 */
@ContentView(R.layout.activity_sport)
public class SportActivity extends BaseActivity implements SportView {

    public static final String INTENT_KEY_USER_HEAD_IMG = "intent_key_user_head_img";
    public static final String INTENT_KEY_USER_NAME = "intent_key_user_name";
    public static final String INTENT_KEY_USER_ID = "intent_key_user_id";
    /**
     * Boxed Long read in onCreate after the listeners are installed; the listeners read it only
     * when triggered, and onResume runs after onCreate.
     */
    private Long userId;

    private SportPresenter sportPresenter;
    private SportAdapter sportAdapter;
    private SportDetailAdapter sportDetailAdapter;

    @ViewInject(R.id.lv_sport_detail)
    private ListView lvSportDetail;
    @ViewInject(R.id.swipe_sport)
    private SwipeMenuRecyclerView swipeSport;
    @ViewInject(R.id.refresh_sport)
    private SwipeRefreshLayout refreshSport;
    /**
     * These views belong to the separately inflated detail header, not the content layout, so they
     * are found on that header view.
     */
    private ImageView iv_sports_left;
    private ImageView iv_sports_right;
    private TextView tvSportsDetailDate;
    private TextView tvSportsDetailStep;
    private TextView tvSportsDetailDistance;
    private TextView tvSportsDetailKcal;

    /**
     * The same list object is handed to SportAdapter. It is only changed in place, which lets
     * notifyDataSetChanged pick up the changes.
     */
    private List<SportModel> sportModels;
    private RadioButton rbDetail;
    private RadioButton rbRecord;

    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter receives the activity twice, as context and as the SportView that receives
        // the results.
        sportPresenter = new SportPresenterImpl(this, this);
        // The order matters: the header arrows must be assigned before init adds click listeners
        // to them.
        initDetailHeaderView();
        init();
        initview();
        String headPic = getIntent().getStringExtra(INTENT_KEY_USER_HEAD_IMG);
        String name = getIntent().getStringExtra(INTENT_KEY_USER_NAME);
        // The suffix "的运动" is appended without a null check, unlike the head picture below.
        name = name+"的运动";
        userId = getIntent().getLongExtra(INTENT_KEY_USER_ID,0);
        TextView tvMyname = (TextView)findViewById(R.id.tvMyname);
        tvMyname.setText(name);

        if (headPic != null){
            ImageView ivHeadpic = (ImageView)findViewById(R.id.iv_headpic);
            x.image().bind(ivHeadpic,headPic);
        }

        // A transparent decoration whose height is the space_10 dimension gives spacing between
        // items.
        swipeSport.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(this, R.color.transparent), 0, getResources().getDimensionPixelSize(R.dimen.space_10)));// 添加分割线。
        swipeSport.setLayoutManager(new LinearLayoutManager(this));// 设置布局管理器。

        // Shows the library's default footer while loading more; the loadMoreFinish calls below
        // update it.
        swipeSport.useDefaultLoadMore();// 使用默认的加载更多的View。

        sportModels = new ArrayList<>();
        sportAdapter = new SportAdapter(this, sportModels);
        swipeSport.setAdapter(sportAdapter);


        refreshSport.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the list before reloading page one. The adapter is
                // notified of the clear at once and again when the new page arrives.
                sportModels.clear();
                sportAdapter.notifyDataSetChanged();
                sportPresenter.loadSportFirst(userId);
            }
        });
        // 加载更多。
        swipeSport.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Requests the next page for the same user; the result comes back through
                // loadSportSuccess or loadSportFail.
                sportPresenter.loadSportMore(userId);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current detail each time the screen comes to the foreground, including the
        // first time after onCreate.
        sportPresenter.loadSportDetailFirst(userId);
    }

    public void init(){
        iv_sports_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left and right arrows ask for the detail before or after the current one;
                // each result arrives in loadSportDetailSuccess.
                sportPresenter.loadSportDetailBefore(userId);
            }
        });
        iv_sports_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sportPresenter.loadSportDetailAfter(userId);
            }
        });
    }

    public void initview(){
        rbDetail = (RadioButton) findViewById(R.id.rb_detail);
        rbRecord = (RadioButton) findViewById(R.id.rb_record);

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
     * Index 0 shows the detail list and index 1 the record list; other values change nothing.
     * Records load only while the list is empty, so switching back and forth does not fetch them
     * again.
     */
    private void setCurPoint(int index) {
        if (index == 0) {
            lvSportDetail.setVisibility(View.VISIBLE);
            refreshSport.setVisibility(View.GONE);
        } else if (index == 1) {
            lvSportDetail.setVisibility(View.GONE);
            refreshSport.setVisibility(View.VISIBLE);
            if (sportModels.size() == 0) {
                sportPresenter.loadSportFirst(userId);
            }
        }
    }


    private void initDetailHeaderView() {
        LayoutInflater inflate = getLayoutInflater();
        View headerView = inflate.inflate(R.layout.view_sport_detail_header, null, false);
        iv_sports_left = (ImageView) headerView.findViewById(R.id.iv_sports_left);
        iv_sports_right = (ImageView) headerView.findViewById(R.id.iv_sports_right);

        tvSportsDetailDate = (TextView) headerView.findViewById(R.id.tv_sports_date);
        tvSportsDetailStep = (TextView) headerView.findViewById(R.id.tv_step);
        tvSportsDetailDistance = (TextView) headerView.findViewById(R.id.tv_distance);
        tvSportsDetailKcal = (TextView) headerView.findViewById(R.id.tv_kcal);
        // The header is added before any adapter is set, which ListView requires on older Android
        // versions.
        lvSportDetail.addHeaderView(headerView);
        // Starts with a null record list; each successful detail load replaces this adapter.
        sportDetailAdapter = new SportDetailAdapter(this, null);
        lvSportDetail.setAdapter(sportDetailAdapter);
    }

    @Override
    public void loadSportDetailSuccess(SportDetailModel model) {
        // A null model is treated as "no more data": a toast is shown and the header keeps the
        // previous day's values.
        if (model == null) {
            ContextUtil.showToastShort(this, R.string.toast_no_more_data);
            return;
        }
        tvSportsDetailDate.setText(model.getDate());
        // Distance and calorie are divided by 1000.00 and formatted with 2 decimal places
        // requested. For example, a distance of 2500 becomes 2.5 before formatting.
        tvSportsDetailDistance.setText(StringUtil.numberFormat(model.getDistance() / 1000.00,2));
        tvSportsDetailStep.setText(String.valueOf(model.getStep()));
        tvSportsDetailKcal.setText(StringUtil.numberFormat(model.getCalorie() / 1000.00,2));

        // A new adapter is built for each day instead of updating the old one, so the list shows
        // only the new records.
        sportDetailAdapter = new SportDetailAdapter(this, model.getSportRecords());
        lvSportDetail.setAdapter(sportDetailAdapter);
    }

    @Override
    public void loadSportSuccess(List<SportModel> sportModels) {
        // The parameter shadows the field, and this. selects the field. A page with items passes
        // true as the second flag to loadMoreFinish, so load-more stays on; an empty page passes
        // false.
        this.sportModels.addAll(sportModels);
        sportAdapter.notifyDataSetChanged();
        if (sportModels != null && sportModels.size() > 0) {
            swipeSport.loadMoreFinish(false, true);
        } else {
            swipeSport.loadMoreFinish(false, false);
        }
    }

    @Override
    public void loadSportDone() {
        // Stops the refresh spinner; the presenter calls this separately from the success and
        // failure callbacks.
        refreshSport.setRefreshing(false);
    }

    @Override
    public void loadSportFail() {
        // On failure the footer gets the flags (true, false), whereas both success paths pass
        // false first.
        swipeSport.loadMoreFinish(true, false);
    }
}
