/*
 * Shows hot topics in a pull-to-refresh list whose header is a paged carousel with dot indicators.
 * onCreateView builds the list and header, then shows the JSON already in data or starts a
 * background load. showContent rebuilds the carousel from lunboArr, restarts its timer, and
 * applies the list's refresh and paging rules. The timer runs HotTopicPagerTimerTask with this
 * fragment every five seconds and is cancelled in onDestroyView.
 */
package net.lorlarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import com.obdetra.health.AppContext;
import net.velsaro.app.adapter.AdPagerAdapter;
import net.velsaro.app.adapter.TopicListAdapter;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HotTopicFragment extends Fragment {
	Context context;
	AppContext appContext;
	PullToRefreshListView refreshListView;
	TopicListAdapter adapter;
	private ListView listView;
	JSONObject data;
	ViewPager viewPager;
	AdPagerAdapter adPagerAdapter;;
	private View headerView;
	/**
	 * One dot per carousel page, rebuilt in showContent.
	 */
	ImageView[] dots;
	private LinearLayout indicatorLayout;
	private long refreshTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	int page = 1;
	private Timer timer;
	/**
	 * Carousel page whose dot is drawn focused; its value is kept across showContent calls.
	 */
	int currentIndex = 0;
	private int refreshCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();

		final FrameLayout hotTopicLayout = new FrameLayout(getActivity());
		hotTopicLayout.setLayoutParams(layoutParams);

		refreshListView = new PullToRefreshListView(context);
		refreshListView.setLayoutParams(layoutParams);
		refreshListView.setOnRefreshListener(new HotTopicRefreshListener(this));

		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false); // 去掉滚动条
		listView.setCacheColorHint(0); // 防止拖动ListView时背景出现黑色
		listView.setDivider(getResources().getDrawable(R.color.black_e5));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new HotTopicItemClickListener(this));

		// The header is inflated once per view and attached to the list in showContent.
		headerView = inflater.inflate(R.layout.hot_topic, null);
		viewPager = (ViewPager) headerView.findViewById(R.id.topic_viewpager);
		indicatorLayout = (LinearLayout) headerView
				.findViewById(R.id.topic_ll_indicator);

		if (data != null)
			showContent();
		else
			loadData(false, 131073);

		hotTopicLayout.addView(refreshListView);
		return hotTopicLayout;
	}

	Handler handler = new HotTopicHandler(this);

	final void showContent() {
		adPagerAdapter = new AdPagerAdapter(context, data.optJSONArray("lunboArr")
				.toString());
		viewPager.setAdapter(adPagerAdapter);
		// Adding the header only once keeps repeat calls from stacking copies, and it goes in
		// before setAdapter, which older ListView versions require.
		if (listView.getHeaderViewsCount() < 1)
			listView.addHeaderView(headerView);
		// Cancelling the old timer first leaves at most one carousel timer running.
		if (timer != null)
			timer.cancel();
		indicatorLayout.removeAllViews();
		// Dots and the timer are set up only for two or more pages; a single page gets neither.
		if (adPagerAdapter.getCount() > 1) {
			dots = new ImageView[adPagerAdapter.getCount()];
			// Dots are 10 by 10 pixels with 10 pixels of margin on each side.
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					10, 10);
			layoutParams.setMargins(10, 0, 10, 0);
			for (int i = 0; i < dots.length; i++) {
				dots[i] = new ImageView(context);
				dots[i].setLayoutParams(layoutParams);
				dots[i].setImageResource(R.drawable.dot_normal);
				indicatorLayout.addView(dots[i]);
			}
			dots[currentIndex].setImageResource(R.drawable.dot_focused);
			timer = new Timer();
			// First run after five seconds, then every five seconds, on the Timer's own thread
			// rather than the main thread.
			timer.schedule(new HotTopicPagerTimerTask(this), 5000, 5000);
		}

		listView.setAdapter(adapter);
		final long now = new Date().getTime();
		refreshTime = data.optLong("refresh_time", now / 1000);
		refreshListView.setLastUpdatedLabel(dateFormat
				.format(new java.sql.Date(refreshTime * 1000)));
		// Same rule as the list refresh: data over an hour old, a network connection, and fewer
		// than three automatic refreshes.
		if (now / 1000 - refreshTime > 3600 && appContext.isNetworkConnected()
				&& refreshCount < 3) {
			refreshListView.doPullRefreshing(true, 0);
			refreshCount++;
		}
		// Pull-up loading stays on only while pagesize exceeds page.
		if (data.optInt("pagesize", page) > page)
			refreshListView.setPullLoadEnabled(true);
		else
			refreshListView.setPullLoadEnabled(false);
	}

	final void loadData(final boolean refresh, final int pageIdentify) {
		new Thread(new HotTopicLoadRunnable(this, pageIdentify, refresh)).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Stops the carousel task so it does not keep running once the view is gone.
		if (timer != null)
			timer.cancel();
		super.onDestroyView();
	}

}
