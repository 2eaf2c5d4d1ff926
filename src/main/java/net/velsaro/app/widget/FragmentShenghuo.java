/*
 * Shows one family member's weather and current care task in a fragment. onCreate parses the
 * family JSON argument, takes the member from MyFamily.currentMember and folds province, city and
 * area into cityCode. onCreateView binds the views, then draws cached weather or starts
 * LoadWeatherAsynctask, and draws the task or calls loadTask. loadTask and optTask run on plain
 * threads and post their replies to handler, which redraws the task card and wires the buttons.
 * changeData switches to another member and reuses weatherMap, so a city already loaded in this
 * fragment is drawn from memory.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import com.obdetra.health.ui.activity.AddFamilyMember;
import net.tortavia.app.ui.FriendSterNew;
import net.tortavia.app.ui.MyFamily;
import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.ui.TweetDetailsNew;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Weather;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class FragmentShenghuo extends Fragment {
	private Context context;
	private AppContext app;
	private JSONObject familyDataObject;
	private JSONObject dataObject;
	private JSONObject taskDataObject;
	private Weather weather;
	/**
	 * Weather per cityCode, filled in onPostExecute and read by onCreate and changeData; it lives
	 * only as long as this fragment instance.
	 */
	private SparseArray<Weather> weatherMap;
	/**
	 * Compared in onPostExecute against the code a fetch was started with, so a late reply for a
	 * member no longer shown updates only the cache.
	 */
	private int cityCode;
	private String[] proviceNames;
	private BitmapManager bmpManager;

	private TextView tvCity;
	private TextView tvTemperature;
	private TextView tvWeather;
	private TextView tvWind;
	private ImageView ivWeather;

	private TextView tvMissionTitle;
	private TextView tvMissionContent;
	private ImageView ivMissionLogo;
	private Button btnNow;
	private Button btnLater;
	/**
	 * Task refresh_time in seconds; handler compares it with the current time to decide whether to
	 * reload.
	 */
	private long refreshTime;

	/**
	 * The JSON text is stored under "arguments" so onCreate can rebuild familyDataObject whenever
	 * the fragment is recreated.
	 */
	public static FragmentShenghuo newInstance(String dataString) {
		FragmentShenghuo fragment = new FragmentShenghuo();
		Bundle args = new Bundle();
		args.putString("arguments", dataString);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Placeholder bitmap for the task logo while bmpManager loads the remote image.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
		weatherMap = new SparseArray<Weather>();
		proviceNames = new String[Weather.map.keySet().size()];
		Weather.map.keySet().toArray(proviceNames);

		try {
			familyDataObject = new JSONObject(getArguments().getString(
					"arguments"));
			dataObject = MyFamily.currentMember;
			// Example with every default: 10101*10000 + 1*100 + 0 = 101010100; city and area each
			// take two decimal digits, so they must stay below 100 for the parts not to overlap.
			cityCode = dataObject.optInt("mem_province", 10101) * 10000
					+ dataObject.optInt("mem_city", 1) * 100
					+ dataObject.optInt("mem_area", 0);
			// weatherMap was just created above, so on first creation this finds nothing and
			// onCreateView starts a fetch.
			weather = weatherMap.get(cityCode);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		app = (AppContext) context.getApplicationContext();
		View v = inflater.inflate(R.layout.my_family_index, null);

		tvCity = (TextView) v.findViewById(R.id.family_tv_city);
		tvTemperature = (TextView) v.findViewById(R.id.family_tv_temperature);
		tvWeather = (TextView) v.findViewById(R.id.family_tv_weather);
		tvWind = (TextView) v.findViewById(R.id.family_tv_wind);
		ivWeather = (ImageView) v.findViewById(R.id.family_iv_weather);

		tvMissionContent = (TextView) v
				.findViewById(R.id.family_tv_mission_content);
		tvMissionTitle = (TextView) v.findViewById(R.id.family_tv_mission_title);
		ivMissionLogo = (ImageView) v.findViewById(R.id.family_iv_mission_logo);
		btnNow = (Button) v.findViewById(R.id.family_btn_now);
		btnLater = (Button) v.findViewById(R.id.family_btn_later);

		if (weather != null) {
			tvCity.setText(" " + weather.city);
			// Strips the ℃ sign only to order the two values: temp1 "25℃" and temp2 "18℃" show as
			// "18℃~25℃"; a value that is not an integer after stripping throws
			// NumberFormatException.
			int temp1 = Integer.parseInt(weather.temp1.replace("℃", ""));
			int temp2 = Integer.parseInt(weather.temp2.replace("℃", ""));
			if (temp2 < temp1) {
				tvTemperature.setText(weather.temp2 + "~" + weather.temp1);
			} else {
				tvTemperature.setText(weather.temp1 + "~" + weather.temp2);
			}
			tvWeather.setText(weather.weather1);
			tvWind.setText(weather.wind1 + "，风力" + weather.fl1);
			ivWeather.setImageResource(weather.img1);
		} else {

			// Fetch only when a member is known; the result is drawn in onPostExecute.
			if (dataObject != null) {
				/** 首次加载之后好就存储在内存中 */
				new LoadWeatherAsynctask().execute(cityCode);
			}
		}

		/** 加载任务栏状态 */
		if (taskDataObject != null
				&& taskDataObject.optBoolean("type", false)) {
			// taskDataObject outlives the view, so on view recreation a task already loaded is
			// redrawn here without a request; otherwise loadTask(false) fetches it.
			tvMissionTitle.setText(taskDataObject.optString("title"));
			String imgUrl = taskDataObject.optString("pic_file");
			if (!StringUtils.isEmpty(imgUrl)) {
				if (imgUrl.startsWith("http://")) {
					bmpManager.loadBitmap(imgUrl, ivMissionLogo);
				}
			}

			// opt_type 0 shows one button that reports optType 2, 1 hides both buttons, 2 shows
			// two buttons that report 1 or 0; any other value leaves the buttons as the layout has
			// them.
			if (taskDataObject.optInt("opt_type", 0) == 0) {
				tvMissionContent.setText(taskDataObject.optString("summary"));
				btnNow.setVisibility(View.VISIBLE);
				btnLater.setVisibility(View.GONE);
				btnNow.setText("现在就去");
				btnLater.setText("下次再去");
				btnNow.setOnClickListener(getOptListener(
						taskDataObject.optInt("content_user_id"), 2, 131114));
			} else if (taskDataObject.optInt("opt_type", 0) == 1) {
				tvMissionContent.setText("完成关爱分享！");
				btnNow.setVisibility(View.GONE);
				btnLater.setVisibility(View.GONE);
			} else if (taskDataObject.optInt("opt_type", 0) == 2) {
				tvMissionContent.setText("完成关爱分享了吗？");
				btnNow.setVisibility(View.VISIBLE);
				btnLater.setVisibility(View.VISIBLE);
				btnNow.setText("完成了");
				btnLater.setText("还没有");
				btnNow.setOnClickListener(getOptListener(
						taskDataObject.optInt("content_user_id"), 1, 131113));
				btnLater.setOnClickListener(getOptListener(
						taskDataObject.optInt("content_user_id"), 0, 131115));
			}
		} else {
			loadTask(false);
		}
		return v;
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment, so handleMessage runs there
	 * and may touch views. msg.what 131112 carries the task JSONObject from loadTask; the other
	 * three carry the Result from optTask under the action code given to getOptListener.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 131112:
				if (msg.obj != null) {
					// A null obj means the request threw, and the card is left as it was.
					taskDataObject = (JSONObject) msg.obj;
					if (taskDataObject.optBoolean("type", false)) {

						tvMissionTitle.setText(taskDataObject
								.optString("title"));
						String imgUrl = taskDataObject.optString("pic_file");
						if (!StringUtils.isEmpty(imgUrl)) {
							if (imgUrl.startsWith("http://")) {
								bmpManager.loadBitmap(imgUrl, ivMissionLogo);
							}
						}

						if (taskDataObject.optInt("opt_type", 0) == 0) {
							tvMissionContent.setText(taskDataObject
									.optString("summary"));
							btnNow.setVisibility(View.VISIBLE);
							btnLater.setVisibility(View.GONE);
							btnNow.setText("现在就去");
							btnLater.setText("下次再去");
							btnNow.setOnClickListener(getOptListener(
									taskDataObject.optInt("content_user_id"),
									2, 131114));
						} else if (taskDataObject.optInt("opt_type", 0) == 1) {
							tvMissionContent.setText("完成关爱分享！");
							btnNow.setVisibility(View.GONE);
							btnLater.setVisibility(View.GONE);
						} else if (taskDataObject.optInt("opt_type", 0) == 2) {
							tvMissionContent.setText("完成分享了吗？");
							btnNow.setVisibility(View.VISIBLE);
							btnLater.setVisibility(View.VISIBLE);
							btnNow.setText("完成了");
							btnLater.setText("还没有");
							btnNow.setOnClickListener(getOptListener(
									taskDataObject.optInt("content_user_id"),
									1, 131113));
							btnLater.setOnClickListener(getOptListener(
									taskDataObject.optInt("content_user_id"),
									0, 131115));
						}
						// refresh_time defaults to now, giving a difference of 0 and no reload;
						// with a refresh_time 50000 seconds old the difference exceeds 43200 (12
						// hours) and loadTask(true) runs when the network is up.
						long curr = new Date().getTime();
						refreshTime = taskDataObject.optLong("refresh_time",
								curr / 1000);
						if ((curr / 1000 - refreshTime) > 12 * 3600) {
							if (app.isNetworkConnected()) {
								loadTask(true);
							}
						}
					} else {
						// Shown when type is false, using the server's msg or the unknow_error
						// string.
						Util.toastS(context, taskDataObject.optString("msg",
								context.getString(R.string.unknow_error)));
					}
				}
				break;
			// Only this case shows the server message; all three Result cases reload the task with
			// isRefresh true when the result is OK, so the card moves to its next opt_type.
			case 131113:
				if (msg.obj != null) {
					net.velsaro.app.bean.Result result = (net.velsaro.app.bean.Result) msg.obj;
					Util.toastS(context, result.getMessage());
					if (result.OK()) {
						loadTask(true);
					}
				}
				break;
			case 131114:
				if (msg.obj != null) {
					net.velsaro.app.bean.Result result = (net.velsaro.app.bean.Result) msg.obj;
					if (result.OK()) {
						loadTask(true);
					}
				}
				break;
			case 131115:
				if (msg.obj != null) {
					net.velsaro.app.bean.Result result = (net.velsaro.app.bean.Result) msg.obj;
					if (result.OK()) {
						loadTask(true);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * doInBackground fetches the weather off the UI thread; onPostExecute then caches it and, if
	 * the city is still current, updates the views on the UI thread. Success is judged by weather,
	 * not by the returned flag.
	 */
	private class LoadWeatherAsynctask extends
			AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Set in doInBackground so onPostExecute knows which city the result belongs to, even if
		 * cityCode has changed since execute.
		 */
		private int code;
		private Weather loaded;

		@Override
		protected void onPostExecute(Boolean result) {
			// When getWeather throws, result is false and nothing is cached, so the next
			// changeData for that city fetches again.
			if (result) {
				weatherMap.append(code, loaded);
			}
			if (code != cityCode) {
				super.onPostExecute(result);
				return;
			}
			weather = loaded;

			if (weather != null) {
				tvCity.setText(" " + weather.city);
				int temp1 = Integer.parseInt(weather.temp1.replace("℃", ""));
				int temp2 = Integer.parseInt(weather.temp2.replace("℃", ""));
				if (temp2 < temp1) {
					tvTemperature.setText(weather.temp2 + "~" + weather.temp1);
				} else {
					tvTemperature.setText(weather.temp1 + "~" + weather.temp2);
				}
				tvWeather.setText(weather.weather1);
				tvWind.setText(weather.wind1 + "，风力" + weather.fl1);
				ivWeather.setImageResource(weather.img1);
			} else {
				Util.toastS(context, "天气加载失败");
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean success = false;
			try {
				code = params[0];
				// params[0] is cityCode as it was when execute was called.
				loaded = ApiClient.getWeather(app, params[0]);
				success = true;
			} catch (AppException e) {
				e.printStackTrace();
			}

			return success;
		}
	}

	/**
	 * 更新数据源
	 * 
	 * @param newObject
	 */
	public void changeData(JSONObject newObject) {
		// Writes to the views directly, so onCreateView must have run first; newObject must be
		// non-null or the next line throws.
		dataObject = newObject;
		cityCode = dataObject.optInt("mem_province", 10101) * 10000
				+ dataObject.optInt("mem_city", 1) * 100
				+ dataObject.optInt("mem_area", 0);
		weather = weatherMap.get(cityCode);
		if (weather != null) {
			tvCity.setText(" " + weather.city);
			int temp1 = Integer.parseInt(weather.temp1.replace("℃", ""));
			int temp2 = Integer.parseInt(weather.temp2.replace("℃", ""));
			if (temp2 < temp1) {
				tvTemperature.setText(weather.temp2 + "~" + weather.temp1);
			} else {
				tvTemperature.setText(weather.temp1 + "~" + weather.temp2);
			}
			tvWeather.setText(weather.weather1);
			tvWind.setText(weather.wind1 + "，风力" + weather.fl1);
			ivWeather.setImageResource(weather.img1);
		} else {
			if (dataObject != null) {
				/** 首次加载之后好就存储在内存中 */
				new LoadWeatherAsynctask().execute(cityCode);
			}
		}

	}

	/**
	 * contentId and optType are sent to the server by optTask; action becomes the msg.what of the
	 * reply and picks the handler case.
	 */
	private View.OnClickListener getOptListener(final int contentId,
			final int optType, final int action) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (taskDataObject != null && dataObject != null) {
					// Only the "go now" button (optType 2) navigates, choosing the screen by
					// jump_type; the other buttons just report.
					if (optType == 2) {
						switch (taskDataObject.optInt("jump_type", 0)) {
						case 0:
							// jump_type 0 opens the dialer with the member's mobile, or an empty
							// dialer when none is stored.
							String tel = dataObject.optString("mem_mobile");
							if (StringUtils.isEmpty(tel)) {
								startActivity(new Intent(Intent.ACTION_DIAL));
							} else {
								startActivity(new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + tel)));
							}
							break;
						case 1:
							Intent friendIntent = new Intent(context,
									FriendSterNew.class);
							friendIntent.putExtra("fsid", taskDataObject
									.optInt("jump_id"));
							startActivity(friendIntent);
							break;
						case 2:
							Intent articleIntent = new Intent(context,
									TweetDetailsNew.class);
							// TweetDetailsNew receives the article as JSON text, e.g. jump_id 42
							// gives {"art_id":42}.
							articleIntent.putExtra("tweet", "{\"art_id\":"
									+ taskDataObject.optInt("jump_id") + "}");
							startActivity(articleIntent);
							break;
						case 3:
							Intent storeIntent = new Intent(context,
									PhoneCareService.class);
							// The login uid is appended to the store page address as the userid
							// query value.
							storeIntent.putExtra("http",
									"https://tb.cn/P6yJEmx?userid="
											+ app.getLoginUid());
							storeIntent.putExtra("title", "关爱超市");
							startActivity(storeIntent);
							break;
						case 4:
							// jump_type 4 needs the family fs_id, which exists only when the
							// argument JSON parsed in onCreate.
							if (familyDataObject != null) {
								Intent savyouIntent = new Intent(context,
										AddFamilyMember.class);
								savyouIntent.putExtra("fsid", familyDataObject
										.optInt("fs_id"));
								startActivity(savyouIntent);
							} else {
								Util.toastS(context, "没有家庭数据");
							}
							break;
						default:
							break;
						}
					}

					// Runs after any navigation, so the server hears of the choice whatever
					// jump_type did.
					optTask(contentId, optType, action);

				}

			}
		};
	}

	/**
	 * isRefresh is passed to app.getJSONObject; handler and the task-button replies pass true, the
	 * first draw false.
	 */
	public void loadTask(final boolean isRefresh) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(131112);
				Object obj = null;
				// Per-user key, so tasks of different logged-in users stay apart.
				String key = "gettask" + app.getLoginUid();
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "gettask");
						put("userid", app.getLoginUid());
						put("pic", "all");
					}
				};
				try {
					obj = app.getJSONObject(key,
							"https://app.task-service.example/act/json/task.jsp",
							isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// obj stays null when the request threw; handler ignores null.
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Fire-and-report call; its Result returns to handler under the given action code.
	 */
	private void optTask(final int contentId, final int optType,
			final int action) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(action);
				Object obj = null;
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "opttask");
						put("userid", app.getLoginUid());
						put("content_user_id", contentId);
						put("opt_type", optType);
					}
				};
				try {
					obj = app.getResult(
							"https://app.task-service.example/act/json/task.jsp",
							params, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
