/*
 * Runs a care screen with three panels, shown one at a time: a pull-to-refresh list of care tasks,
 * a sharing panel built on first use, and a two-page ranking pager. Network loads run on
 * background threads and hand results to handlers on the main thread. loadD fetches the task list,
 * and mHandler's REF branch rebuilds the list through refData. loadShareGuanaiData fills the share
 * panel through the REFshareGuanai branch. loadData(action, handler) parses care articles and
 * tasks into shared lists that handler then filters. Claiming a task goes through Tasklingqu,
 * whose reply reloads the task list; onDestroy releases the registered receiver and the static
 * gahandler.
 */
package com.obdetra.health.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.utils.ImageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.app.ui.GuanaiTaskDetail;
import net.tortavia.app.ui.Rank_Fragment;
import net.tortavia.app.ui.Talk;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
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
import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

/**
 * 关爱
 * 
 */
@ContentView(value = R.layout.activity_care_health)
@SuppressLint("ResourceAsColor")
public class CareHealthActivity extends BaseTitleActivity implements
		View.OnClickListener {
	/**
	 * The three panels that setCurPoint switches between; tab3 also receives the share view when
	 * it is inflated.
	 */
	private LinearLayout tab1, tab2, tab3;
	private RadioButton radio_tab1, radio_tab2;
	private RadioButton radio_tab3;
	private AppContext app;
	/**
	 * One map per task, rebuilt by refData; the list adapter and the item click listener both
	 * index this list by row position.
	 */
	private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	private PullToRefreshListView mRefreshListView;// 下拉刷新列表的对象
	private ListView mListView;
	private QuickAdapter<HashMap<String, Object>> listAdapter;
	private int page = 1;
	private int pageSize = 0;
	private int pageCount = 0;
	/**
	 * Camera output file. It is saved in onSaveInstanceState and restored in onCreate, so case 1
	 * of onActivityResult can still read it if the activity was recreated while the camera was
	 * open.
	 */
	private Uri photoUri;
	private ViewPager viewpager;
	private PagerSlidingTabStrip2 tabs;
	/**
	 * Created in initData. It receives loadData(action, handler) results, and ivQQ uses it to get
	 * a toast from a worker thread onto the main thread.
	 */
	public Handler handler;
	private MyPagerAdapter mAdapter;

	// 关爱分享
	private View viewShare = null;
	private TextView xuexi_wenzhang;
	private TextView guanai_article_num;
	private TextView guanai_zhi;
	private TextView guanai_tian;
	private TextView day_zhi;
	private TextView guanai_name;
	private ImageView ivWeixin;
	private ImageView ivQQ;
	private ImageView ivWeiBo;

	/**
	 * All care documents of every category from the last care load; it is only replaced on
	 * handler's thread.
	 */
	private List<Doc> care_listDoc = new ArrayList<Doc>();
	/**
	 * Filtered view of care_listDoc2 backing care_Adapter; handler rebuilds it from the category
	 * chosen by care_curtype.
	 */
	private List<Doc> care_listDoc2 = new ArrayList<Doc>();
	private GuanaiAdapter care_Adapter;
	private String care_type[] = new String[] { "关爱文化-老人", "关爱文化-男人",
			"关爱文化-女人", "关爱文化-小孩" };
	/**
	 * Index into care_type; the shown code never changes it from 0, so the first category is the
	 * filter.
	 */
	private int care_curtype = 0;

	/**
	 * Task documents from the renwu field of the care load, shared with task_Adapter.
	 */
	private List<Doc> task_listDoc = new ArrayList<Doc>();
	private ListView task_listView;
	private TaskAdapter task_Adapter;
	/**
	 * Id of the task most recently clicked or bound by the list adapter; gahandler claims this id
	 * when it gets message 3.
	 */
	private String taskId;
	/**
	 * Screen density read in initAppListView2, stays 1 until then.
	 */
	private float mfDensity = 1;
	/**
	 * Tracks whether loadData(LOAD) is on its first run; afterwards it stays true only if a cached
	 * file existed for the request key on that run.
	 */
	private boolean is_init = true;
	public Mycare mycare = new Mycare();
	private AppContext appcontext;
	private BroadcastReceiver myRecever;

	/**
	 * Message codes: LOAD selects the request in loadData(int), REF and REFshareGuanai pick
	 * mHandler's task-list and share-stats branches.
	 */
	private static final int LOAD = 1;
	private static final int REF = 100;
	private static final int REFshareGuanai = 101;

	private IWXAPI api;
	/**
	 * Restores the pending camera URI before anything else, then creates gahandler, then runs
	 * init, initViews and initData in that order. initViews starts list loads that need the views
	 * bound, and initData creates handler before onResume passes it to loadData.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(CareHealthActivity.this, R.string.title_care_task, null);
		app = (AppContext) getApplication();
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}

		// 注册微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		// Static, so it can be reached without a reference to this activity; onDestroy sets it
		// back to null. On what 3 it claims the task in taskId, and the reply goes to
		// lingquhandler.
		gahandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 3){
					Result res = (Result) msg.obj;
					Tasklingqu(lingquhandler, taskId);
				}
			}

		};
		
		init();
		initViews();
		initData();

	}
	
	/**
	 * Receives message 2 from Tasklingqu with the claim Result, shows its message, and reloads the
	 * task list so the row status updates.
	 */
	@SuppressLint("HandlerLeak")
	Handler lingquhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				Result res = (Result) msg.obj;
				Util.showToastS(app, res.getMessage());
				loadD();
				
			}
		}
	};
	
	public static Handler gahandler;

	/**
	 * Registers a receiver for the MOMENT broadcast that reads an int "action" extra, defaulting
	 * to 0. It must be paired with the unregisterReceiver call in onDestroy.
	 */
	public void init() {
		appcontext = (AppContext) getApplicationContext();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yx.nianjia.com.cn.MOMENT");

		myRecever = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				int action = intent.getIntExtra("action", 0);

				switch (action) {
				case 131093:
					break;
				}
			}
		};
		registerReceiver(myRecever, intentFilter);
	}

	/**
	 * Binds the share panel's text views and share icons when viewShare exists, then always starts
	 * the share-stats and task loads. refShareGuanai writes to the views bound here, so they must
	 * be bound before that load's reply arrives.
	 */
	private void initViewShare() {
		if (viewShare != null) {

			xuexi_wenzhang = (TextView) viewShare
					.findViewById(R.id.tvArticleCount);
			guanai_article_num = (TextView) viewShare
					.findViewById(R.id.tvGaTask);
			guanai_zhi = (TextView) viewShare.findViewById(R.id.tvGaValue);
			guanai_tian = (TextView) viewShare.findViewById(R.id.tvDays);
			day_zhi = (TextView) viewShare.findViewById(R.id.tvGaValue2);
			guanai_name = (TextView) viewShare.findViewById(R.id.tvName);
			ivWeixin = (ImageView) viewShare.findViewById(R.id.ivWeixin);
			ivWeixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ivWeiXin();
				
				}
			});
			ivQQ = (ImageView) viewShare.findViewById(R.id.ivQQ);
			ivQQ.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivQQ();
				
				}
			});
			ivWeiBo = (ImageView) viewShare.findViewById(R.id.ivWeibo);
		
		}
		loadShareGuanaiData();
		loadD();
	}

	/**
	 * 分享微信
	 */
	private void ivWeiXin() {
		// Builds the API object again and checks that WeChat is installed and supports the API. If
		// so, a worker thread sends a plain-text ACTION_SEND aimed straight at WeChat's share
		// component. The text is a slogan plus the share page with the user id appended; otherwise
		// a toast is shown.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.tools.ShareImgUI"));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, " 让关爱成为一种习惯"
							+ "https://service.example/html/share/guanai.html" + "?userid="
							+ user.getId());
					startActivity(intent);

				}
			}).start();

		} else {
			Util.showToastS(CareHealthActivity.this, "未安装微信或者微信不可用");
		}
	}

	/**
	 * 分享QQ
	 */
	private void ivQQ() {

		// Unlike ivWeiXin, the install check happens inside the worker thread. The toast for a
		// missing app goes through handler.post, because a Toast needs a Looper thread and this
		// thread has none.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.tencent.mobileqq",
						"com.tencent.mobileqq.activity.JumpActivity"));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "让关爱成为一种习惯"
						+ "https://service.example/html/share/guanai.html" + "?userid="
						+ user.getId());
				// This probe intent carries only the class name and no action, so the lookup tests
				// whether the component exists, not whether it accepts ACTION_SEND.
				Intent resolveIntent = new Intent();
				resolveIntent.setClassName("com.tencent.mobileqq",
						"com.tencent.mobileqq.activity.JumpActivity");
				if (getPackageManager().resolveActivity(resolveIntent, 0) == null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Util.showToastS(appcontext, "安装了QQ才能使用QQ分享哦");
						}
					});

				} else {
					startActivity(intent);
				}
			}
		}).start();

	}
	
	/**
	 * 关爱任务与关爱分享数据
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// REF always ends both pull animations and stamps the label with the current time, even
		// when obj is null. For example, initData sends REF with no obj and only the animation
		// state changes. A JSON with type false shows its msg or the fallback text; otherwise
		// dataArray goes to refData.
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject json = null;
			switch (msg.what) {
			case REF:
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MM-dd HH:mm");
				mRefreshListView.onPullDownRefreshComplete();
				mRefreshListView.onPullUpRefreshComplete();
				mRefreshListView.setLastUpdatedLabel(formatter.format(new Date()));

				json = (JSONObject) msg.obj;
				if (json != null) {

					if (!json.optBoolean("type")) {
						Util.showToastS(app,
								 json.optString("msg","发生未知错误"));
					} else {

						refData(json.optJSONArray("dataArray"));
					}
				}

				break;
			// Here type defaults to false when absent, so a reply without it shows the msg or the
			// fallback text instead of filling the panel.
			case REFshareGuanai:
				json = (JSONObject) msg.obj;
				if (json != null) {

					if (!json.optBoolean("type", false)) {
						Util.showToastS(app, json.optString("msg",
								"您目前没有关爱值为0。"));

					} else {

						refShareGuanai(json);
					}

				}

				break;
			}

		};
	};
	/**
	 * 关爱
	 */
	private void loadShareGuanaiData() {
		// If the request throws, no message is sent at all, so the share panel keeps whatever
		// values it last showed.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				msg.what = REFshareGuanai;

				try {
					msg.obj = getShareGuanaiData(true);
					mHandler.sendMessage(msg);// 执行耗时的方法之后发送消给handler
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Posts action shareGuanai with the user id as a string; the null first argument and isRefresh
	 * are passed straight to AppContext.getJSONObject.
	 */
	JSONObject getShareGuanaiData(boolean isRefresh) throws Exception {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "shareGuanai");
		params.put("userid", user.getId() + "");

		String url_key = Util.MD5Lower16("https://service.example/app_api/v2.4.1/json_201411/share.jsp"
				+ params.get("action") + params.get("userid"));

		return app.getJSONObject(null, "https://service.example/app_api/v2.4.1/json_201411/share.jsp",
				isRefresh, params);

	}

	/**
	 * Each stat falls back to "--" when its key is missing; the name comes from the logged-in
	 * user, not from the reply.
	 */
	private void refShareGuanai(JSONObject json) {
		
		guanai_name.setText(user.getNickname());
		xuexi_wenzhang.setText(json.optString(
				"xuexi_wenzhang", "--"));
		guanai_article_num.setText(json.optString(
				"guanai_article_num", "--"));
		guanai_zhi.setText(json.optString("guanai_zhi","--"));
		guanai_tian.setText(json.optString("guanai_tian","--"));
		day_zhi.setText(json.optString("day_zhi", "--"));
		
	}
	/**
	 * 关爱任务
	 */
	private void loadD() {
		// On any exception it substitutes an empty JSONObject and still sends REF. mHandler
		// therefore always stops the pull spinner, and because optString returns its default on
		// the empty object, the user sees the fallback error toast.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				msg.what = REF;

				try {
					msg.obj = getData(true);
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = new JSONObject();
				}
				mHandler.sendMessage(msg);// 执行耗时的方法之后发送消给handler

			}
		}).start();

	}

	/**
	 * Requests the task list with action getTaskList for the current user; the caller's isRefresh
	 * is passed through unchanged.
	 */
	JSONObject getData(boolean isRefresh) throws Exception {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getTaskList");
		params.put("userid", user.getId() + "");

		String url_key = Util.MD5Lower16("https://service.example/act/json/task.jsp"
				+ params.get("action") + params.get("userid"));

		return app.getJSONObject(null, "https://service.example/act/json/task.jsp",
				isRefresh, params);

	}
	/**
	 * For LOAD, builds a getindex request keyed by a hash of the endpoint, action and user id. All
	 * three branches make the same getJSONObject call with that key and differ only in how is_init
	 * is left afterwards. On exception msg still goes out with a null obj.
	 */
	private void loadData(int action) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(action);
				HashMap<String, Object> params = new HashMap<String, Object>();
				if (action == LOAD) {
					params.put("action", "getindex");
					params.put("userid", user.getId());
				}
				try {
					if (action == LOAD) {

						String url_key = Util
								.MD5Lower16("https://service.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp" + "getindex"
										+ user.getId());
						if (is_init) {
							if (appcontext.isExistDatafile(url_key)) {
								msg.obj = appcontext.getJSONObject(url_key,
										"https://service.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", params);
								is_init = true;
							} else {
								msg.obj = appcontext.getJSONObject(url_key,
										"https://service.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", params);
								is_init = false;
							}

						} else {
							msg.obj = appcontext.getJSONObject(url_key,
									"https://service.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", params);
							is_init = false;
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				mHandler.sendMessage(msg);// 执行耗时的方法之后发送消给handler
			}
		}).start();
	}

	/**
	 * Summary values from the last successful care load, written by the worker thread in
	 * loadData(action, handler).
	 */
	public class Mycare {

		public String mem_dengji;
		public int guanaizhi;
		public String xuexineirong;
		public String msg;
		public String refresh_time;

	}

	/**
	 * Binds the tab panels and the pull-to-refresh list: pull-up loading is off and pull-down runs
	 * loadD. It then wires the item clicks and the three radio buttons, builds both adapters, and
	 * sets up the ranking pager.
	 */
	public void initViews() {
		tab1 = (LinearLayout) findViewById(R.id.tab1);

		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		radio_tab1 = (RadioButton) findViewById(R.id.radio_tab1);
		radio_tab2 = (RadioButton) findViewById(R.id.radio_tab2);
		radio_tab3 = (RadioButton) findViewById(R.id.radio_tab3);
		LayoutInflater lf = LayoutInflater.from(CareHealthActivity.this);


		mRefreshListView = (PullToRefreshListView) findViewById(R.id.guanaiListView);

		mRefreshListView.setPullLoadEnabled(false);// 设置上拉启动动画
		mRefreshListView.setPullRefreshEnabled(true);// 设置下拉启动动画

		// 设置下拉刷新监听事件
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

						// loadD starts its own thread, so this outer thread only launches another
						// one; the try block catches nothing that loadD itself throws later.
						new Thread(new Runnable() {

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
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		// The inner ListView is where the styling, the adapter (set in refData) and the item click
		// listener go.
		mListView = mRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setDivider(getResources().getDrawable(R.color.black_e5));
		mListView.setSelector(getResources().getDrawable(
				R.drawable.transparent_dark10_selector_simple));
		mListView.setDividerHeight(1);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the row's map by position from arrayList and passes its taskId string, set
				// in refData, to the task detail screen.
				HashMap<String, Object> map = arrayList.get(position);
				taskId = (String) map.get("taskId");

				Util.println("taskId__+" + (String)map.get("taskId"));

				Intent intent = new Intent(app, GuanaiTaskDetail.class);
				intent.putExtra("taskId", (String)map.get("taskId"));
				startActivity(intent);

			}
		});

		mRefreshListView.doPullRefreshing(true, 15);

		radio_tab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setCurPoint(1);
			}
		});
		radio_tab2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setCurPoint(2);
			}
		});
		radio_tab3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The share layout is inflated and added to tab3 only on the first click; later
				// clicks skip straight to showing the panel.
				if (viewShare == null) {
					LayoutInflater lf = LayoutInflater
							.from(CareHealthActivity.this);
					viewShare = lf.inflate(R.layout.share, null);
					tab3.addView(viewShare);
					initViewShare();// 初始化控件
				}
				setCurPoint(3);
			}
		});



		care_initListView();
		initAppListView2();
		initTabs();

	}

	/**
	 * Wraps care_listDoc with the list-item layout; handler calls notifyDataSetChanged on it after
	 * each refilter.
	 */
	private void care_initListView() {
		care_Adapter = new GuanaiAdapter(CareHealthActivity.this, care_listDoc,
				R.layout.guanai_list_item);
	}

	/**
	 * Puts task_Adapter on task_listView with empty button and item handlers. The long-press
	 * listener returns true, which consumes the event so no click is fired after a long press.
	 */
	private void task_initListView() {
		task_Adapter = new TaskAdapter(CareHealthActivity.this, task_listDoc,
				R.layout.task_list_item);
		task_Adapter.setOnBtnClickListener(new TaskAdapter.OnBtnClickListener() {

			@Override
			public void onClick(int act, int index) {

			}
		});
		task_listView.setAdapter(task_Adapter);
		task_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Doc doc = (Doc) task_Adapter.getItem(position);

					}
				});
		task_listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return true;
					}
				});
	}

	/**
	 * Creates task_Adapter over task_listDoc and records the display density from the window's
	 * default display.
	 */
	private void initAppListView2() {
		task_Adapter = new TaskAdapter(CareHealthActivity.this, task_listDoc,
				R.layout.task_list_item);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mfDensity = dm.density;

	}

	/**
	 * Creates handler. loadData sets what to 0, so the >= 0 test passes and every arg1 falls to
	 * the default branch. There care_listDoc is rebuilt from care_listDoc2: the loop stops at the
	 * first doc whose classnavicontent equals care_type[care_curtype], so it copies at most one.
	 * For example, three matching docs still yield one row. Both adapters are then notified.
	 */
	@SuppressLint("HandlerLeak")
	public void initData() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					switch (msg.arg1) {
					default:
						care_listDoc.clear();
						for (Doc doc : care_listDoc2) {
							if (doc.get("classnavicontent").equals(
									care_type[care_curtype])) {
								care_listDoc.add(doc);
								break;
							}
						}
						care_Adapter.notifyDataSetChanged();
						task_Adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		};

		mHandler.sendEmptyMessage(REF);
	}

	// 重新刷新相关用户数据
	@Override
	protected void onResume() {
		// Each resume starts three loads: the task list, the getindex data, and the care data with
		// action 2, which reads through the cache.
		super.onResume();

		loadD(); 

		loadData(LOAD);

		loadData(2, handler);

	}

	/**
	 * With action 2 the read may use the cache; the key joins the user id and page, e.g. user 42
	 * on page 1 gives getcareindex42_1. msg is sent even after a failure, so handler always
	 * refilters whatever care_listDoc2 holds.
	 */
	public void loadData(final int action, final Handler handler) {

		new Thread(new Runnable() {

			public void run() {

				Message msg = handler.obtainMessage(action);
				// what is forced to 0 in place of the action code so handler's >= 0 test passes;
				// the action travels in arg1 instead.
				msg.what = 0;
				boolean iscache = false;
				if (action == 2) {
					iscache = true;
				}
				final String url_key = "getcareindex" + user.getId() + "_"
						+ page;
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getcareindex");
						put("userid", user.getId());
						put("classename", "careoldman");
					}
				};
				try {

					JSONObject json = app.getJSONArray(0, url_key,
							"https://service.example/app_api/v2.4.1/json_201411/care.jsp",
							iscache, params).getObject();
					// type is compared as the string "true". A missing key makes getString throw,
					// which the catch below absorbs, and then none of the fields are updated.
					if (json.getString("type").equals("true")) {
						mycare.msg = json.getString("msg");
						mycare.refresh_time = json.getString("refresh_time");

						if (json.has("artArr")) {
							// artArr is read as a string and parsed again; only the first element
							// is used. An empty array makes json2 null, and the resulting
							// exception is caught below.
							JSONArray js = new JSONArray(
									json.getString("artArr"));
							JSONObject json2 = js.optJSONObject(0);
							mycare.mem_dengji = json2.getString("mem_dengji");
							mycare.guanaizhi = json2.getInt("guanaizhi");
							mycare.xuexineirong = json2
									.getString("xuexineirong");

							// Collects the four categories in the order careoldman, carewoman,
							// careman, carechild, and skips any whose list parses to null.
							final List<Doc> careList = new ArrayList<Doc>();
							List<Doc> listDoc = JSONString.getlist(json2
									.getString("careoldman"));
							if (listDoc != null)
								careList.addAll(listDoc);
							listDoc = JSONString.getlist(json2
									.getString("carewoman"));
							if (listDoc != null)
								careList.addAll(listDoc);
							listDoc = JSONString.getlist(json2
									.getString("careman"));
							if (listDoc != null)
								careList.addAll(listDoc);
							listDoc = JSONString.getlist(json2
									.getString("carechild"));
							if (listDoc != null)
								careList.addAll(listDoc);
							// The swap of care_listDoc2 is posted to handler's thread, where the
							// filter reads it. It is queued before the sendMessage below, so the
							// filter sees the new data.
							handler.post(new Runnable() {
								public void run() {
									care_listDoc2.clear();
									care_listDoc2.addAll(careList);
								}
							});

							// task_listDoc is replaced here on the worker thread; task_Adapter is
							// notified afterwards in handler.
							listDoc = JSONString.getlist(json2
									.getString("renwu"));
							if (listDoc != null) {
								task_listDoc.clear();
								task_listDoc.addAll(listDoc);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.arg1 = action;
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Hides all three panels and then shows the one matching index; any value other than 1, 2 or 3
	 * leaves every panel hidden.
	 */
	private void setCurPoint(int index) {
		Util.i("index", "setCurPoint" + index);
		tab1.setVisibility(View.GONE);
		tab2.setVisibility(View.GONE);
		tab3.setVisibility(View.GONE);
		if (index == 1) {
			tab1.setVisibility(View.VISIBLE);
		}
		if (index == 2) {
			tab2.setVisibility(View.VISIBLE);
		}
		if (index == 3) {
			tab3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The title finishes the activity. The camera button offers a camera or gallery choice whose
	 * request codes, 1 and 0, select the branches in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_ll_refresh:

			Util.toastS(CareHealthActivity.this, "empty_ll_refresh");

			break;
		case R.id.tv_title:
			finish();
			break;
		case R.id.talk_ib_camera:
			String[] items = { getString(R.string.camera),
					getString(R.string.media_library) };
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:// 打开摄像头
						Intent cameraIntent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						if (Util.hasSdcard()) {// 判断SDcard是否存在

							// Timestamp to the second plus .jpg, so two captures in the same
							// second would share a name.
							String filename = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date())
									+ ".jpg";

							photoUri = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), filename));

							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									photoUri);
							startActivityForResult(cameraIntent, 1);
						} else {
							Util.toastS(CareHealthActivity.this, R.string.no_storage);
						}
						break;
					case 1:// 打开相册
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(
								Intent.createChooser(intent, "选择图片"), 0);
						break;

					}
				}
			}).show();
			break;
		}
	}

	/**
	 * Saves the camera URI so a recreated activity can still find the photo when the result
	 * arrives.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * Undoes init's receiver registration and clears the static handler before the activity goes
	 * away.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(myRecever);
		gahandler = null;
		super.onDestroy();
	}

	/**
	 * Ignores anything but RESULT_OK. For the gallery, three path resolvers are tried in turn,
	 * each only if the previous one gave an empty path. If all fail the toast shows and the early
	 * return skips the super call. Either branch opens the chat screen with the file path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 0:// 相册
				if (data != null) {

					Uri uri = data.getData();
					String path = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
					if (StringUtils.isEmpty(path)) {
						path = ImageUtils.getAbsoluteImagePath(CareHealthActivity.this, uri);
					}
					if (StringUtils.isEmpty(path)) {
						path = ImageUtils.getPath(CareHealthActivity.this, uri);
					}
					if (StringUtils.isEmpty(path)) {
						Util.toastS(this, "获取数据失败!");
						return;
					}

					Intent intent = new Intent(CareHealthActivity.this, Talk.class);
					intent.putExtra("path", path);
					startActivity(intent);
				}

				break;
			case 1:// 照相机
				// Depends on photoUri having been set before the camera started, or restored from
				// the saved state.
				String path = photoUri.getPath();
				if (StringUtils.isEmpty(path)) {
					Util.toastS(CareHealthActivity.this, "获取数据失败!");
					return;
				} else {

					Intent intent = new Intent(CareHealthActivity.this, Talk.class);
					intent.putExtra("path", path);
					startActivity(intent);
				}
				break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 刷新今日关爱任务
	 * @param ja
	 */
	private void refData(JSONArray ja) {
		// A null array leaves the list untouched. An empty array shows a toast but still clears
		// arrayList and sets a fresh, empty adapter.
		if (ja == null) {
			return;
		}
		if (ja.length() == 0) {
			Util.showToastS(app, "数据为空!");
		}
		JSONObject obj = null;

		arrayList.clear();

		for (int i = 0; i < ja.length(); i++) {

			obj = ja.optJSONObject(i);
			// A non-object element becomes an empty object, so its row gets empty strings and
			// report_type 0 instead of being dropped.
			if (obj == null) {
				obj = new JSONObject();
			}
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("title", obj.optString("title", ""));
			map.put("http", obj.optString("report_url", ""));
			map.put("report_type", obj.optInt("report_type", 0));

			map.put("taskId", obj.optString("taskId", ""));
			map.put("taskPic", obj.optString("taskPic", ""));
			map.put("taskTitle", obj.optString("taskTitle", ""));
			map.put("taskSummary", obj.optString("taskSummary", ""));
			map.put("taskPercent", obj.optString("taskPercent", ""));
			map.put("taskStatus", obj.optString("taskStatus", ""));
			
			map.put("jsono", obj.toString());

			arrayList.add(map);

		}

		// A new adapter is built and set on every refresh, not updated in place.
		listAdapter = new QuickAdapter<HashMap<String, Object>>(
				getApplicationContext(), R.layout.guanai_list_cell, arrayList) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					final HashMap<String, Object> item) {

				helper.setImageUrl(R.id.iv_guanai_head, item.get("taskPic")
						+ "");

				helper.setText(R.id.taskTitle, (String) item.get("taskTitle"));

				helper.setText(R.id.taskSummary,
						(String) item.get("taskSummary"));
				
				// Runs for each bound row, so taskId ends up holding the id of the last row drawn.
				taskId = (String) item.get("taskId");

				// Status "0" shows a claim button, "1" shows the progress percent in the main
				// color, and "2" shows a completed label and disables the view.
				if (item.get("taskStatus").equals("0")) {

					helper.setText(R.id.tv_guanai_lingqu, "领取");
					TextView tv = (TextView) helper.getView(R.id.tv_guanai_lingqu);
					tv.setSelected(true);
					helper.setBackgroundRes(R.id.tv_guanai_lingqu,
							R.drawable.pencil_corners_4radius);

					helper.setOnClickListener(R.id.tv_guanai_lingqu,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Claims with this row's own id, not the shared taskId field,
									// and routes the reply to lingquhandler.
									Tasklingqu(lingquhandler, (String)item.get("taskId"));
								}
							});

				} else if (item.get("taskStatus").equals("1")) {

					helper.setText(R.id.tv_guanai_lingqu,
							"" + item.get("taskPercent"));

					helper.setBackgroundRes(R.id.tv_guanai_lingqu,
							android.R.color.transparent);
					TextView tv = (TextView) helper.getView(R.id.tv_guanai_lingqu);
					tv.setTextColor(getResources().getColor(R.color.main));

				} else if (item.get("taskStatus").equals("2")) {

					helper.setText(R.id.tv_guanai_lingqu, "已完成");
					TextView tv = (TextView) helper.getView(R.id.tv_guanai_lingqu);
					tv.setEnabled(false);

				}
			}

		};

		mListView.setAdapter(listAdapter);

	}
	/**
	 * 标题
	 */
	private void initTabs() {
		// Attaches the two-page ranking adapter to the pager and strip, then styles the strip.
		// Sizes are given in dp and converted to pixels with Util.dip2px.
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
		
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean pageSelected = false;
			int currentPage;

			@Override
			public void onPageSelected(int index) {
				pageSelected = true;
			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
				currentPage = index;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Offline, or on an AppException, it reports failure through postLingquFailed. Otherwise it
	 * sends the claim Result as message 2 to the given handler.
	 */
	private void Tasklingqu(final Handler handler, final String talid) {
		new Thread() {
			public void run() {
				try {

					Result res = new Result();
					if (app.isNetworkConnected()) {
						res = ApiClient.tasklingqu(app, user.getId(), talid);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = res;
						handler.sendMessage(msg);
					} else {
						postLingquFailed(handler);
					}

				} catch (AppException e) {
					e.printStackTrace();
					postLingquFailed(handler);
				}
			}
		}.start();
	}

	/**
	 * Posts to the handler so the failure toast and the task reload run on that handler's thread.
	 */
	private void postLingquFailed(Handler handler) {
		handler.post(new Runnable() {
			public void run() {
				Util.showToastS(app, "领取失败");
				loadD();
			}
		});
	}

	/**
	 * Both ranking fragments are created up front, with arguments 1 and 2. titles sets the page
	 * count, so titles and framgentList must stay the same length.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private String[] titles = { "好友排行", "附近排行" };
		Fragment[] framgentList = new Fragment[titles.length];
		
		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			framgentList[0] = new Rank_Fragment(1);
			framgentList[1] = new Rank_Fragment(2);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		
		@Override
		public Fragment getItem(int index) {
			return framgentList[index];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

	}
	
}
