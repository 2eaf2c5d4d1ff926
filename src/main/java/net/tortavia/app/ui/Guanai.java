/*
 * Shows the care section: a pull-to-refresh list of report and task entries, a header with summary
 * counters and share buttons, three radio-selected tab layouts, and a ViewPager with a sliding tab
 * strip. onCreate restores imageUri, creates the WeChat API object and the static sharedHandler,
 * and registers the moment receiver. It then builds the views, and sendInitMessage creates
 * uiHandler and sends message 100 to initHandler. onResume starts the share, tab and task loads on
 * background threads. The runnable and handler classes are built with this activity and use its
 * package-private fields and methods such as showGuanaiList and showSummary.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import net.tortavia.pullrefresh.ui.PullToRefreshListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import net.tortavia.app.AppException;
import net.tellatra.util.UrlSigner;
import net.velsaro.app.adapter.GuanaiAdapter;
import net.velsaro.app.adapter.QuickAdapter;
import net.velsaro.app.adapter.TaskAdapter;
import net.velsaro.app.common.BitmapUtils;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.widget.PagerSlidingTabStrip2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class Guanai extends FragmentActivity implements View.OnClickListener {
	PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Row maps built by showGuanaiList; the list is cleared and refilled on each call.
	 */
	ArrayList dataList = new ArrayList();
	private Context context = this;
	int currentPage = 1;
	private QuickAdapter listAdapter;
	private int index = 0;
	private int position = 0;
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	GuanaiAdapter guanaiAdapter;
	TaskAdapter taskAdapter;
	Uri imageUri;
	View headerView = null;
	private View footerView = null;
	private View emptyView = null;

	List guanaiList = new ArrayList();
	List extraList = new ArrayList();
	private LinearLayout tab1Layout;
	private LinearLayout tab2Layout;
	LinearLayout tab3Layout;
	private TextView articleCountView;
	private TextView taskView;
	private TextView taskValueView;
	private TextView daysView;
	private TextView dayValueView;
	private TextView nameView;
	private RadioButton radioTab1;
	private RadioButton radioTab2;
	private RadioButton radioTab3;
	private ImageView weixinButton;
	private ImageView qqButton;
	private ImageView weiboButton;
	private IWXAPI wxApi;
	/**
	 * Static, so each onCreate replaces it with a handler bound to the newest instance.
	 */
	public static Handler sharedHandler;
	int selectedTab = 0;
	List taskItems = new ArrayList();

	private PagerSlidingTabStrip2 tabStrip;
	private ViewPager viewPager;
	private GuanaiPagerAdapter pagerAdapter;

	String tag;
	String[] tabTitles = { "关爱文化-老人", "关爱文化-男人", "关爱文化-女人",
			"关爱文化-小孩" };

	private BroadcastReceiver momentReceiver;

	/**
	 * Set by registerMomentReceiver and read by showSummary, so showSummary relies on onCreate
	 * having run registerMomentReceiver.
	 */
	AppContext appContext;

	AppContext appContextRef;
	/**
	 * Stays 1 until initTaskAdapter reads the display metrics.
	 */
	private float density=1;
	public Handler uiHandler;
	
	private void loadTabData(final int tab) {
		new Thread(new LoadTabRunnable(this,tab))
				.start();
	}
	private void loadRemote(final Handler h, final String url) {

		new RemoteLoadThread(this, url, h).start();
	}

	/**
	 * Both handlers are built during field initialization, before onCreate, so initHandler already
	 * exists when sendInitMessage posts to it.
	 */
	Handler dataHandler = new GuanaiDataHandler(this);
	
	Handler initHandler = new GuanaiInitHandler(this);

	public GuanaiListener listener = new GuanaiListener(this);

	void showGuanaiList(JSONArray jsonArray) {
		// A null array leaves the list as it was; an empty one shows the empty-data toast, clears
		// the rows and installs an empty adapter.
		if (jsonArray != null) {
			if (jsonArray.length() == 0) {
				UrlSigner.showToast(appContextRef, "数据为空!");
			}

			dataList.clear();
		
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = jsonArray.optJSONObject(i);
				// A non-object element still yields a row, built from an empty object, so every
				// key takes its default.
				if (o == null) {
					o = new JSONObject();
				}
				HashMap map=new HashMap();
				map.put("title", o.optString("title", ""));
				map.put("http", o.optString("report_url", ""));
				// For {"title":"A","report_type":2} the row holds title "A", report_type 2, and ""
				// for http and every task key.
				map.put("report_type", o.optInt("report_type", 0));

				map.put("taskId", o.optString("taskId", ""));
				map.put("taskPic", o.optString("taskPic", ""));
				map.put("taskTitle", o.optString("taskTitle", ""));
				map.put("taskSummary", o.optString("taskSummary", ""));
				map.put("taskPercent", o.optString("taskPercent", ""));
				map.put("taskStatus", o.optString("taskStatus", ""));
				// The full element is kept as a JSON string alongside the extracted fields.
				map.put("jsono",o.toString());
				dataList.add(
						map);
			}

			// A new adapter is created on every call rather than notifying the existing one.
			listAdapter = new GuanaiListAdapter(this, getApplicationContext(),
					 R.layout.guanai_list_cell, dataList);
			listView.setAdapter(listAdapter);
		}

	}

	void showSummary(JSONObject summaryObject) {
		this.nameView.setText(appContext.getLoginUser().getName());
		// Any missing key is shown as "--".
		this.articleCountView.setText(summaryObject.optString("xuexi_wenzhang",
				"--"));
		this.taskView.setText(summaryObject.optString("guanai_article_num",
				"--"));
		this.taskValueView.setText(summaryObject.optString("guanai_zhi", "--"));
		this.daysView.setText(summaryObject.optString("guanai_tian", "--"));
		this.dayValueView.setText(summaryObject.optString("day_zhi", "--"));

	}

	void setTabVisible(final int index) {
		Log.i("index", "setCurPoint" + index);
		// All three are hidden first, so an index outside 1 to 3, such as 0, leaves every tab
		// hidden; setTabVisible(2) shows only tab2.
		tab1Layout.setVisibility(View.GONE);
		tab2Layout.setVisibility(View.GONE);
		tab3Layout.setVisibility(View.GONE);
		if (index == 1) {
			tab1Layout.setVisibility(View.VISIBLE);
		}
		if (index == 2) {
			tab2Layout.setVisibility(View.VISIBLE);
		}
		if (index == 3) {
			tab3Layout.setVisibility(View.VISIBLE);
		}

	}

	private void loadTaskData() {
		new Thread(new LoadTaskDataRunnable(this))
				.start();

	}

	final void loadShareData() {
		new Thread(new LoadShareDataRunnable(this))
				.start();
	}

	final void initTabViews() {
		// Without a header view the widgets stay unbound, but the task and share loads below still
		// start.
		if (headerView != null) {
			articleCountView = (TextView) headerView
					.findViewById(R.id.tvArticleCount);
			taskView = (TextView) headerView.findViewById(R.id.tvGaTask);
			taskValueView = (TextView) headerView.findViewById(R.id.tvGaValue);
			daysView = (TextView) headerView.findViewById(R.id.tvDays);
			dayValueView = (TextView) headerView.findViewById(R.id.tvGaValue2);
			nameView = (TextView) headerView.findViewById(R.id.tvName);
			weixinButton = (ImageView) headerView.findViewById(R.id.ivWeixin);
			weixinButton.setOnClickListener(new WeixinClickListener(this));

			qqButton = (ImageView) headerView.findViewById(R.id.ivQQ);
			qqButton.setOnClickListener(new QqClickListener(this));

			weiboButton = (ImageView) headerView.findViewById(R.id.ivWeibo);
			
			
		}
		
		this.loadTaskData();
		this.loadShareData();
	}

	final void shareWeixin() {

		// A new API object replaces the one created in onCreate on each share.
		this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// The share thread starts only when WeChat is installed and supports the API; otherwise a
		// toast is shown.
		if (this.wxApi.isWXAppInstalled() && this.wxApi.isWXAppSupportAPI()) {
			new Thread(new WeixinShareRunnable(this)).start();
		} else {
			UrlSigner.showToast(this, "未安装微信或者微信不可用");
		}

	}

	final void loadTaskList() {

		new Thread(new LoadTaskListRunnable(this)).start();

	}

	private void initGuanaiAdapter() {
		guanaiAdapter = new GuanaiAdapter(this, guanaiList,
				R.layout.guanai_list_item);
	}

	private void initTaskAdapter() {

		taskAdapter = new TaskAdapter(this, taskItems, R.layout.task_list_item);
		
		final DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// For example, 2.0 on a screen at twice the baseline density.
		density = dm.density; 
		
		
		int width=(int) (density*300);
	}

	final void onEmptyRefresh() {
	}

	boolean isFirst=true;

	private void initPager() {
		this.tabStrip = (PagerSlidingTabStrip2) findViewById(R.id.private_tabs);
		this.viewPager = (ViewPager) findViewById(R.id.private_pager);
		pagerAdapter = new GuanaiPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setIndicatorColorResource(R.color.record_tab_indicator_color);
		tabStrip.setTextColor(Color.WHITE);
		// dip2px converts the 3 dp indicator, the 1 dp underline and the 14 dp text size into
		// pixels for this screen.
		tabStrip.setIndicatorHeight(UrlSigner.dip2px(Guanai.this,
				3));
		tabStrip.setDividerColorResource(android.R.color.transparent);
		tabStrip.setUnderlineHeight(UrlSigner.dip2px(Guanai.this,
				1));
		tabStrip.setUnderlineColorResource(R.color.record_tab_indicator_color);
		tabStrip.setTextSize(UrlSigner.dip2px(Guanai.this, 14));
		tabStrip.setOnPageChangeListener(new GuanaiPageChangeListener(this));
	}

	JSONObject getShareJson(boolean isRefresh) throws IOException,
			AppException, JSONException {
		HashMap params = new HashMap();
		params.put("action", "shareGuanai");
		params.put("userid", appContextRef.getLoginUid() + "");
		// The action and user id are joined only for the log line; the request itself is built
		// from the params map.
		String md5code = (String) params.get("action") + (String) params.get("userid");
		UrlSigner.log("https://app.example/action/json_201411/share.jsp"
				+ md5code);
		// IOException, AppException and JSONException from the fetch propagate to the caller.
		return this.appContextRef.getJsonObject(null,
				"https://app.example/action/json_201411/share.jsp",
				isRefresh, params);

	}

	JSONObject getTaskJson(boolean isRefresh) throws IOException, AppException,
			JSONException {
		HashMap params = new HashMap();
		params.put("action", "getTaskList");
		params.put("userid", appContextRef.getLoginUid() + "");
		String md5code = (String) params.get("action") + (String) params.get("userid");
		UrlSigner.log("https://app.example/action/json/task.jsp" + md5code);
		return this.appContextRef
				.getJsonObject(null, "https://app.example/action/json/task.jsp",
						isRefresh, params);
	}

	public void initViews() {

		TextView titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText("关爱健康");
		this.tab1Layout = (LinearLayout) this.findViewById(R.id.tab1);
		this.tab2Layout = (LinearLayout) this.findViewById(R.id.tab2);
		this.tab3Layout = (LinearLayout) this.findViewById(R.id.tab3);
		this.radioTab1 = (RadioButton) this.findViewById(R.id.radio_tab1);
		this.radioTab2 = (RadioButton) this.findViewById(R.id.radio_tab2);
		this.radioTab3 = (RadioButton) this.findViewById(R.id.radio_tab3);
		LayoutInflater.from(this);

		refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.guanaiListView);

		
		// Pull-to-load is off and pull-to-refresh is on, so the list refreshes only from the top.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setOnRefreshListener(new GuanaiRefreshListener(this));
		listView = refreshListView.getRefreshableView();

		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		listView.setDivider(getResources().getDrawable(R.color.black_e5));
		listView.setSelector(getResources().getDrawable(
				R.drawable.transparent_dark10_selector_simple));
		listView.setDividerHeight(1);
		
		listView.setOnItemClickListener(new GuanaiItemClickListener(this));
		// Starts a refresh at once, so the list loads without the user pulling.
		refreshListView.doPullRefreshing(true, 15);


		radioTab1.setOnClickListener(new RadioTab1ClickListener(this));
		radioTab2.setOnClickListener(new RadioTab2ClickListener(this));
		radioTab3.setOnClickListener(new RadioTab3ClickListener(this));

		initGuanaiAdapter();
		initTaskAdapter();
		initPager();
	}
	public void sendInitMessage() {

		// uiHandler is created here during onCreate, so it is already set when onResume passes it
		// to loadTaskAsync.
		uiHandler = new GuanaiUiHandler(this);
		this.initHandler.sendEmptyMessage(100);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, skip the switch and go straight
		// to super.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = null;
			switch (requestCode) {
			// 如果是直接从相册获取
			case 0:
				if (data != null) {
					// 照片的原始资源地址
					Uri originalUri = data.getData();
					// Three lookups are tried in turn (file URI, MediaStore, then content
					// resolver), and the first non-empty path is opened in Talk.
					String path = BitmapUtils.getPathFromFileUri(originalUri);
					if (StringUtils.isEmpty(path)) {
						path = BitmapUtils.getPathFromMediaStore(this, originalUri);
					}
					if (StringUtils.isEmpty(path)) {
						path = BitmapUtils.getPathFromContentResolver(this, originalUri);
					}

					if (StringUtils.isEmpty(path)) {
						UrlSigner.showTip(this, "获取数据失败!");
						return;
					} else {
						intent = new Intent(this, Talk.class);
						intent.putExtra("path", path);
						startActivity(intent);
					}
				}
				break;
			// 如果是调用相机拍照
			case 1:
				// imageUri is saved in onSaveInstanceState and restored in onCreate, so the camera
				// path survives the activity being recreated while the camera runs.
				String path = imageUri.getPath();

				if (StringUtils.isEmpty(path)) {
					UrlSigner.showTip(this, "获取数据失败!");
					return;
				} else {
					intent = new Intent(this, Talk.class);
					intent.putExtra("path", path);
					startActivity(intent);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_title:
			finish();
			break;

		case R.id.empty_ll_refresh:
			UrlSigner.showTip(Guanai.this, "empty_ll_refresh");
			break;
		case R.id.talk_ib_camera:
			// Item 0 is the camera and item 1 the media library; PhotoSourceClickListener receives
			// the chosen index.
			String[] methods = { getString(R.string.camera),
					getString(R.string.media_library) };
			new AlertDialog.Builder(this).setItems(methods,
					new PhotoSourceClickListener(this)).show();

			break;
		
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		appContextRef = ((AppContext) getApplication());
		this.setContentView(R.layout.guanai);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		sharedHandler = new GuanaiSharedHandler(this);
		registerMomentReceiver();
		initViews();
		sendInitMessage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	protected void onDestroy() {
		// Undoes the receiver registration made in onCreate.
		unregisterReceiver(this.momentReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Runs on every return to the screen, so the share data, tab 1 and task type 2 are
		// reloaded each time.
		loadShareData();
		loadTabData(1);
		loadTaskAsync(2, this.uiHandler);

	}

	public void registerMomentReceiver() {
		// appContext is assigned here from the application context, not in onCreate.
		this.appContext = ((AppContext) getApplicationContext());

		IntentFilter filter = new IntentFilter();
		filter.addAction("yx.nianjia.com.cn.MOMENT"); // 只有持有相同的action的接受者才能接收此广播
		momentReceiver = new MomentReceiver(this);
		this.registerReceiver(momentReceiver, filter);
	}
	public void loadTaskAsync(final int taskType,
			final Handler uiHandler) {
		// The task type and handler are handed to the runnable, which runs on its own thread.
		new Thread(new LoadTaskAsyncRunnable(this,uiHandler ,taskType))
				.start();

	}


}
