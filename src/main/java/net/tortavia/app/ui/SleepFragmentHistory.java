/*
 * Shows a month of sleep history as two line graphs, one for total hours per day and one for
 * effective hours per day. The month string from newInstance goes to loadData, whose worker thread
 * posts the response as message 131081 to the handler built in onCreate. The handler drops
 * repeated uploadtime records, fills the sleepTotal, sleepEffective and timeScale arrays, and
 * passes them to both Draw_Line views. onCreateView redraws from those arrays when data is already
 * held and otherwise starts a first load. A response whose refresh_time is over a day old triggers
 * a forced reload while the network is connected.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.Draw_Line;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 睡眠历史
 */

public class SleepFragmentHistory extends Fragment {
    /**
     * Bundle key for the month string that newInstance stores and onCreate reads.
     */
    private static final String ARG_DATA = "pressure_data";
    private Context context;
    private Handler handler;
    private AppContext app;
    private PullToRefreshScrollView pullScrollView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * refresh_time of the current data in seconds, multiplied by 1000 when formatted for the
     * header.
     */
    private long refreshTime;
    private JSONObject oneMonthObject;
    private JSONArray oneMonthArray;
    private String yearAndMonth;// 月份
    private Draw_Line graphTotal, graphSleep;
    /**
     * Per-day hours, parallel by index with timeScale and rebuilt on each successful response.
     */
    float[] sleepTotal, sleepEffective;// 总睡眠, 有效睡眠
    /**
     * Horizontal positions: the day taken from each record's uploadtime, divided by 35.
     */
    float[] timeScale;// 时间刻度

    public static SleepFragmentHistory newInstance(String month) {
        SleepFragmentHistory fragment = new SleepFragmentHistory();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, month);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 131081:
                    if (msg.obj != null) {
                        // 获取数据
                        oneMonthObject = (JSONObject) msg.obj;
                        // 检验数据
                        boolean isOneMonth = oneMonthObject.optBoolean("type",
                                false);
                        if (isOneMonth) {
                            // 判断刷新时间
                            Date curDate = new Date(System.currentTimeMillis());
                            refreshTime = curDate.getTime();
                            refreshTime = oneMonthObject.optLong("refresh_time",
                                    refreshTime / 1000);
                            // When the response has no refresh_time, the current time is used, so
                            // no reload starts. When it is over 86400 seconds old and the network
                            // is connected, a forced reload starts, and its result arrives as
                            // another 131081 message.
                            if ((curDate.getTime() / 1000 - refreshTime > 60 * 60 * 24)
                                    && app.isNetworkConnected()) {
                                loadData(true, yearAndMonth);
                            }
                            pullScrollView
                                    .setLastUpdatedLabel(timeFormat.format(new Date(refreshTime * 1000)));
                            oneMonthArray = oneMonthObject.optJSONArray("jsonarray");
                            // 2.处理数据
                            if (oneMonthArray != null && oneMonthArray.length() > 0) {
                                // 删除重复数据
                                ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
                                // Keeps the first record, then each record whose uploadtime
                                // differs from the last kept one. Only adjacent repeats are
                                // dropped: uploadtimes A, A, B, A keep A, B, A.
                                dataList.add(oneMonthArray.optJSONObject(0));
                                for (int i = 1; i < oneMonthArray.length(); i++) {
                                    JSONObject nextObject = oneMonthArray.optJSONObject(i);
                                    if (!nextObject.optString("uploadtime").equals(dataList.get(dataList.size() - 1)
                                            .optString("uploadtime"))) {
                                        dataList.add(nextObject);
                                    }
                                }
                                sleepTotal = new float[dataList.size()];
                                sleepEffective = new float[dataList.size()];
                                timeScale = new float[dataList.size()];
                                for (int i = 0; i < dataList.size(); i++) {
                                    JSONObject object = dataList.get(i);
                                    String sTime = object.optString("s_sleeptime");
                                    String eTime = object.optString("e_sleeptime");
                                    // An empty start or end time counts as 0 total hours, which is
                                    // then raised to sleep_youxiao if that is larger.
                                    double total = (sTime.length() == 0 || eTime.length() == 0) ? 0
                                            : SleepFragment.getSleepTime(sTime, eTime);
                                    if (total < object
                                            .optDouble("sleep_youxiao")) {
                                        total = object
                                                .optDouble("sleep_youxiao");
                                    }
                                    sleepTotal[i] = (float) total;
                                    sleepEffective[i] = (float) object
                                            .optDouble("sleep_youxiao");
                                    // Characters 8 and 9 of uploadtime are parsed as an integer.
                                    // For example, "15" gives 15 / 35 ≈ 0.43.
                                    timeScale[i] = Integer.parseInt(object
                                            .optString("uploadtime")
                                            .substring(8, 10)) / 35f;
                                }

                                // Both graphs get the same table and range arguments, so they are
                                // set up alike before their values are given.
                                graphSleep.setTable(5, 6, 5, 0f, 1, 1);
                                graphSleep.setRange(90f, -1f);
                                graphSleep.setValue(sleepEffective, timeScale);
                                graphSleep.invalidate();

                                graphTotal.setTable(5, 6, 5, 0f, 1, 1);
                                graphTotal.setRange(90f, -1f);
                                graphTotal.setValue(sleepTotal, timeScale);
                                graphTotal.invalidate();
                            } else {
                                Util.toastS(context, R.string.no_data);
                            }
                        } else {
                            // 操作失败
                            Util.toastS(
                                    context,
                                    oneMonthObject.optString("msg",
                                            context.getString(R.string.unknow_error)));
                        }
                    } else {
                        // 网络错误
                        Util.toastS(context, R.string.load_failed);
                    }
                    // Called on every branch, so the pull-down header finishes even after a
                    // failure.
                    pullScrollView.onPullDownRefreshComplete();
                    break;
                }
                super.handleMessage(msg);
            }
        };
        // The month is read once here and reused by the first load, the pull-down refresh and the
        // stale-data reload.
        yearAndMonth = getArguments().getString(ARG_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = inflater.getContext();
        app = (AppContext) context.getApplicationContext();
        getResources();
        FrameLayout.LayoutParams mlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mFrameLayout = new FrameLayout(getActivity());
        mFrameLayout.setLayoutParams(mlayoutParams);

        pullScrollView = new PullToRefreshScrollView(context);
        pullScrollView.setLayoutParams(mlayoutParams);

        pullScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        loadData(true, yearAndMonth);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                    }
                });
        ScrollView pullScroll = pullScrollView.getRefreshableView();
        View contentView = inflater.inflate(R.layout.sleep_history, pullScroll);

        graphSleep = (Draw_Line) contentView
                .findViewById(R.id.history_sleep_line_graph);
        graphTotal = (Draw_Line) contentView
                .findViewById(R.id.history_total_line_graph);

        // When the fragment's view is re-created, it redraws from arrays kept from an earlier
        // response instead of requesting again. Otherwise it loads with the reload flag off.
        if (oneMonthArray != null && oneMonthArray.length() > 0) {
            graphSleep.setTable(5, 6, 5, 0f, 1, 1);
            graphSleep.setRange(90f, -1f);
            graphSleep.setValue(sleepEffective, timeScale);
            graphSleep.invalidate();

            graphTotal.setTable(5, 6, 5, 0f, 1, 1);
            graphTotal.setRange(90f, -1f);
            graphTotal.setValue(sleepTotal, timeScale);
            graphTotal.invalidate();
        } else {
            loadData(false, yearAndMonth);
        }

        mFrameLayout.addView(pullScrollView);
        return mFrameLayout;
    }

    /**
     * When MyFamily.currentMember is null, no thread starts and no message is sent.
     */
    public void loadData(final boolean paramReload, final String month) {
        if (MyFamily.currentMember != null) {
            new Thread(new Runnable() {
                public void run() {
                    Message msg = handler
                            .obtainMessage(131081);
                    // The cache key joins "sleeplist", the member's mem_userid and the month
                    // string.
                    final String cacheKey = (new StringBuilder("sleeplist")
                            .append(MyFamily.currentMember
                                    .optInt("mem_userid")).append(month))
                            .toString();
                    final HashMap<String, Object> params = new HashMap<String, Object>() {
                        {
                            put("action", "sleeplist");
                            put("userid", MyFamily.currentMember
                                    .optInt("mem_userid"));
                            put("month", month);
                        }
                    };
                    // If getJSONObject throws, msg.obj stays null and the handler shows
                    // load_failed.
                    try {
                        msg.obj = app.getJSONObject(cacheKey,
                                "https://app.vendor.example/act/json/sleep.jsp", paramReload, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }
}
