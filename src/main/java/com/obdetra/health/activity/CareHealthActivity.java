/*
 * Screen with three panels switched by radio buttons: a pull-to-refresh task list, a ranking
 * pager, and a share panel that is inflated on first visit. Each network load runs on a new thread
 * and hands its JSON or Result back through a Handler, whose handleMessage then updates views on
 * the main thread: mHandler for the task list and share stats, handler for the care lists, and
 * lingquhandler for task claims. Tapping the action button of a task row with status "0" calls
 * Tasklingqu, and its result triggers loadD again so the row shows its new status. A camera or
 * gallery pick is resolved to a file path in onActivityResult and passed to Talk, with photoUri
 * kept across recreation through the saved-state Bundle.
 */
package com.obdetra.health.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.ui.GuanaiTaskDetail;
import net.tortavia.app.ui.Rank_Fragment;
import net.tortavia.app.ui.Talk;
import net.tortavia.app.ui.util.ImageUtils;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.BaseAdapterHelper;
import net.velsaro.app.adapter.GuanaiAdapter;
import net.velsaro.app.adapter.QuickAdapter;
import net.velsaro.app.adapter.TaskAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.PagerSlidingTabStrip2;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

// 关爱健康
@SuppressLint("ResourceAsColor")
public class CareHealthActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Application cast to AppContext in onCreate; used by every loader that builds request params
	 * or calls getJSONObject and getJSONArray.
	 */
	private AppContext app;
	/**
	 * Registered in init and unregistered in onDestroy, so init must run before the activity can
	 * be destroyed.
	 */
	private BroadcastReceiver myRecever;

	private ImageView ivQQ;
	private LinearLayout tab1, tab2, tab3;
	private RadioButton radio_tab1, radio_tab2, radio_tab3;

	/**
	 * Created in initData; until then it is null, so loadData(int, Handler) and the toast branch
	 * of ivQQ rely on onCreate having already called initData.
	 */
	public Handler handler;
	private GuanaiAdapter care_Adapter;
	private QuickAdapter<HashMap<String, Object>> listAdapter;
	private View viewShare = null;

	/**
	 * Same application object as app, obtained in init through getApplicationContext.
	 */
	private AppContext appcontext;

	private TaskAdapter task_Adapter;
	private ListView task_listView;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	/**
	 * Rows built by refData; the task list's item click indexes it by position, so it must stay in
	 * the same order as the adapter.
	 */
	private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

	// 关爱成功分享
	private ImageView ivWeixin;
	private ImageView ivWeiBo;
	private IWXAPI api;
	private TextView xuexi_wenzhang; // 学习文章数
	private TextView guanai_article_num;// 关爱任务数
	private TextView guanai_zhi; // 关爱值
	private TextView guanai_tian;// 已关爱天数
	private TextView day_zhi;
	private TextView guanai_name;// 人名称

	private ViewPager viewpager;
	private PagerSlidingTabStrip2 tabs;
	private MyPagerAdapter mAdapter;

	/**
	 * Overwritten by every convert call and every row click, so it holds the id of whichever row
	 * was last bound or tapped; gahandler's case 3 claims that id.
	 */
	private String taskId;

	/**
	 * The what codes that mHandler switches on.
	 */
	private final static int REF = 100;
	private final static int REFshareGuanai = 101;

	/**
	 * Selects the getindex request branch in loadData(int).
	 */
	private final static int LOAD = 1;

	/**
	 * Starts true; it stays true only while each load finds an existing data file for its key, and
	 * once a load finds none, every later load takes the else branch.
	 */
	private boolean is_init = true;

	/**
	 * Supplies the two ranking pages shown under the tab strip set up in initTabs.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		Fragment[] framgentList;
		private String[] titles = { "好友排行", "附近排行" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			framgentList = new Fragment[titles.length];
			// Both fragments are built once here, so getItem always returns these same two
			// instances rather than new ones.
			framgentList[0] = new Rank_Fragment(1);
			framgentList[1] = new Rank_Fragment(2);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int arg0) {
			return framgentList[arg0];
		}

		@Override
		public int getCount() {
			// The count follows titles, so titles and framgentList must stay the same length or
			// getItem would index past the array.
			return titles.length;
		}
	}

	/**
	 * Starts at 1 and only feeds the cache key in loadData(int, Handler); pageSize and pageCount
	 * keep their initial zero in the code here.
	 */
	private int page = 1;
	private int pageSize = 0;
	private int pageCount = 0;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFshareGuanai:
				JSONObject jsonObjectss = (JSONObject) msg.obj;
				if (jsonObjectss != null) {
					// A missing or false type counts as failure, and the toast uses the server's
					// msg, or the built-in text when msg is absent.
					if (!jsonObjectss.optBoolean("type", false)) {
						Util.showToastS(app, jsonObjectss.optString("msg", "您目前没有关爱值为0。"));
						break;
					}
					refShareGuanai(jsonObjectss);
				}
				break;
			case REF:
				// Both refresh indicators are stopped before the payload is checked, so a null
				// payload from a failed loadD or from initData's empty message still ends the
				// refresh animation and stamps the label with month-day hour:minute.
				SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
				mRefreshListView.onPullDownRefreshComplete();
				mRefreshListView.onPullUpRefreshComplete();
				mRefreshListView.setLastUpdatedLabel(mSimpleDateFormat.format(new Date()));
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (jsonObject != null) {
					// Only a true type reaches refData; a failure leaves the previous rows on
					// screen.
					if (jsonObject.optBoolean("type")) {
						refData(jsonObject.optJSONArray("dataArray"));
					} else {
						Util.showToastS(app, jsonObject.optString("msg", "发生未知错误"));
					}
				}
				break;

			}
		};
	};

	/**
	 * Runs the getindex request on a worker thread; what selects the params and endpoint, and only
	 * what == 1 actually performs a request.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(what);
				HashMap<String, Object> params = new HashMap<String, Object>();
				switch (what) {
				case 1:
					params.put("action", "getindex");
					params.put("userid", appcontext.getLoginUid());
					break;
				}
				try {
					if (what == 1) {
						// The cache key is the 16-character lowercase MD5 of endpoint, action and
						// user id, so each user's response is stored under a separate key.
						String key = "https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp"
								+ "getindex" + appcontext.getLoginUid();
						key = Util.MD5Lower16(key);
						if (is_init) {
							if (appcontext.isExistDatafile(key)) {
								msg.obj = appcontext
										.getJSONObject(
												key,
												"https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp",
												params);
								is_init = true;
							} else {
								msg.obj = appcontext
										.getJSONObject(
												key,
												"https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp",
												params);
								is_init = false;
							}
						} else {
							msg.obj = appcontext
									.getJSONObject(
											key,
											"https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp",
											params);
							is_init = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception, in which case msg.obj stays null.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/* 关爱成功界面刷新 */
	private void loadShareGuanaiData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = REFshareGuanai;
				try {
					// The message is sent only when the fetch succeeds; on an exception nothing is
					// sent, so the share panel keeps whatever values it showed before.
					message.obj = getShareGuanaiData(true);
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests the share statistics for the logged-in user; isRef is passed through to
	 * getJSONObject together with a null key.
	 */
	JSONObject getShareGuanaiData(boolean isRef) throws Exception {// 获取关爱成功
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "shareGuanai");
		params.put("userid", app.getLoginUid() + "");
		String url = "https://app.example/app_api/v2.4.1/json_201411/share.jsp";
		String key = url + params.get("action") + params.get("userid");
		key = Util.MD5Lower16(key);
		JSONObject jsonObject = app.getJSONObject(null, "https://app.example/app_api/v2.4.1/json_201411/share.jsp",
				isRef, params);
		return jsonObject;
	}

	/**
	 * Fills the share panel; each missing field shows "--" and the name comes from the login info
	 * rather than from the response.
	 */
	private void refShareGuanai(JSONObject jsonObjectss) {
		guanai_name.setText(appcontext.getLoginInfo().getName());
		xuexi_wenzhang.setText(jsonObjectss.optString("xuexi_wenzhang", "--"));
		guanai_article_num.setText(jsonObjectss.optString("guanai_article_num", "--"));
		guanai_zhi.setText(jsonObjectss.optString("guanai_zhi", "--"));
		guanai_tian.setText(jsonObjectss.optString("guanai_tian", "--"));
		day_zhi.setText(jsonObjectss.optString("day_zhi", "--"));
	}

	/* 关爱任务列表 */
	private void loadD() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = REF;
				try {
					message.obj = getData(true);
					mHandler.sendMessage(message);
				} catch (Exception e) {
					// On failure the REF message is still sent with a null obj so mHandler stops
					// the refresh indicators, and the error toast is posted to the main thread.
					e.printStackTrace();
					mHandler.sendMessage(message);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Util.showToastS(app, "发生未知错误");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Requests the task list for the logged-in user; callers in this class always pass isRef true.
	 */
	JSONObject getData(boolean isRef) throws Exception {// 获取任务列表
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getTaskList");
		params.put("userid", app.getLoginUid() + "");
		String url = "https://app.example/act/json/task.jsp";
		String key = url + params.get("action") + params.get("userid");
		key = Util.MD5Lower16(key);
		JSONObject jsonObject = app.getJSONObject(null, "https://app.example/act/json/task.jsp", isRef, params);
		return jsonObject;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output Uri so that a result arriving after the activity was
		// recreated can still be located in onActivityResult.
		if (savedInstanceState != null)
			photoUri = savedInstanceState.getParcelable("photoUri");
		setContentView(R.layout.guanai);
		// 微信分享信息初始化
		app = (AppContext) getApplication();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// When a message with what 3 arrives, it claims the task held in the taskId field and
		// reports the result to lingquhandler; other what values are ignored.
		gahandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// 消息处理
				switch (msg.what) {
				case 3:
					Result obj = (Result) msg.obj;
					Tasklingqu(lingquhandler, taskId);
					break;
				}
			};
		};
		// init must come first because it sets appcontext, and initViews must precede initData
		// because initData's handler calls notifyDataSetChanged on the adapters that initViews
		// creates.
		init();

		initViews();
		initData();
	}

	/**
	 * Sets appcontext and registers the receiver for the MOMENT action.
	 */
	public void init() {
		appcontext = (AppContext) getApplicationContext();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yx.nianjia.com.cn.MOMENT");
		myRecever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The action extra defaults to 0 when absent; only the value 1 has its own case,
				// and that case does nothing.
				switch (intent.getIntExtra("action", 0)) {
				case 1:
					break;
				}
			}

		};
		registerReceiver(myRecever, intentFilter);
	}

	/**
	 * Binds the share panel's views after its first inflation and then starts the share statistics
	 * and task list loads.
	 */
	private void initViewShare() {
		if (viewShare != null) {

			xuexi_wenzhang = (TextView) viewShare.findViewById(R.id.tvArticleCount);
			guanai_article_num = (TextView) viewShare.findViewById(R.id.tvGaTask);
			guanai_zhi = (TextView) viewShare.findViewById(R.id.tvGaValue);
			guanai_tian = (TextView) viewShare.findViewById(R.id.tvDays);
			day_zhi = (TextView) viewShare.findViewById(R.id.tvGaValue2);
			guanai_name = (TextView) viewShare.findViewById(R.id.tvName);

			ivWeixin = (ImageView) viewShare.findViewById(R.id.ivWeixin);
			ivWeixin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ivWeiXin();
				}
			});
			ivQQ = (ImageView) viewShare.findViewById(R.id.ivQQ);
			ivQQ.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ivQQ();
				}
			});
			ivWeiBo = (ImageView) viewShare.findViewById(R.id.ivWeibo);
		}
		// Both loads start even when viewShare is null; the share result then reaches
		// refShareGuanai, which writes to the text views bound above.
		loadShareGuanaiData();
		loadD();
	}

	/**
	 * Rebuilds the WeChat SDK handle and, only if WeChat is installed and supports the API, sends
	 * the share text to the component named below.
	 */
	private void ivWeiXin() {
		api = WXAPIFactory.createWXAPI(CareHealthActivity.this, "YOUR_WECHAT_APP_ID", true);
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
					intent.setComponent(cop);
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					// The text is a fixed phrase followed by the share page address with the
					// user's id as the userid query value.
					intent.putExtra(android.content.Intent.EXTRA_TEXT, " 让关爱成为一种习惯"
							+ "https://app.example/html/share/guanai.html?" + "userid=" + app.getLoginUid());
					startActivity(intent);
				}
			}).start();

		} else {
			Util.showToastS(this, "未安装微信或者微信不可用");
		}
	}

	/**
	 * Sends the same share text to the mobileqq JumpActivity, first checking on a worker thread
	 * whether that activity resolves.
	 */
	private void ivQQ() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				ComponentName comp = new ComponentName("com.tencent.mobileqq",
						"com.tencent.mobileqq.activity.JumpActivity");
				intent.setComponent(comp);// 关键的一句，将意图的目标组件指定为qq
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,
						"让关爱成为一种习惯" + "https://app.example/html/share/guanai.html?userid=" + app.getLoginUid());
				Intent intentCheck = new Intent();
				intentCheck.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
				// A null ResolveInfo means no installed package provides that activity, which
				// routes to the toast branch.
				final ResolveInfo mInfo = getPackageManager().resolveActivity(intentCheck, 0);
				if (mInfo != null) {
					// 判断是否安装
					startActivity(intent);
				} else {
					// The toast is posted through handler because this code runs on a worker
					// thread and the toast must be shown from the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 未安装QQ时提示用户
							Util.showToastS(appcontext, "安装了QQ才能使用QQ分享哦");
						}
					});

				}

			}
		}).start();
	}

	/**
	 * Binds the tab containers and the task list, wires the radio buttons to setCurPoint, then
	 * creates adapters and the ranking tabs.
	 */
	public void initViews() {

		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_care_health));
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		radio_tab1 = (RadioButton) findViewById(R.id.radio_tab1);
		radio_tab2 = (RadioButton) findViewById(R.id.radio_tab2);
		radio_tab3 = (RadioButton) findViewById(R.id.radio_tab3);

		LayoutInflater inflater = LayoutInflater.from(CareHealthActivity.this);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.guanaiListView);
		// Only pull-down is enabled; the pull-up callback below is empty.
		mRefreshListView.setPullLoadEnabled(false);
		mRefreshListView.setPullRefreshEnabled(true);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadD starts its own worker thread, so this outer thread only launches it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							loadD();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mListView = mRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setDivider(getResources().getDrawable(R.color.black_e5));
		mListView.setSelector(getResources().getDrawable(R.drawable.transparent_dark10_selector_simple));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes arrayList directly, so this relies on the list rows
				// matching arrayList one to one.
				HashMap<String, Object> map = arrayList.get(position);
				taskId = (String) map.get("taskId");
				Util.println("taskId__+" + (String) map.get("taskId"));
				Intent intent = new Intent(app, GuanaiTaskDetail.class);
				intent.putExtra("taskId", (String) map.get("taskId"));
				startActivity(intent);
			}
		});
		// Puts the list into the pull-down refreshing state as soon as the screen opens.
		mRefreshListView.doPullRefreshing(true, 15);

		radio_tab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPoint(1);
			}
		});
		radio_tab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPoint(2);
			}
		});
		radio_tab3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share layout is inflated and added to tab3 only on the first click; later
				// clicks just switch panels.
				if (viewShare == null) {
					LayoutInflater inflater = LayoutInflater.from(CareHealthActivity.this);
					viewShare = inflater.inflate(R.layout.share, null);
					tab3.addView(viewShare);
					initViewShare();
				}
				setCurPoint(3);
			}
		});
		// These create care_Adapter and task_Adapter, which initData's handler notifies, so they
		// must exist before that handler receives any message.
		care_initListView();
		initAppListView2();
		initTabs();
	}

	private void care_initListView() {
		// care_listDoc is the filtered list that initData's handler rebuilds before notifying this
		// adapter.
		care_Adapter = new GuanaiAdapter(CareHealthActivity.this, care_listDoc, R.layout.guanai_list_item);
	}

	private void task_initListView() {

		task_Adapter = new TaskAdapter(CareHealthActivity.this, task_listDoc, R.layout.task_list_item);
		task_Adapter.setOnBtnClickListener(new TaskAdapter.OnBtnClickListener() {
			@Override
			public void onClick(int pos, int mode) {
				switch (mode) {
				case 1000:

					break;
				case 1001:

					break;
				case 1002:
					break;
				}
			}
		});
		task_listView.setAdapter(task_Adapter);
		task_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Doc item = (Doc) task_Adapter.getItem(position);
			}
		});
		task_listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return true;
			}
		});
	}

	/**
	 * Display density, 1 until initAppListView2 reads it from the default display; at a density of
	 * 2.0, for example, 300 dp becomes 600 px.
	 */
	private float mfDensity = 1;

	/**
	 * Creates the task_Adapter over task_listDoc, which initData's handler notifies after each
	 * care load.
	 */
	private void initAppListView2() {// 初始化APP列表控件

		task_Adapter = new TaskAdapter(CareHealthActivity.this, task_listDoc, R.layout.task_list_item);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mfDensity = dm.density;
		int i = (int) (300 * mfDensity);

	}

	@SuppressLint("HandlerLeak")
	public void initData() {
		// Receives the result of loadData(int, Handler) on the main thread and refreshes both care
		// adapters.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// loadData(int, Handler) always sets what to 0, so its messages take this branch;
				// each arg1 value falls to the default case.
				if (msg.what >= 0) {
					switch (msg.arg1) {
					default:
						care_listDoc.clear();
						// Because of the break, at most one Doc is copied: the first whose
						// classnavicontent equals care_type[care_curtype]. With care_curtype at 0,
						// only the first entry matching care_type[0] is shown.
						for (Doc fav : care_listDoc2) {
							if (fav.get("classnavicontent").equals(care_type[care_curtype])) {
								care_listDoc.add(fav);
								break;
							}
						}
						care_Adapter.notifyDataSetChanged();
						task_Adapter.notifyDataSetChanged();
						break;
					}
				} else if (msg.what == -1) {

				}
			}
		};
		// The empty REF message reaches mHandler with a null obj, so it only stops the refresh
		// indicators and updates the label.
		mHandler.sendEmptyMessage(REF);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadD();
		loadData(LOAD);
		loadData(2, handler);
	}

	/**
	 * Fetches the care index on a worker thread, fills mycare, care_listDoc2 and task_listDoc,
	 * then always posts to the given handler.
	 */
	public void loadData(final int action, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(action);
				// what is forced to 0 so that the receiving handler takes its what >= 0 branch;
				// the action is carried in arg1 instead.
				msg.what = 0;
				boolean isRefresh = false;
				// Only action 2 requests a refresh; every other action passes false to
				// getJSONArray.
				if (action == 2) {
					isRefresh = true;
				}
				{
					// For example, user id 42 on page 1 gives the key "getcareindex42_1".
					String key = "getcareindex" + app.getLoginUid() + "_" + page;
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "getcareindex");
							put("userid", app.getLoginUid());
							put("classename", "careoldman");
						}
					};
					try {
						JSONString favoriteList = app.getJSONArray(0, key,
								"https://app.example/app_api/v2.4.1/json_201411/care.jsp", isRefresh, params);
						JSONObject jo = favoriteList.getObject();
						// type is compared as the string "true", and getString throws if the field
						// is absent, which skips to the catch block.
						if (jo.getString("type").equals("true")) {
							mycare.msg = jo.getString("msg");
							mycare.refresh_time = jo.getString("refresh_time");
							if (jo.has("artArr")) {
								// Only the first element of artArr is read; if the array is empty,
								// optJSONObject returns null and the next getString call throws.
								JSONObject jo2 = new JSONArray(jo.getString("artArr")).optJSONObject(0);
								mycare.mem_dengji = jo2.getString("mem_dengji");
								mycare.guanaizhi = jo2.getInt("guanaizhi");
								mycare.xuexineirong = jo2.getString("xuexineirong");

								// care_listDoc2 is rebuilt in the order careoldman, carewoman,
								// careman, carechild, and any list that parses to null is skipped.
								// A missing key makes getString throw and aborts the rest of the
								// block.
								care_listDoc2.clear();
								List<Doc> listDoc = JSONString.getlist(jo2.getString("careoldman"));
								if (listDoc != null)
									care_listDoc2.addAll(listDoc);
								listDoc = JSONString.getlist(jo2.getString("carewoman"));
								if (listDoc != null)
									care_listDoc2.addAll(listDoc);
								listDoc = JSONString.getlist(jo2.getString("careman"));
								if (listDoc != null)
									care_listDoc2.addAll(listDoc);
								listDoc = JSONString.getlist(jo2.getString("carechild"));
								if (listDoc != null)
									care_listDoc2.addAll(listDoc);

								// task_listDoc is replaced only when renwu parses to a non-null
								// list, so a null parse keeps the previous tasks.
								List<Doc> list = JSONString.getlist(jo2.getString("renwu"));
								if (list != null) {
									task_listDoc.clear();
									task_listDoc.addAll(list);
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent after the catch block, so the handler runs and re-filters even when the
					// request or parsing failed.
					msg.arg1 = action;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Summary fields from the care index response, written on the loader thread by loadData(int,
	 * Handler).
	 */
	public class Mycare {
		public String msg;
		public String refresh_time;
		public String mem_dengji;
		public int guanaizhi;
		public String xuexineirong;
	}

	public Mycare mycare = new Mycare();

	/**
	 * Hides all three panels and then shows the chosen one; an index outside 1 to 3 leaves every
	 * panel hidden.
	 */
	private void setCurPoint(int index) {
		Util.i("index", "setCurPoint" + index);
		tab1.setVisibility(View.GONE);
		tab2.setVisibility(View.GONE);
		tab3.setVisibility(View.GONE);

		if (index == 1)
			tab1.setVisibility(View.VISIBLE);
		if (index == 2)
			tab2.setVisibility(View.VISIBLE);
		if (index == 3)
			tab3.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_ll_refresh:
			Util.toastS(CareHealthActivity.this, "empty_ll_refresh");
			break;
		case R.id.talk_ib_camera: {
			final String[] items = new String[] { getString(R.string.camera), getString(R.string.media_library) };
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						if (Util.hasSdcard()) {
							// The photo file is named by the current time, for example
							// yyyyMMddHHmmss.jpg, in the external storage root; the request code 1
							// routes the result to the photoUri branch.
							SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							String filename = timeStampFormat.format(new Date()) + ".jpg";
							photoUri = Uri.fromFile(
									new File(android.os.Environment.getExternalStorageDirectory(), filename));
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							startActivityForResult(intent, 1);
						} else {
							Util.toastS(CareHealthActivity.this, R.string.no_storage);
						}
						break;
					case 1:
						Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
						intent2.addCategory(Intent.CATEGORY_OPENABLE);
						intent2.setType("image/*");
						// Request code 0 marks a gallery pick, whose Uri is resolved to a path in
						// onActivityResult.
						startActivityForResult(Intent.createChooser(intent2, "选择图片"), 0);
						break;
					}
				}
			}).show();
		}
			break;
		case R.id.tv_title:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling the static gahandler stops later senders from reaching this destroyed instance's
		// handler.
		unregisterReceiver(myRecever);
		gahandler = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so that a camera result can still find its output
		// file.
		outState.putParcelable("photoUri", photoUri);
	}

	private Uri photoUri;
	/**
	 * Index into care_type used by initData's filter.
	 */
	private int care_curtype = 0;

	/**
	 * The list shown through care_Adapter, a filtered subset of care_listDoc2.
	 */
	private List<Doc> care_listDoc = new ArrayList<Doc>();

	/**
	 * Every care entry from the last successful load, across all four groups.
	 */
	private List<Doc> care_listDoc2 = new ArrayList<Doc>();
	/**
	 * Labels compared against each Doc's classnavicontent when filtering.
	 */
	private String[] care_type = new String[] { "关爱文化-老人", "关爱文化-男人", "关爱文化-女人", "关爱文化-小孩" };

	/**
	 * Tasks from the renwu field; shared by the two TaskAdapter instances created in this class.
	 */
	private List<Doc> task_listDoc = new ArrayList<Doc>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; on either path the chosen file's path is passed to
		// Talk as the path extra.
		Intent intent;
		if (resultCode == RESULT_OK) {
			String theLarge = null;
			switch (requestCode) {
			case 0:
				if (data != null) {
					Uri thisUri = data.getData();
					// Three resolvers are tried in order and the first non-empty path wins; if all
					// are empty, the method shows a toast and returns before calling super.
					theLarge = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
					if (StringUtils.isEmpty(theLarge))
						theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
					if (StringUtils.isEmpty(theLarge))
						theLarge = ImageUtils.getPath(this, thisUri);
					if (StringUtils.isEmpty(theLarge)) {
						Util.toastS(CareHealthActivity.this, "获取数据失败!");
						return;
					}
					intent = new Intent(this, Talk.class);
					intent.putExtra("path", theLarge);
					startActivity(intent);
				}
				break;
			case 1:
				// The camera intent wrote to photoUri, so its path is the photo's path; data is
				// not read here.
				theLarge = photoUri.getPath();
				if (StringUtils.isEmpty(theLarge)) {
					Util.toastS(CareHealthActivity.this, "获取数据失败!");
					return;
				}
				intent = new Intent(this, Talk.class);
				intent.putExtra("path", theLarge);
				startActivity(intent);
				break;
			}

		}
		// Reached on every path except the early returns above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the task rows from the dataArray; a null array changes nothing.
	 */
	private void refData(JSONArray jsonArray) {
		if (jsonArray != null) {
			// An empty array shows a toast but still clears the rows and sets an empty adapter.
			if (jsonArray.length() == 0) {
				Util.showToastS(app, "数据为空!");
			}
			arrayList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject == null) {
					// A non-object element is replaced by an empty object, so its row gets the
					// defaults: "" for strings and 0 for report_type.
					jsonObject = new JSONObject();
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", jsonObject.optString("title", ""));
				map.put("http", jsonObject.optString("report_url", ""));
				map.put("report_type", jsonObject.optInt("report_type", 0));
				map.put("taskId", jsonObject.optString("taskId", ""));
				map.put("taskPic", jsonObject.optString("taskPic", ""));
				map.put("taskTitle", jsonObject.optString("taskTitle", ""));
				map.put("taskSummary", jsonObject.optString("taskSummary", ""));
				map.put("taskPercent", jsonObject.optString("taskPercent", ""));
				map.put("taskStatus", jsonObject.optString("taskStatus", ""));
				// The element's full JSON text is kept under jsono next to the extracted fields.
				map.put("jsono", jsonObject.toString());
				arrayList.add(map);
			}
			// A new adapter is created on each refresh and replaces the old one on the list.
			listAdapter = new QuickAdapter<HashMap<String, Object>>(getApplicationContext(),
					R.layout.guanai_list_cell, arrayList) {
				@Override
				protected void convert(BaseAdapterHelper helper, final HashMap<String, Object> item) {
					helper.setImageUrl(R.id.iv_guanai_head, item.get("taskPic") + "");
					helper.setText(R.id.taskTitle, (String) item.get("taskTitle"));
					helper.setText(R.id.taskSummary, (String) item.get("taskSummary"));
					// Every bind overwrites the shared taskId field with this row's id.
					taskId = (String) item.get("taskId");
					TextView tvLingqu = (TextView) helper.getView(R.id.tv_guanai_lingqu);
					// The view's original colors are cached in a tag on first bind, so a recycled
					// view can be reset after status "1" changes its color.
					if (tvLingqu.getTag(R.id.tv_guanai_lingqu) == null)
						tvLingqu.setTag(R.id.tv_guanai_lingqu, tvLingqu.getTextColors());
					// Color, enabled, selected and the click listener are reset for each bind, so
					// a recycled view does not keep the state of a row with a different status.
					tvLingqu.setTextColor((ColorStateList) tvLingqu.getTag(R.id.tv_guanai_lingqu));
					tvLingqu.setEnabled(true);
					tvLingqu.setSelected(false);
					tvLingqu.setOnClickListener(null);
					tvLingqu.setClickable(false);
					// Status "0" shows a clickable claim button for this row's own taskId, "1"
					// shows the percent in the main color, and "2" shows a disabled finished
					// label; any other value keeps only the reset state.
					if (item.get("taskStatus").equals("0")) {
						helper.setText(R.id.tv_guanai_lingqu, "领取");
						((TextView) helper.getView(R.id.tv_guanai_lingqu)).setSelected(true);
						helper.setBackgroundRes(R.id.tv_guanai_lingqu, R.drawable.pencil_corners_4radius);
						helper.setOnClickListener(R.id.tv_guanai_lingqu, new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Tasklingqu(lingquhandler, (String) item.get("taskId"));
							}
						});
					} else if (item.get("taskStatus").equals("1")) {
						helper.setText(R.id.tv_guanai_lingqu, "" + (String) item.get("taskPercent"));
						helper.setBackgroundRes(R.id.tv_guanai_lingqu, android.R.color.transparent);
						TextView textView = (TextView) helper.getView(R.id.tv_guanai_lingqu);
						textView.setTextColor(getResources().getColor(R.color.main));
					} else if (item.get("taskStatus").equals("2")) {
						helper.setText(R.id.tv_guanai_lingqu, "已完成");
						((TextView) helper.getView(R.id.tv_guanai_lingqu)).setEnabled(false);
					}
				}
			};
			mListView.setAdapter(listAdapter);
		}
	}

	/**
	 * Connects the ranking ViewPager to the tab strip and styles it, converting each size from dp
	 * to px with dip2px.
	 */
	private void initTabs() {
		tabs = (PagerSlidingTabStrip2) findViewById(R.id.private_tabs);
		viewpager = (ViewPager) findViewById(R.id.private_pager);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(mAdapter);
		tabs.setViewPager(viewpager);
		tabs.setIndicatorColorResource(R.color.record_tab_indicator_color);
		tabs.setTextColor(Color.WHITE);
		tabs.setIndicatorHeight(Util.dip2px(this, 3));
		tabs.setDividerColorResource(android.R.color.transparent);
		tabs.setUnderlineHeight(Util.dip2px(this, 1));
		tabs.setUnderlineColorResource(R.color.record_tab_indicator_color);
		tabs.setTextSize(Util.dip2px(this, 14));
		tabs.setOnPageChangeListener(new OnPageChangeListener() {
			boolean pageSelected;

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					break;
				}
			}

			int currentPage;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPage = position;
			}

			public void onPageSelected(int arg0) {
				pageSelected = true;
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler lingquhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				Result result = (Result) msg.obj;
				Util.showToastS(app, result.getMessage());
				loadD();
				break;
			case -1:
				Util.showToastS(app, "领取失败");
				loadD();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Public and static so that it can be reached without a reference to this activity; it is set
	 * in onCreate and cleared in onDestroy.
	 */
	public static Handler gahandler = null;

	/**
	 * Claims the given task on a worker thread and reports to the given handler with what 2 and
	 * the Result, or with -1 when there is no network or ApiClient throws an AppException.
	 */
	private void Tasklingqu(final Handler handler, final String taskId) {
		new Thread() {
			public void run() {
				try {
					Result res = new Result();
					if (app.isNetworkConnected()) {
						res = ApiClient.tasklingqu(app, app.getLoginUid(), taskId);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = res;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (AppException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
}
