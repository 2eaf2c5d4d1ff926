/*
 * Shows health topics in a pull-to-refresh list inside a FrameLayout. onCreateView builds the list
 * and then either shows the JSON already held in data or starts a background load through
 * loadData. showContent sets the adapter and the last-updated label, may start an automatic
 * refresh, and decides whether pull-up loading is allowed.
 */
package net.lorlarel.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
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
import net.velsaro.app.adapter.HealthTopicListAdapter;
import net.velsaro.app.common.BitmapManager;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HealthTopicFragment extends Fragment {
	Context context;
	AppContext appContext;
	PullToRefreshListView refreshListView;
	HealthTopicListAdapter adapter;
	private ListView listView;
	private BitmapManager imageLoader;
	private LayoutInflater inflater;
	/**
	 * Response kept while the fragment instance lives, so a rebuilt view can show it without
	 * loading again.
	 */
	JSONObject data;
	private long refreshTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	int page = 1;
	/**
	 * Counts automatic refreshes started by showContent, capped at three per fragment instance.
	 */
	private int refreshCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		context = inflater.getContext();
		this.inflater = inflater;
		imageLoader = new BitmapManager(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pic1));
		appContext = (AppContext) context.getApplicationContext();
		final FrameLayout hotTopicLayout = new FrameLayout(getActivity());
		hotTopicLayout.setLayoutParams(layoutParams);
		refreshListView = new PullToRefreshListView(context);
		refreshListView.setLayoutParams(layoutParams);
		refreshListView.setOnRefreshListener(new HealthTopicRefreshListener(this));

		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false); // 去掉滚动条
		listView.setCacheColorHint(0); // 防止拖动ListView时背景出现黑色
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new HealthTopicItemClickListener(this));

		// Held data skips the load; otherwise the first load starts on a background thread.
		if (data != null)
			showContent();
		else
			loadData(false, 131073);
		hotTopicLayout.addView(refreshListView);
		return hotTopicLayout;
	}

	Handler handler = new HealthTopicHandler(this);

	/**
	 * refresh_time is in seconds and defaults to now, which never triggers an automatic refresh. A
	 * time over an hour old, for example now minus 4000 seconds, starts a pull-down refresh when
	 * the network is up and fewer than three have run.
	 */
	final void showContent() {
		listView.setAdapter(adapter);
		final long now = new Date().getTime();
		refreshTime = data.optLong("refresh_time", now / 1000);
		refreshListView.setLastUpdatedLabel(dateFormat
				.format(new java.sql.Date(refreshTime * 1000)));
		if (now / 1000 - refreshTime > 3600 && appContext.isNetworkConnected()
				&& refreshCount < 3) {
			refreshListView.doPullRefreshing(true, 0);
			refreshCount++;
		}
		// Pull-up loading stays on only while pagesize exceeds page; a missing pagesize defaults
		// to page and turns it off.
		if (data.optInt("pagesize", page) > page)
			refreshListView.setPullLoadEnabled(true);
		else
			refreshListView.setPullLoadEnabled(false);
	}

	/**
	 * Each call starts a new thread carrying the page identifier and whether this is a refresh.
	 */
	final void loadData(final boolean refresh, final int pageIdentify) {
		new Thread(new HealthTopicLoadRunnable(this, pageIdentify, refresh)).start();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
