/*
 * The logged-in main screen as a TabActivity. onCreate starts two location sources, then builds a
 * left SlidingMenu whose content is the More activity run in this activity's LocalActivityManager,
 * and only then adds the three tabs, each backed by its own activity. Tab activities reach this
 * one through getParent. Results of activities they start that way come back through
 * onActivityResult, which forwards them to the current tab. Location listeners registered in
 * onCreate are removed in onDestroy.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import com.obdetra.health.activity.IndexActivity;

import net.tortavia.app.location.MyLocationManager;
import net.tortavia.app.myinterface.OnTabActivityResultListener;
import com.jeremyfeinstein.slidingmenu.SlidingMenu;

import yx.nianjia.com.cn.R;

/**
 * 登录后的主界面：底部标签页（首页、家人健康、服务），左侧滑菜单，定位和新消息提示。
 * 标签页里的界面通过 getParent() 取得本界面。
 */
public class MainActivity extends TabActivity implements AMapLocationListener {
	/**
	 * 家人健康页是否已加载当前家人；切换家人后置为 false，家人健康页在 onResume 时重新加载
	 */
	public static boolean enter_create;
	/** 高德定位的最新位置（未定位到时为 null） */
	public AMapLocation location;
	/** 系统定位 */
	public MyLocationManager myLoManager;

	private TabHost mTabHost;
	private SlidingMenu mSlidingMenu;
	private LocationManagerProxy mAMapLocationManager;
	private View mNewMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		mTabHost = getTabHost();

		// 定位
		myLoManager = new MyLocationManager(this);
		myLoManager.ActionLocation();
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// Requests AMap updates from the lbs provider every 60 000 ms or after 10 m of movement;
		// each non-null fix is stored in location.
		mAMapLocationManager.requestLocationUpdates("lbs", 60 * 1000, 10, this);

		// 侧滑菜单：放“更多”界面。先于标签页建好：标签页界面在 onCreate 里就取它，
		// 且最后启动的标签页界面才是当前界面
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		View menu = LayoutInflater.from(this).inflate(R.layout.menu_frame, null);
		// The red dot lives in the menu layout, not in More's view; it is looked up once here and
		// toggled by hasNewMsg.
		mNewMsg = menu.findViewById(R.id.menu_iv_new_msg);
		FrameLayout frame = (FrameLayout) menu.findViewById(R.id.menu_frame);
		addMenu(frame, More.class); // 更多
		mSlidingMenu.setMenu(menu);

		// 标签页：每个标签一行，按显示顺序
		addTab("index", R.string.main_tab_index, IndexActivity.class);
		addTab("family", R.string.main_tab_family, MyFamilyHealthActivity.class);
		addTab("service", R.string.main_tab_service, HealthService.class); // 服务
		// Index 0 is the first tab added, the index tab.
		mTabHost.setCurrentTab(0);
	}

	private void addTab(String tag, int label, Class<? extends Activity> cls) {
		// Inflated with the tab widget as parent but not attached, so layout params suit the tab
		// bar.
		TextView indicator = (TextView) LayoutInflater.from(this).inflate(R.layout.main_tab_indicator,
				getTabWidget(), false);
		indicator.setText(label);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator)
				.setContent(new Intent(this, cls)));
	}

	private void addMenu(FrameLayout frame, Class<? extends Activity> cls) {
		// Runs More as an embedded activity under the id "menu" and borrows its decor view, so
		// More keeps its own lifecycle while its UI sits in the frame.
		View view = getLocalActivityManager().startActivity("menu", new Intent(this, cls)).getDecorView();
		frame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Only the menu's message entry is handled; any other id is ignored.
		case R.id.menu_ll_message:
			startActivity(new Intent(this, SystemMessage.class));
			break;
		default:
			break;
		}
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * 有无未读消息：侧滑菜单的消息项显示红点
	 */
	public void hasNewMsg(boolean hasNew) {
		mNewMsg.setVisibility(hasNew ? View.VISIBLE : View.GONE);
	}

	/**
	 * 标签页里的界面用 getParent().startActivityForResult 打开的界面，结果交给当前标签页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A tab's tag is the id its activity was started under, so this finds the running tab
		// activity. Tabs that do not implement OnTabActivityResultListener get nothing.
		Activity current = getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag());
		if (current instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only a press with the menu closed reaches default
		// handling.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Both location sources are stopped before super.onDestroy.
		mAMapLocationManager.removeUpdates(this);
		myLoManager.unLocationManager();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Null fixes are skipped, so location keeps the last good value.
		if (amapLocation != null) {
			location = amapLocation;
		}
	}

	/**
	 * The plain Location callback is empty; only AMap fixes are stored.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
