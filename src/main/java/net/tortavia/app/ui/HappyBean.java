/*
 * Shows the logged-in user's happiness-bean balance and three task lists (daily, system, other)
 * inside a pull-to-refresh scroll view. loadData fetches one JSON object on a worker thread and
 * posts it to the Handler built in onCreate, which fills the header count and rebuilds each list.
 * getMissionView turns each task object into a row and keeps that object as the row's tag. A tap
 * on a row then opens a screen or a share flow, chosen by the task's type. A first load runs at
 * the end of onCreate, and each pull-down reloads with the refresh flag set.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.util.ImageUtils;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HappyBean extends BaseActivity {
	
	private PullToRefreshScrollView pullScrollView;
	private TextView tvMyBeans;
	private LinearLayout llDay;
	private LinearLayout llSys;
	private LinearLayout llOther;
	
	private BitmapManager bmpManager;
	private AppContext app;
	private User user;
	/**
	 * Holds the most recent non-null response received by the Handler.
	 */
	private JSONObject happyObject;
	
	/**
	 * Formats the last-updated label as month-day and 24-hour time, for example "03-07 14:05".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static final String IMAGE_FILE_NAME = "miaomore.jpg";
	/**
	 * Assigned in onCreate before the first loadData call, because the worker thread reads this
	 * field to obtain and send its message.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		user = app.getLoginInfo();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
		setContentView(R.layout.actionbar_pullscrollview);
		pullScrollView = (PullToRefreshScrollView)findViewById(R.id.pullscrollview);
		pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down passes isRefresh true through to app.getJSONObject, while the
				// initial load passes false.
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("我的幸福豆");

		ScrollView scrollView = pullScrollView.getRefreshableView();
		View view = LayoutInflater.from(this).inflate(R.layout.happy_bean, scrollView);
		TextView textView = (TextView) view.findViewById(R.id.happy_tv_nick);
		textView.setText(user.getName());
		tvMyBeans = (TextView) view.findViewById(R.id.happy_tv_beans);
		ImageView imageView = (ImageView) view.findViewById(R.id.happy_iv_logo);
		if (!StringUtils.isEmpty(user.getFace()) && user.getFace().startsWith("http://")) {
			bmpManager.loadBitmap(user.getFace(), imageView);
		}
		llDay = (LinearLayout) view.findViewById(R.id.happy_ll_day);
		llSys = (LinearLayout) view.findViewById(R.id.happy_ll_sys);
		llOther = (LinearLayout) view.findViewById(R.id.happy_ll_other);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// This code must match the one loadData passes to obtainMessage.
				case 131081:
					if (msg.obj != null) {
						happyObject = (JSONObject) msg.obj;
						// A true "type" field marks success; otherwise the server's "msg" is
						// shown, falling back to the generic unknown-error string.
						if (happyObject.optBoolean("type", false)) {
							tvMyBeans.setText("" + happyObject.optInt("my_beans", 0));
							
							JSONArray jsonArray = happyObject.optJSONArray("dataArr");
							// Each container is cleared before rows are added, so repeated
							// refreshes replace the rows instead of appending duplicates.
							llDay.removeAllViews();
							for (int i = 0; i < jsonArray.length(); i++) {
								llDay.addView(getMissionView(jsonArray.optJSONObject(i)));
							}
							jsonArray = happyObject.optJSONArray("sysArr");
							llSys.removeAllViews();
							for (int i = 0; i < jsonArray.length(); i++) {
								llSys.addView(getMissionView(jsonArray
										.optJSONObject(i)));
							}
							jsonArray = happyObject.optJSONArray("otherArr");
							llOther.removeAllViews();
							for (int i = 0; i < jsonArray.length(); i++) {
								llOther.addView(getMissionView(jsonArray
										.optJSONObject(i)));
							}
							// The last-updated label changes only after a successful response.
							long currentTime = System.currentTimeMillis();
							pullScrollView
									.setLastUpdatedLabel(dateFormat
											.format(new java.sql.Date(
													currentTime)));
						} else {
							Util.toastS(
									HappyBean.this,
									happyObject.optString("msg", HappyBean.this
											.getString(R.string.unknow_error)));
						}
					} else {
						Util.toastS(HappyBean.this, R.string.load_failed);
					}
					// Refresh completion runs on success, server error and null response alike, so
					// the pull indicator always stops.
					pullScrollView.onPullDownRefreshComplete();
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		loadData(false);
	}
	
	private void loadData(final boolean isRefresh) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The message is obtained before the request, so when getJSONObject throws, it is
				// still sent with a null obj and the Handler shows the load-failed toast.
				Message msg = handler.obtainMessage(131081);
				// Combines the action name with the user id, so each user gets a distinct key for
				// the same request.
				String key = "getHappinessBean" + user.getUid();
				// The anonymous subclass's initializer fills in the request parameters: the action
				// name and the user id.
				HashMap<String, Object> map = new HashMap<String, Object>() {

					{
						put("action", "getHappinessBean");
						put("userid", user.getUid());
					}

				};
				try {
					msg.obj = app.getJSONObject(key,
							"https://app.appserver.example/act/json/yishihu.jsp", isRefresh, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	public View getMissionView(JSONObject object) {
		View v = LayoutInflater.from(this).inflate(R.layout.mission_item, null);
		TextView textView = (TextView) v.findViewById(R.id.mission_tv_title);
		textView.setText(object.optString("guize_name"));
		
		TextView textView2 = (TextView) v.findViewById(R.id.mission_tv_beans);
		int count = object.optInt("day_bean");
		// Positive amounts get a plus sign, so 5 shows "+5", while 0 shows "0" and -3 shows "-3".
		textView2.setText(count > 0 ? "+" + count : "" + count);
		
		TextView textView3 = (TextView) v.findViewById(R.id.mission_tv_times);
		count = object.optInt("times", 0);
		int counts = object.optInt("all_times", 0);
		textView3.setText(count + "/" + counts);
		// When progress reaches the total, for example 3 of 3, the counter is hidden and the
		// completion icon shown; missing fields default to 0/0 and also count as complete.
		if (count == counts) {
			textView3.setVisibility(View.GONE);
			v.findViewById(R.id.mission_iv_complete).setVisibility(View.VISIBLE);
		}
		
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.mission_ll_container);
		// The task JSON is stored as the tag so the shared click logic reads the task from the
		// tapped view.
		ll.setTag(object);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject jsonObject = (JSONObject) v.getTag();
				int type = jsonObject.optInt("type", 0);
				// Types other than 2 to 6, including a missing type (0), do nothing on tap.
				switch (type) {
				case 2:
					Intent intent = new Intent(HappyBean.this, PostMoment.class);
					intent.putExtra("isShare", false);
					intent.putExtra("fsname", "新鲜事");
					intent.putExtra("fsid", 419);
					startActivity(intent);
					break;
				case 3:
					startActivity(new Intent(HappyBean.this, HotEvents.class));
					break;
				case 4:
					// Save a screenshot, copy the download link and open the share chooser
					Bitmap bitmap = ImageUtils.takeScreenShot(HappyBean.this);
					// A fixed file name in the external storage root means each share overwrites
					// the previous screenshot.
					String strPath = Environment.getExternalStorageDirectory()
							+ "/" + IMAGE_FILE_NAME;
					File file = new File(strPath);
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						// The screenshot is compressed to JPEG at quality 80 in memory, then
						// written to the file in one call.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
								byteArrayOutputStream);
						fileOutputStream.write(byteArrayOutputStream
								.toByteArray());
						fileOutputStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					String text = "http://downloads.example/update/android/yishihu.apk";
					ClipboardManager clipboardManager = (ClipboardManager) HappyBean.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// The same download link goes to the clipboard and into the share text, so it
					// stays available if the target app drops EXTRA_TEXT.
					clipboardManager.setText(text);
					
					Intent intents = new Intent(Intent.ACTION_SEND);
					intents.setType("image/*");
					intents.putExtra(Intent.EXTRA_SUBJECT, "念家");
					intents.putExtra(Intent.EXTRA_TEXT, text);
					// The authority string must match a FileProvider declared for the app; the
					// resulting content URI is readable by the receiving app only because of
					// FLAG_GRANT_READ_URI_PERMISSION set below.
					intents.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(HappyBean.this, "yx.nianjia.com.cn.fileProvider", file));
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(intents, getTitle()));
					
					Util.toastL(HappyBean.this, "内容已复制到剪贴板");
					break;
				case 5:
					startActivity(new Intent(HappyBean.this, CareTarento.class));
					break;
				case 6:
					startActivity(new Intent(HappyBean.this, EditMyProfile.class));
					break;
				}
			}
		});
		return v;
	}
	
	/**
	 * Dispatches on the tapped view's id: the header opens the shop page and the title closes the
	 * screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.happy_ll_head:
			Intent intent = new Intent(this, PhoneCareService.class);
			// The shop URL carries the logged-in user's id as the userid query parameter, taken
			// from app.getLoginUid rather than the cached user object.
			intent.putExtra("http", "https://shop.example/?action=shop&weixin_id=WEIXIN_ID_PLACEHOLDER&userid=" + app.getLoginUid());
			intent.putExtra("title", "关爱超市");
			startActivity(intent);
			break;
		case R.id.tv_title:
			finish();
			break;
		}
	}
	
}
