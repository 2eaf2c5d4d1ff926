/*
 * Shows a pull-to-refresh list of circle types. getInstance returns one shared static instance and
 * replaces its arguments when it is given some. onCreateView binds the held adapter and data when
 * both exist and otherwise starts a TypeLoadTask thread. bindData attaches the adapter, shows the
 * stored refresh time, and starts an automatic pull refresh when that time is more than an hour
 * old and the network is up.
 */
package net.lorlarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.obdetra.health.AppContext;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class QuanziTypeFragment extends Fragment {

	private static QuanziTypeFragment instance;

	public static QuanziTypeFragment getInstance(Bundle args) {
		if (instance == null) {
			instance = new QuanziTypeFragment();
		}
		if (args != null) {
			instance.setArguments(args);
		}
		return instance;
	}

	Context context;
	AppContext appContext;
	PullToRefreshListView refreshList;
	/**
	 * Set outside this file; bindData attaches it only when it is non-null.
	 */
	ArrayAdapter adapter;
	private ListView list;
	JSONObject data;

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
		context = inflater.getContext();

		appContext = (AppContext) context.getApplicationContext();

		// 容器
		FrameLayout rootLayout = new FrameLayout(getActivity());
		rootLayout.setLayoutParams(params);
		// 刷新容器
		refreshList = new PullToRefreshListView(context);
		refreshList.setLayoutParams(params);
		refreshList.setBackgroundResource(R.color.base_bg);
		// 刷新事件
		refreshList.setOnRefreshListener(new TypeRefreshListener(this));

		// 内容-列表
		list = refreshList.getRefreshableView();
		list.setVerticalScrollBarEnabled(false);
		list.setBackgroundResource(R.color.white);
		list.setDivider(getResources().getDrawable(R.color.dark10));
		list.setSelector(R.drawable.transparent_dark10_selector_simple);
		list.setDividerHeight(1);

		list.setOnItemClickListener(new TypeItemClickListener(this));
		// Binding happens only when both adapter and data are held; a missing adapter or missing
		// data starts a refreshing load.
		if (adapter == null) {
			loadData(true, 131073);
		} else {
			if (data == null) {
				loadData(true, 131073);
			} else if (data != null) {
				bindData();
			}
		}
		rootLayout.addView(refreshList);

		return rootLayout;
	}

	final void bindData() {

		// bind list
		if (adapter != null) {
			list.setAdapter(adapter);
		}

		Date now = new Date();
		// refresh_time is in seconds; a missing value becomes the current second, so the age is
		// zero and no refresh starts.
		lastRefreshTime = data.optLong("refresh_time", now.getTime() / 1000);
		refreshList.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(lastRefreshTime * 1000)));

		// Example: an age of 5,000 seconds is over 3600, so a pull refresh starts when connected;
		// unlike MySterFragment, no counter limits repeats.
		if ((now.getTime() / 1000 - lastRefreshTime) > 60 * 60) {
			if (appContext.isNetworkConnected()) {
				refreshList.doPullRefreshing(true, 0);
			}
		}
	}

	final void loadData(boolean isRefresh, int action) {
		// Each call starts a new thread running TypeLoadTask with this fragment, the action code
		// and the refresh flag.
		Thread thread = new Thread(new TypeLoadTask(this, action, isRefresh));
		thread.start();
	}


	Handler handler = new TypeHandler(this);
}
