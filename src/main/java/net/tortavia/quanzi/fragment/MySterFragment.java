package net.tortavia.quanzi.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.MessageOfMiaoQuan;
import net.tortavia.app.ui.MiaoquanQuanziActivity;
import net.tortavia.app.ui.MyPost;
import net.tortavia.app.ui.QuanZi;
import net.tortavia.app.ui.UserLogin;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MySterFragment extends Fragment {

	private Context context;
	private AppContext app;
	private PullToRefreshScrollView pullScrollView;
	private LinearLayout llTopic, llNotification, llMySter, llRecommendSter,
			llLogin, llWelcome;
	private TextView tvTopic, tvNotification, tvJoin;
	private Button btnLogin;
	private ImageView ivJoin;
	private BroadcastReceiver receiver;// 广播接收者
	private BitmapManager bmpManager;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private LayoutInflater inflater;
	private JSONObject json;
	private long refreshTime;
	private int retryTime = 0;
	private View.OnClickListener onClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ster_ll_topic: { // 关联话题
					Intent intent = new Intent(getActivity(), MyPost.class);
					startActivity(intent);
					break;
				}
				case R.id.ster_ll_notification: { // 消息提醒
					Intent intent = new Intent(getActivity(),
							MessageOfMiaoQuan.class);
					startActivityForResult(intent, 5);
					break;
				}
				case R.id.ster_iv_join:
				case R.id.ster_ll_welcome:
				case R.id.ster_tv_join: { // 加入圈子
					// Joining needs a login; otherwise a toast is shown and the login screen
					// opens.
					if (app.isLogin()) {
						Intent intent = new Intent(context,
								MiaoquanQuanziActivity.class);
						startActivity(intent);
					} else {
						Util.showToastS(context, "登录后才能操作哦~");
						Intent intent = new Intent(getActivity(),
								UserLogin.class);
						startActivity(intent);
					}
					break;
				}
				case R.id.ster_btn_login: {// 登陆
					Intent intent = new Intent(getActivity(), UserLogin.class);
					startActivity(intent);
					break;
				}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yx.nianjia.com.cn.USER");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 131075 reloads from the server, 131076 only re-renders the json already held; a
				// missing extra reads as 0 and is ignored.
				switch (intent.getIntExtra("action", 0)) {
				case 131075: {
					loadData(true);
					break;
				}
				case 131076: {
					refreshView();
					break;
				}
				}
			}
		};
		// Registered on the host activity and unregistered in onDestroy; the two calls must stay
		// paired.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.inflater = inflater;
		context = inflater.getContext();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user));
		app = (AppContext) context.getApplicationContext();

		FrameLayout frame = new FrameLayout(getActivity());
		frame.setLayoutParams(params);

		// 下拉刷新滚动层
		pullScrollView = new PullToRefreshScrollView(context);
		pullScrollView.setLayoutParams(params);
		pullScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadData(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		ScrollView scrollView = pullScrollView.getRefreshableView();
		scrollView.setVerticalScrollBarEnabled(false);

		// inflate attaches my_ster as the scroll view's child and returns the scroll view.
		View view = inflater.inflate(R.layout.my_ster, scrollView);
		llTopic = (LinearLayout) view.findViewById(R.id.ster_ll_topic);
		llNotification = (LinearLayout) view
				.findViewById(R.id.ster_ll_notification);
		llMySter = (LinearLayout) view.findViewById(R.id.ster_ll_my_ster);
		llRecommendSter = (LinearLayout) view
				.findViewById(R.id.ster_ll_recommend_ster);
		llLogin = (LinearLayout) view.findViewById(R.id.ster_ll_login);
		llWelcome = (LinearLayout) view.findViewById(R.id.ster_ll_welcome);
		tvTopic = (TextView) view.findViewById(R.id.ster_tv_topic);
		tvNotification = (TextView) view.findViewById(R.id.ster_tv_notification);
		tvJoin = (TextView) view.findViewById(R.id.ster_tv_join);
		ivJoin = (ImageView) view.findViewById(R.id.ster_iv_join);
		btnLogin = (Button) view.findViewById(R.id.ster_btn_login);

		btnLogin.setOnClickListener(onClickListener);
		llWelcome.setOnClickListener(onClickListener);
		llTopic.setOnClickListener(onClickListener);
		llNotification.setOnClickListener(onClickListener);
		tvJoin.setOnClickListener(onClickListener);
		ivJoin.setOnClickListener(onClickListener);

		// A view rebuilt after the data already arrived renders the kept json without a request;
		// the first build loads with isRefresh false.
		if (json != null) {
			refreshView();
		} else {
			loadData(false);
		}

		frame.addView(pullScrollView);
		return frame;
	}

	private void refreshView() {
		// The login bar is visible only while logged out.
		if (app.isLogin()) {
			llLogin.setVisibility(View.GONE);
		} else {
			llLogin.setVisibility(View.VISIBLE);
		}
		JSONObject jsonObject = json.optJSONObject("jsondata");
		String title = jsonObject.optString("fs_art_title");
		if (StringUtils.isEmpty(title)) {
			title = "你暂时还没有关联的话题哦！";
		}
		tvTopic.setText(title);
		int num = jsonObject.optInt("fs_message_num", 0); // 消息提醒
		tvNotification.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
		// The badge is hidden at 0 and capped at 99, so 150 shows "99".
		tvNotification.setText((num > 99 ? 99 : num) + "");

		JSONArray myArray = json.optJSONArray("myArr");
		llMySter.removeAllViews();
		// The welcome/join prompt shows when logged out or when the user belongs to no circle.
		if (!app.isLogin() || myArray == null || myArray.length() <= 0) {
			llWelcome.setVisibility(View.VISIBLE);
		} else {
			llWelcome.setVisibility(View.GONE);
		}
		for (int i = 0; myArray != null && i < myArray.length(); i++) {
			JSONObject object = myArray.optJSONObject(i);
			View viewItem = inflater.inflate(R.layout.my_ster_item, null);
			String url = object.optString("fs_headpic");
			if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
				ImageView ivLogo = (ImageView) viewItem.findViewById(R.id.ster_iv_logo);
				bmpManager.loadBitmap(url, ivLogo);
			}
			TextView tvName = (TextView) viewItem.findViewById(R.id.ster_tv_name);
			tvName.setText(object.optString("fs_name", "妙圈"));
			// fs_id is boxed into the tag and unboxed on click; a missing fs_id becomes 0.
			viewItem.setTag(object.optInt("fs_id"));
			viewItem.setClickable(true);
			viewItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, QuanZi.class);
					i.putExtra("fsid", ((Integer) v.getTag()).intValue());
					startActivity(i);
				}
			});
			llMySter.addView(viewItem);
		}

		JSONArray recommendArray = json.optJSONArray("recomArr");
		llRecommendSter.removeAllViews();
		for (int i = 0; recommendArray != null && i < recommendArray.length(); i++) {
			JSONObject object = recommendArray.optJSONObject(i);
			View viewItem = inflater.inflate(
					R.layout.my_ster_item_recommend, null);
			String url = object.optString("fs_headpic");
			if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
				ImageView ivLogo = (ImageView) viewItem.findViewById(R.id.ster_iv_rec_logo);
				bmpManager.loadBitmap(url, ivLogo);
			}
			TextView tvName = (TextView) viewItem.findViewById(R.id.ster_tv_rec_name);
			tvName.setText(object.optString("fs_name", "妙圈"));
			TextView tvTitle = (TextView) viewItem.findViewById(R.id.ster_tv_rec_title);
			tvTitle.setText(object.optString("fs_note"));
			viewItem.setTag(object.optInt("fs_id"));
			viewItem.setClickable(true);
			viewItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, QuanZi.class);
					i.putExtra("fsid", ((Integer) v.getTag()).intValue());
					startActivity(i);
				}
			});
			llRecommendSter.addView(viewItem);
		}
		
		long currentTime = new Date().getTime();
		refreshTime = json.optLong("refresh_time", currentTime / 1000);
		// Seconds are turned back into milliseconds for Date.
		pullScrollView.setLastUpdatedLabel(dateFormat.format(new Date(refreshTime * 1000)));
		// refresh_time is in seconds and defaults to now, so a missing value never triggers a
		// pull. Data older than an hour (for example now 10000 s, refresh_time 6000 s, gap 4000 >
		// 3600) starts one automatic pull when online. retryTime is never reset here, so this
		// fires at most three times per fragment instance.
		if (currentTime / 1000 - refreshTime > 60 * 60 && app.isNetworkConnected()
				&& retryTime < 3) {
			pullScrollView.doPullRefreshing(true, 0);
			retryTime++;
		}
	}

	/**
	 * Returns the index in myArr of the circle with this fs_id, or -1 when it is not there.
	 */
	public int contains(int id) {
		JSONArray myArray = json.optJSONArray("myArr");
		for (int i = 0; i < myArray.length(); i++) {
			if (myArray.optJSONObject(i).optInt("fs_id") == id) {
				return i;
			}
		}
		return -1;
	}

	public void refreshData() {
		loadData(true);
	}
	
	/**
	 * Created on the main thread with the fragment, so handleMessage runs there even though
	 * loadData posts from a worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 131073: {
				if (msg.obj != null) {
					JSONObject result = (JSONObject) msg.obj;
					// A "type" of false means the server refused; its "msg" text is shown and the
					// previous views and data stay as they were.
					if (result.optBoolean("type", false)) {
						json = result;
						refreshView();
					} else {
						Util.showToastS(context, result.optString("msg", context.getString(R.string.unknow_error)));
					}
				} else {
					// msg.obj stays null when getJSONObject threw in loadData.
					Util.showToastS(context, R.string.load_failed);
				}
				// Runs on every outcome so the pull-down spinner always stops, including after a
				// failed load.
				pullScrollView.onPullDownRefreshComplete();
				break;
			}
			}
		}
	};

	private void loadData(final boolean isRefresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131073);
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getMyFriendSter"); // 你关注的妙圈
						put("userid", app.getLoginUid());
					}
				};
				// The cache key includes the user id so one login never reads another user's
				// cached list.
				String key = "getMyFriendSter" + app.getLoginUid();
				try {
					msg.obj = app.getJSONObject(key,
							"https://api.service.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp",
							isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Code 5 matches the request started from the notification row; the list is reloaded
			// only when messages changed.
			case 5: {
				boolean isChanged = data.getBooleanExtra("msgchanged", false);
				if (isChanged) {
					loadData(true);
				}
				break;
			}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 生命周期
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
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
