/*
 * Shows missions in a pull-to-refresh list for the pageType passed to newInstance. onCreateView
 * reads pageType back from the arguments. It then starts a background load when no data is held
 * yet, or attaches the existing adapter through updateAdapter.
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

import com.obdetra.health.AppContext;
import net.velsaro.app.common.BitmapManager;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MissionCenter extends Fragment {
	Context context;
	AppContext appContext;
	JSONObject data;
	JSONArray array;
	BitmapManager imageLoader;
	PullToRefreshListView refreshListView;
	private ListView listView;
	String pageType;
	MissionListAdapter adapter;

	/**
	 * pageType is kept in the arguments so it is still there when the system recreates the
	 * fragment.
	 */
	public static MissionCenter newInstance(String pageType) {
		final MissionCenter f = new MissionCenter();
		final Bundle bundle = new Bundle();
		bundle.putString("pageType", pageType);
		f.setArguments(bundle);
		return f;
	}

	Handler handler = new MissionHandler(this);

	/**
	 * Sets the adapter only once; later calls keep the one already attached.
	 */
	final void updateAdapter() {
		if (listView.getAdapter() == null)
			listView.setAdapter(adapter);
	}

	/**
	 * Starts a new thread on each call; the runnable takes the page size before the cache flag.
	 */
	final void loadData(final boolean loadCache, final int pageSize) {
		new Thread(new MissionLoadRunnable(this, pageSize, loadCache)).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();
		// A new loader is made with every view and given a bitmap decoded from pic1.
		imageLoader = new BitmapManager(BitmapFactory.decodeResource(getResources(),
				R.drawable.pic1));
		pageType = getArguments().getString("pageType");

		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		refreshListView = new PullToRefreshListView(context);
		refreshListView.setLayoutParams(layoutParams);
		refreshListView.setOnRefreshListener(new MissionRefreshListener(this));

		listView = refreshListView.getRefreshableView();
		// Data held from an earlier view skips the load, while the first view starts it on a
		// background thread.
		if (data == null)
			loadData(false, 131073);
		else
			updateAdapter();

		listView.setBackgroundResource(R.color.white);
		listView.setDivider(getResources().getDrawable(R.color.dark10));
		listView.setSelector(R.drawable.transparent_dark10_selector_simple);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new MissionItemClickListener(this));

		final FrameLayout content = new FrameLayout(context);
		content.setLayoutParams(layoutParams);
		content.addView(refreshListView);
		return content;
	}
}
