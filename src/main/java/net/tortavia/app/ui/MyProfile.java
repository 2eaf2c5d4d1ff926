/*
 * Shows one user's profile: a header with avatar, name, age, gender icons and three counters,
 * above a paged list of that user's posts. Each load runs AppContext.getJSONObject on a background
 * thread and posts the response to ownHandler as message 131081, where it is stored in user and
 * drawn by refreshView. A full reload sets action to 131081, resets pageCount and fetches page 1;
 * refreshView then chains fetches up to the current page before committing them, while pull-up
 * sets action to 131107 and appends one page. Broadcasts patch the header or list in place, and
 * onDestroy writes the merged list back under the page-1 cache key.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.PlazaListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MyProfile extends BaseActivity {
	public static final String TAG = "MyProfile";
	private ImageView imgSexMale;
	private ImageView imgSexFemale;
	private TextView txtComments;
	private TextView txtFans;
	private TextView txtFollowers;
	private AppContext app;
	private TextView txtUserAge;
	private TextView txtUserName;
	private TextView txtTitle;
	private Button button;
	/**
	 * Assigned the same instance as ownHandler in every onCreate, so messages posted here reach
	 * the handler of the most recently created screen.
	 */
	public static Handler handler;
	private Handler ownHandler;
	private int userId;
	/**
	 * Last non-null response from loadData, kept even when its type flag is false; the receiver
	 * and onDestroy write edits back into it.
	 */
	private JSONObject user;
	private View headView;
	/**
	 * Natural height of the header as measured in onCreate; the touch listener stretches it from
	 * this base.
	 */
	private int headHeight;
	private PlazaListAdapter plazaListAdapter;
	/**
	 * Highest page shown so far; starts at 1 and moves up on pull-up, or back down after a failed
	 * append.
	 */
	private int page;
	/**
	 * Total page count taken from the response's pagesize field; pull-up is disabled once page
	 * reaches it.
	 */
	private int pageSize;
	/**
	 * Pages fetched so far in the current full reload chain; it is reset to 0 before each reload
	 * starts.
	 */
	private int pageCount;
	private long refreshTime;
	private BitmapManager bmpManager;
	/**
	 * Kind of load in flight: 131081 for a full reload, 131107 for a pull-up append. It decides
	 * how refreshView merges rows and whether a failure rolls page back.
	 */
	private int action;
	private PullToRefreshListView pullListView;
	private ProgressBar progressBar;
	private ListView listView;
	private ImageView imgLogo;
	private BroadcastReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile);

		app = (AppContext) getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.user));
		// Without a userid extra the logged-in uid is used, so the screen shows the user's own
		// profile.
		userId = getIntent().getIntExtra("userid", app.getLoginUid());
		handler = ownHandler = new Handler() {
			Result result;

			@Override
			public void handleMessage(Message msg) {
				long currentTime;
				switch (msg.what) {
				// Starts a full reload from page 1, using the same steps as the release gesture
				// and the reload broadcasts.
				case 131073:
					progressBar.setVisibility(View.VISIBLE);
					pageCount = 0;
					action = 131081;
					loadData(userId, 1, true);
					break;
				case 131081:
					if (msg.obj != null) {
						user = (JSONObject) msg.obj;
						// A type flag of true marks a successful response; otherwise its msg text
						// is shown as a toast.
						if (user.optBoolean("type", false)) {
							pageSize = user.optInt("pagesize", 1);
							currentTime = new Date().getTime();
							refreshTime = user.optLong("refresh_time", currentTime);
							// refresh_time is compared in seconds: if it is more than 3600 seconds
							// old and the network is up, the current page is fetched again with
							// isRefresh true, while the older data is still drawn below.
							if ((currentTime / 1000 - refreshTime > 3600) && app.isNetworkConnected()) {
								action = 131081;
								loadData(userId, page, true);
							}
							refreshView();
							// For example, page 3 with pagesize 3 turns pull-up off, and page 2
							// with pagesize 3 leaves it on.
							if (page >= pageSize) {
								pullListView.setPullLoadEnabled(false);
							} else {
								pullListView.setPullLoadEnabled(true);
							}
						} else {
							Util.toastL(MyProfile.this, user.optString("msg"));
							// A failed append steps page back, so the next pull-up asks for the
							// same page again.
							if (action == 131107)
								page--;
						}
					} else {
						Util.toastL(MyProfile.this, R.string.load_failed);
						if (action == 131107)
							page--;
					}
					progressBar.setVisibility(View.INVISIBLE);
					// Closes the pull-up footer after an append, or after any load once more than
					// one page is shown.
					if (page > 1 || action == 131107) {
						pullListView.onPullUpRefreshComplete();
					}
					break;
				case 131085:
					result = (Result) msg.obj;
					// A successful follow triggers a full reload so the follow state and counters
					// come from the server; a failure re-enables the button for another try.
					if (result.OK()) {
						ownHandler.sendEmptyMessage(131073);
						button.setText("已关注");
					} else {
						button.setText("关注失败");
						button.setClickable(true);
					}
					break;
				default:
					break;
				}
			}
		};
		pullListView = (PullToRefreshListView) findViewById(R.id.myprofile_list);
		// Pull-down is turned off; refreshing from the top is done by the touch listener instead.
		pullListView.setPullRefreshEnabled(false);
		pullListView.setBackgroundResource(R.color.tweet_list_btn_up);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// nothing to do
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page += 1;
				action = 131107;
				loadData(userId, page, true);
			}
		});
		listView = pullListView.getRefreshableView();

		txtTitle = (TextView) findViewById(R.id.tv_title);
		progressBar = (ProgressBar) findViewById(R.id.myprofile_progress_loading);
		headView = LayoutInflater.from(this).inflate(R.layout.myprofile_part, null);
		button = (Button) headView.findViewById(R.id.myprofile_edit);
		txtUserName = (TextView) headView.findViewById(R.id.myprofile_txt_nick);
		txtUserAge = (TextView) headView.findViewById(R.id.myprofile_txt_age);
		txtComments = (TextView) headView.findViewById(R.id.myprofile_comments_count);
		txtFans = (TextView) headView.findViewById(R.id.myprofile_fans_count);
		txtFollowers = (TextView) headView.findViewById(R.id.myprofile_followers_count);
		imgSexFemale = (ImageView) headView.findViewById(R.id.myprofile_img_sex_female);
		imgSexMale = (ImageView) headView.findViewById(R.id.myprofile_img_sex_male);
		imgLogo = (ImageView) headView.findViewById(R.id.myprofile_img_icon);
		// Measures the header on its own to get its natural height. Without layout params it
		// assumes match-parent width and 256dp height, which yields an EXACTLY spec, so headHeight
		// equals 256dp in pixels.
		ViewGroup.LayoutParams p = headView.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(app, 256));
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		headView.measure(childWidthSpec, childHeightSpec);
		headHeight = headView.getMeasuredHeight();
		// The header is then held at a fixed 256dp in list layout params; the touch listener
		// restores this height on release.
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(app, 256)));

		plazaListAdapter = new PlazaListAdapter(MyProfile.this, "[]");
		listView.addHeaderView(headView);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(Util.dip2px(this, 12));
		listView.setAdapter(plazaListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header view sits at position 0, so positions are shifted down by one and
				// header taps are ignored; each row's tag carries its post string.
				position = position - 1;
				if (position >= 0) {
					Intent intent = new Intent(MyProfile.this, TweetDetailsNew.class);
					intent.putExtra("tweet", (String) view.getTag());
					startActivity(intent);
				}
			}
		});
		// 滑动监听效果
		listView.setOnTouchListener(new View.OnTouchListener() {
			private float startTouch;

			public boolean onTouch(View v, MotionEvent event) {
				float currentY;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The drag start is recorded only while the list is scrolled to the very top,
					// so drags that begin mid-list do not stretch the header.
					if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
						startTouch = event.getY();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					currentY = event.getY();
					if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
						if (currentY - startTouch > 0) {
							// The header grows by a third of the downward drag: a 300px drag gives
							// headHeight plus 100px.
							headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight + (int) Math.abs(currentY - startTouch) / 3));
							headView.invalidate();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(app, 256)));
					headView.invalidate();
					currentY = event.getY();
					if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0) {
						// A release more than 384px below the start point, with the list at the
						// top, reloads everything from page 1.
						if (currentY - startTouch > 384) {
							progressBar.setVisibility(View.VISIBLE);
							pageCount = 0;
							action = 131081;
							loadData(userId, 1, true);
						}
					}
					break;
				}
				// Returning false leaves scrolling and item clicks to the list itself.
				return false;
			}
		});
		page = 1;
		pageCount = 0;
		action = 131081;
		// The first load is the only call that passes isRefresh false; every later load passes
		// true.
		loadData(userId, page, false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yx.nianjia.com.cn.MOMENT");
		intentFilter.addAction("yx.nianjia.com.cn.PROFILE");
		myReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each case is selected by the int action extra. Profile and avatar updates apply
				// only on the user's own profile; post updates apply to any profile.
				switch (intent.getIntExtra("action", 0)) {
				case 131079:
					if (userId == app.getLoginUid()) {
						User userInfo = app.getLoginInfo();
						txtUserName.setText(userInfo.getName());
						txtUserAge.setText(userInfo.getAge() + "岁");
						imgSexMale.setVisibility(View.VISIBLE);
						imgSexFemale.setVisibility(View.VISIBLE);
						if (userInfo.getGender() != 1)
							imgSexMale.setVisibility(View.GONE);
						if (userInfo.getGender() != 2)
							imgSexFemale.setVisibility(View.GONE);
						try {
							user.put("mem_name", userInfo.getName());
							user.put("mem_age", userInfo.getAge());
							user.put("mem_sex", userInfo.getGender());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 131080:
					String url = intent.getStringExtra("url");
					if (userId == app.getLoginUid() && !StringUtils.isEmpty(url) && url.startsWith("http://")) {
						bmpManager.loadBitmap(url, imgLogo);
						try {
							user.put("mem_headpic", url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 131082:
					if (userId == app.getLoginUid()) {
						if (plazaListAdapter != null) {
							progressBar.setVisibility(View.VISIBLE);
							pageCount = 0;
							action = 131081;
							loadData(userId, 1, true);
						}
					}
					break;
				case 131083:
					if (plazaListAdapter != null) {
						try {
							JSONObject jsonObject = new JSONObject(intent.getStringExtra("tweet"));
							// The adapter is redrawn only when putObject reports a change.
							if (plazaListAdapter.putObject(jsonObject)) {
								plazaListAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 131084:
					if (plazaListAdapter != null) {
						try {
							JSONObject jsonObject = new JSONObject(intent.getStringExtra("tweet"));
							if (plazaListAdapter.putObject(jsonObject)) {
								plazaListAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 131093:
					if (userId == app.getLoginUid()) {
						if (plazaListAdapter != null) {
							progressBar.setVisibility(View.VISIBLE);
							pageCount = 0;
							action = 131081;
							loadData(userId, 1, true);
						}
					}
					break;
				}
			}
		};
		registerReceiver(myReceiver, intentFilter);
	}

	// 点击
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myprofile_edit:
			// On the user's own profile the button opens the editor; on another's it sends a
			// follow request, but only when the atten field is 0.
			if (userId == app.getLoginUid()) {
				Intent intent = new Intent(MyProfile.this, EditMyProfile.class);
				startActivity(intent);
			} else if (user != null && user.optInt("atten", 0) == 0) {
				// The button is disabled while the request runs, so repeated taps cannot send
				// duplicate follows.
				button.setClickable(false);
				button.setText("关注中");
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = 131085;
						// A fresh Result is set first, so the handler still receives a Result when
						// addAtten throws.
						msg.obj = new Result();
						try {
							msg.obj = ApiClient.addAtten(app, app.getLoginUid(), userId);
						} catch (AppException e) {
							e.printStackTrace();
						}
						ownHandler.sendMessage(msg);
					}
				}).start();
			}
			break;
		case R.id.myprofile_img_icon:
			List<String> strings = new ArrayList<String>();
			String imgUrl = user == null ? null : user.optString("mem_headpic");
			if (imgUrl == null || imgUrl.equals("") || !imgUrl.startsWith("http://")) {
				imgUrl = "http://api.example:80";
			}
			// Asks the viewer for the larger image: for example a_100.jpg becomes a_550.jpg; other
			// URLs pass through unchanged.
			if (imgUrl.contains("_100.")) {
				imgUrl = imgUrl.replace("_100.", "_550.");
				strings.add(imgUrl);
			} else {
				strings.add(imgUrl);
			}
			Intent intent = new Intent(this, ImageShower.class);
			intent.putStringArrayListExtra("images", (ArrayList<String>) strings);
			startActivity(intent);
			break;
		case R.id.myprofile_item_comments_count:
			// The counts are parsed back from the header labels that refreshView filled; each list
			// screen opens only when its count is above zero.
			if (Integer.parseInt(txtComments.getText().toString()) > 0) {
				Intent intent1 = new Intent(MyProfile.this, RelatedToMe.class);
				intent1.putExtra("userid", userId);
				startActivity(intent1);
			} else {
				Util.toastS(MyProfile.this, "您还没有留下任何足迹");
			}
			break;
		case R.id.myprofile_item_fans_count:
			if (Integer.parseInt(txtFans.getText().toString()) > 0) {
				Intent intent2 = new Intent(MyProfile.this, MyFans.class);
				intent2.putExtra("userid", userId);
				startActivity(intent2);
			} else {
				Util.toastS(MyProfile.this, "还没有人关注你");
			}
			break;
		case R.id.myprofile_item_followers_count:
			if (Integer.parseInt(txtFollowers.getText().toString()) > 0) {
				Intent intent3 = new Intent(MyProfile.this, MyAttens.class);
				intent3.putExtra("userid", userId);
				startActivity(intent3);
			} else {
				Util.toastS(MyProfile.this, "您还没有关注任何人");
			}
			break;
		case R.id.tv_title:
			finish();
			break;
		default:
			break;
		}
	}

	private void loadData(final int friendid, final int page, final boolean isRefresh) {
		new Thread() {
			public void run() {
				@SuppressWarnings("serial")
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						// The action field chooses between the endpoint for the user's own posts
						// and the one for a friend's.
						put("action", app.getLoginUid() == friendid ? "getsteruser" : "sterfrienduser");
						put("userid", app.getLoginUid());
						put("friend_userid", friendid);
						put("pages", page);
						put("pic", "all");
					}
				};
				String key;
				// The cache key encodes viewer, viewed user and page, so each page is stored on
				// its own: user 7 viewing user 42, page 2, gives sterfrienduser7_42_2.
				if (friendid == app.getLoginUid()) {
					key = "getsteruser" + friendid + "_" + page;
				} else {
					key = "sterfrienduser" + app.getLoginUid() + "_" + friendid + "_" + page;
				}
				// If the request throws, msg.obj stays null and the handler shows the load-failed
				// toast.
				Message msg = ownHandler.obtainMessage(131081);
				try {
					msg.obj = app.getJSONObject(key, "https://api.example/app_api/v2.4.1/json_201411/jigou.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ownHandler.sendMessage(msg);
			}
		}.start();
	}

	private void refreshView() {
		// An append adds rows at the end. A reload instead gathers pages from the top and commits
		// them with putTempToData once pageCount reaches page: with page 3 it fetches pages 1, 2
		// and 3 in turn, each response coming back through the handler.
		if (action == 131107) {
			plazaListAdapter.addData(user.optJSONArray("artArr").toString());
		} else {
			plazaListAdapter.addDataToHead(user.optJSONArray("artArr").toString());
			pageCount++;
			if (pageCount >= page) {
				plazaListAdapter.putTempToData();
			} else {
				loadData(userId, pageCount + 1, true);
			}
		}
		plazaListAdapter.notifyDataSetChanged();
		// 填充logo
		String imgUrl = user.optString("mem_headpic");
		if (imgUrl == null || imgUrl.equals("") || !imgUrl.startsWith("http://")) {
			imgLogo.setImageResource(R.drawable.user);
		} else {
			bmpManager.loadBitmap(imgUrl, imgLogo);
		}
		txtUserName.setText(user.optString("mem_name", "游客"));
		txtUserAge.setText(user.optInt("mem_age", 0) + "岁");
		imgSexMale.setVisibility(View.VISIBLE);
		imgSexFemale.setVisibility(View.VISIBLE);
		// Both gender icons are shown first, then hidden unless mem_sex matches: 1 keeps the male
		// icon, 2 the female, and any other value hides both.
		if (user.optInt("mem_sex", 0) != 1)
			imgSexMale.setVisibility(View.GONE);
		if (user.optInt("mem_sex", 0) != 2)
			imgSexFemale.setVisibility(View.GONE);

		txtComments.setText(user.optInt("friendster_comment_num", 0) + "");
		txtFans.setText(user.optInt("friend_fans_num", 0) + "");
		txtFollowers.setText(user.optInt("friend_atten_num", 0) + "");
		// Only for other users: atten 0, 1 or any other value picks one of three follow labels,
		// and the title shows their name.
		if (userId != app.getLoginUid()) {
			button.setText(user.optInt("atten", 0) == 0 ? "关注" : (user.optInt("atten", 0) == 1 ? "已关注" : "相互关注"));
			txtTitle.setText(user.optString("mem_name", "游客"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
		try {
			if (plazaListAdapter != null && user != null) {
				// Saves every loaded post under the page-1 key that loadData uses, so the next
				// opening of this profile starts from the merged list.
				user.put("artArr", plazaListAdapter.getData());
				String key;
				if (userId == app.getLoginUid()) {
					key = "getsteruser" + userId + "_1";
				} else {
					key = "sterfrienduser" + app.getLoginUid() + "_" + userId + "_1";
				}
				app.setDiskCache(key, user.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
