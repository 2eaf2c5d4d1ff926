/*
 * Shows one night's sleep. The argument JSON gives the bed time, the wake time and the effective
 * hours. From these onCreate computes the total hours, and onCreateView fills a TextView and a
 * DrawChart with the effective share. Pulling down calls loadData, which fetches the day's record
 * on a worker thread and posts it as message 131081 to the handler built in onCreate. The handler
 * recomputes the totals, redraws the same widgets and ends the refresh. The fields object,
 * totalSleep and powerfulSleep are shared by onCreate, the handler and loadData, so onCreate must
 * run before onCreateView and before any refresh.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.DrawChart;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 睡眠
 */

public class SleepFragment extends Fragment {
    /**
     * Bundle key for the day JSON text that newInstance stores and onCreate parses.
     */
    private static final String ARG_SLEEP = "sleep_data";
    private Context context;
    /**
     * Current day record. It is set from the arguments in onCreate and replaced by the response's
     * datajson after a successful refresh. loadData reads its uploadtime and getData returns it.
     */
    private JSONObject object;
    private Handler handler;
    private AppContext app;
    private PullToRefreshScrollView pullScrollView;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the last-updated label shown in the pull-to-refresh header.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Whole response of the latest day request, including its type flag and msg text.
     */
    private JSONObject onDayObject;

    private TextView tvTotal;// 睡眠总时间
    /**
     * Hours between bed and wake time, raised to at least powerfulSleep so the effective share
     * never goes above the whole.
     */
    private double totalSleep;
    private DrawChart drawChart;
    private double powerfulSleep; // 有效睡眠

    /**
     * Stores the day JSON as a string argument, so the fragment can rebuild its state from
     * getArguments when it is re-created.
     */
    public static SleepFragment newInstance(String jsonString) {
        SleepFragment fragment = new SleepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLEEP, jsonString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built with no arguments binds to the looper of the thread running onCreate,
        // which for fragments is the main thread. loadData's worker thread posts here, so the
        // views are updated on that thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // 131081 carries the day response from loadData and 131087 carries a Result to
                // show. Any other code only reaches the base handler.
                switch (msg.what) {
                    // onDay Message
                    case 131081:
                        // A null obj means loadData's request threw, so a load failure is shown
                        // and the chart keeps its previous values.
                        if (msg.obj != null) {
                            // 1.获得数据
                            onDayObject = (JSONObject) msg.obj;
                            // 2.检验数据
                            boolean isOneDay = onDayObject.optBoolean("type",
                                    false);
                            // A false or missing type flag means the request was refused, and the
                            // response's msg, or the unknown-error text, is toasted instead.
                            if (isOneDay) {
                                // 3.设置图表
                                object = onDayObject.optJSONObject("datajson");
                                // Missing times default to "00:00" for both ends, which
                                // getSleepTime turns into 0 hours.
                                totalSleep = getSleepTime(object.optString(
                                        "s_sleeptime", "00:00"), object
                                        .optString("e_sleeptime", "00:00"));
                                powerfulSleep = object.optDouble(
                                        "sleep_youxiao", 0);
                                // For example, 5.5 total and 6 effective hours makes the total 6,
                                // so the chart shows close to the full share.
                                if (totalSleep < powerfulSleep)
                                    totalSleep = powerfulSleep;

                                tvTotal.setText(String.format("%1.1f",
                                        totalSleep));
                                // A non-positive total gets the fixed "0%" label instead of a
                                // formatted percentage.
                                if (totalSleep <= 0) {
                                    drawChart.setTextT("占总睡眠0%", false);
                                } else {
                                    // Adding 0.001 to the divisor keeps it above zero. For
                                    // example, 6 effective of 8 total gives 600 / 8.001 = 74.99,
                                    // shown as 75.0%.
                                    drawChart.setTextT(
                                            String.format(
                                                    "占总睡眠%1.1f%s",
                                                    powerfulSleep * 100
                                                            / (totalSleep + 0.001),
                                                    "%"), false);
                                }
                                drawChart.setText(String.format("%1.1f",
                                        powerfulSleep), false);
                                drawChart.setTextB("小时", false);
                                drawChart.setTextC("有效睡眠", false);
                                // The same ratio is scaled to 0..360 and truncated: 6 / 8.001 *
                                // 360 = 269.97 becomes 269.
                                drawChart
                                        .setPos((int) ((powerfulSleep / (totalSleep + 0.001)) * 360));
                                drawChart.Animation(800);
                            } else {
                                // 操作失败
                                Util.toastS(
                                        context,
                                        onDayObject.optString(
                                                "msg",
                                                context.getString(R.string.unknow_error)));
                            }
                        } else {
                            // 网络错误
                            Util.toastS(context, R.string.load_failed);
                        }
                        // Reached on success and on every failure path, so the header always stops
                        // refreshing and shows the time of this attempt.
                        Date curDate = new Date(System.currentTimeMillis());
                        long refreshtime = curDate.getTime();
                        pullScrollView.setLastUpdatedLabel(timeFormat
                                .format(new Date(refreshtime)));
                        pullScrollView.onPullDownRefreshComplete();
                        break;

                    // Shows the Result's message, or set_fail when no Result came back.
                    case 131087:
                        if (msg.obj != null) {
                            Result res = (Result) msg.obj;
                            Util.toastS(context, res.getMessage());
                        } else {
                            Util.toastS(context, R.string.set_fail);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Parses the argument JSON. On a JSONException the trace is printed, object stays null and
        // both hour values stay at zero.
        try {
            object = new JSONObject(getArguments().getString(ARG_SLEEP));
            totalSleep = getSleepTime(object.optString("s_sleeptime", "00:00"),
                    object.optString("e_sleeptime", "00:00"));
            powerfulSleep = object.optDouble("sleep_youxiao", 0);
            if (totalSleep < powerfulSleep)
                totalSleep = powerfulSleep;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current record, which after a successful refresh is the response's datajson
     * object.
     */
    public JSONObject getData() {
        return object;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context and app are only assigned here, so the handler and loadData rely on onCreateView
        // having run first.
        context = inflater.getContext();
        app = (AppContext) context.getApplicationContext();
        FrameLayout.LayoutParams mlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mFrameLayout = new FrameLayout(getActivity());
        mFrameLayout.setLayoutParams(mlayoutParams);

        pullScrollView = new PullToRefreshScrollView(context);
        pullScrollView.setLayoutParams(mlayoutParams);

        // Only pull-down does anything: it reloads the shown day with the reload flag set.
        pullScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        loadData(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                    }
                });
        ScrollView pullScroll = pullScrollView.getRefreshableView();
        // With a root given, inflate attaches sleep_item to the scroll view and returns that root,
        // so the findViewById calls below search the inflated content.
        View contentView = inflater.inflate(R.layout.sleep_item, pullScroll);

        Date curDate = new Date(System.currentTimeMillis());
        long refreshtime = curDate.getTime();
        pullScrollView.setLastUpdatedLabel(timeFormat.format(new Date(
                refreshtime)));

        tvTotal = (TextView) contentView.findViewById(R.id.sleep_tv_total);
        // The first values come from the arguments parsed in onCreate, and the chart setup repeats
        // the handler's steps with them.
        tvTotal.setText(String.format("%1.1f", totalSleep));
        drawChart = (DrawChart) contentView.findViewById(R.id.sleep_dc);
        Resources res = context.getResources();
        drawChart.setBkgndArcColor(res.getColor(R.color.dark10));
        drawChart.setProgressColor(res.getColor(R.color.base));
        drawChart.setTextTColor(res.getColor(R.color.silver));
        drawChart.setTextColor(res.getColor(R.color.text_primary));
        drawChart.setTextBColor(res.getColor(R.color.text_primary));
        if (totalSleep <= 0) {
            drawChart.setTextT("占总睡眠0%", false);
        } else {
            drawChart.setTextT(String.format("占总睡眠%1.1f%s", powerfulSleep * 100
                    / (totalSleep + 0.001), "%"), false);
        }
        drawChart.setText(String.format("%1.1f", powerfulSleep), false);
        drawChart.setTextB("小时", false);
        drawChart.setTextC("有效睡眠", false);
        drawChart.setPos((int) ((powerfulSleep / (totalSleep + 0.001)) * 360));
        drawChart.Animation(800);

        mFrameLayout.addView(pullScrollView);
        return mFrameLayout;
    }

    /**
     * Starts a new thread per call. The message is obtained before the request and is always sent,
     * with obj left null when getJSONObject throws.
     */
    public void loadData(final boolean paramReload) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler
                        .obtainMessage(131081);
                // The cache key joins "daysleeplist", the current member's mem_userid and the
                // record's uploadtime. For example, user 12 gives "daysleeplist12" followed by the
                // uploadtime.
                final String cacheKey = (new StringBuilder("daysleeplist")
                        .append(MyFamily.currentMember
                                .optInt("mem_userid"))
                        .append(object.optString("uploadtime"))).toString();
                // The anonymous HashMap subclass fills the action, userid and day request
                // parameters in its initializer block.
                final HashMap<String, Object> params = new HashMap<String, Object>() {
                    {
                        put("action", "daysleeplist");
                        put("userid",
                                MyFamily.currentMember.optInt("mem_userid"));
                        put("day", object.optString("uploadtime"));
                    }
                };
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

    /**
     * Converts "H:MM" or bare-hour strings to minutes past midnight and returns the hours between
     * them, adding a day when the end is earlier. For example, "23:30" to "07:15" gives 1410 and
     * 435 minutes; the end becomes 1875, and 465 / 60 = 7.75. A bare "22" counts as 1320 minutes,
     * and equal times give 0.
     */
    public static double getSleepTime(String start, String end) {
        int sleep_start_h = 0;
        if (start.indexOf(":") == -1) {
            sleep_start_h = Integer.parseInt(start) * 60;
        } else {
            sleep_start_h = Integer.parseInt(start.split(":")[0]) * 60
                    + Integer.parseInt(start.split(":")[1]);
        }
        int sleep_end_h = 0;
        if (end.indexOf(":") == -1) {
            sleep_end_h = Integer.parseInt(end) * 60;
        } else {
            sleep_end_h = Integer.parseInt(end.split(":")[0]) * 60
                    + Integer.parseInt(end.split(":")[1]);
        }
        // 跨过零点
        if (sleep_start_h > sleep_end_h) {
            sleep_end_h += 60 * 24;
        }
        return (sleep_end_h - sleep_start_h) / 60.0;
    }
}
