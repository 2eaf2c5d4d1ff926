/*
 * Shows a paged list of posts for the logged-in user. The lookType argument chooses which request
 * method is used. onCreate picks requestMethod and builds a PostsAdapter over the items list.
 * onCreateView builds the pull-to-refresh list and starts loading the first page on a PostLoadTask
 * thread, which is given handler and an action code. updateTimeLabel puts the current time on the
 * refresh header.
 */
package net.lorlarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.obdetra.health.AppContext;
import net.velsaro.app.adapter.PostsAdapter;

import yx.nianjia.com.cn.R;

public class PostFragment extends Fragment {

	Context context;
	AppContext appContext;
	PullToRefreshListView listView;
	private ListView refreshableList;
	LayoutInflater inflater;
	int lookType;
	PostsAdapter adapter;
	ViewGroup rootLayout;
	int pageIndex = 0;
	/**
	 * Page number requested when the view is first created, passed to loadPosts.
	 */
	int initialPage = 1;
	/**
	 * The adapter is built over this list in onCreate, so items added here are what the list
	 * shows.
	 */
	List items = new ArrayList();
	String requestMethod = "getUserCommentList";
	/**
	 * Filled from appContext in onCreateView, so it holds the login uid only after a view has been
	 * created.
	 */
	int userId = 0;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * A time of 0 yields an empty label; any other value is formatted as month-day hour:minute.
	 */
	private String formatTime(long time) {
		return 0L == time ? "" : dateFormat.format(new Date(time));
	}
	
	/**
	 * Arguments set here are kept by the fragment framework, so lookType is still available when
	 * onCreate runs after recreation.
	 */
	public static PostFragment newInstance(int lookType) {
		PostFragment f = new PostFragment();
		
		Bundle args = new Bundle();
		args.putInt("lookType", lookType);
		f.setArguments(args);
		
		return f;
	}
	
	final void updateTimeLabel() {
		final String label = formatTime(System.currentTimeMillis());
		listView.setLastUpdatedLabel(label);
	}

	final void loadPosts(int pageIndex, Handler myHandler, final int action) {
		final Handler handler = myHandler;
		final int pageIdx = pageIndex;
		new Thread(new PostLoadTask(this, handler, action, pageIdx)).start();
	}
	
	Handler handler = new PostHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		// Arguments come from newInstance, and lookType defaults to 0. Any value other than 0, 1
		// or 2 keeps the field's initial getUserCommentList.
		lookType = bundle.getInt("lookType", 0);
		
		if (lookType == 0) {
			requestMethod = "getUserDetail";
		} else if (lookType == 1) {
			requestMethod = "getUserCommentList";
		} else if (lookType == 2) {
			requestMethod = "getFavoritesList";
		}
		
		adapter = new PostsAdapter(getActivity(), items, R.layout.topic_item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		context = inflater.getContext();
		this.inflater = inflater;
		appContext = (AppContext) context.getApplicationContext();
		userId = appContext.getLoginUid();

		// 容器
		FrameLayout rootLayout = new FrameLayout(getActivity());
		rootLayout.setLayoutParams(params);
		this.rootLayout = rootLayout;
		// 刷新
		listView = new PullToRefreshListView(context);
		listView.setLayoutParams(params);
		// Pull-up loading is turned off and loading on scrolling to the end is turned on, so
		// further pages are requested by scrolling.
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(true);
		listView.setOnRefreshListener(new PostRefreshListener(this));

		refreshableList = listView.getRefreshableView();
		refreshableList.setDivider(getResources().getDrawable(R.color.black_e5));
		refreshableList.setSelector(R.color.transparent);
		refreshableList.setDividerHeight(1);
		refreshableList.setAdapter(adapter);
		refreshableList.setOnItemClickListener(new PostItemClickListener(this));
		rootLayout.addView(listView);

		// Every view creation starts a load of page 1 with action 1 through handler.
		loadPosts(initialPage, handler, 1);

		return rootLayout;
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onResume() {
		super.onResume();
	};

}
