/*
 * Drives the family home screen: a pull-to-refresh feed of family posts, topped by a header strip
 * of member avatars and one health panel for the selected member. Startup loads the member list,
 * and familyCircleUserListInfo builds the avatar strip and shows the logged-in user's panel. The
 * feed loads page by page into listUserLvData, whose row maps the QuickAdapter built in
 * familyCircleContentInfo binds. Comments and loves are sent to the server and then patched into
 * those row maps through the per-article lists in mCommentMap and mLoveMap. Two broadcast
 * receivers, a polled step service, a delayed version check and a queue of join-request dialogs
 * all lead back into these reload paths.
 */
package com.obdetra.health.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdetra.health.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.AppManager;
import net.tortavia.app.MySingleton;
import net.tortavia.app.myinterface.ListItemChoiceCircleClick;
import net.tortavia.app.service.UpdateAppService;
import com.obdetra.health.ui.activity.AddFamilyMember;
import net.tortavia.app.ui.AddTopicActivity;
import net.tortavia.app.ui.BindDevice;
import net.tortavia.app.ui.DoctorChatList;
import net.tortavia.app.ui.EditMyProfile;
import net.tortavia.app.ui.GetGuanaiTaskActivity;
import net.tortavia.app.ui.HealthSports;
import com.obdetra.health.ui.activity.BloodGlucoseActivity;
import net.tortavia.app.ui.HealthXueyaActivity;
import net.tortavia.app.ui.ImageShower;
import net.tortavia.app.ui.MainActivity;
import net.tortavia.app.ui.ModifyMyFamilyInfoActivity;
import net.tortavia.app.ui.MyFamilyActivity;
import net.tortavia.app.ui.MyFamilyHealthActivity;
import net.tortavia.app.ui.MyFamilyOxygenActivity;
import net.tortavia.app.ui.MyFamilySleepActivity;
import net.tortavia.app.ui.Myfamily_BuildActivity;
import net.tortavia.app.ui.PhoneCareService;
import com.obdetra.health.ui.activity.SosManageCheckActivity;
import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.app.ui.util.MyUtils;
import net.tortavia.app.ui.util.TimeUtil;
import net.tortavia.custom.dialog.CustomDialog;
import net.tortavia.custom.view.MyFamilyCirclePopupWindow;
import com.jeremyfeinstein.slidingmenu.SlidingMenu;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.AdAdapter;
import net.velsaro.app.adapter.BaseAdapterHelper;
import net.velsaro.app.adapter.QuickAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.AdBean;
import net.velsaro.app.bean.Message2;
import net.velsaro.app.bean.Update;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import step.service.StepService;

import yx.nianjia.com.cn.R;

/**
 * Implements ListItemChoiceCircleClick so MyFamilyCirclePopupWindow can report circle and menu
 * choices back here. It implements Handler.Callback so that both the reply Messenger and
 * delayHandler deliver their messages to handleMessage.
 */
@SuppressLint("InflateParams")
public class IndexActivity extends BaseActivity implements ListItemChoiceCircleClick, Handler.Callback {

	/**
	 * Local broadcast action strings that onStart registers with localBroadcastManager. Each one
	 * makes receiver reload the member list and ask the feed for a pull refresh after a 250 ms
	 * delay.
	 */
	protected static final String ACTION_INPUTHEALTHDATA_SUCCEED = "ACTION_INPUTHEALTHDATA_SUCCEED";

	protected static final String ACTION_NEWSYSMESSAGE = "ACTION_NEWSYSMESSAGE";

	protected static final String ACTION_DELMEMBER = "ACTION_DELMEMBER";

	protected static final String ACTION_READMSG = "ACTION_READMSG";

	private final String TAG = "IndexActivity";

	/**
	 * mListView is the ListView inside this pull-to-refresh wrapper. initView adds the avatar
	 * header mViewHeader to it as the first header row.
	 */
	private PullToRefreshListView mRefreshListView;

	private ListView mListView;

	/**
	 * The four ImageOptions are assigned in onCreate after loadGetFamilyUserList has been started.
	 * Image binding therefore relies on that response arriving after onCreate returns.
	 */
	ImageOptions imageOptionsHead;

	ImageOptions imageOptionsHeadRound;

	ImageOptions imageOptionsOne;

	ImageOptions imageOptionsGrid;

	private SlidingMenu mSlidingMenu;

	private View mViewHeader;

	private EditText mEtCommentMsg;

	/**
	 * mMsg holds the comment text: sendComment fills it and postCommentData URL-encodes it.
	 * mFsArtId and mReplyId name the target article and reply id. A row's comment icon sets both,
	 * and it always sets the reply id to "0".
	 */
	private String mMsg = "";
	private String mFsArtId;
	private String mReplyId;

	private InputMethodManager mInputMethodManager;
	private LinearLayout mLLCommentLayout;
	private TextView mTVTouch;

	private LinearLayout mLLFamilyHeadpic;
	/**
	 * Adapter over mLvData. familyCircleContentInfo rebuilds it on every feed response, and
	 * PublishComment and postArticleLoveAdd call set on it after patching a row.
	 */
	private QuickAdapter<HashMap<String, Object>> mLvAdapter;
	/**
	 * Feed rows. mLvAdapter holds this same list object. A row is either an article map keyed by
	 * key_* or an ad map that carries ImgURL, JumpURL and Title. A read type of 0 clears the list
	 * before a batch is added; a read type of 1 appends to it.
	 */
	private ArrayList<HashMap<String, Object>> mLvData;

	/**
	 * Avatar-strip rows built by JSONtoUserList: one map per member followed by one empty map for
	 * the add cell. The field is public and static, so other classes share the same list. Index i
	 * lines up with mJsonObjectList and with mTextViewBg.
	 */
	public static ArrayList<HashMap<String, String>> mHeadpicData;
	/**
	 * Holds each member's mem_healthjson in the same order as mHeadpicData, with no entry for the
	 * add cell. The panel methods map a JSON object back to its member with indexOf, which matches
	 * by instance here.
	 */
	private ArrayList<JSONObject> mJsonObjectList;
	/**
	 * Static member snapshot that detail screens read. foruserUserJson stores an avatar-row map
	 * here. The row click handlers instead build a new map holding key_userid, key_headpic,
	 * key_name and key_time.
	 */
	public static HashMap<String, String> currentMember;

	/**
	 * Pixel sizes computed in initView from a 60dp cell and a 40dp total side margin.
	 * mHeadpicMargin is the gap placed before each avatar cell.
	 */
	private float mHeadpicCellWidth;
	private float mHeadpicLeftRightMargin;
	private int mHeadpicMargin;

	private AppContext mAppContext;
	/**
	 * Handler on this callback. Its only use is to schedule the next step-service poll (what 2)
	 * TIME_INTERVAL ms after each reply.
	 */
	private Handler delayHandler;

	private TextView name, time;
	private TextView get; // 待关爱
	private TextView tv_head_name, text_step3, text_step2, text_step;

	/**
	 * Panels inside mViewHeader. Each show*InfoView method makes its own panel and name_time
	 * visible and hides the others, so only one summary shows at a time.
	 */
	private View xueya, xuetang, shuimian, yundong, not_have, name_time; // Head View

	/**
	 * mReadType is 0 for a full refresh and 1 for load-more, and it is read again when the
	 * response arrives. mLastReadTime is the cursor: empty on refresh, and on load-more the
	 * key_time_create of the last row.
	 */
	private int mReadType;
	private String mLastReadTime = "";

	/**
	 * Background views of the avatar cells, indexed like mHeadpicData. Setting one selected marks
	 * the chosen member, and defaultChooiceUser deselects all the others.
	 */
	private ArrayList<TextView> mTextViewBg = new ArrayList<TextView>();
	/**
	 * Maps an fs_art_id to the comment container of the row last bound for that article; each put
	 * overwrites the previous one. PublishComment looks the container up here to reveal it after a
	 * successful post.
	 */
	private HashMap<String, LinearLayout> mCommentLinearLayouts = new HashMap<String, LinearLayout>();
	private HashMap<String, LinearLayout> mLoveLinearLayouts = new HashMap<String, LinearLayout>();
	/**
	 * mCommentMap and mLoveMap store the very list objects held in each row's key_comment and
	 * key_lovearr. Adding to them therefore also changes the row data that the next bind reads.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> mCommentMap = new HashMap<String, ArrayList<HashMap<String, String>>>();
	private HashMap<String, ArrayList<HashMap<String, String>>> mLoveMap = new HashMap<String, ArrayList<HashMap<String, String>>>();
	/**
	 * Stays true until familyCircleContentInfo handles its first successful feed response. Until
	 * then, every onResume asks the list to pull-refresh immediately.
	 */
	public boolean mIsInit = true;
	/**
	 * Set from Util.isFirstRun in onCreate. When true, the first feed response opens the
	 * transparent guide activity and clears the flag, so the guide appears once per run of this
	 * activity.
	 */
	private boolean isguide_index = false;
	/**
	 * Height of mViewHeader measured with UNSPECIFIED specs in initView, before any layout pass;
	 * listUserLvData reads it.
	 */
	private int targetHeight;
	/**
	 * One dialog reference shared by the join-request dialog and the update dialog. Each button
	 * handler dismisses whichever dialog the field holds at that moment.
	 */
	private CustomDialog customDiaglog = null;
	// 弹出信息用
	private int messageId = 0;
	/**
	 * True from the moment getVersionInfo decides to show the update dialog. While it is true,
	 * familyCircleContentInfo does not load join-request messages. Both dialog buttons load them
	 * and reset the flag.
	 */
	private boolean updateAppInfo;
	/**
	 * Current family circle id. It comes from the member-list response, which yields -1 when the
	 * key is absent, and from onChoiceCircleClic. With -1 the add cell opens
	 * Myfamily_BuildActivity instead of AddFamilyMember.
	 */
	private int fs_id;
	/**
	 * Created lazily in onStart. The null check means receiver is registered once even though
	 * onStart runs on every return to the screen. onDestroy unregisters it.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Global receiver created and registered in init; onDestroy unregisters it.
	 */
	private BroadcastReceiver myRecever;

	private MyFamilyCirclePopupWindow myFamilyCirclePopupWindow;
	/**
	 * Volley queue plus ImageLoader backed by MyImageCache, used by the NetworkImageView in ad
	 * rows. onDestroy stops the queue.
	 */
	private RequestQueue queue;
	private ImageLoader imageLoader;

	private AdAdapter myAdAdapt;

	/**
	 * Status text colours indexed by the matched data_eva position in OxygenInfoView,
	 * TempInfoView, showListOxyGen and showListTemp. Its six entries match the longest of those
	 * arrays, so any index those loops can produce is in range.
	 */
	private final int[] textColor = { R.color.oxygen_zlcolor1, R.color.oxygen_zlcolor2, R.color.oxygen_zlcolor3, R.color.oxygen_zlcolor4,
			R.color.oxygen_zlcolor5,R.color.oxygen_zlcolor6 };
	
	/**
	 * adArray feeds the ad list at the top and its item clicks. midAdArray supplies in-feed ads,
	 * read by listUserLvData at refreshTimes - 1.
	 */
	private ArrayList<AdBean> adArray = new ArrayList<AdBean>();
	private  ArrayList<AdBean> midAdArray = new ArrayList<AdBean>();
	private ListView adListView;
	
	/**
	 * uncertainInt 1 makes listUserLvData run one extra loop pass and insert an ad row mid-batch;
	 * 0 inserts none. refreshTimes counts the ads inserted so far. Once it equals
	 * midAdArray.size(), uncertainInt drops to 0. Full refreshes reset both.
	 */
	private int uncertainInt = 1;
	private int refreshTimes =0;

	/**
	 * Step-service polling loop. A what 1 message is the service's reply carrying "step": it
	 * refreshes the three step TextViews and schedules what 2. What 2 sends the next what 0
	 * request with replyTo set, so the replies keep arriving about every TIME_INTERVAL ms.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Bundle.getInt gives 0 when "step" is absent, so a reply without data shows zeros.
			int step = msg.getData().getInt("step");
			text_step.setText(step + "");
			// Distance is floor(step * 0.5) / 1000. For 2000 steps: 1000.0 / 1000 gives the text
			// "1.0".
			text_step2.setText(Math.floor((step * 0.5)) / 1000 + "");
			// Calories for 2000 steps: 0.0005 * 2000 = 1.0, then * 55 * 6.53 = 359.15. Dividing by
			// 1000 gives 0.35915. floor(1000 * s1) / 1000 truncates this to three decimals, giving
			// 0.359.
			double calore = (0.0005 * step) * 55 * 6.53;
			final float s1 = (float) (calore / 1000);
			double s = (Math.floor(1000 * s1)) / 1000;
			// A result of exactly zero is shown as "0" rather than "0.0".
			if (s == 0.0) {
				text_step3.setText("0");
			} else {
				text_step3.setText(s + "");
			}
			// Sending the next request only after a reply keeps at most one request in flight.
			delayHandler.sendEmptyMessageDelayed(2, TIME_INTERVAL);
			break;
		case 2:
			try {
				// messenger is set before any reply can exist, because mGetReplyMessenger reaches
				// the service only through onServiceConnected and this branch. What 2 is scheduled
				// only after a reply.
				Message msgs = Message.obtain(null, 0);
				msgs.replyTo = mGetReplyMessenger;
				messenger.send(msgs);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		// Returning false tells Handler that this callback did not fully handle the message, so
		// Handler.handleMessage also runs.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// Registers this activity with AppManager's activity stack.
		AppManager.getAppManager().addActivity(this);

		// init and initView must run before loadGetFamilyUserList. The request reads mAppContext,
		// which initView assigns, and its response writes into header views that initView looks
		// up.
		init();
		initView();

		// The step service is bound only when MyUtils.isOldmanPhone() is true; onDestroy unbinds
		// under the same test.
		if (MyUtils.isOldmanPhone()) {
			setupService();
		}

		// Must follow initView, because mAppContext is null until initView assigns it.
		isguide_index = Util.isFirstRun(mAppContext, "config", "guide_index");
		loadGetFamilyUserList();

		imageOptionsHead = new ImageOptions.Builder().setCrop(true).setFailureDrawableId(R.drawable.img_head).setRadius(DensityUtil.dip2px(3)).build();
		imageOptionsHeadRound = new ImageOptions.Builder().setCrop(true).setFailureDrawableId(R.drawable.img_head_round).setCircular(true).build();

		imageOptionsOne = new ImageOptions.Builder().setSize(DensityUtil.dip2px(200), DensityUtil.dip2px(120)).build();

		imageOptionsGrid = new ImageOptions.Builder().setCrop(true).setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80)).build();

		// Runs getVersionInfo 10,000 ms after onCreate on a Handler created here on the main
		// thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getVersionInfo();
			}
		}, 10000);

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(this);
			// Registers five actions: this ModifyMyFamilyInfo string and the four ACTION_
			// constants. Because receiver tests the four constants first, its final else branch
			// handles only this first one.
			IntentFilter filter = new IntentFilter("yx.nianjia.com.cn.ModifyMyFamilyInfo");
			filter.addAction(ACTION_INPUTHEALTHDATA_SUCCEED);
			filter.addAction(ACTION_NEWSYSMESSAGE);
			filter.addAction(ACTION_DELMEMBER);
			filter.addAction(ACTION_READMSG);
			localBroadcastManager.registerReceiver(receiver, filter);
		}

	}

	/**
	 * Gap between a step reply and the next request. 500 ms allows at most two polls per second.
	 */
	private static final long TIME_INTERVAL = 500;
	private Messenger messenger;

	/**
	 * Binds with BIND_AUTO_CREATE and also starts the service. A started service keeps running
	 * after unbindService until it is stopped.
	 */
	private void setupService() {
		Intent intent = new Intent(this, StepService.class);
		// Binding goes through mAppContext, so onDestroy unbinds conn through that same context.
		mAppContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		startService(intent);
	}

	/**
	 * Created during construction on the main thread. Replies sent to it run handleMessage on the
	 * main thread, where touching the step TextViews is allowed.
	 */
	private Messenger mGetReplyMessenger = new Messenger(new Handler(this));

	/**
	 * On connect, wraps the binder in a Messenger and sends the first what 0 request;
	 * handleMessage continues the loop from there. Disconnect does nothing, so messenger keeps the
	 * old reference.
	 */
	ServiceConnection conn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				messenger = new Messenger(service);
				Message msg = Message.obtain(null, 0);
				msg.replyTo = mGetReplyMessenger;
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public void onBackPressed() {
		// Sends the whole task to the background before the default back handling runs.
		moveTaskToBack(true);
		super.onBackPressed();
	}

	/**
	 * Registers the global receiver for four actions. Its onReceive ignores the intent's action
	 * string and acts on the int extra "action" alone.
	 */
	private void init() {
		// 注册广播： 刷新未读消息、 刷新关爱动态
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yx.nianjia.com.cn.MOMENT");
		intentFilter.addAction("yx.nianjia.com.cn.PROFILE");
		intentFilter.addAction(ACTION_NEWSYSMESSAGE);
		intentFilter.addAction(ACTION_INPUTHEALTHDATA_SUCCEED);
		myRecever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Three action codes trigger the same full reset. Any other value, including the
				// default 0 when the extra is missing, does nothing.
				switch (intent.getIntExtra("action", 0)) {
				case 0x00020007:
				case 0x00020008:
				case 0x00020009:
					// The cursor, read type and ad counters are reset before the request, because
					// loadGetFamilyDynamicInfo receives mReadType and mLastReadTime and the
					// response handler reads mReadType.
					mLastReadTime = "";
					mReadType = 0;
					uncertainInt = 1;
					refreshTimes = 0;
					loadGetFamilyUserList();
					loadGetFamilyDynamicInfo(mReadType, mLastReadTime);
					break;
				}
			}
		};
		registerReceiver(myRecever, intentFilter);
	}

	private void initView() {
		// Builds the Volley queue and ImageLoader that ad rows use through NetworkImageView.
		queue =  Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(queue, new MyImageCache());
		adListView  = (ListView) findViewById(R.id.listview_ad);
		mAppContext = (AppContext) getApplicationContext();
		// Requires this activity to run embedded in MainActivity. If getParent() were null or
		// another type, this line would throw.
		mSlidingMenu = ((MainActivity) getParent()).getSlidingMenu();
		mtvMsgCount = (TextView) findViewById(R.id.tvMsgCount);
		tv_head_name = (TextView) findViewById(R.id.tv_head_name);
		mTVTouch = (TextView) findViewById(R.id.tv_touch);

		llChoiceFamily = (RelativeLayout) findViewById(R.id.choiceUser);
		// Tapping the header title fetches all circles; GetMyFamilyCircleList then shows the popup
		// with them.
		llChoiceFamily.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadGetFamilyCircleList();
			}
		});
		
		// arg2 is the tapped position and indexes adArray directly, since adListView has no header
		// rows. It opens PhoneCareService with that ad's title and JumpURL.
		adListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(); 
				intent.setClass(IndexActivity.this, PhoneCareService.class); 
				intent.putExtra("title", adArray.get(arg2).getTitle());
				intent.putExtra("http", adArray.get(arg2).getJumpURL());
				startActivity(intent); 
			}
		});
		
		// mTVTouch acts as a dismiss overlay while the comment bar is open. Tapping it hides the
		// bar, removes the overlay and closes the soft keyboard.
		mTVTouch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTVTouch.getVisibility() == View.VISIBLE) {
					mLLCommentLayout.setVisibility(View.INVISIBLE);
					mTVTouch.setVisibility(View.GONE);
					mInputMethodManager.hideSoftInputFromWindow(mEtCommentMsg.getApplicationWindowToken(), 0);
				}
			}
		});

		// Inflated without a parent and measured with UNSPECIFIED specs, so targetHeight is the
		// header's natural height before any layout pass.
		mViewHeader = getLayoutInflater().inflate(R.layout.activity_index_head, null);

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		mViewHeader.measure(w, h);
		targetHeight = mViewHeader.getMeasuredHeight();

		name_time = mViewHeader.findViewById(R.id.ll_name_time);
		name = (TextView) name_time.findViewById(R.id.tv_family_name);
		time = (TextView) name_time.findViewById(R.id.tv_health_time);

		get = (TextView) mViewHeader.findViewById(R.id.tv_get);

		not_have = mViewHeader.findViewById(R.id.ll_not); // 未绑定
		xueya = mViewHeader.findViewById(R.id.ll_xueya);
		xuetang = mViewHeader.findViewById(R.id.ll_xuetang);
		yundong = mViewHeader.findViewById(R.id.ll_yundong);
		
		text_step = (TextView) mViewHeader.findViewById(R.id.tv_yundong_value1); // 计步
		text_step2 = (TextView) mViewHeader.findViewById(R.id.tv_yundong_value2); // 公里
		text_step3 = (TextView) mViewHeader.findViewById(R.id.tv_yundong_value3); // 卡路里
		shuimian = mViewHeader.findViewById(R.id.ll_shuimian);

		// Shares handleMessage with mGetReplyMessenger, so it can post what 2 back into the same
		// switch.
		delayHandler = new Handler(this);

		mEtCommentMsg = (EditText) findViewById(R.id.et_comment_msg);
		mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mLLCommentLayout = (LinearLayout) findViewById(R.id.ll_comment_layout);

		mLLFamilyHeadpic = (LinearLayout) mViewHeader.findViewById(R.id.ll_family_headpic);
		// Example on a 1080 px wide screen at density 3: the cell is 180 px and the side margin
		// 120 px. Then (1080 - (180 * 5 + 120)) / 4 = (1080 - 1020) / 4 = 15 px per gap.
		mHeadpicCellWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		mHeadpicLeftRightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		mHeadpicMargin = (getResources().getDisplayMetrics().widthPixels - (int) (mHeadpicCellWidth * 5 + mHeadpicLeftRightMargin)) / 4;

		w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// Measures the avatar strip with UNSPECIFIED specs, the same way as the header above.
		mLLFamilyHeadpic.measure(w, h);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		// Makes the load-more footer 50dp tall, converted to pixels.
		mRefreshListView.getFooterLoadingLayout().getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		mRefreshListView.getFooterLoadingLayout().setBackgroundResource(R.color.black_f2);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down is a full reset: the cursor is emptied, read type is 0 and the ad
				// counters restart, so listUserLvData clears mLvData and may insert a mid-batch ad
				// again.
				mLastReadTime = "";
				mReadType = 0;
				uncertainInt = 1;
				refreshTimes = 0;
				loadGetFamilyDynamicInfo(mReadType, mLastReadTime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Load-more runs only when rows exist. It sends the last row's key_time_create as
				// the cursor, and read type 1 makes listUserLvData append rather than clear.
				if (mLvData != null && mLvData.size() > 0) {
					mLastReadTime = mLvData.get(mLvData.size() - 1).get("key_time_create").toString();
					mReadType = 1;
					loadGetFamilyDynamicInfo(mReadType, mLastReadTime);
				}
			}
		});

		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(true);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setDivider(getResources().getDrawable(R.color.black_d));
		mListView.setSelector(android.R.color.transparent);
		mListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		// The guard keeps the header from being added twice if initView runs again.
		if (mListView.getHeaderViewsCount() < 1) {
			mListView.addHeaderView(mViewHeader);
		}

		// Builds the circle popup once and registers this activity for its onChoiceCircleClic and
		// onOperatMenu callbacks.
		myFamilyCirclePopupWindow = new MyFamilyCirclePopupWindow(this);
		myFamilyCirclePopupWindow.initFamilyCircleWindow();
		myFamilyCirclePopupWindow.setOnChoiceCircleClick(this);
	}

	/**
	 * 进入我的家人健康信息
	 */
	private void goMyFamilyHealth(int position) {
		// position indexes mHeadpicData and mJsonObjectList alike. currentMember is set before the
		// intent gets that member's data_addtime, the location from MainActivity's myLoManager and
		// enterstate 1.
		Intent intent = new Intent(this, MyFamilyHealthActivity.class);
		foruserUserJson(position);
		JSONObject jsonObject = mJsonObjectList.get(position);
		double lat = ((MainActivity) getParent()).myLoManager.getLat();
		double lng = ((MainActivity) getParent()).myLoManager.getLng();
		intent.putExtra("key_time", jsonObject.optString("data_addtime", ""));
		intent.putExtra("lng", lng);
		intent.putExtra("lat", lat);
		intent.putExtra("enterstate", 1);
		startActivity(intent);
	}

	/**
	 * 进入我的家人健康信息为每个进入进入的人封装HashMap信息
	 */
	private void foruserUserJson(int position) {
		// Stores the avatar row itself, not a copy, and clears MainActivity.enter_create.
		currentMember = mHeadpicData.get(position);
		MainActivity.enter_create = false;
	}

	/**
	 * Sets every given view to VISIBLE or to GONE; it never uses INVISIBLE. A null entry in views
	 * would throw.
	 */
	private void setVisible(boolean isVisible, View... views) {
		if (isVisible) {
			for (View view : views) {
				view.setVisibility(View.VISIBLE);
			}
		} else {
			for (View view : views) {
				view.setVisibility(View.GONE);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Before the first successful feed load, each resume asks the list for an immediate pull
		// refresh.
		if (mIsInit) {
			mRefreshListView.doPullRefreshing(true, 0);
		}
	}

	/**
	 * 发表评论
	 */
	public void sendComment(View view) {
		// An empty field only shows a toast. Otherwise the text is saved to mMsg and posted, and
		// the bar and overlay are hidden at once, before the server answers.
		if (mEtCommentMsg.getText().toString().length() <= 0) {
			Util.showToastS(mAppContext, "请输入内容后再评论");
		} else {
			mMsg = mEtCommentMsg.getText().toString();
			postCommentData();
			mLLCommentLayout.setVisibility(View.INVISIBLE);
			mTVTouch.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加关爱家人动态
	 */
	public void publish(View view) {
		Intent intent = new Intent(this, AddTopicActivity.class);
		// Opens the topic editor with request code 100.
		startActivityForResult(intent, 100);
	}

	/**
	 * 展开面板
	 */
	public void openMenu(View view) {
		// Hides the unread badge when the sliding menu opens.
		mtvMsgCount.setVisibility(View.GONE);
		mSlidingMenu.showMenu();
	}

	protected void onDestroy() {
		// Undoes onCreate and onStart in reverse: unbinds the step service under the same
		// condition that bound it, unregisters both receivers and stops the Volley queue.
		if (MyUtils.isOldmanPhone() && mAppContext != null) {
			mAppContext.unbindService(conn);
		}
		unregisterReceiver(myRecever);
		if (queue != null) {
			queue.stop();
		}
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private ArrayList<HashMap<String, String>> JSONtoUserList(JSONObject infoJson) {
		// Turns memArray into two parallel lists. One avatar map per member goes to the returned
		// list, and that member's mem_healthjson goes to mJsonObjectList. With 3 members the
		// result has 4 maps (index 3 is the add cell) and mJsonObjectList has 3 entries. An empty
		// or missing memArray leaves mJsonObjectList unchanged.
		JSONArray memberArray = infoJson.optJSONArray("memArray");
		ArrayList<HashMap<String, String>> familyList = new ArrayList<HashMap<String, String>>();

		if (memberArray != null && memberArray.length() > 0) {
			if (mJsonObjectList == null) {
				mJsonObjectList = new ArrayList<JSONObject>();
			} else {
				mJsonObjectList.clear();
			}
			for (int i = 0; i < memberArray.length(); i++) {
				JSONObject jsonObject = memberArray.optJSONObject(i);
				HashMap<String, String> item = new HashMap<String, String>();
				// optString defaults every field to "", so a member without mem_userid still gets
				// a map, but its key_userid can never match the login uid.
				item.put("key_userid", jsonObject.optString("mem_userid", ""));
				item.put("key_name", jsonObject.optString("fs_name", ""));
				item.put("key_headpic", jsonObject.optString("mem_headpic", ""));
				item.put("key_msgnum", jsonObject.optString("jiankangshu", ""));
				item.put("key_time", jsonObject.optString("data_addtime", ""));
				// Added in step with familyList, which keeps index i pointing at the same member
				// in both lists.
				mJsonObjectList.add(jsonObject.optJSONObject("mem_healthjson"));
				familyList.add(item);
			}
		}
		// The trailing empty map is the add cell. Every get on it returns null, which the lookups
		// by key_userid rely on never matching.
		familyList.add(new HashMap<String, String>());
		return familyList;
	}

	/**
	 * 动态创建我的家人头像展示界面
	 */
	private void HeadFamilyCreateLayout() {
		// Rebuilds the strip from scratch and clears mTextViewBg, because later code reads
		// mTextViewBg.get(i) at the same i as mHeadpicData.
		mLLFamilyHeadpic.removeAllViews();
		mTextViewBg.clear();
		// A list of one holds only the trailing add cell, so a single add button is shown.
		// mTextViewBg stays empty in this branch.
		if (mHeadpicData != null && mHeadpicData.size() <= 1) {
			RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_family_headpic_item, null);

			ImageView headpic = (ImageView) relativeLayout.findViewById(R.id.iv_my_family_headpic);
			TextView red_point = (TextView) relativeLayout.findViewById(R.id.tv_red_point);
			TextView bg = (TextView) relativeLayout.findViewById(R.id.tv_background);
			red_point.setVisibility(View.GONE);
			headpic.setImageResource(R.drawable.add_big);
			bg.setVisibility(View.INVISIBLE);
			relativeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addFamilyUser(fs_id);
				}
			});
			mLLFamilyHeadpic.addView(relativeLayout);
		} else {
			// One inflated cell per mHeadpicData entry, each preceded by a spacer of
			// mHeadpicMargin pixels.
			for (int i = 0; i < mHeadpicData.size(); i++) {
				final HashMap<String, String> item = mHeadpicData.get(i);
				RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_family_headpic_item, null);

				TextView margin = (TextView) relativeLayout.findViewById(R.id.tv_margin);
				margin.getLayoutParams().width = mHeadpicMargin;
				final TextView textView = (TextView) relativeLayout.findViewById(R.id.tv_background);
				// Every cell's background view is collected, including the add cell's, which keeps
				// mTextViewBg aligned with mHeadpicData.
				if (!mTextViewBg.contains(textView)) {
					mTextViewBg.add(textView);
				}
				ImageView headpic = (ImageView) relativeLayout.findViewById(R.id.iv_my_family_headpic);
				TextView red_point = (TextView) relativeLayout.findViewById(R.id.tv_red_point);
				TextView bg = (TextView) relativeLayout.findViewById(R.id.tv_background);
				TextView username = (TextView) relativeLayout.findViewById(R.id.username);
				// The last entry is the add cell: no red dot, the add image, a hidden background,
				// and a tap that goes to addFamilyUser with the current fs_id.
				if (i == mHeadpicData.size() - 1) {
					red_point.setVisibility(View.GONE);
					headpic.setImageResource(R.drawable.add_big);
					bg.setVisibility(View.INVISIBLE);
					relativeLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							addFamilyUser(fs_id);
						}
					});

				} else {
					if (i == mHeadpicData.size() - 1) {
						headpic.setImageResource(R.drawable.add_big);
						bg.setVisibility(View.INVISIBLE);
						red_point.setVisibility(View.GONE);
					} else {
						// The red dot is hidden only when key_msgnum is exactly "0"; any other
						// value, including the empty default, shows it.
						if (item.get("key_msgnum").equals("0")) {
							red_point.setVisibility(View.GONE);
						} else {
							red_point.setVisibility(View.VISIBLE);
						}
						x.image().bind(headpic, item.get("key_headpic"), imageOptionsHeadRound);
						String power_name = item.get("key_name");
						showNameSize(power_name, username);
					}
					// Each member cell captures that member's health JSON, so a tap passes the
					// matching object to defaultChooiceUser.
					final JSONObject jsonObject = mJsonObjectList.get(i);
					relativeLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							defaultChooiceUser(textView, jsonObject);
						}
					});

				}
				mLLFamilyHeadpic.addView(relativeLayout);
			}
		}
	}

	// 头像昵称显示规则
	public void showNameSize(String item, TextView username) {
		// A name equal to the login name or account is shown as "   我". Other names are padded or
		// cut for the narrow label. "A" becomes four spaces plus "A", "AB" becomes " AB" and "ABC"
		// stays as is.
		if (mAppContext.getLoginInfo().getName().equals(item) || mAppContext.getLoginInfo().getAccount().equals(item)) {
			username.setText("   我");
		} else {
			if (item.length() <= 2) { // 正常2位

				if (item.length() == 1) { // 预留一位空格
					username.setText("    " + item);
				} else {
					username.setText(" " + item);
				}
			} else {
				if (item.length() == 3) { // 三位正好
					username.setText(item);
				} else if (MyUtils.checkNameChese(item) == false) { // 判断是否为英文
					if (item.length() <= 4) { // 4位正常，超过4位拼接
						username.setText(" " + item.substring(0, 4));
					} else {
						username.setText(item.substring(0, 4) + "..");
					}
				} else { // 中文

					username.setText(".." + item.substring(2, 4));
				}
			}

		}

	}

	// 通过用户id分界用户，并且默认展示头像
	public void initShowHeadpic() {

		// Finds the logged-in user's row and shows that user's panel. loginID is the login uid as
		// text, compared with key_userid. The trailing add-cell map returns null, which never
		// equals loginID.
		if (mHeadpicData.size() > 0) {
			for (int i = 0; i < mHeadpicData.size(); i++) {
				String keyuserID = mHeadpicData.get(i).get("key_userid");
				String loginID = String.valueOf(mAppContext.getLoginInfo().getUid());
				if (loginID.equals(keyuserID)) {

					// mJsonObjectList.get(i) is valid here because a matching row is always a
					// member row, never the add cell.
					JSONObject jsonObject = mJsonObjectList.get(i);
					int type = jsonObject.optInt("data_type", -1);
					showHeadpic(type, jsonObject);
					// Relies on HeadFamilyCreateLayout having just rebuilt mTextViewBg in index
					// order.
					mTextViewBg.get(i).setSelected(true);
					foruserUserJson(mJsonObjectList.indexOf(jsonObject));

				}
			}
		}
	}

	// 头像展示用
	public void showHeadpic(int type, JSONObject jsonObject) {
		final int tempType = type;
		// Chooses the header panel from data_type. Values other than 1 to 6, -1 and -2 match no
		// case and leave the previous panel on screen.
		switch (type) {
		case 1: // 血压
			XueYaInfoView(jsonObject);
			break;
		case 2: // 血糖
			XueTangInfoView(jsonObject);
			break;
		case 3: // 运动
			SportInfoView(jsonObject);
			break;
		case 4: // 睡眠
			SleepInfoView(jsonObject);
			break;
		case 5: // 血氧
			OxygenInfoView(jsonObject);
			break;
		case 6: // 体温
			TempInfoView(jsonObject);
			break;
		case -1:
		case -2: // 未绑定设备
			NotUserInfoView(jsonObject, tempType);
			break;

		}
	}

	// 头像未绑定设备展示规则
	private void NotUserInfoView(final JSONObject jsonObject, final int type) {
		// With type -2 the bind and buy buttons are hidden, and tapping the panel opens that
		// member's health page. With -1 the buttons show, and tapping the panel itself does
		// nothing.
		LinearLayout btn_bindequipment = (LinearLayout) not_have.findViewById(R.id.btn_bindequipment);
		LinearLayout btn_buyequipment = (LinearLayout) not_have.findViewById(R.id.btn_buyequipment);

		setVisible(true, not_have);
		setVisible(false, name_time, xueya, xuetang, yundong, shuimian, get);

		if (type == -2) {
			btn_bindequipment.setVisibility(View.GONE);
			btn_buyequipment.setVisibility(View.GONE);
		} else {
			btn_bindequipment.setVisibility(View.VISIBLE);
			btn_buyequipment.setVisibility(View.VISIBLE);
		}

		TextView text = (TextView) not_have.findViewById(R.id.tv_not_hint);
		// Uses the server's data_msg when present and this fixed hint otherwise.
		text.setText(jsonObject.optString("data_msg", "您的家人尚未绑定任何健康设备，请绑定或购买设备。"));

		not_have.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == -2) {
					goMyFamilyHealth(mJsonObjectList.indexOf(jsonObject));
				}
			}
		});

		btn_bindequipment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bind opens MyFamilyActivity with enterstate 2.
				Intent intent = new Intent(IndexActivity.this, MyFamilyActivity.class);
				intent.putExtra("enterstate", 2);
				startActivity(intent);
			}
		});
		btn_buyequipment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buy opens the URL that familyCircleUserListInfo saved with Util.saveGuangAiUrl
				// whenever the member response carried a non-empty newurl.
				Intent intent = new Intent(IndexActivity.this, PhoneCareService.class);
				String str = Util.getGuangAiUrl(IndexActivity.this);

				System.out.println(str);
				intent.putExtra("http", Util.getGuangAiUrl(IndexActivity.this));
				intent.putExtra("title", "关爱超市");
				intent.putExtra("showTitle", false);
				startActivity(intent);
			}
		});
	}

	// 未绑定设备展示规则
	private void NotUserDistoryInfoView(final JSONObject jsonObject) {

		setVisible(true, not_have);
		setVisible(false, name_time, xueya, xuetang, yundong, shuimian, get);

		TextView text = (TextView) not_have.findViewById(R.id.tv_not_hint);
		text.setText(jsonObject.optString("data_msg", "您的家人尚未绑定任何健康设备，请绑定或购买设备。"));

		not_have.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goMyFamilyHealth(mJsonObjectList.indexOf(jsonObject));
			}
		});
	}

	// 运动头像展示规则
	@SuppressWarnings("deprecation")
	private void SportInfoView(final JSONObject jsonObject) {
		final String data_eva[] = { "未达标", "已达标", "已超标" }; // 运动状态
		int yundong_status = -1;

		{
			// 运动状态
			yundong_status = jsonObject.optInt("data_yundong_status", 1);

			setVisible(true, yundong, name_time);
			setVisible(false, xueya, xuetang, not_have, shuimian);

			yundong.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goMyFamilyHealth(mJsonObjectList.indexOf(jsonObject));
				}
			});

			// The member row is found again through indexOf of this JSON object, and the login
			// user's own row is labelled "我".
			if (mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_userid").equals("" + mAppContext.getLoginUid())) {
				name.setText("我");
			} else {
				name.setText(mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_name"));
			}

			time.setText(jsonObject.optString("data_addtime", ""));

			// 显示步数数据
			((TextView) yundong.findViewById(R.id.tv_yundong_value1)).setText(jsonObject.optString("data_bushu", "0"));
			// sport_type 0 shows steps and distance. Any other value shows data_time with a
			// minutes label and hides the distance block.
			int sport_type = jsonObject.optInt("data_sport_item", 0);
			if (sport_type == 0) {
				// showStepLayout makes ll_distance visible again, because an earlier non-step
				// panel may have hidden it in this same header view.
				showStepLayout(yundong);
				((TextView) yundong.findViewById(R.id.tv_yundong_value1)).setText(jsonObject.optString("data_bushu", "0"));
				// 显示距离数据
				((TextView) yundong.findViewById(R.id.tv_yundong_value2)).setText(jsonObject.optString("data_juli", "0"));

			} else {
				// 显示运动时间
				((TextView) yundong.findViewById(R.id.tv_yundong_value1)).setText(jsonObject.optString("data_time", "0"));
				((TextView) yundong.findViewById(R.id.tv_step_hint)).setText("分钟[min]");
				yundong.findViewById(R.id.ll_distance).setVisibility(View.GONE);
			}
			if (yundong_status == 1) { // 如果运动状态正常不显示待关爱
				setVisible(false, get);
				((TextView) yundong.findViewById(R.id.tv_yundong_status)).setTextColor(Color.parseColor("#ffffff"));
			} else { // 反之显示
				setVisible(true, get);
				get.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IndexActivity.this, GetGuanaiTaskActivity.class);
						intent.putExtra("extra_name", mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_name"));
						intent.putExtra("extra_type", "运动");
						intent.putExtra("extra_health", jsonObject.toString());
						startActivity(intent);
					}
				});
				((TextView) yundong.findViewById(R.id.tv_yundong_status)).setTextColor(Color.parseColor("#ebb843"));
				int task_status = jsonObject.optInt("data_task_status", 0); // 判断任务完成状态
				get.setSelected(true);
				// Task status 0, 1 and 2 give the three labels. Only status 2 clears the selected
				// state; other values keep the label from before.
				if (task_status == 0) {
					get.setText("去关爱");
				} else if (task_status == 1) {
					get.setText("已领取");
				} else if (task_status == 2) {
					get.setText("已完成");
					get.setSelected(false);
				}
			}
			// Status is re-derived by matching data_yd_zhuangtai against data_eva. The third entry
			// gives index 2 and the main colour; any other match gives sleep_zlcolor1. With no
			// match, the value from data_yundong_status is kept.
			String state_eva = jsonObject.optString("data_yd_zhuangtai", "已达标");
			for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
				if (state_eva.equals(data_eva[j])) {
					yundong_status = j;
					break;
				}
			}
			if (yundong_status == 2) {
				((TextView) yundong.findViewById(R.id.tv_yundong_status)).setTextColor(getResources().getColor(R.color.main));
			} else {
				((TextView) yundong.findViewById(R.id.tv_yundong_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor1));
			}
			((TextView) yundong.findViewById(R.id.tv_yundong_value3)).setText(jsonObject.optString("data_kcal", "0"));// 卡路里
			((TextView) yundong.findViewById(R.id.tv_yundong_status)).setText("运动" + jsonObject.optString("data_yd_zhuangtai", "正常"));

			// Whatever the status branch chose, get ends hidden here. That branch still leaves its
			// label, selection and click listener in place.
			setVisible(false, get);
		}
	}

	// 睡眠头像展示规则
	private void SleepInfoView(final JSONObject jsonObject) {

		setVisible(true, shuimian, name_time);
		setVisible(false, xueya, xuetang, yundong, not_have);
		setVisible(false, get);

		shuimian.setOnClickListener(new OnClickListener() { // 进入详情
			@Override
			public void onClick(View v) {
				goMyFamilyHealth(mJsonObjectList.indexOf(jsonObject));

			}
		});

		if (mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_userid").equals("" + mAppContext.getLoginUid())) {
			name.setText("我");
		} else {
			name.setText(mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_name"));
		}

		// optInt returns 0 when datafrom is missing, which selects the shorter layout with only
		// the effective-sleep value.
		int datafrom = jsonObject.optInt("datafrom");
		((TextView) shuimian.findViewById(R.id.tv_stepsleep_value)).setText(jsonObject.optString("data_youxiao", "0"));
		((TextView) shuimian.findViewById(R.id.tv_shuimian_status)).setText(jsonObject.optString("sleep_status", "0"));
		time.setText(jsonObject.optString("data_addtime", ""));

		// The int datafrom is widened to double for this test, so it behaves like datafrom == 0.
		if (datafrom == 0.0) {
			shuimian.findViewById(R.id.ll_qian_sleep).setVisibility(View.GONE);
			shuimian.findViewById(R.id.ll_total_sleep).setVisibility(View.GONE);
			((TextView) shuimian.findViewById(R.id.tv_sleepstep_hint)).setText("有效睡眠");
		} else {
			shuimian.findViewById(R.id.ll_qian_sleep).setVisibility(View.VISIBLE);
			shuimian.findViewById(R.id.ll_total_sleep).setVisibility(View.VISIBLE);
			((TextView) shuimian.findViewById(R.id.tv_qiansleep_value2)).setText(jsonObject.optString("low_sleep", "0"));
			((TextView) shuimian.findViewById(R.id.tv_totalsleep_value)).setText(jsonObject.optString("really_sleep", "0"));
		}
	}

	// 血糖头像展示规则
	private void XueTangInfoView(final JSONObject jsonObject) {
		final String data_eva[] = { "血糖过低", "血糖偏低", "血糖正常", "血糖偏高", "血糖过高" }; // 血糖状态
		int xuetang_status = -1;
		setVisible(true, xuetang, name_time);
		setVisible(false, xueya, not_have, yundong, shuimian);
		xuetang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goMyFamilyHealth(mJsonObjectList.indexOf(jsonObject)); // 进入我的家人健康首页详情
			}
		});

		if (mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_userid").equals("" + mAppContext.getLoginUid())) {
			name.setText("我");
		} else {
			name.setText(mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_name"));
		}

		// 血糖状态
		xuetang_status = jsonObject.optInt("data_xuetang_status", 1);
		if (xuetang_status == 1) {
			setVisible(false, get);
			((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setTextColor(Color.parseColor("#ffffff"));
		} else {
			setVisible(true, get);
			get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this, GetGuanaiTaskActivity.class);
					intent.putExtra("extra_name", mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_name"));
					intent.putExtra("extra_type", "血糖");
					intent.putExtra("extra_health", jsonObject.toString());
					startActivity(intent);
				}
			});
			((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setTextColor(Color.parseColor("#ebb843"));
			int task_status = jsonObject.optInt("data_task_status", 0); // 判断任务完成状态
			get.setSelected(true);
			if (task_status == 0) {
				get.setText("去关爱");
			} else if (task_status == 1) {
				get.setText("已领取");
			} else if (task_status == 2) {
				get.setText("已完成");
				get.setSelected(false);
			}
		}

		// The fallback string is not an entry of this data_eva. A missing
		// data_bloodglucose_zhuangtai therefore keeps the number from data_xuetang_status; with
		// the default 1, the colour becomes sleep_zlcolor1.
		String state_eva = jsonObject.optString("data_bloodglucose_zhuangtai", "正常血压");
		for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
			if (state_eva.equals(data_eva[j])) {
				xuetang_status = j;
				break;
			}
		}
		((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.black_7));
		// Indexes 0 and 4, the two ends of data_eva, use sleep_zlcolor5; everything else uses
		// sleep_zlcolor1, replacing the black_7 just set.
		if (xuetang_status == 0 || xuetang_status == 4) {
			((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor5));
		} else {
			((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor1));
		}

		time.setText(jsonObject.optString("data_addtime", ""));
		((TextView) xuetang.findViewById(R.id.tv_xuetang_value1)).setVisibility(View.VISIBLE);
		((TextView) xuetang.findViewById(R.id.tv_xuetang_value2)).setText(jsonObject.optString("data_bloodglucose", "0") + "[mmol/L]");
		((TextView) xuetang.findViewById(R.id.tv_xuetang_value1)).setText(jsonObject.optString("data_timetype", "0") + "血糖值");
		((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setText(jsonObject.optString("data_bloodglucose_zhuangtai", "正常"));
		// get ends hidden, as in SportInfoView.
		setVisible(false, get);

	}

	// 血氧头像展示规则
	private void OxygenInfoView(final JSONObject jsonObject) {
		final String data_eva[] = { "正常", "血氧过低" }; // 血氧状态
		int xuetang_status = 0;
		// The oxygen summary reuses the xuetang panel, with tv_xuetang_value1 hidden.
		setVisible(true, xuetang, name_time);
		setVisible(false, xueya, not_have, yundong, shuimian);
		setVisible(false, get);
		xuetang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goMyFamilyHealth(mJsonObjectList.indexOf(jsonObject)); // 进入我的家人健康首页详情
			}
		});

		if (mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_userid").equals("" + mAppContext.getLoginUid())) {
			name.setText("我");
		} else {
			name.setText(mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_name"));
		}

		String state_eva = jsonObject.optString("xy_zhuangtai", "正常");
		// xy_zhuangtai picks index 0 or 1, and textColor[index] colours the text. An unmatched
		// value keeps index 0.
		for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
			if (state_eva.equals(data_eva[j])) {
				xuetang_status = j;
				break;
			}
		}
		((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(textColor[xuetang_status]));

		time.setText(jsonObject.optString("data_addtime", ""));
		((TextView) xuetang.findViewById(R.id.tv_xuetang_value2)).setText(jsonObject.optString("xueyang", "0") + "%");
		((TextView) xuetang.findViewById(R.id.tv_xuetang_value1)).setVisibility(View.GONE);
		((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setText(state_eva);

	}

	// 体温头像展示规则
	private void TempInfoView(final JSONObject jsonObject) {
		final String data_eva[] = { "体温不升", "正常", "低热", "中度发热", "高热", "超高热" }; // 体温状态
		int xuetang_status = 0;
		// Also draws into the xuetang panel. Its six-entry data_eva fits textColor's six entries.
		setVisible(true, xuetang, name_time);
		setVisible(false, xueya, not_have, yundong, shuimian);
		setVisible(false, get);
		xuetang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goMyFamilyHealth(mJsonObjectList.indexOf(jsonObject)); // 进入我的家人健康首页详情
			}
		});

		if (mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_userid").equals("" + mAppContext.getLoginUid())) {
			name.setText("我");
		} else {
			name.setText(mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_name"));
		}

		String state_eva = jsonObject.optString("tw_zhuangtai", "正常");
		// tw_zhuangtai picks the index, and an unmatched value stays at 0. The tiwen value is
		// shown with a ℃ suffix.
		for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
			if (state_eva.equals(data_eva[j])) {
				xuetang_status = j;
				break;
			}
		}
		((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(textColor[xuetang_status]));

		time.setText(jsonObject.optString("data_addtime", ""));
		((TextView) xuetang.findViewById(R.id.tv_xuetang_value2)).setText(jsonObject.optString("tiwen", "") + "℃");
		((TextView) xuetang.findViewById(R.id.tv_xuetang_value1)).setVisibility(View.GONE);
		((TextView) xuetang.findViewById(R.id.tv_xuetang_status)).setText(state_eva);

	}

	// 血压头像展示规则
	private void XueYaInfoView(final JSONObject jsonObject) {
		final String data_eva[] = { "血压偏低", "理想血压", "血压正常", "血压偏高", "轻度高血压", "中度高血压", "重度高血压" }; // 血压状态
		int xueya_status = -1;

		{
			// data_xueya_status (default 1) decides whether get and its task label show. The later
			// data_eva match decides the colour.
			xueya_status = jsonObject.optInt("data_xueya_status", 1); // 判断血压状态

			setVisible(true, xueya, name_time);
			setVisible(false, not_have, xuetang, yundong, shuimian);

			xueya.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goMyFamilyHealth(mJsonObjectList.indexOf(jsonObject));

				}
			});

			if (mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_userid").equals("" + mAppContext.getLoginUid())) {
				name.setText("我");
			} else {
				name.setText(mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_name"));
			}
			{

				if (xueya_status == 1) {
					setVisible(false, get);
					((TextView) xueya.findViewById(R.id.tv_xueya_status)).setTextColor(Color.parseColor("#ffffff"));
				} else {
					setVisible(true, get);
					get.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(IndexActivity.this, GetGuanaiTaskActivity.class);
							intent.putExtra("extra_name", mHeadpicData.get(mJsonObjectList.indexOf(jsonObject)).get("key_name"));
							intent.putExtra("extra_type", "血压");
							intent.putExtra("extra_health", jsonObject.toString());
							startActivity(intent);
						}
					});
					((TextView) xueya.findViewById(R.id.tv_xueya_status)).setTextColor(Color.parseColor("#ebb843"));
					int task_status = jsonObject.optInt("data_task_status", 0); // 判断任务完成状态
					get.setSelected(true);
					if (task_status == 0) {
						get.setText("去关爱");
					} else if (task_status == 1) {
						get.setText("已领取");
					} else if (task_status == 2) {
						get.setText("已完成");
						get.setSelected(false);
					}
				}
			}

			// The fallback string is not an entry of data_eva, so a missing data_bp_zhuangtai
			// keeps the number from data_xueya_status. Indexes 0 and 5 use sleep_zlcolor1, 6 uses
			// sleep_zlcolor5, and the rest keep black_7.
			String state_eva = jsonObject.optString("data_bp_zhuangtai", "正常血压");
			for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
				if (state_eva.equals(data_eva[j])) {
					xueya_status = j;
					break;
				}
			}
			((TextView) xueya.findViewById(R.id.tv_xueya_status)).setTextColor(getResources().getColor(R.color.black_7));
			if (xueya_status == 0 || xueya_status == 5) {
				((TextView) xueya.findViewById(R.id.tv_xueya_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor1));
			} else if (xueya_status == 6) {
				((TextView) xueya.findViewById(R.id.tv_xueya_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor5));
			}

			time.setText(jsonObject.optString("data_addtime", ""));
			String s1 = jsonObject.optString("data_bp_sbp", "0");
			String s2 = jsonObject.optString("data_bp_dbp", "0");
			// Systolic and diastolic are joined with a slash: 120 and 80 give "120/80". Missing
			// values give "0/0".
			String str = s1 + "/" + s2;
			String sds = jsonObject.optString("data_bp_pulse", "0");

			((TextView) xueya.findViewById(R.id.tv_xueya_value1)).setText(str);
			((TextView) xueya.findViewById(R.id.tv_xueya_value2)).setText(sds);
			((TextView) xueya.findViewById(R.id.tv_xueya_status)).setText(jsonObject.optString("data_bp_zhuangtai", "正常"));
			((TextView) xueya.findViewById(R.id.tv_xinlv_status)).setText(jsonObject.optString("data_xl_zhuangtai", "正常"));
			setVisible(false, get);

		}
	}

	private void listUserLvData(JSONObject jsonObject) {

		// Read type 0 clears mLvData, and read type 1 keeps it so the new batch is appended.
		if (mLvData == null) {
			mLvData = new ArrayList<HashMap<String, Object>>();
		} else if (mReadType == 0) {
			mLvData.clear();
		}
		
		// When every in-feed ad has been used, or midAdArray is empty while refreshTimes is 0,
		// this batch gets no ad row.
		if(midAdArray.size() == refreshTimes ){
			uncertainInt = 0;
		}
		

		JSONArray dataArray = jsonObject.optJSONArray("artArr");
		if (dataArray != null && dataArray.length() > 0) {
			boolean lineFlag = false;

			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mRefreshListView.getLayoutParams();
			linearParams.height = targetHeight + (targetHeight / 2);
			linearParams.height = LayoutParams.MATCH_PARENT;
			// Once any batch has had articles, the empty-response branch below no longer resets
			// the list height.
			tagForRefresh = false;
			
			// With uncertainInt 1 the loop runs once more than there are articles, leaving room
			// for one ad row.
			for (int i = 0; i < dataArray.length() + uncertainInt; i++) {
			
				HashMap<String, Object> item = new HashMap<String, Object>();
				// Example with 5 articles: temp = (5 + 1) / 2 = 3. Passes 0 to 2 copy articles 0
				// to 2, pass 3 is the ad, and passes 4 and 5 copy articles 3 and 4. With
				// uncertainInt 0 the loop covers articles 0 to 4 unchanged.
				int temp = (dataArray.length() + 1) / 2;
				if( i == temp && uncertainInt ==1 ){
					
					// refreshTimes is incremented before it is used as an index, so the first ad
					// read is midAdArray.get(0).
					if (midAdArray.size() != 0){
						refreshTimes++;
					}
					
					item.put("ImgURL","http://ad.healthapp.example/" + midAdArray.get(refreshTimes-1).getImgURL());
					item.put("JumpURL", midAdArray.get(refreshTimes-1).getJumpURL());
					item.put("Title", midAdArray.get(refreshTimes-1).getTitle());
					// Filler "1" values give ad rows the same article keys, so code that reads any
					// row by key, such as onPullUpToRefresh reading key_time_create, finds a
					// value.
					item.put("key_userid", "1");
					item.put("key_name", "1");
					item.put("key_headpic", "1");
					item.put("key_time", "1");
					item.put("key_time_create","1");
					item.put("key_fs_name", "1");
					item.put("key_fs_art_id","1");
					item.put("key_audio_path", "1");
					item.put("key_fs_type", 1);
					item.put("key_content", "1");
					item.put("key_audio_path", "1");
					item.put("key_mobile", "1");
					item.put("lovesize",  1);
					mLvData.add(item);
				}else{
					
				JSONObject json_temp;
				// Before the ad slot, pass i reads article i; after it, pass i reads article i - 1
				// to skip the slot the ad took.
				if (i < temp && uncertainInt ==1) {
					json_temp = dataArray.optJSONObject(i);
				}else if (i > temp && uncertainInt ==1){
					json_temp = dataArray.optJSONObject(i-1);
				}else{
					json_temp = dataArray.optJSONObject(i);
				}
				item.put("key_userid", json_temp.optString("mem_userid", ""));
				item.put("key_name", json_temp.optString("mem_name", ""));
				item.put("key_headpic", json_temp.optString("mem_headpic", ""));
				item.put("key_time", json_temp.optString("time_str", ""));
				item.put("key_time_create", json_temp.optString("create_time", ""));
				item.put("key_fs_name", json_temp.optString("fs_name", ""));
				item.put("key_fs_art_id", json_temp.optString("fs_art_id", ""));
				item.put("key_audio_path", json_temp.optString("audio_path", ""));
				item.put("key_fs_type", json_temp.optInt("fs_type", 0));
				item.put("key_content", json_temp.optString("content", ""));
				item.put("key_audio_path", json_temp.optString("audio_path", ""));
				item.put("key_mobile", json_temp.optString("mobile", ""));

				// Each picture keeps file_path as key_smallpic and file_readme as key_bigpic; only
				// key_bigpic is displayed later.
				JSONArray json_temp2 = json_temp.optJSONArray("picArr");
				ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
				if (json_temp2 != null && json_temp2.length() > 0) {
					for (int j = 0; j < json_temp2.length(); j++) {
						JSONObject tJsonObject = json_temp2.optJSONObject(j);
						HashMap<String, String> tItem = new HashMap<String, String>();
						tItem.put("key_smallpic", tJsonObject.optString("file_path", ""));
						tItem.put("key_bigpic", tJsonObject.optString("file_readme", ""));
						data.add(tItem);
					}
				}
				item.put("key_picArr", data);

				json_temp2 = json_temp.optJSONArray("loveArr");
				data = new ArrayList<HashMap<String, String>>();
				if (json_temp2 != null && json_temp2.length() > 0) {
					for (int j = 0; j < json_temp2.length(); j++) {
						JSONObject tJsonObject = json_temp2.optJSONObject(j);
						HashMap<String, String> tItem = new HashMap<String, String>();
						tItem.put("key_id", tJsonObject.optString("id", ""));
						tItem.put("key_userid", tJsonObject.optString("mem_userid", ""));
						tItem.put("key_name", tJsonObject.optString("mem_name", ""));
						data.add(tItem);
					}
					lineFlag = true;
				}
				// lovesize starts as an Integer here. postArticleLoveAdd later stores a String,
				// and UserInfoListView reads it with toString, which handles both.
				item.put("lovesize", data.size());
				item.put("key_lovearr", data);

				json_temp2 = json_temp.optJSONArray("comArr");
				data = new ArrayList<HashMap<String, String>>();
				if (json_temp2 != null && json_temp2.length() > 0) {
					for (int j = 0; j < json_temp2.length(); j++) {
						JSONObject tJsonObject = json_temp2.optJSONObject(j);
						HashMap<String, String> tItem = new HashMap<String, String>();
						tItem.put("key_id", tJsonObject.optString("id", ""));
						tItem.put("key_userid", tJsonObject.optString("mem_userid", ""));
						tItem.put("key_name", tJsonObject.optString("mem_name", ""));
						tItem.put("key_content", tJsonObject.optString("content", ""));
						data.add(tItem);
					}
					lineFlag = true;
				}
				item.put("key_comment", data);
				// key_commvisible is 1 or 0; UserInfoListView uses it to show or hide
				// ll_commentview.
				if (lineFlag) {
					item.put("key_commvisible", 1);
				} else {
					item.put("key_commvisible", 0);
				}

				// contentjson may be absent, which leaves key_health_data null; the bind code then
				// hides the health panel.
				JSONObject jsonObject2 = json_temp.optJSONObject("contentjson");
				item.put("key_health_data", jsonObject2);
				mLvData.add(item);
				}
			}

		} else {
			// An empty batch resets the list height to MATCH_PARENT, but only while no earlier
			// batch has had articles.
			if (tagForRefresh) {
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mRefreshListView.getLayoutParams();
				linearParams.height = LayoutParams.MATCH_PARENT;
				mRefreshListView.setLayoutParams(linearParams);
			}

		}
	}

	private void UserInfoListView(BaseAdapterHelper helper, final HashMap<String, Object> item) {
		ImageView imageViewHead = helper.getView(R.id.iv_family_headpic);
		// Every article row is expected to hold key_headpic, key_userid, key_time_create, key_name
		// and key_fs_name; toString on a missing key would throw.
		String headImage = item.get("key_headpic").toString();
		x.image().bind(imageViewHead, headImage, imageOptionsHead);
		imageViewHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String user_id = item.get("key_userid").toString();
				// Integer.parseInt throws when key_userid is not a number. Another member's id
				// opens ModifyMyFamilyInfoActivity with memberstatu 2 and the current fs_id; the
				// login user's own id opens EditMyProfile.
				MyUtils.memUserId = Integer.parseInt(user_id);
				if (MyUtils.memUserId != mAppContext.getLoginInfo().getUid()) {
					intent.setClass(IndexActivity.this, ModifyMyFamilyInfoActivity.class);
					intent.putExtra("memberstatu", 2);
					intent.putExtra("fsid", fs_id);
				} else {
					intent.setClass(IndexActivity.this, EditMyProfile.class);
				}
				startActivity(intent);
			}
		});

		String time = item.get("key_time_create").toString();
		// Shows the creation time as relative text computed by TimeUtil.timeAgo.
		String history_time = TimeUtil.timeAgo(time);
		helper.setText(R.id.tv_name, item.get("key_name").toString()).setText(R.id.tv_family_from, item.get("key_fs_name").toString())
				.setText(R.id.tv_family_time, history_time);

		final String fs_art_id = item.get("key_fs_art_id").toString();
		final TextView imageView = helper.getView(R.id.iv_hint_more);
		final TextView imageViewCare = helper.getView(R.id.iv_hint_care);
		final TextView txCount = helper.getView(R.id.iv_hint_carecount);
		txCount.setText(item.get("lovesize").toString());

		// 显示评论或者回复输入框
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The comment icon stores this row's article id and reply id "0" for
				// postCommentData, then shows the bar and overlay and toggles the soft keyboard.
				mFsArtId = fs_art_id;
				// 保存草稿
				mMsg = mEtCommentMsg.getText().toString();
				// 跳转编辑器
				mEtCommentMsg.requestFocus();
				mReplyId = "0";
				mLLCommentLayout.setVisibility(View.VISIBLE);
				mTVTouch.setVisibility(View.VISIBLE);
				mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// 提交某条内容的关爱
		imageViewCare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The love icon posts a love for this row's article and passes its views so the
				// count can update.
				postArticleLoveAdd(item, imageViewCare, txCount, fs_art_id);
			}
		});

		String content = item.get("key_content").toString();
		// Empty content hides tv_family_content. Health rows may set it visible again later in the
		// same bind to show health_tips.
		if (!StringUtils.isEmpty(content)) {
			helper.setVisible(R.id.tv_family_content, true).setText(R.id.tv_family_content, content);
		} else {
			helper.setVisible(R.id.tv_family_content, false);
		}

		// key_commvisible is parsed as an int and, when it is 1, shows ll_commentview;
		// CommentLayoutView can hide it again when the row has no comments.
		if (Integer.parseInt(item.get("key_commvisible").toString()) == 1) {
			helper.getView(R.id.ll_commentview).setVisibility(View.VISIBLE);
		} else {
			helper.getView(R.id.ll_commentview).setVisibility(View.GONE);
		}

	}

	private void RecordLayoutView(BaseAdapterHelper helper, final HashMap<String, Object> item) {
		final String audio = item.get("key_audio_path").toString();
		// Rows without an audio path hide the record view. Otherwise it shows empty text until the
		// file is fetched.
		if (!StringUtils.isEmpty(audio)) {
			helper.setVisible(R.id.tv_family_record, true).setText(R.id.tv_family_record, "");
			final TextView record = helper.getView(R.id.tv_family_record);
			record.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap starts a new download of the audio URL.
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(audio, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// The label becomes the value saveArm returns followed by two quote
							// marks, and stays unchanged when saveArm returns -1.
							int s = FileUtils.saveArm(responseBody);
							if (s != -1) {
								record.setText(s + "''");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Util.toastS(IndexActivity.this, "获取语音失败，请稍后重试");
						}
					});
				}
			});
		} else {
			helper.setVisible(R.id.tv_family_record, false);
		}
	}

	// 图片内容布局
	private void PicLayoutView(BaseAdapterHelper helper, final HashMap<String, Object> item) {
		// The picture list decides the layout: none hides both views, one uses the single large
		// ImageView, and two or more use the grid.
		final ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) item.get("key_picArr");
		ImageView ivContent = helper.getView(R.id.iv_content);
		GridView gridView = helper.getView(R.id.gv_family_photo);
		if (data.size() <= 0) {
			gridView.setVisibility(View.GONE);
			ivContent.setVisibility(View.GONE);
		} else if (data.size() == 1) {
			gridView.setVisibility(View.GONE);
			ivContent.setVisibility(View.VISIBLE);
			String imageUrl = data.get(0).get("key_bigpic");
			// The URL is stored as the view's tag, so the click handler reads it back from the
			// tapped view.
			ivContent.setTag(imageUrl);
			x.image().bind(ivContent, imageUrl, imageOptionsOne);
			ivContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String imageUrl = (String) v.getTag();
					// Drops the "_550" part from the URL before handing the single image to
					// ImageShower at position 0.
					imageUrl = imageUrl.replace("_550", "");
					ArrayList<String> imageList = new ArrayList<String>();
					imageList.add(imageUrl);
					Intent intent = new Intent(mAppContext, ImageShower.class);
					intent.putExtra("images", imageList);
					intent.putExtra("picurl", imageUrl);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			});
		} else {
			ivContent.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

			final ArrayList<String> imgList = new ArrayList<String>();
			for (int i = 0; i < data.size(); i++) {
				imgList.add(data.get(i).get("key_bigpic"));
			}

			// Each grid cell is (screenWidth - 76dp) / 3 pixels square.
			final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76, getResources().getDisplayMetrics());
			int count;
			// count is the number of grid rows, the picture count divided by 3 and rounded up: 4
			// pictures give 4 / 3 + 1 = 2 rows.
			if (data.size() % 3 == 0) {
				count = data.size() / 3;
			} else {
				count = data.size() / 3 + 1;
			}

			if (imgList.size() == 1) {
				gridView.setNumColumns(1);
			} else {
				// Example with 4 pictures, a 1080 px screen and density 3: the margin is 228 px
				// and each cell (1080 - 228) / 3 = 284 px. Then 284 * 2 rows + 24 px (8dp) for the
				// one gap gives 592 px.
				gridView.getLayoutParams().height = (getResources().getDisplayMetrics().widthPixels - margin) / 3 * count
						+ (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()) * (count - 1));
			}

			QuickAdapter<HashMap<String, String>> adapter = new QuickAdapter<HashMap<String, String>>(mAppContext, R.layout.main_list_grid_item,
					data) {
				@Override
				protected void convert(final BaseAdapterHelper helper, HashMap<String, String> item) {
					final String url = item.get("key_bigpic");
					ImageView imageView = helper.getView(R.id.iv_img_content);
					// Cell height uses the same formula as the grid height, so the rows fit the
					// computed grid.
					imageView.getLayoutParams().height = (getResources().getDisplayMetrics().widthPixels - margin) / 3;

					x.image().bind(imageView, url, imageOptionsGrid);

					final String picurl = url;

					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mAppContext, ImageShower.class);
							intent.putExtra("images", imgList);
							intent.putExtra("picurl", picurl);
							// Passes the full URL list and the tapped cell's position, so
							// ImageShower opens on that picture.
							intent.putExtra("position", helper.getPosition());
							startActivity(intent);
						}
					});
				}
			};
			gridView.setAdapter(adapter);
		}
	}

	// 评论内容布局
	private void CommentLayoutView(BaseAdapterHelper helper, HashMap<String, Object> item, String fs_art_id) {
		LinearLayout linearLayout = helper.getView(R.id.ll_comment);
		// Stores this row's comment container under its article id so PublishComment can reveal it
		// later.
		mCommentLinearLayouts.put(fs_art_id, linearLayout);
		// Removes children added by an earlier bind of the same layout before adding this row's
		// comments.
		linearLayout.removeAllViews();
		// Stores the row's own key_comment list, so later additions to mCommentMap also change the
		// row.
		mCommentMap.put(fs_art_id, (ArrayList<HashMap<String, String>>) item.get("key_comment"));
		ArrayList<HashMap<String, String>> data = mCommentMap.get(fs_art_id);
		// Each comment becomes a full-width TextView showing "name：content". With no comments,
		// both the container and ll_commentview are hidden.
		if (data.size() > 0) {
			linearLayout.setVisibility(View.VISIBLE);
			helper.getView(R.id.ll_commentview).setVisibility(View.VISIBLE);
			for (int i = 0; i < data.size(); i++) {
				HashMap<String, String> tItem = data.get(i);
				TextView textView = new TextView(mAppContext);
				textView.setClickable(true);
				textView.setTextColor(getResources().getColor(R.color.black_3));
				textView.setText((tItem.get("key_name") + "：" + tItem.get("key_content")));
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(layoutParams);
				linearLayout.addView(textView);
			}

		} else {
			linearLayout.setVisibility(View.GONE);
			helper.getView(R.id.ll_commentview).setVisibility(View.GONE);
		}
	}

	// 爱心状态更新布局
	@SuppressLint("NewApi")
	private void LoveStateLayoutView(BaseAdapterHelper helper, HashMap<String, Object> item, String fs_art_id) {
		// Same pattern as CommentLayoutView: the container is registered by article id and
		// cleared, and mLoveMap gets the row's own key_lovearr list.
		LinearLayout linearLayout = helper.getView(R.id.ll_lovestate);
		mLoveLinearLayouts.put(fs_art_id, linearLayout);
		linearLayout.removeAllViews();
		mLoveMap.put(fs_art_id, (ArrayList<HashMap<String, String>>) item.get("key_lovearr"));
		ArrayList<HashMap<String, String>> data = mLoveMap.get(fs_art_id);
		if (data.size() > 0) {
			linearLayout.setVisibility(View.VISIBLE);
			ImageView careImage = new ImageView(mAppContext);
			Drawable btnDrawable = getResources().getDrawable(R.drawable.hint_care_clk);
			careImage.setBackground(btnDrawable);
			careImage.setClickable(true);
			// The heart icon is 30 by 30 raw pixels, not dp, so its on-screen size depends on
			// screen density.
			LayoutParams layoutParams = new LayoutParams(30, 30);
			layoutParams.gravity = Gravity.CENTER;
			careImage.setLayoutParams(layoutParams);

			linearLayout.addView(careImage);
			for (int i = 0; i < data.size(); i++) {
				HashMap<String, String> tItem = data.get(i);
				TextView textView = new TextView(mAppContext);
				textView.setClickable(true);
				textView.setTextColor(getResources().getColor(R.color.black_3));
				// Each lover's name is followed by ";" and set 10 px apart from the previous one.
				textView.setText((tItem.get("key_name") + ";"));
				LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams1.leftMargin = 10;
				textView.setLayoutParams(layoutParams1);
				linearLayout.addView(textView);
			}

		} else {
			linearLayout.setVisibility(View.GONE);
		}
	}

	// 更新已读和状态
	private void PublishComment(JSONObject jsonObject) {
		// A response with "type" true is the success case. It adds the new comment to the
		// article's list and marks matching rows visible; anything else shows the server's msg in
		// a toast.
		if (jsonObject != null && jsonObject.optBoolean("type", false)) {
			String fs_art_id = jsonObject.optString("fs_art_id", "");
			// The container comes from the last CommentLayoutView bind for this article.
			LinearLayout linearLayout = mCommentLinearLayouts.get(fs_art_id);
			linearLayout.setVisibility(View.VISIBLE);
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key_id", jsonObject.optString("id", ""));
			item.put("key_userid", "" + mAppContext.getLoginUid());
			item.put("key_name", mAppContext.getLoginInfo().getName());
			// Reads the comment text from the input field, which still holds the sent text, since
			// it is cleared only a few lines below.
			item.put("key_content", mEtCommentMsg.getText().toString());
			// Appends to the list shared with the row's key_comment, so the next bind of that row
			// shows the new comment.
			mCommentMap.get(fs_art_id).add(item);
			mEtCommentMsg.setText("");
			mInputMethodManager.hideSoftInputFromWindow(mEtCommentMsg.getApplicationWindowToken(), 0);
			// Every row with this fs_art_id gets key_commvisible 1. newmap is the map already in
			// mLvData, so set is given the same object as old and new item.
			for (int i = 0; i < mLvData.size(); i++) {
				HashMap<String, Object> newmap = mLvData.get(i);
				if (fs_art_id.equals(newmap.get("key_fs_art_id"))) {
					newmap.put("key_commvisible", 1);
					mLvAdapter.set(mLvData.get(i), newmap);
				}
			}
		} else {
			Toast.makeText(getParent(), jsonObject.optString("msg", getString(R.string.unknow_error)), Toast.LENGTH_SHORT).show();
		}
	}

	private void GetMyFamilyCircleList(JSONObject jsonObject) {
		// Fills the popup for the current fs_id and shows it at the top centre, anchored to the
		// header title.
		myFamilyCirclePopupWindow.GetMyFamilyCircleList(jsonObject, fs_id, 0);
		myFamilyCirclePopupWindow.showAtLocation(llChoiceFamily, Gravity.TOP | Gravity.CENTER, 0, 0);
	}

	private void familyCircleUserListInfo(JSONObject jsonObject) {
		if (jsonObject != null && jsonObject.optBoolean("type", false)) { // 家人列表处理
			// Before the strip is rebuilt, the header shows the not_have panel with a prompt to
			// pick a member; initShowHeadpic then replaces it with the user's own panel.
			setVisible(true, not_have);
			setVisible(false, name_time, xueya, xuetang, yundong, shuimian, get);
			TextView text = (TextView) not_have.findViewById(R.id.tv_not_hint);
			text.setText("请选中家人头像，查看最近一条健康信息。");
			// optInt yields -1 when fs_id is absent, which later sends the add cell to circle
			// creation.
			fs_id = jsonObject.optInt("fs_id", -1);
			// Saves a non-empty newurl for the buy button in NotUserInfoView.
			if (!TextUtils.isEmpty(jsonObject.optString("newurl"))) {
				Util.saveGuangAiUrl(this, jsonObject.optString("newurl"));
			}
			// A positive smscounts shows the unread badge and tells MainActivity through
			// hasNewMsg.
			int nMsgCount = jsonObject.optInt("smscounts", 0);
			mtvMsgCount.setVisibility(nMsgCount > 0 ? View.VISIBLE : View.GONE);
			((MainActivity) getParent()).hasNewMsg(nMsgCount > 0 ? true : false);
			// Rebuilds mHeadpicData, mJsonObjectList and the strip in that order. The display step
			// that follows indexes all three.
			mHeadpicData = JSONtoUserList(jsonObject);
			HeadFamilyCreateLayout();

			String model = Build.MODEL;
			// On the single device model matched here, the header shows the user's step panel
			// through showMySteps. All other devices show the user's latest health record.
			if (model.equals("JKL A28")) {
				showMySteps();
			} else {
				initShowHeadpic();
			}
		}
	}

	private void showMySteps() {

		// Same search as initShowHeadpic, but it passes the row index to showMyHeadpic instead of
		// using a health JSON.
		if (mHeadpicData.size() > 0) {

			for (int i = 0; i < mHeadpicData.size(); i++) {
				String keyuserID = mHeadpicData.get(i).get("key_userid");
				String loginID = String.valueOf(mAppContext.getLoginInfo().getUid());
				if (loginID.equals(keyuserID)) {

					showMyHeadpic(i);
					mTextViewBg.get(i).setSelected(true);
					foruserUserJson(i);

				}
			}
		}
	}

	private void showMyHeadpic(final int i) {
		// Shows the header's yundong panel for the matched member without reading any health JSON.
		// The step, distance and calorie TextViews in that panel are the ones handleMessage
		// updates when the step service is bound.
		final String data_eva[] = { "未达标", "已达标", "已超标" }; // 运动状态

		{

			setVisible(true, yundong, name_time);
			setVisible(false, xueya, xuetang, not_have, shuimian);

			yundong.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goMyFamilyHealth(i);
				}
			});

			if (mHeadpicData.get(i).get("key_userid").equals("" + mAppContext.getLoginUid())) {
				name.setText("我");
			} else {
				name.setText(mHeadpicData.get(i).get("key_name"));
			}

			((TextView) yundong.findViewById(R.id.tv_yundong_status)).setText("运动" + "正常");
			setVisible(false, get);
		}
	}

	private void familyCircleContentInfo(JSONObject jsonObject) {
		if (jsonObject != null && jsonObject.optBoolean("type", false)) {
			// Publishes this response's fs_id in the static BindDevice.family_id.
			BindDevice.family_id = jsonObject.optInt("fs_id");
			mRefreshListView.onPullUpRefreshComplete();
			// Saves the first visible position and its top offset before the adapter is replaced,
			// so the list can be put back near where it was.
			int pos = mListView.getFirstVisiblePosition();
			Point point = new Point();
			if (mListView.getChildCount() > 0) {
				View firstVisibleItem = mListView.getChildAt(0);
				if (firstVisibleItem != null) {
					mListView.getChildVisibleRect(firstVisibleItem, new Rect(), point);
				}
			}
			int fromTop = point.y;
			listUserLvData(jsonObject);

			// A new adapter is built around mLvData on every response. Ad rows and article rows
			// share one item layout and switch between its two areas.
			mLvAdapter = new QuickAdapter<HashMap<String, Object>>(mAppContext, R.layout.activity_index_list_item, mLvData) {
				@Override
				protected void convert(final BaseAdapterHelper helper, final HashMap<String, Object> item) {

					// Ad rows hide ll_outside, show the NetworkImageView loaded through
					// imageLoader, and open PhoneCareService with the ad's Title and JumpURL on
					// tap.
					if(item.get("ImgURL") != null ){
						String adImageUrl = item.get("ImgURL").toString();
						
						helper.setVisible(R.id.ll_outside,false);
						NetworkImageView networkImageView = helper.getView(R.id.niv_myview);
						
						
						networkImageView.setVisibility(View.VISIBLE);
						
						 networkImageView.setOnClickListener(new OnClickListener() { 
							 @Override 
							 public void
								 onClick(View arg0) {	
							 String imageUrl = item.get("ImgURL").toString();
							 
							 Intent intent = new Intent(); 
							 intent.setClass(IndexActivity.this, PhoneCareService.class); 
							 intent.putExtra("title", item.get("Title").toString());
							 intent.putExtra("http", item.get("JumpURL").toString());
							 startActivity(intent); }
							 }); 
							 networkImageView.setDefaultImageResId(R.drawable.bg_yx_blue);
							 networkImageView.setErrorImageResId(R.drawable.bg_yx_blue);
							 networkImageView.setImageUrl(item.get("ImgURL").toString(), imageLoader);
					}else{
						
					// Article rows hide the ad image and show ll_outside, then fill the user
					// header, the health panel, audio, pictures, loves and comments in that order.
					final String fs_art_id = item.get("key_fs_art_id").toString();

					NetworkImageView networkImageView = helper.getView(R.id.niv_myview);
					networkImageView.setVisibility(View.GONE);
					
					helper.setVisible(R.id.ll_outside,true);
					UserInfoListView(helper, item);// 用户信息布局
			
					final JSONObject jsonObject = (JSONObject) item.get("key_health_data");

					// key_fs_type is stored as an Integer in both article and ad rows, so this
					// cast does not throw for shown rows.
					final int fs_type = (Integer) item.get("key_fs_type");
					final LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_health);
					// Only rows with contentjson whose key_fs_type is in this set get a health
					// panel. All others hide it along with ll_pushservice.
					if (jsonObject != null
							&& (fs_type == 5 || fs_type == 6 || fs_type == 7|| fs_type==20 || fs_type == 10|| fs_type == 8 || fs_type == 11|| fs_type == 12)) {
						{
							helper.setVisible(R.id.tv_family_content, false);
							int type = jsonObject.optInt("data_type", -1);
							final View xueyaView = layout.findViewById(R.id.ll_xueya);
							final View xuetangView = layout.findViewById(R.id.ll_xuetang);
							final View yundongView = layout.findViewById(R.id.ll_yundong);
							final View shuimianView = layout.findViewById(R.id.ll_shuimian);
							final View sosinfoView = layout.findViewById(R.id.ll_sosinfo);
							final TextView get = (TextView) layout.findViewById(R.id.tv_get);
							// Chooses the panel from data_type and hides the other four. Type 5
							// also hides get and ll_pushservice, and unknown types hide the whole
							// health layout.
							switch (type) {
							case 1:
								setVisible(true, xueyaView, layout); // 血压显示
								setVisible(false, xuetangView, yundongView, shuimianView, sosinfoView);
								showListXueYa(helper, xueyaView, get, item, jsonObject);
								break;
							case 2:
								setVisible(true, xuetangView, layout);
								setVisible(false, xueyaView, yundongView, shuimianView, sosinfoView);
								showListXueTang(helper, xuetangView, get, item, jsonObject);
								break;
							case 3:
								setVisible(true, yundongView, layout);
								setVisible(false, xueyaView, xuetangView, shuimianView, sosinfoView);
								showListSport(helper, yundongView, get, item, jsonObject);
								break;
							case 4:
								setVisible(true, shuimianView, layout);
								setVisible(false, xueyaView, xuetangView, yundongView, sosinfoView);
								showListShuiMain(helper, shuimianView, get, item, jsonObject);
								break;
							case 5:
								setVisible(true, sosinfoView, layout);
								setVisible(false, xueyaView, xuetangView, yundongView, shuimianView);
								showListSos(sosinfoView, item, jsonObject);
								get.setVisibility(View.GONE);
								helper.setVisible(R.id.ll_pushservice, false);
								break;
							case 11:
								setVisible(true, xuetangView, layout); 
								setVisible(false, xueyaView, yundongView, shuimianView, sosinfoView);
								showListOxyGen(helper, xuetangView, get, item, jsonObject);
								break;
							case 12:
								setVisible(true, xuetangView, layout); 
								setVisible(false, xueyaView, yundongView, shuimianView, sosinfoView);
								showListTemp(helper, xuetangView, get, item, jsonObject);
								break;
							default:
								setVisible(false, layout); // 隐藏布局
								break;
							}

							// For types 1 to 3 the task label is recomputed. In each test && binds
							// tighter than ||, so every side pairs one task_status with one
							// data_bp_zhuangtai check.
							if (type > 0 && type < 4) {
								// 判断任务完成状态
								int task_status = jsonObject.optInt("data_task_status", 0);
								get.setSelected(true);
								get.setTextColor(Color.parseColor("#2e8b57"));
								if (task_status == 0) {
									get.setText("去关爱");
								} else if (task_status == 1
										&& jsonObject.optString("data_bp_zhuangtai", "正常").equals("理想血压")
										|| task_status == 1 && jsonObject.optString("data_bp_zhuangtai", "正常").equals("血压正常")) {
									get.setVisibility(View.GONE);
								} else if (task_status == 2 && !jsonObject.optString("data_bp_zhuangtai", "正常").equals("理想血压")
										|| task_status == 2 && !jsonObject.optString("data_bp_zhuangtai", "正常").equals("血压正常")) {
									get.setText("已完成");
									get.setSelected(false);
								} else {
									get.setText("已领取");
								}
							}
							// get ends hidden after the label is set, as in the header panels.
							setVisible(false, get);
						}
					} else {
						setVisible(false, layout);
						helper.setVisible(R.id.ll_pushservice, false);
					}
					RecordLayoutView(helper, item);// 语音内容布局
					PicLayoutView(helper, item);// 图片内容布局
					LoveStateLayoutView(helper, item, fs_art_id);// 爱心更新布局
					CommentLayoutView(helper, item, fs_art_id);// 评论内容布局
					}
				}
			};
			mListView.setAdapter(mLvAdapter);
			// An empty batch scrolls to the end. Otherwise the saved position and offset are
			// restored; the index passed is pos - 1.
			if (jsonObject.optJSONArray("artArr") == null || jsonObject.optJSONArray("artArr").length() == 0) {
				mListView.setSelection(mLvData.size());
			} else {
				mListView.setSelectionFromTop(pos - 1, fromTop);
			}

			// Uses the current time for the refresh label when the response lacks that key.
			mRefreshListView.setLastUpdatedLabel(android.text.format.DateFormat.format("MM-dd HH:mm", jsonObject.optLong("刷新成功", System.currentTimeMillis())));
			if (mIsInit) {
				mIsInit = false;
			}
		}

		// Stops whichever indicator started this request: pull-down for read type 0, pull-up for
		// 1.
		if (mReadType == 0) {
			mRefreshListView.onPullDownRefreshComplete();
		} else {
			mRefreshListView.onPullUpRefreshComplete();
		}

		// 进入首页引导图展示
		if (isguide_index == true) {

			// Opens the guide screen once, after the first feed response.
			Util.toTransparentActivity(this, 0);
			isguide_index = false;
		}
		// 获取添加成员消息
		if (updateAppInfo == false) {
			// 加载弹出框
			loadGetAddMemberMessage();
		}
	}

	private void defaultChooiceUser(TextView textView, JSONObject jsonObject) {

		// Exactly the tapped cell's background becomes selected and every other cell is
		// deselected.
		for (TextView temp : mTextViewBg) {
			if (temp == textView) {
				temp.setSelected(true);
			} else {
				temp.setSelected(false);
			}
		}

		// Shows the tapped member's panel and makes them currentMember, provided any member JSON
		// is loaded.
		if (mJsonObjectList != null && mJsonObjectList.size() > 0) {

			int type = jsonObject.optInt("data_type", -1);
			showHeadpic(type, jsonObject);
			foruserUserJson(mJsonObjectList.indexOf(jsonObject));
		}

	}

	// listview 血压任务完成
	@SuppressLint("NewApi")
	private void showListXueYa(BaseAdapterHelper helper, final View xueyaView, final View get, final HashMap<String, Object> item,
			final JSONObject jsonObject) {
		// Fills a feed row's pressure panel. data_xueya_status decides get, and the data_eva match
		// for data_bp_zhuangtai decides which service entry ll_pushservice offers.
		String data_eva[] = new String[] { "血压偏低", "理想血压", "血压正常", "血压偏高", "轻度高血压", "中度高血压", "重度高血压" }; // 血压状态
		LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_pushservice);
		TextView pushcontent = (TextView) helper.getView(R.id.tv_family_content);
		String userid = item.get("key_userid").toString();
		String account = item.get("key_mobile").toString();
		String dataid = jsonObject.optString("data_id", "").toString();
		String push_tips = jsonObject.optString("health_tips", "").toString();
		// Defaults to 1, which hides both get and the service entry. The data_eva match below can
		// show the entry again.
		int xueya_status = jsonObject.optInt("data_xueya_status", 1); // 血压状态

		// Tapping the panel sets a fresh currentMember from this row, including its data_addtime,
		// then opens HealthXueyaActivity.
		xueyaView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this, HealthXueyaActivity.class);
				currentMember = new HashMap<String, String>();
				currentMember.put("key_userid", item.get("key_userid").toString());
				currentMember.put("key_headpic", item.get("key_headpic").toString());
				currentMember.put("key_name", item.get("key_name").toString());
				currentMember.put("key_time", jsonObject.optString("data_addtime", ""));
				startActivity(intent);
			}
		});

		((TextView) xueyaView.findViewById(R.id.tv_xueya_status)).setTextColor(getResources().getColor(R.color.black_7));
		if (xueya_status == 1) {
			setVisible(false, get); // 默认隐藏待关爱
			setVisible(false, layout);
		} else {
			setVisible(true, get);
			get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this, GetGuanaiTaskActivity.class);
					intent.putExtra("extra_name", item.get("key_name").toString());
					intent.putExtra("extra_type", "血压");
					intent.putExtra("extra_health", jsonObject.toString());
					startActivity(intent);
				}
			});
		}

		// The fallback string matches no entry of data_eva, so a missing status keeps the
		// data_xueya_status number.
		String state_eva = jsonObject.optString("data_bp_zhuangtai", "正常血压");
		for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
			if (state_eva.equals(data_eva[j])) {
				xueya_status = j;
				break;
			}
		}

		// Index 2 hides the entry. Indexes 0 and 5 offer the doctor consult (enterFlag 2), index 6
		// online registration with the account (enterFlag 1), and any other index the
		// health-advice page with the user id (enterFlag 0). For example, the fourth entry gives
		// index 3 and the advice page.
		if (xueya_status == 2) {
			setVisible(false, layout);
		} else if (xueya_status == 0 || xueya_status == 5) {
			setVisible(true, layout);
			JumpHealthServiceLayout(layout, "https://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask", account, dataid, 2,
					R.drawable.doctor_ico, R.string.doctorsadvisory, R.string.doctorsinfo);
			((TextView) xueyaView.findViewById(R.id.tv_xueya_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor1));
		} else if (xueya_status == 6) {
			setVisible(true, layout);
			JumpHealthServiceLayout(layout,
					"https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/fastorder/hospital&token=13800000000", account, dataid, 1,
					R.drawable.online_ico, R.string.onlineregistered, R.string.onlineinfo);
			((TextView) xueyaView.findViewById(R.id.tv_xueya_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor5));
		} else {
			setVisible(true, layout);
			JumpHealthServiceLayout(layout, "https://app.healthapp.example/html/report/xueyaRport.html", userid, dataid, 0, R.drawable.advice_ico,
					R.string.healthtips, R.string.healthinfo);
		}

		// 健康提示
		if (push_tips != null && push_tips.length() > 0) {
			pushcontent.setVisibility(View.VISIBLE);
			pushcontent.setText(push_tips);
		}

		((TextView) xueyaView.findViewById(R.id.tv_xueya_value1)).setText(jsonObject.optString("data_bp_sbp", "0") + "/"
				+ jsonObject.optString("data_bp_dbp", "0"));
		// 显示心率
		((TextView) xueyaView.findViewById(R.id.tv_xueya_value2)).setText(jsonObject.optString("data_bp_pulse", "0"));
		((TextView) xueyaView.findViewById(R.id.tv_xueya_status)).setText(jsonObject.optString("data_bp_zhuangtai", "正常"));
		((TextView) xueyaView.findViewById(R.id.tv_xinlv_status)).setText(jsonObject.optString("data_xl_zhuangtai", "正常"));
	}

	// listview 血糖任务完成
	@SuppressLint("NewApi")
	private void showListXueTang(BaseAdapterHelper helper, final View xuetangView, final View get, final HashMap<String, Object> item,
			final JSONObject jsonObject) {
		// Same structure as showListXueTang's pressure twin, but ordered the other way. Index 2
		// offers the advice page, 0 and 4 online registration, and every other index, including an
		// unmatched status, the doctor consult.
		String data_eva[] = new String[] { "血糖过低", "血糖偏低", "血糖正常", "血糖偏高", "血糖过高" }; // 血糖状态
		String userid = item.get("key_userid").toString();
		String account = item.get("key_mobile").toString();
		String dataid = jsonObject.optString("data_id", "").toString();
		String push_tips = jsonObject.optString("health_tips", "").toString();
		// Defaults to 1, which hides get and ll_pushservice before the data_eva match decides the
		// entry.
		int xuetang_status = jsonObject.optInt("data_xuetang_status", 1); // 血糖状态

		LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_pushservice);
		TextView pushcontent = (TextView) helper.getView(R.id.tv_family_content);
		xuetangView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this, BloodGlucoseActivity.class);
				currentMember = new HashMap<String, String>();
				currentMember.put("key_userid", item.get("key_userid").toString());
				currentMember.put("key_headpic", item.get("key_headpic").toString());
				currentMember.put("key_name", item.get("key_name").toString());
				currentMember.put("key_time", jsonObject.optString("data_addtime", ""));
				// Long.parseLong throws NumberFormatException if key_userid is not numeric; the
				// user id, name and head image also go to BloodGlucoseActivity as extras.
				intent.putExtra("intent_key_user_id", Long.parseLong(currentMember.get("key_userid")));
				intent.putExtra("intent_key_user_name", currentMember.get("key_name"));
				intent.putExtra("intent_key_user_head_img", currentMember.get("key_headpic"));
				startActivity(intent);
			}
		});

		((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.black_7));
		if (xuetang_status == 1) {
			setVisible(false, get); // 默认隐藏待关爱
			setVisible(false, layout);
		} else {
			setVisible(true, get);
			get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this, GetGuanaiTaskActivity.class);
					intent.putExtra("extra_name", item.get("key_name").toString());
					intent.putExtra("extra_type", "血糖");
					intent.putExtra("extra_health", jsonObject.toString());
					startActivity(intent);
				}
			});
		}

		// A missing status falls back to the third entry, index 2, which picks the advice page.
		String state_eva = jsonObject.optString("data_bloodglucose_zhuangtai", "血糖正常");
		for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
			if (state_eva.equals(data_eva[j])) {
				xuetang_status = j;
				break;
			}
		}

		if (xuetang_status == 2) {
			setVisible(true, layout);
			JumpHealthServiceLayout(layout, "https://app.healthapp.example/html/report/xuetangRport.html", userid, dataid, 0, R.drawable.advice_ico,
					R.string.healthtips, R.string.healthinfo);
		} else if (xuetang_status == 0 || xuetang_status == 4) {
			setVisible(true, layout);
			JumpHealthServiceLayout(layout,
					"https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/fastorder/hospital&token=13800000000", account, dataid, 1,
					R.drawable.online_ico, R.string.onlineregistered, R.string.onlineinfo);
			((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor5));
		} else {
			setVisible(true, layout);
			JumpHealthServiceLayout(layout, "https://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask", account, dataid, 2,
					R.drawable.doctor_ico, R.string.doctorsadvisory, R.string.doctorsinfo);
			((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor1));
		}

		// 健康提示
		if (push_tips != null && push_tips.length() > 0) {
			pushcontent.setVisibility(View.VISIBLE);
			pushcontent.setText(push_tips);
		}

		((TextView) xuetangView.findViewById(R.id.tv_xuetang_value2)).setVisibility(View.VISIBLE);
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_value2)).setText(jsonObject.optString("data_bloodglucose", "0") + "[mmol/L]");
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_value1)).setText(jsonObject.optString("data_timetype", "") + "血糖值");
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setText(jsonObject.optString("data_bloodglucose_zhuangtai", "正常"));
	}

	// listview 血氧任务完成
	@SuppressLint("NewApi")
	private void showListOxyGen(BaseAdapterHelper helper, final View xuetangView, final View get, final HashMap<String, Object> item,
			final JSONObject jsonObject) {
		// get starts hidden and no branch below shows it.
		setVisible(false, get); // 默认隐藏待关爱
		String data_eva[] = new String[] { "正常", "血氧过低" }; // 血氧状态
		String userid = item.get("key_userid").toString();
		String account = item.get("key_mobile").toString();
		String dataid = jsonObject.optString("data_id", "").toString();
		String push_tips = jsonObject.optString("health_tips", "").toString();
		// Reads "zhuangtai" rather than xy_zhuangtai; the second entry of data_eva gives index 1
		// and the online-registration entry.
		String oxygen_status = jsonObject.optString("zhuangtai", "正常");
		int oxygenState = 0;

		LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_pushservice);
		TextView pushcontent = (TextView) helper.getView(R.id.tv_family_content);
		xuetangView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens MyFamilyOxygenActivity with enterFlag 0; showListTemp opens the same
				// screen with enterFlag 1.
				Intent intent = new Intent(IndexActivity.this, MyFamilyOxygenActivity.class);
				currentMember = new HashMap<String, String>();
				currentMember.put("key_userid", item.get("key_userid").toString());
				currentMember.put("key_headpic", item.get("key_headpic").toString());
				currentMember.put("key_name", item.get("key_name").toString());
				currentMember.put("key_time", jsonObject.optString("data_addtime", ""));
				intent.putExtra("key_time", jsonObject.optString("data_addtime", ""));
				intent.putExtra("enterFlag", 0);
				startActivity(intent);
			}
		});

		// An unmatched status keeps index 0, so the entry stays hidden and textColor[0] applies.
		for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
			if (oxygen_status.equals(data_eva[j])) {
				oxygenState = j;
				break;
			}
		}

		((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(textColor[oxygenState]));

		if (oxygenState == 1) {
			setVisible(true, layout);
			JumpHealthServiceLayout(layout,
					"https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/fastorder/hospital&token=13800000000", account, dataid, 1,
					R.drawable.online_ico, R.string.onlineregistered, R.string.onlineinfo);
			((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor5));
		} else {
			setVisible(false, layout);

		}

		// 健康提示
		if (push_tips != null && push_tips.length() > 0) {
			pushcontent.setVisibility(View.VISIBLE);
			pushcontent.setText(push_tips);
		}
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_value2)).setVisibility(View.VISIBLE);
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_value2)).setText(jsonObject.optString("oximetry", "0") + "%");
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_value1)).setText("血氧饱和度");
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setText(oxygen_status);
	}

	// listview 体温任务完成
	@SuppressLint("NewApi")
	private void showListTemp(BaseAdapterHelper helper, final View xuetangView, final View get, final HashMap<String, Object> item,
			final JSONObject jsonObject) {
		// Six temperature states map onto the six textColor entries. Indexes 2 and 3 offer online
		// registration, 4 and 5 the doctor consult, and 0, 1 or an unmatched status hide the
		// entry.
		final String data_eva[] = { "体温不升", "正常", "低热", "中度发热", "高热", "超高热" }; // 体温状态
		String userid = item.get("key_userid").toString();
		String account = item.get("key_mobile").toString();
		String dataid = jsonObject.optString("data_id", "").toString();
		String push_tips = jsonObject.optString("health_tips", "").toString();
		String temp_status = jsonObject.optString("zhuangtai", "正常");
		int tempState = 0;

		LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_pushservice);
		TextView pushcontent = (TextView) helper.getView(R.id.tv_family_content);
		xuetangView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same target screen as the oxygen rows, told apart by enterFlag 1.
				Intent intent = new Intent(IndexActivity.this, MyFamilyOxygenActivity.class);
				currentMember = new HashMap<String, String>();
				currentMember.put("key_userid", item.get("key_userid").toString());
				currentMember.put("key_headpic", item.get("key_headpic").toString());
				currentMember.put("key_name", item.get("key_name").toString());
				currentMember.put("key_time", jsonObject.optString("data_addtime", ""));
				intent.putExtra("key_time", jsonObject.optString("data_addtime", ""));
				intent.putExtra("enterFlag", 1);
				startActivity(intent);
			}
		});
		setVisible(false, get);
		// An unmatched zhuangtai keeps index 0 and hides the entry.
		for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
			if (temp_status.equals(data_eva[j])) {
				tempState = j;
				break;
			}
		}

		((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(textColor[tempState]));

		if (tempState == 2 || tempState == 3) {
			setVisible(true, layout);
			JumpHealthServiceLayout(layout,
					"https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/fastorder/hospital&token=13800000000", account, dataid, 1,
					R.drawable.online_ico, R.string.onlineregistered, R.string.onlineinfo);
			((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor5));
		} else if (tempState == 4 || tempState == 5) {
			setVisible(true, layout);
			JumpHealthServiceLayout(layout, "https://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask", account, dataid, 2,
					R.drawable.doctor_ico, R.string.doctorsadvisory, R.string.doctorsinfo);
			((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor1));
		} else {
			setVisible(false, layout);
		}

		// 健康提示
		if (push_tips != null && push_tips.length() > 0) {
			pushcontent.setVisibility(View.VISIBLE);
			pushcontent.setText(push_tips);
		}
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_value2)).setVisibility(View.GONE);
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_value1)).setText(jsonObject.optString("temperature", "") + "℃");
		((TextView) xuetangView.findViewById(R.id.tv_xuetang_status)).setText(temp_status);

	}

	// listview 运动任务完成
	@SuppressLint("NewApi")
	private void showListSport(BaseAdapterHelper helper, final View yundongView, final View get, final HashMap<String, Object> item,
			final JSONObject jsonObject) {
		// Fills a feed row's sport panel. data_sport_item picks the layout, data_yundong_status
		// picks get, and the data_eva match picks the advice entry and colour.
		final String data_eva[] = { "未达标", "已达标", "已超标" }; // 运动状态
		String push_tips = jsonObject.optString("health_tips", "").toString();
		// -1 means the key is missing, which is shown with data_step and data_dis.
		int sport_type = jsonObject.optInt("data_sport_item", -1);
		int yundong_status = jsonObject.optInt("data_yundong_status", 1); // 运动状态

		LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_pushservice);
		TextView pushcontent = (TextView) helper.getView(R.id.tv_family_content);

		yundongView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this, HealthSports.class);
				currentMember = new HashMap<String, String>();
				currentMember.put("key_userid", item.get("key_userid").toString());
				currentMember.put("key_headpic", item.get("key_headpic").toString());
				currentMember.put("key_name", item.get("key_name").toString());
				currentMember.put("key_time", jsonObject.optString("data_addtime", ""));
				startActivity(intent);
			}
		});

		// 判断运动状态
		if (sport_type == -1) {
			// Restores ll_distance, which a time-based row may have hidden when this recycled
			// panel was last bound.
			showStepLayout(yundongView);

			((TextView) yundongView.findViewById(R.id.tv_yundong_value1)).setText(jsonObject.optString("data_step", "0"));
			((TextView) yundongView.findViewById(R.id.tv_yundong_value2)).setText(jsonObject.optString("data_dis", "0"));
		} else {
			// Steps and distance come from data_bushu and data_juli only when sport_type is 0 and
			// data_type is 3; everything else shows data_time as minutes.
			if (sport_type == 0 && jsonObject.optInt("data_type", 1) == 3) {
				showStepLayout(yundongView);
				// 显示步数
				((TextView) yundongView.findViewById(R.id.tv_yundong_value1)).setText(jsonObject.optString("data_bushu", "0"));
				// 显示距离
				((TextView) yundongView.findViewById(R.id.tv_yundong_value2)).setText(jsonObject.optString("data_juli", "0"));
			} else {
				yundongView.findViewById(R.id.ll_distance).setVisibility(View.GONE);
				((TextView) yundongView.findViewById(R.id.tv_yundong_value1)).setText(jsonObject.optString("data_time", "0"));
				// 显示运动时间
				((TextView) yundongView.findViewById(R.id.tv_step_hint)).setText("分钟[min]");
			}
		}

		((TextView) yundongView.findViewById(R.id.tv_yundong_status)).setTextColor(getResources().getColor(R.color.black_7));
		// data_yundong_status 1 hides get. Any other value shows it, opening GetGuanaiTaskActivity
		// with this row's name and JSON.
		if (yundong_status == 1) {
			setVisible(false, get);
		} else {
			setVisible(true, get);
			get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this, GetGuanaiTaskActivity.class);
					intent.putExtra("extra_name", item.get("key_name").toString());
					intent.putExtra("extra_type", "运动");
					intent.putExtra("extra_health", jsonObject.toString());
					startActivity(intent);
				}
			});
		}

		// The first entry gives index 0 and the advice-report entry. Every other outcome hides
		// ll_pushservice, and index 2 switches the status colour to main.
		String state_eva = jsonObject.optString("data_eva", "已达标");
		for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数据
			if (state_eva.equals(data_eva[j])) {
				yundong_status = j;
				break;
			}
		}

		// Only index 0 reaches this branch, so the text colour set here is sleep_zlcolor1.
		if (yundong_status == 0) {
			setVisible(true, layout);
			String userid = item.get("key_userid").toString();
			String dataid = jsonObject.optString("data_id", "").toString();
			JumpHealthServiceLayout(layout, "https://app.healthapp.example/html/report/sportRport.html", userid, dataid, 0, R.drawable.advice_ico,
					R.string.healthtips, R.string.healthinfo);
			if (yundong_status == 2) {
				((TextView) yundongView.findViewById(R.id.tv_yundong_status)).setTextColor(getResources().getColor(R.color.main));
			} else {
				((TextView) yundongView.findViewById(R.id.tv_yundong_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor1));
			}
		} else {
			setVisible(false, layout);
			if (yundong_status == 2) {
				((TextView) yundongView.findViewById(R.id.tv_yundong_status)).setTextColor(getResources().getColor(R.color.main));
			}
		}

		// 健康提示
		if (push_tips != null && push_tips.length() > 0) {
			pushcontent.setVisibility(View.VISIBLE);
			pushcontent.setText(push_tips);
		}

		((TextView) yundongView.findViewById(R.id.tv_yundong_value3)).setText(jsonObject.optString("data_kcal", "0"));
		((TextView) yundongView.findViewById(R.id.tv_yundong_status)).setText(jsonObject.optString("data_status", "正常"));

	}

	/**
	 * Resets the sport panel to step mode: distance visible and the steps hint text.
	 */
	private void showStepLayout(View yundongView) {
		yundongView.findViewById(R.id.ll_distance).setVisibility(View.VISIBLE);
		((TextView) yundongView.findViewById(R.id.tv_step_hint)).setText(R.string.index_steps);
	}

	// listview 睡眠任务完成
	private void showListShuiMain(BaseAdapterHelper helper, final View shuimianView, final View get, final HashMap<String, Object> item,
			final JSONObject jsonObject) {
		// Sleep quality from sleep_status picks the actions. Index 0 shows get and a service entry
		// with key_mobile under enterFlag 1. Indexes 1 and 2 show get and the advice page with
		// key_userid. Indexes 3, 4 and unmatched values hide both.
		String data_eva[] = new String[] { "睡眠质量极差", "睡眠质量差", "睡眠质量中等", "睡眠质量良好", "睡眠质量高" }; // 睡眠状态
		String push_tips = jsonObject.optString("health_tips", "").toString();
		// optInt gives 0 when datafrom is missing, which selects the shorter layout.
		int datafrom = jsonObject.optInt("datafrom");
		int shuimain_status = -1;

		LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_pushservice);
		TextView pushcontent = (TextView) helper.getView(R.id.tv_family_content);

		shuimianView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this, MyFamilySleepActivity.class);
				currentMember = new HashMap<String, String>();
				currentMember.put("key_userid", item.get("key_userid").toString());
				currentMember.put("key_headpic", item.get("key_headpic").toString());
				currentMember.put("key_name", item.get("key_name").toString());
				currentMember.put("key_time", jsonObject.optString("data_addtime", ""));
				intent.putExtra("key_time", jsonObject.optString("data_addtime", ""));
				startActivity(intent);
			}
		});

		TextView state = (TextView) shuimianView.findViewById(R.id.tv_shuimian_status);
		state.setTextColor(getResources().getColor(R.color.black_7));

		// 判断睡眠质量与任务完成
		String state_eva = jsonObject.optString("sleep_status", "睡眠质量高");
		// A missing sleep_status falls back to the last entry, index 4, which hides get and the
		// entry.
		for (int j = 0; j < data_eva.length; j++) { // 配置字段获取显示数
			if (state_eva.equals(data_eva[j])) {
				shuimain_status = j;
				break;
			}
		}
		if (shuimain_status == 0) { // 睡眠质量极差
			setVisible(true, get);
			setVisible(true, layout);
			// This branch passes key_mobile under enterFlag 1, so a tap goes through
			// gotoJumpHealthService, which appends it as the token.
			String userid = item.get("key_mobile").toString();
			String dataid = jsonObject.optString("data_id", "").toString();
			JumpHealthServiceLayout(layout, "https://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask", userid, dataid, 1,
					R.drawable.doctor_ico, R.string.doctorsadvisory, R.string.doctorsinfo);
			get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this, GetGuanaiTaskActivity.class);
					intent.putExtra("extra_name", item.get("key_name").toString());
					intent.putExtra("extra_type", "睡眠");
					intent.putExtra("extra_health", jsonObject.toString());
					startActivity(intent);
				}
			});
			((TextView) shuimianView.findViewById(R.id.tv_shuimian_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor5));

		} else if (shuimain_status == 1 || shuimain_status == 2) { // 睡眠质量差或中等
			setVisible(true, get);
			setVisible(true, layout);
			String userid = item.get("key_userid").toString();
			String dataid = jsonObject.optString("data_id", "").toString();
			JumpHealthServiceLayout(layout, "https://app.healthapp.example/html/report/sleepRport.html", userid, dataid, 0, R.drawable.advice_ico,
					R.string.healthtips, R.string.healthinfo);
			get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this, GetGuanaiTaskActivity.class);
					intent.putExtra("extra_name", item.get("key_name").toString());
					intent.putExtra("extra_type", "睡眠");
					intent.putExtra("extra_health", jsonObject.toString());
					startActivity(intent);
				}
			});
			// Only index 1 changes the colour; index 2 keeps black_7.
			if (shuimain_status == 1) {
				((TextView) shuimianView.findViewById(R.id.tv_shuimian_status)).setTextColor(getResources().getColor(R.color.sleep_zlcolor1));
			}
		} else { // 睡眠质量 > 中等 都为正常
			setVisible(false, get);
			setVisible(false, layout);
		}

		// 有效睡眠时间
		TextView sleeptime = (TextView) shuimianView.findViewById(R.id.tv_stepsleep_value);
		// In the datafrom 0 layout, the one visible value is replaced by really_sleep a few lines
		// below; otherwise youxiao stays and low_sleep and really_sleep fill the extra rows.
		sleeptime.setText(jsonObject.optString("youxiao", "0")); // 有效睡眠时间
		if (datafrom == 0.0) {
			((TextView) shuimianView.findViewById(R.id.tv_sleepstep_hint)).setText("有效睡眠");
			shuimianView.findViewById(R.id.ll_qian_sleep).setVisibility(View.GONE);
			shuimianView.findViewById(R.id.ll_total_sleep).setVisibility(View.GONE);
			// 真实睡眠时间
			sleeptime.setText(jsonObject.optString("really_sleep", "0")); // 真实睡眠时间
		} else {
			shuimianView.findViewById(R.id.ll_qian_sleep).setVisibility(View.VISIBLE);
			shuimianView.findViewById(R.id.ll_total_sleep).setVisibility(View.VISIBLE);
			((TextView) shuimianView.findViewById(R.id.tv_qiansleep_value2)).setText(jsonObject.optString("low_sleep", "0"));
			((TextView) shuimianView.findViewById(R.id.tv_totalsleep_value)).setText(jsonObject.optString("really_sleep", "0")); // 真实睡眠时间
		}

		// 健康提示
		if (push_tips != null && push_tips.length() > 0) {
			pushcontent.setVisibility(View.VISIBLE);
			pushcontent.setText(push_tips);
		}

		// The status text is overwritten only on a match, so an unknown sleep_status leaves the
		// text from a previous bind of this view.
		if (shuimain_status != -1) { // 显示睡眠质量
			((TextView) shuimianView.findViewById(R.id.tv_shuimian_status)).setText(data_eva[shuimain_status]);
		}
	}

	// listview Sos布局设置
	private void showListSos(final View sosinfoView, final HashMap<String, Object> item, final JSONObject jsonObject) {

		// Fills the SOS card from the record's address, contact, phone and time using format
		// strings, and wires a call action and a detail screen.
		TextView sos_info = (TextView) sosinfoView.findViewById(R.id.tv_sos_info);
		TextView sos_time = (TextView) sosinfoView.findViewById(R.id.tv_sos_time);
		final TextView sos_address = (TextView) sosinfoView.findViewById(R.id.tv_sos_address);
		final TextView sos_linkman = (TextView) sosinfoView.findViewById(R.id.tv_sos_linkman);
		TextView sos_linkphone = (TextView) sosinfoView.findViewById(R.id.tv_sos_linkphone);

		sos_linkphone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobileNum = jsonObject.optString("data_sostel");
				// ACTION_CALL places the call directly, which Android allows only when the app
				// holds the CALL_PHONE permission.
				Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNum));
				startActivity(intentPhone);
			}
		});
		// Tapping the card stores the SOS fields and coordinates in currentMember, then opens
		// SosManageCheckActivity with enter_state 1.
		sosinfoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this, SosManageCheckActivity.class);
				currentMember = new HashMap<String, String>();
				currentMember.put("key_userid", item.get("key_userid").toString());
				currentMember.put("key_headpic", item.get("key_headpic").toString());
				currentMember.put("key_name", item.get("key_name").toString());
				currentMember.put("key_time", jsonObject.optString("data_addtime", ""));
				currentMember.put("sos_address", jsonObject.optString("data_SosAddress"));
				currentMember.put("sos_linkman", jsonObject.optString("data_sosman"));
				currentMember.put("sos_phone", jsonObject.optString("data_sostel"));
				currentMember.put("sos_mobile", jsonObject.optString("data_mobile"));
				currentMember.put("lat", jsonObject.optString("data_lat"));
				currentMember.put("lng", jsonObject.optString("data_lng"));
				intent.putExtra("enter_state", 1);
				// Long.parseLong throws if key_userid is not numeric.
				intent.putExtra(SosManageCheckActivity.INTENT_KEY_USER_ID, Long.parseLong(currentMember.get("key_userid")));
				intent.putExtra(SosManageCheckActivity.INTENT_KEY_USER_NAME, currentMember.get("key_name"));
				intent.putExtra(SosManageCheckActivity.INTENT_KEY_USER_HEAD_IMG, currentMember.get("key_headpic"));
				startActivity(intent);
			}
		});
		String sFormatStr = getResources().getString(R.string.sos_time);
		String sos_timeStr = String.format(sFormatStr, jsonObject.optString("data_addtime"));
		sFormatStr = getResources().getString(R.string.sos_address);
		String sos_addressStr = String.format(sFormatStr, jsonObject.optString("data_SosAddress"));
		sFormatStr = getResources().getString(R.string.sos_linkman);
		String sos_linkmanStr = String.format(sFormatStr, jsonObject.optString("data_sosman"));
		sFormatStr = getResources().getString(R.string.sos_phone);
		String sos_linkphoneStr = String.format(sFormatStr, jsonObject.optString("data_sostel"));
		sFormatStr = getResources().getString(R.string.sos_index_info);
		String sos_infoStr = String.format(sFormatStr, item.get("key_name").toString());

		sos_info.setText(sos_infoStr);
		sos_time.setText(sos_timeStr);
		sos_address.setText(sos_addressStr);
		sos_linkman.setText(sos_linkmanStr);
		sos_linkphone.setText(sos_linkphoneStr);
	}

	/**
	 * Hands the comment bar and its dismiss overlay to other classes, which can show or hide them.
	 */
	public LinearLayout getLinearLayout() {
		return mLLCommentLayout;
	}

	public TextView getTextView() {
		return mTVTouch;
	}

	private void postCommentData() {
		String mMsgStr = null;
		// UTF-8 is a charset every Java platform must support, so the catch is not expected to run
		// and mMsgStr ends up encoded.
		try {
			mMsgStr = URLEncoder.encode(mMsg, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "setArticleCommentAdd");
		params.put("userid", "" + mAppContext.getLoginUid());
		// mReplyId and mFsArtId come from the last comment icon tapped, so sendComment must follow
		// such a tap.
		params.put("reply_id", "" + mReplyId);
		params.put("content", mMsgStr);
		params.put("fs_art_id", "" + mFsArtId);

		// On success PublishComment appends the comment locally. A network error only shows a
		// toast, and the text stays in the field.
		mAppContext.httpPostNormalEx(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				PublishComment(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getParent(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/////////////////////////////////// 接口数据获取/////////////////////////////////////////////////////
	private boolean tagForRefresh = true;
	//  获取我的家人用户列表
	private void loadGetFamilyUserList() {
		// Loads the member list for the default circle and hands the response to
		// familyCircleUserListInfo. Errors are dropped.
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/apppush.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getFamilyIndexMemberList");
		params.put("userid", "" + mAppContext.getLoginUid());
		mAppContext.httpGetEx(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.json(TAG, response.toString(), true);
				familyCircleUserListInfo(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
			}
		});
	}

	// 获取所有家庭圈
	private void loadGetFamilyCircleList() {
		// Loads every circle the user belongs to and hands the response to GetMyFamilyCircleList,
		// which shows the popup.
		Util.d(TAG, "加载所有家庭圈列表");
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/family.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getMyFamilyCircle");
		params.put("userid", "" + mAppContext.getLoginUid());
		mAppContext.httpGetEx(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.json(TAG, response.toString(), true);
				GetMyFamilyCircleList(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
			}
		});
	}

	// 加载切换家庭圈用户列表
	private void loadGetSwitchFamilyUserList(String fs_id) {
		// Loads the member list of the circle chosen in the popup; it uses the same handler as
		// loadGetFamilyUserList.
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/apppush.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getFamilyCircleIndexMemberList");
		params.put("userid", "" + mAppContext.getLoginUid());
		params.put("fs_id", fs_id);
		mAppContext.httpGetEx(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.json(TAG, response.toString(), false);
				familyCircleUserListInfo(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
			}
		});
	}

	// 加载关爱家人动态内容页面
	/**
	 * 
	 * @param readType
	 *            读取类型 0刷新，1读取更多
	 * @param lastReadTime
	 *            当前列表未读消息时间 刷新时传空或者“” 读取更多时为最后一条消息时间
	 */
	private void loadGetFamilyDynamicInfo(final int readType, String lastReadTime) {

		// Fetches one feed page with the given read type and cursor.
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/apppush.jsp";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getFamilyIndexArticleList");
		params.put("userid", "" + mAppContext.getLoginUid());
		params.put("read_type", "" + readType);
		params.put("last_read_time", lastReadTime);

		// The cached response is read before the request goes out, so a failed request can still
		// fill the list from the last saved data.
		final JSONObject cacheObject = mAppContext.httpGetCacheData(url, params);
		mAppContext.httpGetEx(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.json(TAG, response.toString(), false);
				familyCircleContentInfo(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// With no cache, a failure only stops the indicator matching mReadType, so the
				// spinner does not stay on.
				if (cacheObject != null) {
					familyCircleContentInfo(cacheObject);
				} else {
					if (mReadType == 0) {
						mRefreshListView.onPullDownRefreshComplete();
					} else {
						mRefreshListView.onPullUpRefreshComplete();
					}
				}
			}
		});
	}

	// 获得添加成员信息
	private void loadGetAddMemberMessage() {
		// Fetches pending join-request messages and starts the dialog chain when the current index
		// is still inside the new list.
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/userdata.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getAddMemberMessage");
		params.put("userid", "" + mAppContext.getLoginUid());
		params.put("pages", "0");
		mAppContext.httpGetEx(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.json(TAG, response.toString(), false);
				try {
					msglist = ApiClient.getIndexMsgListfromJSON(response.toString());
					// messageId is never reset, so the check shows a dialog only while entries
					// remain beyond those already handled.
					if (msglist.size() > 0 && messageId < msglist.size()) {
						MessageBoxInfo();
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
			}
		});
	}

	/**
	 * 加载提取的内容关爱
	 */
	private void postArticleLoveAdd(final HashMap<String, Object> item, final TextView imageViewCare, final TextView tvCount,
			final String art_id) {
		// Posts a love for one article. On success it records the love locally and updates the
		// row's count.
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "setArticleLoveAdd");
		params.put("userid", "" + mAppContext.getLoginUid());
		params.put("fs_art_id", art_id);
		mAppContext.httpGetEx(url, params, new Listener<JSONObject>() {
			@SuppressLint("NewApi")
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.json(TAG, response.toString(), false);
				if (response != null && response.optBoolean("type", false)) {
					HashMap<String, Object> newitem = item;
					HashMap<String, String> loveItem = new HashMap<String, String>();
					String count = response.optString("now_num").toString();
					String loveId = response.optString("love_id","").toString();
					loveItem.put("key_id", loveId);
					loveItem.put("key_userid", "" + mAppContext.getLoginUid());
					loveItem.put("key_name", mAppContext.getLoginInfo().getName());
					// Appends to the list shared with the row's key_lovearr, so
					// LoveStateLayoutView shows the new name on the next bind.
					mLoveMap.get(art_id).add(loveItem);
					newitem.put("key_commvisible", 1);
					// The count shown comes from the server's now_num, not from the local list
					// size.
					newitem.put("lovesize", count);
					mLvAdapter.set(item, newitem);
				} else {
					Toast.makeText(getParent(), response.optString("msg", getString(R.string.unknow_error)), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
			}
		});
	}

	// 获取最新版本
	private void getVersionInfo() {
		// Compares the installed versionCode with the server's and offers the update dialog when
		// the server's is higher.
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/app_update.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getAppNewVersion");
		params.put("userid", "" + mAppContext.getLoginUid());

		mAppContext.httpGetEx(url, params, new Listener<JSONObject>() {
			@SuppressLint("NewApi")
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.json(TAG, response.toString(), false);
				if (response != null && response.optBoolean("type", false)) {
					PackageInfo info = null;
					Update appApkInfo = Update.getUpdateInfo(response.optJSONObject("updatejson"));
					try {
						// getPackageInfo on this package's own name is not expected to throw; info
						// stays null if it does, and no dialog is shown.
						info = getPackageManager().getPackageInfo(getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// The dialog appears only when getNetworkType() returns 1 and both version
					// values are available.
					if (info != null && appApkInfo != null && mAppContext.getNetworkType() == 1) {
						if (info.versionCode < appApkInfo.getVersionCode()) {
							updateAppInfo = true;
							updateApkBox(appApkInfo);
						}
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
			}
		});
	}

	// 拒绝加入家庭圈
	private void disagree(final Message2 m) {
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/family.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + mAppContext.getLoginUid());
		// Integer.parseInt throws if getExtension2 is not numeric, which stops the request before
		// it is sent.
		params.put("fs_id", "" + Integer.parseInt(m.getExtension2()));
		params.put("mid", "" + m.getId());

		// Type 300 messages are answered through dealJoinApply with isagree no; all others use the
		// member-decline action.
		if (m.getType() == 300) {
			params.put("action", "dealJoinApply");
			params.put("isagree", "no");
		} else {
			params.put("action", "memberNOAcceptJoinFamilyCircle");
		}

		mAppContext.httpPostNormalEx(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Any response, success or not, moves on to the next queued dialog.
				MessageBoxInfo();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
				Util.toastS(IndexActivity.this, "操作失败，请稍后重试");
			}
		});
	}

	// 同意加入家庭圈
	private void agree(final Message2 m) {
		// Mirror of disagree without fs_id: type 300 uses dealJoinApply with isagree yes, all
		// others the member-accept action.
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/family.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + mAppContext.getLoginUid());
		params.put("mid", "" + m.getId());
		if (m.getType() == 300) {
			params.put("action", "dealJoinApply");
			params.put("isagree", "yes");
		} else {
			params.put("action", "memberAcceptJoinFamilyCircle");
		}

		mAppContext.httpPostNormalEx(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.json(TAG, response.toString(), false);
				// Shows the next queued dialog; MessageBoxInfo reloads the feed once the queue
				// runs out.
				MessageBoxInfo();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
				Util.toastS(IndexActivity.this, "操作失败，请稍后重试");
			}
		});
	}

	/**
	 * Set when any join request is accepted, so the feed reloads once after the last dialog.
	 */
	private boolean addUserFlag = false;
	/**
	 * Parsed join-request messages. messageId is the index of the next one to show.
	 */
	private List<Message2> msglist = null;

	/**
	 * 弹出框体 显示信息
	 */
	private void MessageBoxInfo() {
		// Shows msglist[messageId] in a dialog. Each button answers it on the server and
		// increments messageId; the response calls back here to show the next one. Because the
		// increment runs before the response arrives, each message is shown only once.
		if (msglist != null && messageId < msglist.size()) {
			final Message2 message = msglist.get(messageId);
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle("消息通知").setMessage(message.getBody()).setPositiveButton("同意", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					customDiaglog.dismiss();
					agree(message);
					messageId++;
					addUserFlag = true;
				}
			}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					customDiaglog.dismiss();
					disagree(message);
					messageId++;
				}
			});

			customDiaglog = customBuilder.create();
			// Touching outside does not dismiss the dialog, so every message gets an explicit
			// agree or refuse.
			customDiaglog.setCanceledOnTouchOutside(false);
			customDiaglog.show();
		} else {
			// After the last message, an accepted request resets the ad counters and reloads the
			// feed from the top.
			if (addUserFlag) {
				uncertainInt = 1;
				refreshTimes = 0;
				loadGetFamilyDynamicInfo(0, "");
				addUserFlag = false;
			}
		}
	}

	private void updateApkBox(final Update appApkInfo) {

		// versioninfo is formatted with the version name, package size and update log, in that
		// order.
		String sFormatStr = getResources().getString(R.string.versioninfo);

		String updataLog = appApkInfo.getUpdateLog();

		String version_name = appApkInfo.getVersionName();

		String app_size = appApkInfo.getApp_size();
		String versioninfo = String.format(sFormatStr, version_name, app_size, updataLog);

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("发现新版本").setMessage(versioninfo).setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons dismiss the dialog, load the join-request messages that were held
				// back while it was pending, and clear updateAppInfo.
				customDiaglog.dismiss();
				loadGetAddMemberMessage();
				updateAppInfo = false;
			}
		}).setNegativeButton("现在就去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes the version name and download URL to UpdateAppService as titleId and url.
				Intent updateIntent = new Intent(IndexActivity.this, UpdateAppService.class);
				updateIntent.putExtra("titleId", appApkInfo.getVersionName());
				updateIntent.putExtra("url", appApkInfo.getDownloadUrl());
				startService(updateIntent);
				customDiaglog.dismiss();
				loadGetAddMemberMessage();
				updateAppInfo = false;
			}
		});

		customDiaglog = customBuilder.create();
		customDiaglog.show();

	}

	/**
	 * Sets the icon, title and info text of a service entry. enterFlag picks the tap action: 0
	 * opens the advice page with user and record ids, 1 the service page with the account
	 * appended, and any other value DoctorChatList, which ignores url and ids.
	 */
	@SuppressLint("NewApi")
	private void JumpHealthServiceLayout(LinearLayout layout, final String url, final String userid, final String dataid, final int enterFlag,
			int resIcoId, int resTitleId, int resInfoId) {
		final TextView titleName = (TextView) layout.findViewById(R.id.title_name);
		ImageView titleImage = (ImageView) layout.findViewById(R.id.title_img);
		TextView titleInfo = (TextView) layout.findViewById(R.id.title_info);
		Resources resources = getResources();
		Drawable titleIco = resources.getDrawable(resIcoId);
		titleImage.setBackground(titleIco);
		titleName.setText(resTitleId);
		titleInfo.setText(resInfoId);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enterFlag == 0) {
					// The title passed on is read from the TextView at tap time.
					gotoJumpHealthAdvice(url, titleName.getText().toString(), userid, dataid);
				} else if (enterFlag == 1) {
					gotoJumpHealthService(url, userid, titleName.getText().toString());
				} else {
					Intent intent = new Intent(IndexActivity.this, DoctorChatList.class);
					startActivity(intent);
				}
			}
		});
	}

	private void gotoJumpHealthAdvice(String url, String title, String userId, String dataId) {
		// Builds the query from the user and record ids: for user 42 and record 7,
		// "?userid=42&data_id=7" is appended.
		String httpUrl = url + "?userid=" + userId + "&data_id=" + dataId;
		Intent intent = new Intent(this, PhoneCareService.class);
		intent.putExtra("http", httpUrl);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private void gotoJumpHealthService(String url, String account, String title) {
		Intent intent = new Intent(this, PhoneCareService.class);
		// Appends "&token=" and the given account, so url must already contain a query string.
		intent.putExtra("http", url + "&token=" + account);
		intent.putExtra("shar_http", "一款非常棒的APP，家人安全健康管理，万名三甲医院医生免费咨询,(http://www.healthapp.example/down)");
		intent.putExtra("title", title);
		startActivity(intent);
	}

	//////////////////////// 新增选择用户接口 ///////
	private RelativeLayout llChoiceFamily;
	private TextView mtvMsgCount;

	// 切换家庭圈
	@Override
	public void onChoiceCircleClic(View item, int fs_id, String circleName) {
		// -1 comes from the popup's create-circle entry. Any other id sets the header title, loads
		// that circle's members and stores the id.
		if (fs_id != -1) {
			tv_head_name.setText(circleName);
			loadGetSwitchFamilyUserList(fs_id + "");
			this.fs_id = fs_id;
		} else {
			Intent intent = new Intent().setClass(this, Myfamily_BuildActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onOperatMenu(View item, int id) {
		// Closes the circle popup before acting on a menu item.
		if (myFamilyCirclePopupWindow != null && myFamilyCirclePopupWindow.isShowing()) {
			myFamilyCirclePopupWindow.dismiss();
		}

		// Id 1 matches openMenu and id 2 matches publish; other ids only close the popup.
		if (id == 1) { // 系统菜单
			mtvMsgCount.setVisibility(View.GONE);
			mSlidingMenu.showMenu();
		} else if (id == 2) { // 发布关爱动态
			Intent intent = new Intent(this, AddTopicActivity.class);
			startActivityForResult(intent, 100);
		}
	}

	private void addFamilyUser(int fs_id) {
		Intent intent;
		// -1 means no circle exists yet, so the user is sent to create one; otherwise
		// AddFamilyMember gets the circle id as fsid.
		if (fs_id == -1) {
			intent = new Intent(this, Myfamily_BuildActivity.class);
		} else {
			intent = new Intent(this, AddFamilyMember.class);
			intent.putExtra("fsid", fs_id);
		}
		startActivity(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The four local actions reload the member list and ask the feed for a pull refresh
			// after 250 ms.
			if (ACTION_INPUTHEALTHDATA_SUCCEED.equals(action)) {
				loadGetFamilyUserList();
				mRefreshListView.doPullRefreshing(true, 250);
			} else if (ACTION_NEWSYSMESSAGE.equals(action)) {
				loadGetFamilyUserList();
				mRefreshListView.doPullRefreshing(true, 250);
			} else if (ACTION_READMSG.equals(action)) {
				loadGetFamilyUserList();
				mRefreshListView.doPullRefreshing(true, 250);
			} else if (ACTION_DELMEMBER.equals(action)) {
				loadGetFamilyUserList();
				mRefreshListView.doPullRefreshing(true, 250);
			} else {
				// Only the ModifyMyFamilyInfo action reaches this branch. It resets the cursor and
				// ad counters and reloads both lists directly, without the pull animation.
				mLastReadTime = "";
				mReadType = 0;
				uncertainInt = 1;
				refreshTimes = 0;
				loadGetFamilyUserList();
				loadGetFamilyDynamicInfo(mReadType, mLastReadTime);
			}
		}
	};

	/**
	 * Memory cache for Volley's ImageLoader, keyed by URL and bounded by total bitmap bytes.
	 */
	@SuppressLint("NewApi")
	class MyImageCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> mCache;

		@SuppressLint("NewApi")
		@TargetApi(12)
		public MyImageCache() {
			// The budget is 5 * 1024 * 1024 = 5,242,880 bytes. A 100 x 100 bitmap with 4 bytes per
			// pixel takes 400 * 100 = 40,000 bytes, so about 131 such images fit before the least
			// recently used are evicted.
			int maxSize = 5 * 1024 * 1024;

			mCache = new LruCache<String, Bitmap>(maxSize) {
				protected int sizeOf(String key, Bitmap bitmap) {
					// Bytes per row times height gives each bitmap's size in the same unit as
					// maxSize.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};

		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}
	

	private void getAd(final int classId) {
		String httpurl = "https://ad.healthapp.example/v1/ad.vhtml?c=getAd";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.json(TAG, response.toString(), false);
				try {
					JSONObject jsonObject;
					String targetString;
					
					jsonObject = new JSONObject(response);
					targetString = jsonObject.optString("adInfo");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<AdBean>>() {
					}.getType();

					if (classId == 2) {
						midAdArray = gson.fromJson(targetString, type);
						uncertainInt = 1;
					} else {
						adArray = gson.fromJson(targetString, type);
						myAdAdapt = new AdAdapter(adArray,IndexActivity.this);
						myAdAdapt.notifyDataSetChanged();
						adListView.setAdapter(myAdAdapt);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("os", "1");
				map.put("count", "3");
				map.put("classId", classId + "");
				return map;
			}
		};

		stringRequest.setTag("volleypost");
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		MySingleton.getInstance(this).addToRequestQueue(stringRequest);

	}
}
