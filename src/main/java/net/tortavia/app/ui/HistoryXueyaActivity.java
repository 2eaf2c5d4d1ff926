/*
 * Plots systolic and diastolic blood pressure ("bp_sbp" and "bp_dbp") as two lines over at most
 * the first 30 entries of a JSON array. The data comes either from the server, when the "hand"
 * extra is true and a start/end range is given, or from the "data" intent extra. Both routes end
 * in initData. initData builds the two series, styles them with buildRenderer and
 * setChartSettings, and adds a chart view that ignores touches.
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
 * 历史血压控制器
 */
public class HistoryXueyaActivity extends BaseActivity {
	private String startTime = "", endTime = "";
	// 点、数据集
	private XYSeries serieses[];
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private String dataStr;

	private TextView name;
	private ImageView headpic;
	private LinearLayout linearLayout;
	private GraphicalView chart;

	private AppContext mAppContext;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xueya_history);
		initView();
	}

	/**
	 * Adds exactly two series renderers, cyan then blue; achartengine pairs them with series by
	 * order, so cyan draws serieses[0] and blue draws serieses[1].
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int color,
			PointStyle style, boolean fill) {
		XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.CYAN);
		renderer.setPointStyle(style);
		renderer.setFillPoints(fill);
		renderer.setLineWidth(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics()));
		renderer.setChartValuesTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
						.getDisplayMetrics()));
		renderer.setPointStrokeWidth(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics()));
		multipleRenderer.addSeriesRenderer(renderer);
		renderer = new XYSeriesRenderer();
		renderer.setColor(Color.BLUE);
		renderer.setPointStyle(style);
		renderer.setFillPoints(fill);
		renderer.setLineWidth(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics()));
		renderer.setChartValuesTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
						.getDisplayMetrics()));
		renderer.setPointStrokeWidth(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics()));
		multipleRenderer.addSeriesRenderer(renderer);
		return multipleRenderer;
	}

	private void initView() {
		mAppContext = (AppContext) getApplicationContext();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		name = (TextView) findViewById(R.id.tvMyname);
		headpic = (ImageView) findViewById(R.id.iv_headpic);
		linearLayout = (LinearLayout) findViewById(R.id.chart);
		Intent intent = getIntent();
		if (intent != null) {
			// "hand" true triggers a server fetch behind a spinner; otherwise the "data" extra is
			// drawn at once.
			if (intent.getBooleanExtra("hand", false)) {
				startTime = intent.getStringExtra("start");
				endTime = intent.getStringExtra("end");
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
		params.put("action", "getbpdatalist");
		params.put("userid", user.getId() + "");
		// Without a foruserid extra the request is for the current user's own id.
		params.put("foruserid", String.valueOf(getIntent().getLongExtra("foruserid", user.getId())));
		params.put("starttime", startTime);
		params.put("endtime", endTime);
		mAppContext.httpGet("https://api.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before anything is checked, so the spinner closes on every
						// response.
						mProgressDialog.dismiss();
						if (null != response) {
							// A "type" of true means success; otherwise the server's "msg" or a
							// default busy text is shown.
							if (response.optBoolean("type", false)) {
								JSONArray jsonArray = response
										.optJSONArray("jsonarray");
								// With an empty or absent array only a toast appears and no chart
								// is built.
								if (jsonArray != null && jsonArray.length() > 0) {
									dataStr = jsonArray.toString();
									initData();
								} else {
									Util.toastS(HistoryXueyaActivity.this, "无数据");
								}
							} else {
								Util.toastS(
										HistoryXueyaActivity.this,
										response.optString("msg", "系统繁忙，请稍后重试"));
							}
						} else {
							Util.toastS(HistoryXueyaActivity.this, "未知错误");
						}
					}
				});
	}

	private void initData() {
		dataset = new XYMultipleSeriesDataset();
		if (!StringUtils.isEmpty(dataStr)) {
			try {
				JSONArray jsonArray = new JSONArray(dataStr);
				serieses = new XYSeries[2];
				serieses[0] = new XYSeries("血压高压值");
				serieses[1] = new XYSeries("血压低压值");
				// Only the first 30 entries are used, and they are plotted right to left: with 5
				// entries max is 5, so entry 0 sits at x = 5 and entry 4 at x = 1.
				int max = jsonArray.length() > 30 ? 30 : jsonArray.length();
				JSONObject jsonObject;
				for (int i = 0; i < max; i++) {
					jsonObject = jsonArray.optJSONObject(i);
					// A non-object entry is skipped, which leaves its x position empty in both
					// lines.
					if (jsonObject != null) {
						serieses[0].add(max - i,
								(float) jsonObject.optDouble("bp_sbp", 0));
						serieses[1].add(max - i,
								(float) jsonObject.optDouble("bp_dbp", 0));
					}
				}
				dataset.addSeries(serieses[0]);
				dataset.addSeries(serieses[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// With no data text, two empty series are still added so the legend and axes show.
			serieses = new XYSeries[2];
			serieses[0] = new XYSeries("血压高压值");
			serieses[1] = new XYSeries("血压低压值");
			dataset.addSeries(serieses[0]);
			dataset.addSeries(serieses[1]);
		}

		renderer = buildRenderer(Color.rgb(255, 182, 77), PointStyle.CIRCLE,
				true);
		// An x range of 0..32 frames positions 1..30 with a margin at each end; the y range is
		// fixed at 50..220.
		setChartSettings(renderer, "最近30次", "", 0, 32, 50, 220, Color.WHITE,
				Color.WHITE);
		chart = ChartFactory.getLineChartView(this, dataset, renderer);
		// Consuming every touch stops the chart from panning or zooming.
		chart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Each call to initData adds another chart view to the container.
		linearLayout.addView(chart);
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String xTitle, String yTitle, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {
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
		renderer.setPointSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
						.getDisplayMetrics()));
		renderer.setLegendTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, getResources()
						.getDisplayMetrics()));
		renderer.setShowLegend(true);

		renderer.setAxisTitleTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
						.getDisplayMetrics()));
		renderer.setChartTitleTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics()));
		renderer.setLabelsTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 17, getResources()
						.getDisplayMetrics()));
		renderer.setShowGridY(true);
		renderer.setMarginsColor(getResources().getColor(R.color.main));
		// The first four margins are top, left, bottom and right, given in dp and converted to
		// pixels.
		renderer.setMargins(new int[] {
				0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						54, getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						16, getResources().getDisplayMetrics()), 0 });
	}

	/**
	 * Closes this screen and returns to the previous one.
	 */
	public void back(View view) {
		finish();
	}
}
