/*
 * Shows a weather header and a list of documents loaded from a server. A pull-down starts loadData
 * on a worker thread, which builds request parameters from the login id and current location,
 * fetches JSON through the app context under a cache key, and posts the result to ccHandler. The
 * handler merges new items into listdata by id, refreshes the adapter, ends the pull indicators
 * and calls initViews to fill the weather views. Tapping the weather area calls shuijiViews, which
 * steps through the "index" tips with a shared cursor.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.MainHost;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.ListView_xiaoxi_Adapter;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class FragmentCare extends Fragment {
	/**
	 * One rotation cycle (0 to 720 degrees) lasts 1200 ms, turned at constant speed by the linear
	 * interpolator.
	 */
	private static final int ROTATION_ANIMATION_DURATION = 1200;
	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	private View viewFragment;
	private BitmapManager bmpManager;
	private Context context;
	private Button btnNow, btnLater;
	private TextView tvMissionTitle, tvMissionContent;
	private ImageView ivMissionLogo;
	private TextView tvCity, tvWeather, tvTemperature, tvWind;
	private RotateAnimation mRotateAnimation;
	private String[] proviceNames;
	private TextView wather_city, wather_text, wather_temperature, wather_wind;
	private LinearLayout tianqi_layout;
	private ImageView wather_image;
	private JSONObject familyDataObject;
	private JSONArray familyArray;
	private JSONArray watherindex;
	private long refreshTime;

	private ListView mListView;
	private int cityCode;
	private AppContext app;
	/**
	 * Thirteen icons, indexed 0 to 12 by the hexadecimal value of "weather_st" in initViews.
	 */
	private int[] weatherimg = new int[] { R.drawable.weather_00,
			R.drawable.weather_01, R.drawable.weather_02, R.drawable.weather_03,
			R.drawable.weather_04, R.drawable.weather_05, R.drawable.weather_06,
			R.drawable.weather_07, R.drawable.weather_08, R.drawable.weather_09,
			R.drawable.weather_10, R.drawable.weather_11, R.drawable.weather_12 };
	private PullToRefreshListView mPullListView;
	private ListView_xiaoxi_Adapter xiaoxi_adapter;
	private List<Doc> listdata = new ArrayList<Doc>();

	/**
	 * wathersize is the length of the last "index" array received; nowwather is the next tip
	 * shuijiViews will show.
	 */
	private int wathersize = 0, nowwather = 0;

	public static FragmentCare newInstance(String param1) {
		FragmentCare fragment = new FragmentCare();
		Bundle args = new Bundle();
		args.putString("arguments", param1);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentCare() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		app = (AppContext) context.getApplicationContext();
		// Inflating with a null root means no parent applies the layout's root params; init must
		// run after this because it looks up views in viewFragment.
		viewFragment = inflater.inflate(R.layout.my_family_index, null);
		init();
		return viewFragment;

	}

	public void init() {
		wather_text = (TextView) viewFragment.findViewById(R.id.wather_text);
		wather_temperature = (TextView) viewFragment
				.findViewById(R.id.wather_temperature);
		wather_wind = (TextView) viewFragment.findViewById(R.id.wather_wind);
		wather_city = (TextView) viewFragment.findViewById(R.id.wather_city);
		wather_image = (ImageView) viewFragment
				.findViewById(R.id.wather_image);
		tianqi_layout = (LinearLayout) viewFragment
				.findViewById(R.id.tianqi_layout);

		mPullListView = (PullToRefreshListView) viewFragment
				.findViewById(R.id.listview); // 得到PullToRefreshListView
		// Only scroll-to-end loading is enabled, and the pull-up listener only logs, so no further
		// pages are requested.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView(); // 内部适配真实的listView

		// 添加适配器
		xiaoxi_adapter = new ListView_xiaoxi_Adapter(context, listdata,
				R.layout.my_family_index_item);
		mListView.setAdapter(xiaoxi_adapter);
		// 在ListView中增加OnItemClick事件的监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int id, long k) {
			}
		});
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Util.println("下拉");
						// A pull-down resets paging and requests page 0 with action 2, which
						// forces a refresh in loadData and lets the handler warn when offline.
						mnCurpage = 0;
						mnPageCount = 0;
						loadData("gettongzhiindex",0, ccHandler, 2);
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Util.println("上扬");
					}
				});

		// Turns twice per cycle around the view's centre and repeats indefinitely; shuijiViews
		// cancels it once it has started.
		mRotateAnimation = new RotateAnimation(0, 720,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setFillAfter(true);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		tianqi_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shuijiViews();
			}
		});
	}
	/**
	 * Runs after each successful response; a key missing from familyDataObject throws, stops the
	 * remaining updates and is only logged.
	 */
	public void initViews() {
		try {
			wather_text.setText(familyDataObject.getString("date"));
			wather_temperature.setText(familyDataObject
					.getString("temperature"));
			wather_wind.setText(familyDataObject.getString("weather"));
			wather_city.setText(familyDataObject.getString("currentCity"));
			int img = 0;
			try {
				// weather_st is read as hexadecimal, so "0a" gives 10 and weather_10; any parse
				// failure leaves img at 0, the first icon.
				img = Integer.parseInt(
						familyDataObject.getString("weather_st"), 16);
			} catch (Exception e) {
			}
			wather_image.setImageResource(weatherimg[img]);
			// Later sets win. The temperature view ends up showing the date, which carries the day's real-time
			// temperature ("周四 12月17日 (实时：26 ~ 18℃)"), and wather_text shows
			// "city(weather)". shuijiViews below may then overwrite the wind and city views with
			// the first tip.
			wather_temperature.setText(familyDataObject.getString("date"));
			wather_text.setText(familyDataObject.getString("currentCity")
					+ "(" + familyDataObject.getString("weather") + ")");
			shuijiViews();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Shows tip nowwather and advances the cursor. With three tips, taps show 0, 1 and 2, then one
	 * tap only resets the cursor with no visible change, and the next tap shows 0 again. Nothing
	 * changes while wathersize is 0.
	 */
	public void shuijiViews() {
		if (wathersize > 0) {
			try {
				if (nowwather < wathersize) {
					JSONObject jsonObject = watherindex.optJSONObject(nowwather);
					wather_wind.setText(jsonObject.getString("tipt"));					
					wather_city.setText(jsonObject.getString("des"));
					nowwather++;

				} else {
					nowwather = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (mRotateAnimation.hasStarted()) {
			mRotateAnimation.cancel();
		}
	}

	/**
	 * Built in a field initializer, so it handles messages on the looper of the thread that
	 * creates the fragment; loadData posts to it from its worker thread.
	 */
	public Handler ccHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				break;
			}
			if (msg.what < 0) {
			}

			// A null obj means loadData caught an exception (what -1), which the final else
			// handles.
			if (msg.obj != null) {
				familyDataObject = (JSONObject) msg.obj;
				// Applies only to pull-down requests (arg1 2) made while offline, when the result
				// came from the local cache.
				if (!app.isNetworkConnected() && (msg.arg1 == 2)) {// 读取本地后提示网络链接不可用
					Util.toastS(
							context,
							familyDataObject
									.optString("msg",
											context.getString(R.string.error_network)));
				}
				if (familyDataObject.optBoolean("type", false)) {
					long currentTime = new Date().getTime();
					// refresh_time is in seconds; when it is absent it defaults to now, so the
					// computed age is 0.
					refreshTime = familyDataObject.optLong("refresh_time",
							(long) currentTime / 1000);
					if ((currentTime / 1000 - refreshTime) > 60 * 60 * 12
							&& app.isNetworkConnected()) {
					}
					familyArray = familyDataObject.optJSONArray("sterArr");
					watherindex=familyDataObject.optJSONArray("index");
					if(watherindex!=null){
						// The tip count follows the new array, but nowwather is not reset; if it
						// is at or past the new size, the next tap only resets it.
						wathersize=watherindex.length();
					}
					List<Doc> abc = Util.getlist(familyArray);
					// 合并新数据，跳过已有的id
					if (listdata.size() > 0) {
						// A new item is added only when no existing item has the same id. Existing
						// entries are never removed or updated, so the list only grows, and items
						// within one batch are not checked against each other.
						for (Doc newdoc : abc) {
							boolean aaa = false;
							for (Doc olddoc : listdata) {
								if (newdoc.get("id").equals(olddoc.get("id"))) {
									aaa = true;
									break;
								}
							}
							if (!aaa) {
								listdata.add(newdoc);
							}
						}
					} else {
						// An empty list takes the whole batch unchanged.
						listdata.addAll(abc);
					}
					xiaoxi_adapter.notifyDataSetChanged();
					// Both pull states are ended on every outcome, so the loading indicators stop
					// whether the load succeeds or fails.
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					initViews();
				} else {
					// 数据获取失败
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					Util.toastS(
							context,
							familyDataObject
									.optString("msg",
											context.getString(R.string.unknow_error)));
				}
			} else {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				Util.toastS(context, R.string.load_failed);// 数据获取失败
			}
		};
	};

		/**
		 * Reset on pull-down; loadData is given page 0 directly.
		 */
		int mnCurpage = 1;// 当前页
		int mnPageCount = 0;// 页总数
	long refresh_time = 0l;
	private void loadData(final String tag, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Actions 2 and 3 mark the request as a refresh for getJSONObject; action 1 from
				// changeData does not.
				if (action == 2 || action == 3) {
					isRefresh = true;
				}
				try {
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", tag);
							put("pageIndex", pageIndex);
							put("userid",
									app.getLoginUid());
							// Location is read from MainHost's static field on the worker thread
							// when the request is built.
							double latitude = MainHost.aMapLocation
									.getLatitude();
							double longitude = MainHost.aMapLocation
									.getLongitude();
							put("latitude", latitude);
							put("longitude", longitude);
							put("citycode", MainHost.aMapLocation.getCityCode());
						}
					};
					// Example: tag "gettongzhiindex", page 0 and uid 7 give
					// "JSON_gettongzhiindex_0_7", so cached results are kept apart per user and
					// page.
					String cacheKey = "JSON"
							+ "_"
							+ tag
							+ "_"
							+ pageIndex
							+ "_"
							+ app.getLoginUid();
					msg.obj = app.getJSONObject(pageIndex,
							cacheKey, "https://api.example/app_api/v2.4.1/json_201411/userdata.jsp", isRefresh, params);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while building parameters or fetching leaves obj null, so the
					// handler shows the load-failed toast.
					msg.what = -1;
				}
				// arg1 carries the action on both paths, so the handler can tell a pull-down from
				// other loads.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Loads page 0 with action 1, which is not a forced refresh and gives no offline toast.
	 */
	public void changeData() {
		loadData("gettongzhiindex",0, ccHandler,
				1);
	};
}
