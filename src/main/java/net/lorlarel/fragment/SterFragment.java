/*
 * Fragment that shows a header (logo, name, note and article count) above a pull-to-refresh list,
 * filled from the JSON object held in info. newInstance stores the two ids as arguments, and
 * onCreate reads them back. onCreateView builds the views, then either renders info at once or
 * starts a background LoadTask thread. updateView fills the header, attaches the header and
 * adapter, and labels the last refresh. It also may trigger an automatic refresh, toggles paging
 * and, when lookType is 1, switches the host activity's post and join buttons.
 */
package net.lorlarel.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.obdetra.health.AppContext;
import net.velsaro.app.adapter.PostListAdapter;
import net.velsaro.app.common.BitmapManager;
import net.velsaro.app.common.StringUtils;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 圈子首页 社区首页 观点首页
 */
public class SterFragment extends Fragment {

    JSONObject info;

    private BitmapManager headPicLoader;

    private ListView listView;

    private View headerView;

    //logo
    private ImageView logoView;
    //名称
    private TextView nameView;
    //简介
    private TextView noteView;
    //人气值
    private TextView popularityView;


    private long lastRefreshTime;
    /**
     * Label format has no year, so the refresh label shows only month, day, hour and minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Values go into the arguments bundle rather than fields, so they survive the framework
     * recreating the fragment through its no-argument constructor.
     */
    public static SterFragment newInstance(int fsId, int lookType) {
        SterFragment newFragment = new SterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fsid", fsId);
        bundle.putInt("lookType", lookType);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    int fsId;
    // 0 默认；1 同城
    int lookType;
    PullToRefreshListView refreshView;
    PostListAdapter adapter;

    Context context;
    LayoutInflater inflater;

    AppContext appContext;

    String message = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires creation through newInstance or another setArguments call; otherwise
        // getArguments returns null and this line throws.
        fsId = bundle.getInt("fsid");

        // A missing key gives lookType 0, the default view.
        lookType = bundle.getInt("lookType", 0);

        clickListener = new ButtonClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl2.gravity = Gravity.CENTER;
        this.context = inflater.getContext();
        this.inflater = inflater;

        // The bitmap decoded from a drawable is passed to the loader when it is built; each
        // onCreateView makes a new loader.
        headPicLoader = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loginlog_top));

        appContext = (AppContext) context.getApplicationContext();

        FrameLayout fatherView = new FrameLayout(getActivity());
        fatherView.setLayoutParams(fl);

        refreshView = new PullToRefreshListView(context);

        refreshView.setLayoutParams(fl);
        refreshView.setOnRefreshListener(new RefreshListener(this));

        // The inner ListView, not the wrapper, receives the divider, header, adapter and item
        // clicks.
        listView = refreshView.getRefreshableView();

        listView.setVerticalScrollBarEnabled(false);

        listView.setDivider(getResources().getDrawable(R.color.black_e5));
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new ItemClickListener(this));

        // Inflated without a parent and not attached here; updateView adds it as the list header.
        headerView = inflater.inflate(R.layout.quan_zi, null);
        logoView = (ImageView) headerView.findViewById(R.id.quan_iv_logo);
        nameView = (TextView) headerView.findViewById(R.id.quan_tv_name);
        noteView = (TextView) headerView.findViewById(R.id.quan_tv_note);
        popularityView = (TextView) headerView.findViewById(R.id.quan_tv_popularity);

        // If info is already set, as when the view is rebuilt for a retained instance, it renders
        // without loading again.
        if (info != null) {
            updateView();
        } else {
            loadData(true, 131073);
        }

        fatherView.addView(refreshView);

        return fatherView;
    }


    public JSONObject getInfo() {
        return info;
    }


    public void refresh() {
        // Resetting page to 1 makes the paging check in updateView compare against the first page
        // again.
        page = 1;
        loadData(true, 131073);
    }

    final void updateView() {
        //logo
        String headPic = info.optString("fs_headpic");
        if (!StringUtils.isEmpty(headPic) && headPic.startsWith("http://")) {
            //缩大
            headPic = headPic.replace("_100.", "_550.");
            headPicLoader.loadBitmap(headPic, logoView);
        }

        //名称
        nameView.setText(info.optString("fs_name", "妙圈"));
        //简介
        noteView.setText(info.optString("fs_note"));
        //人气值
        popularityView.setText(new StringBuilder().append(info.optInt("fs_article_num", 0)).toString());


        // The count check keeps repeated updateView calls from adding the same header twice.
        if (listView.getHeaderViewsCount() < 1) {
            listView.addHeaderView(headerView);
        }
        listView.setAdapter(adapter);

        long currentTime = new Date().getTime();

        // refresh_time is in seconds. A missing value falls back to now, so the label shows the
        // current time and no automatic refresh fires.
        lastRefreshTime = info.optLong("refresh_time", currentTime / 1000);
        refreshView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(lastRefreshTime * 1000)));
        // 超过一小时未刷新时自动刷新，最多3次
        if (currentTime / 1000 - lastRefreshTime > 3600 && appContext.isNetworkConnected() && autoRefreshCount < 3) {
            refreshView.doPullRefreshing(true, 0);
            autoRefreshCount++;
        }

        //判断是否需要翻页
        if (info.optInt("pagesize", page) > page) {
            refreshView.setPullLoadEnabled(true);
        } else {
            refreshView.setPullLoadEnabled(false);
        }


        Activity father = getActivity();
        // Buttons are found in the host activity, and a missing one is skipped. The post button is
        // hidden with INVISIBLE, which keeps its space, while the join button uses GONE.
        if (lookType == 1 && father != null) {
            if (info.optInt("is_chengyuan", 0) == 0) {
                //隐藏发表按钮
                View btn = father.findViewById(R.id.quan_btn_post);
                if (btn != null) {
                    btn.setVisibility(View.INVISIBLE);
                }

                //显示添加用户按钮
                btn = father.findViewById(R.id.quan_btn_join);
                if (btn != null) {
                    btn.setVisibility(View.VISIBLE);
                }
            } else {
                //显示发表按钮
                View btn = father.findViewById(R.id.quan_btn_post);
                if (btn != null) {
                    btn.setVisibility(View.VISIBLE);
                }

                //隐藏添加用户按钮
                btn = father.findViewById(R.id.quan_btn_join);
                if (btn != null) {
                    btn.setVisibility(View.GONE);
                }
            }
        }
    }

    Handler handler = new HandlerCallback(this);

    int page = 1;

    /**
     * Each call starts a separate thread; nothing is returned here, and loadType and isRefresh are
     * only handed to LoadTask.
     */
    private void loadData(final boolean isRefresh, final int loadType) {

        new Thread(new LoadTask(this, loadType, isRefresh)).start();
    }

    private int autoRefreshCount = 0;

    private View.OnClickListener clickListener;

    /**
     * onPause and onResume only call the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
