/*
 * Builds a pull-to-refresh scroll page from one JSON object held in data. The page shows a topic
 * line, an unread-message badge, the user's own circle items and a recommended list.
 * MySterLoadTask runs on its own thread to load data, and bindData rebuilds every section from
 * data on the UI thread. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, and onActivityResult can also start a reload. bindData starts at most three automatic
 * pull refreshes per instance when the stored refresh time is more than an hour old.
 */
package net.lorlarel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.obdetra.health.AppContext;
import net.velsaro.app.common.BitmapManager;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MySterFragment extends Fragment {

	Context context;
	AppContext appContext;

	private LayoutInflater inflater;
	private BitmapManager imageLoader;
	PullToRefreshScrollView refreshScrollView;
	/**
	 * Payload that bindData reads; when it is already non-null at view creation, onCreateView
	 * binds it directly instead of starting a load.
	 */
	JSONObject data;
	private View.OnClickListener clickListener;

	private LinearLayout topicLayout;
	private LinearLayout notificationLayout;
	private LinearLayout myStarLayout;
	private LinearLayout recommendLayout;
	private LinearLayout loginLayout;
	private LinearLayout welcomeLayout;
	private TextView topicText;
	private TextView notificationText;
	private TextView joinText;
	private ImageView joinImage;
	private Button loginButton;
	/**
	 * Refresh time in seconds since the epoch; bindData multiplies it by 1000 before formatting it
	 * as milliseconds.
	 */
	private long lastRefreshTime;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Counts the automatic pull refreshes started by bindData; the check below stops them after
	 * three, so a payload whose refresh_time stays old does not trigger refresh after refresh.
	 */
	private int pullRefreshCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One listener instance is shared by the login button, the welcome area, the topic row,
		// the notification row and both join views, so it must tell them apart by the view it
		// receives.
		clickListener = new MySterClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("yx.nianjia.com.cn.USER");

		userReceiver = new MySterUserReceiver(this);
		// Registered on the activity here and unregistered in onDestroy using the same
		// userReceiver reference, so both calls must keep using this field.
		getActivity().registerReceiver(userReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		this.inflater = inflater;
		context = inflater.getContext();
		Bitmap defaultPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_default1);
		imageLoader = new BitmapManager(defaultPic);
		appContext = (AppContext) context.getApplicationContext();

		// 容器
		FrameLayout rootLayout = new FrameLayout(getActivity());
		rootLayout.setLayoutParams(params);

		// 刷新容器
		refreshScrollView = new PullToRefreshScrollView(context);
		refreshScrollView.setLayoutParams(params);
		// 刷新事件
		refreshScrollView
				.setOnRefreshListener(new MySterRefreshListener(this));

		// 内容容器
		ScrollView contentLayout = refreshScrollView.getRefreshableView();
		contentLayout.setVerticalScrollBarEnabled(false);
		// With contentLayout as root, inflate attaches my_ster inside the scroll view and returns
		// that root, so the findViewById calls below search the whole inflated tree.
		View inflatedLayout = inflater.inflate(R.layout.my_ster, contentLayout);

		topicLayout = (LinearLayout) inflatedLayout.findViewById(R.id.ster_ll_topic);
		notificationLayout = (LinearLayout) inflatedLayout.findViewById(R.id.ster_ll_notification);
		myStarLayout = (LinearLayout) inflatedLayout.findViewById(R.id.ster_ll_my_ster);
		recommendLayout = (LinearLayout) inflatedLayout.findViewById(R.id.ster_ll_recommend_ster);
		loginLayout = (LinearLayout) inflatedLayout.findViewById(R.id.ster_ll_login);
		welcomeLayout = (LinearLayout) inflatedLayout.findViewById(R.id.ster_ll_welcome);
		topicText = (TextView) inflatedLayout.findViewById(R.id.ster_tv_topic);
		notificationText = (TextView) inflatedLayout.findViewById(R.id.ster_tv_notification);
		joinText = (TextView) inflatedLayout.findViewById(R.id.ster_tv_join);
		joinImage = (ImageView) inflatedLayout.findViewById(R.id.ster_iv_join);
		loginButton = (Button) inflatedLayout.findViewById(R.id.ster_btn_login);
		
		loginButton.setOnClickListener(clickListener);
		welcomeLayout.setOnClickListener(clickListener);

		topicLayout.setOnClickListener(clickListener);
		notificationLayout.setOnClickListener(clickListener);
		joinText.setOnClickListener(clickListener);
		joinImage.setOnClickListener(clickListener);

		// A view recreated while data is still held is bound at once; otherwise a background load
		// starts with refresh set to false.
		if (data != null) {
			bindData();
		} else {
			loadData(false);
		}
		
		rootLayout.addView(refreshScrollView);

		return rootLayout;
	}
	
	/**
	 * Must run on the UI thread after onCreateView has looked up the views and after data is set.
	 * It reads jsondata, myArr, recomArr and refresh_time from data, and login state from
	 * appContext.
	 */
	final void bindData() {
		
		if (appContext.isLogin()) {
			loginLayout.setVisibility(View.GONE);
		} else {
			loginLayout.setVisibility(View.VISIBLE);
		}

		// bind topic
		JSONObject topic = data.optJSONObject("jsondata");
		String topicTitle = topic.optString("fs_art_title");
		if (StringUtils.isEmpty(topicTitle)) {
			topicTitle = "你暂时还没有关联的话题哦！";
		}
		topicText.setText(topicTitle);

		// bind notification
		int msgNum = topic.optInt("fs_message_num", 0);
		// The badge is hidden at zero and capped at 99 in the text, e.g. 7 shows "7" and 150 shows
		// "99".
		notificationText.setVisibility(msgNum == 0 ? View.GONE : View.VISIBLE);
		notificationText.setText(new StringBuilder().append(msgNum > 99 ? 99 : msgNum).toString());

		// bind my stars
		JSONArray myStars = data.optJSONArray("myArr");
		// Clearing before re-adding keeps repeated binds from stacking duplicate item views.
		myStarLayout.removeAllViews();
		// The welcome area is hidden only when the user is logged in and myArr holds at least one
		// entry; a null or empty array shows it.
		if (appContext.isLogin() && null != myStars && myStars.length() > 0) {
			welcomeLayout.setVisibility(View.GONE);
		} else {
			welcomeLayout.setVisibility(View.VISIBLE);
		}

		for (int i = 0; null != myStars && i < myStars.length(); ++i) {
			JSONObject myStarItem = myStars.optJSONObject(i);

			// Inflated without a parent because the view is added to myStarLayout at the end of
			// the loop.
			View starItem = inflater.inflate(R.layout.my_ster_item, null);

			// set item logo
			String logoUrl = myStarItem.optString("fs_headpic");
			if (!StringUtils.isEmpty(logoUrl)	&& logoUrl.startsWith("http://")) {
				ImageView logoImageView = (ImageView) starItem.findViewById(R.id.ster_iv_logo);
				imageLoader.loadBitmap(logoUrl, logoImageView);
			}

			// set item name
			TextView starNameTextView = (TextView) starItem.findViewById(R.id.ster_tv_name);
			starNameTextView.setText(myStarItem.optString("fs_name", "妙圈"));

			// register onclick listener
			starItem.setTag(myStarItem.optInt("fs_id"));
			starItem.setClickable(true);
			starItem.setOnClickListener(new MySterMyItemClickListener(this));

			myStarLayout.addView(starItem);
		}

		// bind recommend stars
		JSONArray recommendStars = data.optJSONArray("recomArr");
		recommendLayout.removeAllViews();
		for (int i = 0; i < recommendStars.length(); ++i) {
			JSONObject recommendStarItem = recommendStars.optJSONObject(i);

			View starItem = inflater.inflate(R.layout.my_ster_item_recommend, null);

			// set item logo
			String logoUrl = recommendStarItem.optString("fs_headpic");
			if (!StringUtils.isEmpty(logoUrl)	&& logoUrl.startsWith("http://")) {
				ImageView logoImageView = (ImageView) starItem.findViewById(R.id.ster_iv_rec_logo);
				imageLoader.loadBitmap(logoUrl, logoImageView);
			}

			// set item name
			TextView starNameTextView = (TextView) starItem.findViewById(R.id.ster_tv_rec_name);
			starNameTextView.setText(recommendStarItem.optString("fs_name", "妙圈"));

			// set item description
			TextView starDescriptionTextView = (TextView) starItem.findViewById(R.id.ster_tv_rec_title);
			starDescriptionTextView.setText(recommendStarItem.optString("fs_note"));

			// register onclick listener
			starItem.setTag(recommendStarItem.optInt("fs_id"));
			starItem.setClickable(true);
			starItem.setOnClickListener(new MySterRecommendItemClickListener(this));

			recommendLayout.addView(starItem);
		}
		
		Date now = new Date();
		// When refresh_time is absent the current time is used, which makes the age zero and skips
		// the automatic refresh below.
		lastRefreshTime = data.optLong("refresh_time", now.getTime() / 1000);
		// java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it; e.g. 1,000,000
		// seconds becomes 1,000,000,000 milliseconds.
		refreshScrollView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(lastRefreshTime * 1000)));

		// Example: a refresh_time 3,601 seconds before now gives an age of 3601, which is over
		// 3600. With the network up and fewer than three earlier attempts, a pull refresh starts
		// and the counter goes up.
		if ((now.getTime() / 1000 - lastRefreshTime) > 60 * 60) {
			if (appContext.isNetworkConnected() && pullRefreshCount < 3) {
				refreshScrollView.doPullRefreshing(true, 0);
				++pullRefreshCount;
			}
		}
	}

	final void loadData(boolean refresh) {
		// Each call starts a new thread that runs MySterLoadTask with this fragment and the
		// refresh flag.
		Thread thread = new Thread(new MySterLoadTask(this, refresh));
		thread.start();
	}

	Handler handler = new MySterHandler(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 with RESULT_OK is handled; a true msgchanged extra triggers a reload
		// with refresh set to true.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 5: {
				if (data.getBooleanExtra("msgchanged", false)) {
					loadData(true);
				}
				break;
			}
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private BroadcastReceiver userReceiver;

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(userReceiver);
		super.onDestroy();
	};

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onResume() {
		super.onResume();
	};
}
