/*
 * Draws a line chart of blood glucose readings with one line per date, up to seven dates, and
 * seven points per line at x = 1..7, one for each meal-time slot named on the x axis. The readings
 * come from one of two places. If the "hand" extra is true, loadData fetches the dates and
 * readings for a start/end range from the server. If not, the date list and the JSON text arrive
 * as intent extras. Both routes end in initData, which fills the datas grid from the JSON, builds
 * the series, styles them through buildRenderer and setChartSettings, and adds the chart view.
 * dateList must be set before initData runs, because its size sets both the number of series and
 * the number of series renderers.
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

import java.util.ArrayList;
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

public class HistoryXuetangActivity extends BaseActivity {
	// 用来制作曲线的数据和点
	private String startTime = "", endTime = "";
	/**
	 * Dates used as series titles, in order; a date's index here is its row in datas and its slot
	 * in series.
	 */
	private ArrayList<String> dateList;
	/**
	 * Rows are date positions and columns are time slots minus one; initData zeroes it first, so
	 * any slot without a reading plots at 0.
	 */
	private float datas[][] = new float[7][7];
	/**
	 * JSON array text of per-date entries, each holding a bloodglucoselist, taken from the "data"
	 * extra or from the response's "jsonarray".
	 */
	private String dataStr;

	private XYMultipleSeriesRenderer renderer;
	/**
	 * Fixed seven slots; initData fills slot i for the i-th date.
	 */
	private XYSeries series[] = new XYSeries[7];
	private XYMultipleSeriesDataset dataset;

	private LinearLayout linearLayout;

	private GraphicalView chart;
	private TextView name;
	private ImageView headpic;
	private AppContext mAppContext;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuetang_history);
		initView();
	}

	/**
	 * Adds one series renderer per date, in the same order initData adds series, so the i-th
	 * date's line gets colors[i]; sizes are converted from dp to pixels. With dateList null the
	 * renderer has no series renderers.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int color,
			PointStyle style, boolean fill) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// 设置7种颜色，为了标记数值对应的图例
		int colors[] = { Color.BLUE, Color.CYAN, Color.MAGENTA, Color.DKGRAY,
				Color.GREEN, Color.RED, Color.YELLOW };
		XYSeriesRenderer r;
		if (dateList != null) {
			for (int i = 0; i < dateList.size(); i++) {
				r = new XYSeriesRenderer();
				r.setColor(colors[i]);
				r.setPointStyle(style);
				r.setFillPoints(fill);
				r.setLineWidth(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
								.getDisplayMetrics()));
				r.setChartValuesTextSize(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
								.getDisplayMetrics()));
				r.setPointStrokeWidth(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
								.getDisplayMetrics()));
				renderer.addSeriesRenderer(r);
			}
		}
		return renderer;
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
			// "hand" true means fetch from the server; the spinner stays up until the response
			// callback dismisses it.
			if (intent.getBooleanExtra("hand", false)) {
				startTime = intent.getStringExtra("start");
				endTime = intent.getStringExtra("end");
				mProgressDialog.show();
				loadData();
			} else {
				// Otherwise the caller supplies the data, with date_list as a serializable
				// ArrayList of strings.
				dateList = (ArrayList<String>) getIntent()
						.getSerializableExtra("date_list");
				dataStr = getIntent().getStringExtra("data");
				initData();
			}
		}
	}

	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getbgdatalist");
		params.put("userid", user.getId() + "");
		// The foruserid extra falls back to the current user's id, so without it the chart shows
		// the user's own readings.
		params.put("foruserid", String.valueOf(getIntent().getLongExtra("foruserid", user.getId())));
		params.put("starttime", startTime);
		params.put("endtime", endTime);
		mAppContext.httpGet("https://api.health.example/app_api/v2.4.1/json_201411/bloodglucose.jsp", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed first, so the spinner closes whatever the outcome.
						mProgressDialog.dismiss();
						if (null != response) {
							// A "type" of true marks success; on failure the server's "msg" is
							// shown, or a default busy text.
							if (response.optBoolean("type", false)) {
								JSONArray jsonArray1 = response.optJSONArray("datejsonarray");
								// The list is cleared rather than appended to, so rows and legend
								// match only the dates in this response.
								if (dateList == null) {
									dateList = new ArrayList<String>();
								} else {
									dateList.clear();
								}
								if (jsonArray1 != null && jsonArray1.length() > 0) {
									JSONObject jsonObject1;
									for (int j = 0; j < jsonArray1.length(); j++) {
										jsonObject1 = jsonArray1.optJSONObject(j);
										if (jsonObject1 != null) {
											// Non-object entries are skipped; a missing time
											// becomes "".
											dateList.add(jsonObject1.optString("bg_measure_time", ""));
										}
									}
								}
								JSONArray jsonArray = response.optJSONArray("jsonarray");
								// With no readings only a toast is shown and no chart is added.
								if (jsonArray != null && jsonArray.length() > 0) {
									dataStr = jsonArray.toString();
									initData();
								} else {
									Util.toastS(HistoryXuetangActivity.this, "无数据");
								}
							} else {
								Util.toastS(HistoryXuetangActivity.this, response.optString("msg", "系统繁忙，请稍后重试"));
							}
						} else {
							Util.toastS(HistoryXuetangActivity.this, "未知错误");
						}
					}
				});
	}

	private void initData() {
		dataset = new XYMultipleSeriesDataset();
		JSONArray jsonArray = null;
		// A parse failure leaves jsonArray null, so every series is drawn flat at 0.
		if (!StringUtils.isEmpty(dataStr)) {
			try {
				jsonArray = new JSONArray(dataStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 7; j++) {
				datas[i][j] = 0;
			}
		}
		// Readings are only read when there are at most 7 dates; otherwise every series is drawn
		// flat at 0.
		if (dateList != null && dateList.size() <= 7 && jsonArray != null && jsonArray.length() > 0) {
			JSONObject jsonObject;
			JSONArray array1;
			JSONObject object1;
			int timetype = 0;
			int row = 0;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					array1 = jsonObject.optJSONArray("bloodglucoselist");
					// The row is the position of this entry's date in dateList; an entry whose
					// bg_measure_time is not one of those dates is skipped.
					row = dateList.indexOf(jsonObject.optString("bg_measure_time", "--"));
					if (row >= 0 && array1 != null && array1.length() > 0) {
						for (int j = 0; j < array1.length(); j++) {
							object1 = array1.optJSONObject(j);
							timetype = object1.optInt("timetype", 0);
							// Values 1..7 fill columns 0..6, for example timetype 3 goes to column 2
							// and is plotted at x = 3; an absent (0) or other value is skipped.
							if (timetype > 0 && timetype <= 7) {
								datas[row][timetype - 1] = (float) object1.optDouble("bloodglucose", 0);
							}
						}
					}
				}
			}
		}

		// For example, with dates [A, B], series A plots datas[0][0..6] at x = 1..7 and series B
		// plots datas[1][0..6] at the same x.
		if (dateList != null) {
			for (int i = 0; i < dateList.size(); i++) {
				series[i] = new XYSeries(dateList.get(i));
				series[i].add(1, datas[i][0]);
				series[i].add(2, datas[i][1]);
				series[i].add(3, datas[i][2]);
				series[i].add(4, datas[i][3]);
				series[i].add(5, datas[i][4]);
				series[i].add(6, datas[i][5]);
				series[i].add(7, datas[i][6]);
				dataset.addSeries(series[i]);
			}
		}

		renderer = buildRenderer(Color.rgb(255, 182, 77), PointStyle.CIRCLE,
				true);
		// 设置图例大小等
		setChartSettings(renderer, "", "血糖值", 0, 8, 0, 11, Color.WHITE,
				Color.WHITE);
		chart = ChartFactory.getLineChartView(this, dataset, renderer);

		// Returning true consumes every touch, so the chart cannot be panned or zoomed.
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
		renderer.setXLabels(9);
		renderer.setYLabels(6);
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
						40, getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						70, getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						40, getResources().getDisplayMetrics()), 0 });

		// Text labels replace numbers at x = 0..8; the blank ones at 0 and 8 hide the padding
		// slots.
		renderer.addXTextLabel(0, "");// 隐藏
		renderer.addXTextLabel(1, "早\n餐\n前");
		renderer.addXTextLabel(2, "早\n餐\n后");
		renderer.addXTextLabel(3, "午\n餐\n前");
		renderer.addXTextLabel(4, "午\n餐\n后");
		renderer.addXTextLabel(5, "晚\n餐\n前");
		renderer.addXTextLabel(6, "晚\n餐\n后");
		renderer.addXTextLabel(7, "睡\n前");
		renderer.addXTextLabel(8, "");// 隐藏
		// Zero numeric labels, set after the earlier setXLabels(9), leaves only the text labels on
		// the x axis.
		renderer.setXLabels(0);
	}

	public void back(View view) {
		finish();
	}
}
