/*
 * Shows a line chart of calories burned per sports record, taking the records either as a JSON
 * array in the launching intent or from the server for a start and end time. initView picks the
 * source from the boolean "hand" extra. The network path stores the response array in dataStr and
 * then calls initData, the same method the intent path calls directly. initData parses dataStr
 * into one XYSeries, styles it through buildRenderer and setChartSettings, and appends the chart
 * view to the chart container.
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

import net.tortavia.app.ui.util.MyUtils;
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

public class HistoryYundongActivity extends BaseActivity {

    private LinearLayout linearLayout;
    private GraphicalView chart;
    /**
     * The dataset, renderer and series are rebuilt from scratch on each initData call.
     */
    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer renderer;
    /**
     * JSON array text of records, newest first. A null or empty value yields a chart whose one
     * series has no points.
     */
    private String dataStr;
    private TextView name;
    private ImageView headpic;
    private XYSeries series;
    private ProgressDialog mProgressDialog;

    /**
     * Query range for the server request. These are only filled when the intent asks for a fetch;
     * otherwise they stay empty.
     */
    private String startTime = "";
    private String endTime = "";

    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yundong_history);
        initView();
    }

    /**
     * Wraps one XYSeriesRenderer in a multi-series renderer, matching the single series initData
     * adds. Line width, value text size and point stroke are given in dp and converted to pixels
     * for the screen density, so 15 dp becomes 30 px at a density of 2.
     */
    protected XYMultipleSeriesRenderer buildRenderer(int color, PointStyle style, boolean fill) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer r = new XYSeriesRenderer();

        r.setColor(color);
        r.setPointStyle(style);
        r.setFillPoints(fill);
        r.setLineWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                this.getResources().getDisplayMetrics()));
        r.setChartValuesTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                this.getResources().getDisplayMetrics()));
        r.setPointStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        renderer.addSeriesRenderer(r);
        return renderer;
    }

    private void initView() {
        mAppContext = (AppContext) getApplicationContext();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        name = (TextView) this.findViewById(R.id.tvMyname);
        headpic = (ImageView) this.findViewById(R.id.iv_headpic);
        linearLayout = (LinearLayout) this.findViewById(R.id.chart);

        Intent intent = getIntent();
        if (intent != null) {
            // A true "hand" extra means fetch from the server using the "start" and "end" extras.
            // Otherwise the records come ready-made in the "data" extra. With no intent at all,
            // nothing is drawn.
            boolean isNew = intent.getBooleanExtra("hand", false);
            if (isNew) {
                startTime = intent.getStringExtra("start");
                endTime = intent.getStringExtra("end");
                // The dialog stays up until the response listener dismisses it.
                mProgressDialog.show();
                loadData();
            } else {
                dataStr = intent.getStringExtra("data");
                initData();
            }
        }
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getsportslist");
        params.put("userid", String.valueOf(user.getId()));
        params.put("starttime", startTime);
        params.put("endtime", endTime);

        mAppContext.httpGet("https://api.healthapp.example/app_api/v2.4.1/json_201411/sports.jsp", params,
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject json) {
                        Util.println(json.toString());
                        mProgressDialog.dismiss();

                        if (null != json) {
                            // A true "type" flag marks success, and the records must be a
                            // non-empty "jsonarray". Otherwise the server's "msg" is shown, or a
                            // default busy message when it has none.
                            if (json.optBoolean("type", false)) {
                                JSONArray list = json.optJSONArray("jsonarray");
                                if (null != list && list.length() > 0) {
                                    // The array is turned back into text so initData parses it the
                                    // same way as intent data.
                                    dataStr = list.toString();
                                    initData();
                                } else {
                                    Util.toastS(HistoryYundongActivity.this, "无数据");
                                }

                            } else {
                                Util.toastS(HistoryYundongActivity.this, json.optString("msg", "系统繁忙，请稍后重试"));
                            }
                        } else {
                            Util.toastS(HistoryYundongActivity.this, "未知错误");
                        }
                    }
                });
    }

    private void initData() {
        dataset = new XYMultipleSeriesDataset();
        // On a JSONException the trace is printed and the dataset is left without a series.
        if (!StringUtils.isEmpty(dataStr)) {
            try {
                JSONArray array = new JSONArray(dataStr);
                series = new XYSeries("运动热量值");

                // at most 31 points, newest first in the array
                int length = array.length() <= 31 ? array.length() : 31;
                for (int i = 0; i < length; i++) {
                    JSONObject temp = array.optJSONObject(i);
                    if (null != temp) {
                        // X runs backwards from the array index so the newest record lands on the
                        // right. With 3 records, index 0 gets x=3, index 1 x=2 and index 2 x=1.
                        // Entries that are not objects are skipped, and a missing kcal counts as
                        // 0.
                        series.add(length - i, (float) temp.optDouble("kcal", 0));
                    }
                }
                dataset.addSeries(series);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // Without data an empty series is still added, so the dataset has the same one series
            // the renderer is built for.
            series = new XYSeries("运动热量值");
            dataset.addSeries(series);
        }

        renderer = buildRenderer(Color.rgb(255, 182, 77), PointStyle.CIRCLE, true);
        // The X range 0 to 32 leaves a margin around up to 31 points. Only the upper Y bound
        // differs between the two cases chosen by MyUtils.isOldmanPhone.
        if (MyUtils.isOldmanPhone()) {
            setChartSettings(renderer, "最近30次", "", 0.0d, 32d, 0d, 1133d, Color.WHITE,
                    Color.WHITE);
        } else {
            setChartSettings(renderer, "最近30次", "", 0.0d, 32d, 0d, 1050d, Color.WHITE,
                    Color.WHITE);
        }

        chart = ChartFactory.getLineChartView(HistoryYundongActivity.this, dataset, renderer);
        // Returning true consumes every touch before the chart view's own touch handling runs, so
        // the user cannot pan or zoom the chart.
        chart.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        // Each call appends another chart view to the container rather than replacing an earlier
        // one.
        linearLayout.addView(chart);
    }

    /**
     * Applies titles, fixed axis ranges, colors, a white grid with 7 labels per axis, and text and
     * point sizes to the given renderer. Every size is given in dp and passes through
     * TypedValue.applyDimension, so it scales with screen density.
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String xTitle,
                                    String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
                                    int labelsColor) {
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
        renderer.setYLabels(7);
        renderer.setFitLegend(true);
        renderer.setYTitle(yTitle);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setPointSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                HistoryYundongActivity.this.getResources().getDisplayMetrics()));
        renderer.setLegendTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics()));
        renderer.setShowLegend(true);
        renderer.setAxisTitleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics()));
        renderer.setChartTitleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics()));
        renderer.setLabelsTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17,
                getResources().getDisplayMetrics()));
        renderer.setShowGridY(true);
        renderer.setMarginsColor(getResources().getColor(R.color.main));
        // Margins are converted from dp and truncated to whole pixels because setMargins takes an
        // int array.
        int top = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54,
                getResources().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics()));
        int bottom = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));

        renderer.setMargins(new int[]{0, top, right, bottom, 0});
    }

    /**
     * The view argument is not read; calling this only finishes the activity.
     */
    public void back(View view) {
        finish();
    }
}
