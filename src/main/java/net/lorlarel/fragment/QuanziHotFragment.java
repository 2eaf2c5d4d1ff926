/*
 * Shows a pull-to-refresh list of circles with an optional header holding up to two featured
 * images from recomHotArr. getInstance returns one shared static instance and replaces its
 * arguments when it is given some. HotLoadTask loads data on its own thread. bindData then sets
 * the header, attaches the adapter, writes the last-updated label, and may start an automatic
 * refresh when the stored time is more than an hour old. Tapping either header image opens QuanZi
 * with the fs_id of that entry.
 */
package net.lorlarel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.obdetra.health.AppContext;
import net.tortavia.app.ui.QuanZi;
import net.velsaro.app.adapter.QuanziSearchAdapter;
import net.velsaro.app.common.BitmapManager;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class QuanziHotFragment extends Fragment implements View.OnClickListener {

	/**
	 * One instance is shared by every getInstance call, so data and adapter set on it carry over
	 * to later views.
	 */
	private static QuanziHotFragment instance;

	public static QuanziHotFragment getInstance(Bundle args) {
		if (instance == null) {
			instance = new QuanziHotFragment();
		}
		if (args != null) {
			instance.setArguments(args);
		}
		return instance;
	}

	Context context;
	AppContext appContext;
	private LayoutInflater inflater;
	private BitmapManager imageLoader;
	PullToRefreshListView refreshList;
	QuanziSearchAdapter adapter;
	private ListView list;
	/**
	 * When non-null at view creation, onCreateView binds it instead of loading.
	 */
	JSONObject data;

	private View headView;
	private ImageView head1Image;
	private ImageView head2Image;

	/**
	 * Set in bindData and read by onClick, so the header images act on the array from the most
	 * recent bind.
	 */
	private JSONArray hotArray;

	private Bundle arguments;

	private long lastRefreshTime;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			this.arguments = args;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		this.inflater = inflater;
		context = inflater.getContext();
		Bitmap defaultBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.logo_default4);
		imageLoader = new BitmapManager(defaultBitmap);

		appContext = (AppContext) context.getApplicationContext();

		// 容器
		FrameLayout rootLayout = new FrameLayout(getActivity());
		rootLayout.setLayoutParams(params);
		// 刷新容器
		refreshList = new PullToRefreshListView(context);
		refreshList.setLayoutParams(params);
		refreshList.setBackgroundResource(R.color.base_bg);
		// 刷新事件
		refreshList.setOnRefreshListener(new HotRefreshListener(this));

		// 内容-列表
		list = refreshList.getRefreshableView();
		list.setVerticalScrollBarEnabled(false);
		list.setBackgroundResource(R.color.white);
		list.setDivider(getResources().getDrawable(R.color.dark10));
		list.setSelector(R.drawable.transparent_dark10_selector_simple);
		list.setDividerHeight(1);

		// head
		headView = inflater.inflate(R.layout.lv_quanzi_hot_head, null);
		head1Image = (ImageView) headView.findViewById(R.id.iv_head1);
		head2Image = (ImageView) headView.findViewById(R.id.iv_head2);
		head1Image.setOnClickListener(this);
		head2Image.setOnClickListener(this);

		list.setOnItemClickListener(new HotItemClickListener(this));

		if (data != null) {
			bindData();
		} else {
			// No payload is held yet, so a refreshing load starts with this action code.
			loadData(true, 131073);
		}
		rootLayout.addView(refreshList);

		return rootLayout;
	}

	final void bindData() {

		// bind head
		hotArray = data.optJSONArray("recomHotArr");
		// Both images are cleared first so logos from an earlier bind do not remain when the new
		// array is shorter or its URLs are skipped.
		head1Image.setImageResource(R.color.transparent);
		head2Image.setImageResource(R.color.transparent);
		if (null != hotArray && hotArray.length() > 0) {
			String logo = hotArray.optJSONObject(0).optString("fs_headpic");
			if (!StringUtils.isEmpty(logo) && logo.startsWith("http://")) {
				imageLoader.loadBitmap(logo, head1Image);
			}
			if (hotArray.length() > 1) {
				logo = hotArray.optJSONObject(1).optString("fs_headpic");
				if (!StringUtils.isEmpty(logo) && logo.startsWith("http://")) {
					imageLoader.loadBitmap(logo, head2Image);
				}
			}

			// The adapter is detached before the header is added and reattached below. The count
			// check keeps the header from being added twice on a rebind.
			if (list.getHeaderViewsCount() < 1) {
				list.setAdapter(null);
				list.addHeaderView(headView);
			}
		} else {
			// With no featured entries the header is taken out again, so an empty or missing array
			// shows the bare list.
			if (list.getHeaderViewsCount() > 0) {
				list.removeHeaderView(headView);
			}
		}

		// Attached after any header change so the list's header count is final when the adapter is
		// set.
		if (adapter != null) {
			list.setAdapter(adapter);
		}

		Date now = new Date();
		// refresh_time is in seconds; when it is missing, now is used, the age is zero and no
		// automatic refresh follows.
		lastRefreshTime = data.optLong("refresh_time", now.getTime() / 1000);
		refreshList.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(lastRefreshTime * 1000)));

		// Example: an age of 7,200 seconds is over 3600, so with the network connected a pull
		// refresh starts. This fragment places no limit on how many times that happens.
		if ((now.getTime() / 1000 - lastRefreshTime) > 60 * 60) {
			if (appContext.isNetworkConnected()) {
				refreshList.doPullRefreshing(true, 0);
			}
		}
	}

	final void loadData(boolean isRefresh, int action) {
		Thread thread = new Thread(new HotLoadTask(this, action, isRefresh));
		thread.start();
	}

	Handler handler = new HotHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head1:
			// Each image acts only if the array has an entry at its index, so with a single entry
			// the second image does nothing.
			if (null != hotArray && hotArray.length() > 0) {
				Intent intent = new Intent(context, QuanZi.class);
				intent.putExtra("fsid",
						hotArray.optJSONObject(0).optInt("fs_id", 0));
				startActivity(intent);
			}
			break;
		case R.id.iv_head2:
			if (null != hotArray && hotArray.length() > 1) {
				Intent intent = new Intent(context, QuanZi.class);
				intent.putExtra("fsid",
						hotArray.optJSONObject(1).optInt("fs_id", 0));
				startActivity(intent);
			}
			break;
		}
	}
}
