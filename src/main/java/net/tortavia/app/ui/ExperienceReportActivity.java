/*
 * Shows a user's health examination reports. It fetches the record list for the phone and user id
 * passed in, loads the first record's page into a WebView, and builds a date list with an icon for
 * each record type. The date label toggles between the page and the list, and picking a list row
 * loads that record's page. At most one fetch is pending at a time: it runs at creation and again
 * after the upload screen returns, and it is cancelled on destroy.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.MySingleton;
import net.tortavia.app.ui.bean.ExamItem;
import net.tortavia.app.ui.util.Utils;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

/**
 * The layout comes from this annotation. init looks up views straight after super.onCreate, so the
 * layout must already be applied by then.
 */
@ContentView(R.layout.activity_experience_report)
public class ExperienceReportActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = ExperienceReportActivity.class.getName();
	// 显示体检报告图片
	private ProgressWebView webView;
	private ListView lv;
	private TextView tv_back;
	private TextView tv_query;
	private TextView tv_upload;
	private TextView tv_time;
	/**
	 * When false, the next tap on the date label opens the list; when true, the tap returns to the
	 * report page.
	 */
	private boolean tagForClick = false;
	private static final int TO_UPLOAD = 1;
	private List<Map<String, Object>> items;

	private String phone;// 用户手机号
	private long userId;// 用户id

	private List<ExamItem> examList = new ArrayList<ExamItem>();

	/**
	 * The latest fetch in flight, kept so that a newer fetch or onDestroy can cancel it.
	 */
	private StringRequest reportRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// The extras are read before showListView because the request is built from them; a
		// missing userId becomes 0.
		userId = getIntent().getLongExtra("userId", 0l);
		phone = getIntent().getStringExtra("phone");
		showListView();
	}

	public void init() {
		webView = (ProgressWebView) findViewById(R.id.webView);
		lv = (ListView) findViewById(R.id.lv);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_query = (TextView) findViewById(R.id.tv_query);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_time = (TextView) findViewById(R.id.tv_time);

		tv_back.setOnClickListener(this);
		tv_query.setOnClickListener(this);
		tv_upload.setOnClickListener(this);
		tv_time.setOnClickListener(this);

		webView.getSettings().setJavaScriptEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Choosing a row also resets the toggle, so the next date tap reopens the list.
				webView.clearView();
				tagForClick = false;
				// arg2 is the row position, and it indexes examList directly because the rows are
				// built in list order.
				String urlString = examList.get(arg2).getUrl();
				tv_time.setText(examList.get(arg2).getUpTime());
				webView.loadUrl(urlString);
				lv.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_query:
			Toast.makeText(this, "正在建设中...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_upload:
			Intent it = new Intent();
			it.setClass(this, HealthExamActivity.class);
			startActivityForResult(it, TO_UPLOAD);
			break;
		case R.id.tv_time:
			if (!tagForClick) {
				// 展示日期列表
				showAllDate();
				tagForClick = true;
			} else {
				lv.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				tagForClick = false;
			}
			break;
		}
	}

	// 获取体检报告记录
	public void showListView() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("action", "getHealthRecord");
		params.put("userid", String.valueOf(userId));
		params.put("sign", Util.getDataToken(this, "config", "data_token"));
		StringRequest request = new StringRequest(Request.Method.GET,
				"https://app.healthapp.example/app_api/v2.4.1/json_201411/health_mer.jsp?" + Utils.serializeParam(params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						LogUtil.d(TAG, result);
						try {
							JSONObject json = new JSONObject(result);
							// optString gives an empty string when healthJson is absent; the has,
							// null and empty checks below send that case, and an empty array, to
							// the no-records branch.
							String healthJson = json.optString("healthJson");
							Gson gson = new Gson();
							Type listStyle = new TypeToken<ArrayList<ExamItem>>() {
							}.getType();
							examList = gson.fromJson(healthJson, listStyle);
							if (json.has("healthJson") && examList != null
									&& !examList.isEmpty()) {
								webView.setVisibility(View.VISIBLE);
								String date = examList.get(0).getUpTime();
								tv_time.setText(date);
								// Installing any WebViewClient keeps page navigations inside this
								// WebView instead of passing them to another app.
								webView.setWebViewClient(new WebViewClient() {
									@Override
									public void onPageStarted(WebView view,
											String url, Bitmap favicon) {

									}
								});
								// The first element is the one shown on load, with its upload time
								// on the date label.
								String urlString = examList.get(0).getUrl();
								webView.loadUrl(urlString);

								items = new ArrayList<Map<String, Object>>();

								for (int i = 0; i < examList.size(); i++) {
									Map<String, Object> item = new HashMap<String, Object>();
									item.put(
											"date",
											"体检日期："
													+ examList.get(i)
															.getUpTime());
									// Icons by type: empty or 1 gives exam1, 0 gives exam4, 2
									// gives exam3 and 3 gives exam2; any other value leaves the
									// icon key unset for that row.
									String type = examList.get(i).getType();
									if (TextUtils.isEmpty(type)) {
										item.put("icon", R.drawable.exam1);
									} else if (type.equals("0")) {
										item.put("icon", R.drawable.exam4);
									} else if (type.equals("1")) {
										item.put("icon", R.drawable.exam1);
									} else if (type.equals("2")) {
										item.put("icon", R.drawable.exam3);
									} else if (type.equals("3")) {
										item.put("icon", R.drawable.exam2);
									}
									items.add(item);
								}

								SimpleAdapter adapter = new SimpleAdapter(
										ExperienceReportActivity.this, items,
										R.layout.listitem_exam, new String[] {
												"date", "icon" }, new int[] {
												R.id.tv, R.id.iv });
								adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

									@Override
									public boolean setViewValue(View view,
											Object data, String textRepresentation) {
										// Bitmaps are set directly. Returning false for anything
										// else lets SimpleAdapter bind the date text and the
										// integer drawable ids itself.
										if ((view instanceof ImageView)
												&& (data instanceof Bitmap)) {
											ImageView iv = (ImageView) view;
											Bitmap bmp = (Bitmap) data;
											iv.setImageBitmap(bmp);
											return true;
										}
										return false;
									}
								});
								lv.setAdapter(adapter);
							} else {
								// An empty result hides the page and leaves the list's existing
								// adapter as it was.
								webView.setVisibility(View.GONE);
								Toast.makeText(ExperienceReportActivity.this,
										"没有体检报告记录信息数据", Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							LogUtil.e(TAG, e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, error.getMessage());
						Toast.makeText(ExperienceReportActivity.this,
								R.string.load_failed, Toast.LENGTH_LONG).show();
					}
				}) {
		};
		request.setTag(TAG);
		// Cancelling the previous request stops its response from being delivered, so an older
		// fetch cannot overwrite the list after a newer one has started.
		if (reportRequest != null) {
			reportRequest.cancel();
		}
		reportRequest = request;
		// The timeout is 500000 ms, about 8 minutes, with zero retries.
		request.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MySingleton.getInstance(this).addToRequestQueue(request);
	}

	// 展示所有日期列表
	public void showAllDate() {
		webView.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the upload screen, including a cancel, triggers a refetch, since
		// resultCode is not checked.
		if (requestCode == TO_UPLOAD) {
			showListView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重置
		tagForClick = false;
	}

	@Override
	protected void onDestroy() {
		// The pending request is cancelled before super.onDestroy so that its callbacks cannot
		// touch this screen's views afterwards.
		if (reportRequest != null) {
			reportRequest.cancel();
		}
		super.onDestroy();
	}
}
