/*
 * Shows the user's circles in a pull-to-refresh list. MyLoadTask loads them on its own thread, and
 * bindData attaches the adapter. getInstance shares one static instance. onCreateView decides
 * between reloading and binding the held data, then registers receiver for a circle action.
 * onDestroyView unregisters that same receiver, so each created view pairs with one registration.
 */
package net.lorlarel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.obdetra.health.AppContext;
import net.velsaro.app.adapter.QuanziSearchAdapter;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class QuanziMyFragment extends Fragment {

	private static QuanziMyFragment instance;

	public static QuanziMyFragment getInstance(Bundle args) {
		if (instance == null) {
			instance = new QuanziMyFragment();
		}
		if (args != null) {
			instance.setArguments(args);
		}
		return instance;
	}

	Context context;
	AppContext appContext;
	PullToRefreshListView refreshList;
	QuanziSearchAdapter adapter;
	private ListView list;
	/**
	 * Payload used by bindData for refresh_time; it decides, with the adapter state, whether
	 * onCreateView can bind without loading.
	 */
	JSONObject data;

	private Bundle arguments;

	private long lastRefreshTime;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			this.arguments = args;
		}

		// The receiver is created once here but registered in onCreateView; onDestroyView unregisters
		// this same instance.
		receiver = new MyReceiver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		context = inflater.getContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.funtalk.miao2.QUANZI.ADDED");

		appContext = (AppContext) context.getApplicationContext();

		// 容器
		FrameLayout rootLayout = new FrameLayout(getActivity());
		rootLayout.setLayoutParams(params);
		// 刷新容器
		refreshList = new PullToRefreshListView(context);
		refreshList.setLayoutParams(params);
		refreshList.setBackgroundResource(R.color.base_bg);
		// 刷新事件
		refreshList.setOnRefreshListener(new MyRefreshListener(this));

		// 内容-列表
		list = refreshList.getRefreshableView();
		list.setVerticalScrollBarEnabled(false);
		list.setBackgroundResource(R.color.white);
		list.setDivider(getResources().getDrawable(R.color.dark10));
		list.setSelector(R.drawable.transparent_dark10_selector_simple);
		list.setDividerHeight(1);

		list.setOnItemClickListener(new MyItemClickListener(this));
		// Decision: no adapter loads; an adapter whose isAdded is true loads; an adapter whose
		// isAdded is false binds when data is held and loads otherwise.
		if (adapter == null) {
			loadData(true, 131073);
		} else {
			if (adapter.isAdded()) {
				loadData(true, 131073);
			} else if (!adapter.isAdded()) {
				if (data != null) {
					bindData();
				} else {
					loadData(true, 131073);
				}
			}
		}
		rootLayout.addView(refreshList);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("yx.nianjia.com.cn.STER");
		// Registered for every created view because onDestroyView unregisters it, so the two calls
		// stay balanced over repeated view creation.
		getActivity().registerReceiver(receiver, filter2);

		return rootLayout;
	}

	final void bindData() {

		// bind list
		if (adapter != null) {
			list.setAdapter(adapter);
		}

		Date now = new Date();
		// When refresh_time is missing, the current second is used, which gives an age of zero and
		// skips the automatic refresh.
		lastRefreshTime = data.optLong("refresh_time", now.getTime() / 1000);
		refreshList.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(lastRefreshTime * 1000)));

		// More than an hour old, e.g. an age of 3,601 seconds, starts a pull refresh if the
		// network is connected.
		if ((now.getTime() / 1000 - lastRefreshTime) > 60 * 60) {
			if (appContext.isNetworkConnected()) {
				refreshList.doPullRefreshing(true, 0);
			}
		}
	}

	final void loadData(boolean isRefresh, int action) {
		Thread thread = new Thread(new MyLoadTask(this, action, isRefresh));
		thread.start();
	}


	Handler handler = new MyHandler(this);

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
