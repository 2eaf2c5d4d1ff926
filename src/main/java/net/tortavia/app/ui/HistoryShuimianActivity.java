/*
 * Shows a line chart of up to 31 recent sleep values read from each record's sleep_youxiao field.
 * initView either fetches records for a time range from the server through loadData or takes a
 * JSON array string from the intent. Both paths lead to initData, which parses dataStr into one
 * AChartEngine series, styles it through buildRenderer and setChartSettings, and appends the chart
 * to the layout container. Unlike the oxygen and temperature screen, it has a single fixed field,
 * series name and y range.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.HashMap;

import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 睡眠历史记录
 */
public class HistoryShuimianActivity extends BaseActivity {

    private ImageView headpic;
    private TextView name;

    private String startTime = "";
    private String endTime = "";
    private ProgressDialog mProgressDialog;
    private AppContext mAppContext;
    private float[] datas = new float[31];
    /**
     * JSON array text that initData parses. It comes from the intent's data extra or the server
     * response; null or empty text gives an empty series.
     */
    private String dataStr;

    /**
     * Rebuilt on each initData call: the dataset holds the one series, the renderer its styling,
     * and chart is the view placed in linearLayout.
     */
    private XYMultipleSeriesRenderer renderer;
    private XYMultipleSeriesDataset dataset;
    private XYSeries series;
    private GraphicalView chart;

    /**
     * One series renderer inside a multi-series renderer, matching the single series added in
     * initData. The dp sizes become pixels, so 1 dp of line width is 3 px at density 3.0.
     */
    protected XYMultipleSeriesRenderer buildRenderer(int color,
                                                     PointStyle style, boolean fill) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(color);
        r.setPointStyle(style);
        r.setFillPoints(fill);
        r.setLineWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        r.setChartValuesTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
        r.setPointStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        renderer.addSeriesRenderer(r);
        return renderer;
    }

    /**
     * Receives the chart view; every initData call appends another one.
     */
    private LinearLayout linearLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuimian_history);
        // initView runs after setContentView so that its findViewById lookups resolve.
        initView();
    }

    private void initView() {
        mAppContext = (AppContext) getApplicationContext();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        name = (TextView) findViewById(R.id.tvMyname);

        headpic = (ImageView) findViewById(R.id.iv_headpic);

        linearLayout = (LinearLayout) findViewById(R.id.chart);

        // With no intent, no data is loaded and no chart appears.
        Intent intent = getIntent();
        if (intent != null) {
            // hand 为 true 时按时间段从服务器加载，否则使用传入的数据
            boolean hand = intent.getBooleanExtra("hand", false);
            if (hand) {
                startTime = intent.getStringExtra("start");
                endTime = intent.getStringExtra("end");
                // The spinner is only for the server path and is dismissed in the response
                // listener.
                mProgressDialog.show();
                loadData();
            } else {
                dataStr = intent.getStringExtra("data");
                initData();
            }
        }
    }

    /**
     * 初始化json
     */
    private void initData() {

        // A new dataset each call keeps series from piling onto an earlier chart.
        dataset = new XYMultipleSeriesDataset();
        if (!StringUtils.isEmpty(dataStr)) {

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(dataStr);
                series = new XYSeries("有效睡眠时间");
                // Limits plotting to 31 entries, so a 50-item array shows only indexes 0 to 30.
                int itemCount = jsonArray.length();
                if (jsonArray.length() > 31) {
                    itemCount = 31;
                } else {
                    itemCount = jsonArray.length();
                }

                // Entry i goes to x = itemCount - i, so with 31 items index 0 sits at x=31 and
                // index 30 at x=1. Entries that are not objects leave a gap, and a missing field
                // plots as 0.
                for (int i = 0; i < itemCount; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        series.add(itemCount - i, (float) jsonObject.optDouble("sleep_youxiao", 0.0));
                    }
                }
                dataset.addSeries(series);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Empty or null input still yields a named, empty series, so the legend and axes are
            // drawn.
            series = new XYSeries("有效睡眠时间");
            dataset.addSeries(series);
        }

        // Orange filled circles. The x axis runs 0 to 32 to frame points at x=1 to 31, and the y
        // axis runs 0 to 17.
        renderer = buildRenderer(Color.rgb(255, 182, 77), PointStyle.CIRCLE,
                true);

        //个数 0-32

        setChartSettings(renderer, "最近30次", "", 0.0, 32.0,
                0.0, 17.0, android.graphics.Color.WHITE, Color.WHITE);
        chart = ChartFactory.getLineChartView(this,
                dataset, renderer);
        // Returning true swallows all touches, so the chart's built-in panning and zooming never
        // run.
        chart.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        linearLayout.addView(chart);
    }

    /**
     * Sets ranges, colors, label counts, dp-based text sizes and margins on the given renderer; it
     * must run before the chart view is created.
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String xTitle,
                                    String yTitle, double xMin, double xMax, double yMin, double yMax,
                                    int axesColor, int labelsColor) {
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
        renderer.setYLabelsColor(0, labelsColor);
        renderer.setXLabelsColor(labelsColor);
        renderer.setShowGrid(true);
        renderer.setGridColor(Color.WHITE);
        renderer.setXLabels(7);
        // Only 4 y labels over the 0 to 17 range; x still asks for about 7.
        renderer.setYLabels(4);
        renderer.setFitLegend(true);
        renderer.setYTitle(yTitle);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        // 点的大小
        renderer.setPointSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));

        // 字体大小
        renderer.setLegendTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
        renderer.setShowLegend(true); //曲线含义
        renderer.setAxisTitleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
        renderer.setChartTitleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));

        //设置坐标轴标注数字大小
        renderer.setLabelsTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics()));

        renderer.setShowGridY(true);
        renderer.setMarginsColor(getResources().getColor(R.color.main));

        // The third margin is 50 dp here against 30 dp on the oxygen screen; at density 2.0 that
        // is 100 px after the int cast.
        renderer.setMargins(new int[]{0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0});
    }


    /**
     * Asynchronously requests the sleep list between startTime and endTime; initData runs only
     * once the listener receives a successful reply.
     */
    private void loadData() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("action", "getsleeplist");
        maps.put("userid", user.getId() + "");
        // foruserid falls back to the current user's id when the extra is absent, so by default
        // the user's own list is requested. A caller can pass another id as a long extra.
        maps.put("foruserid", String.valueOf(getIntent().getLongExtra("foruserid", user.getId())));
        maps.put("starttime", startTime);
        maps.put("endtime", endTime);

        mAppContext.httpGet("https://app.health-vendor.example/app_api/v2.4.1/json_201411/sleep.jsp", maps,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject result) {


                        // Closed before any branch so the spinner never stays up after a reply.
                        mProgressDialog.dismiss();

                        if (result != null) {

                            boolean type = result.optBoolean("type", false);
                            // The array is turned back into text so that it reuses the intent-data
                            // path of initData; a missing array becomes an empty string and an
                            // empty chart.
                            if (type) {
                                JSONArray jsonArray = result.optJSONArray("jsonarray");
                                dataStr = jsonArray != null ? jsonArray.toString() : "";
                                initData();
                            } else {
                                // Shows the server's msg, or a generic busy message when it is
                                // missing.
                                Util.toastS(HistoryShuimianActivity.this, result.optString("msg", "系统繁忙，请稍后重试"));
                            }

                        } else {
                            Util.toastS(HistoryShuimianActivity.this, "未知错误");
                        }
                    }
                }
        );

    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        // Accepts a View so it can be wired as a click handler; it only finishes the activity.
        finish();
    }
}
