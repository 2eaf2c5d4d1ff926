/*
 * Shows a family member's walking data and pulls step history from a Bluetooth Low Energy
 * bracelet. onCreate wires the views through initHeaderView, initLayout and initTabs, then starts
 * server fetches on background threads, whose results come back through handlers such as
 * dayHandler. A sync started by startSync asks the bracelet for one three-hour block at a time.
 * handleFrame, driven by commandState, rebuilds each reply in frameBuffer, checks it with
 * verifyFrame, decodes it into dayData and requests the next block until dayIndex passes dayCount.
 * It then works out per-day intensity minutes, caches each day as JSON through appContext and
 * posts message 100 to mainHandler.
 */
package net.velsaro.app.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.yixing.wp803.BleManager;
import com.yixing.wp803.CircleProgress;
import com.yixing.wp803.CurveView;
import com.yixing.wp803.DayData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BraceletManager;
import net.tortavia.app.listener.HealthTipListener;
import net.tortavia.app.adapter.SportHistoryListAdapter;
import net.tortavia.app.adapter.SportsItemAdapter;
import net.tortavia.app.ui.HistoryYundongActivity;
import net.tortavia.app.ui.IndexActivity;
import net.tortavia.app.ui.MyFamily;
import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.ui.support.FeatureSupport;
import net.tellatra.util.ImageLoader;
import net.tellatra.util.UrlSigner;
import net.velsaro.app.adapter.ListView_sports_Adapter;
import net.velsaro.app.adapter.ListView_sports_lishi_Adapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.ApiUtil;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 家庭运动
 */
public class HealthSports extends Activity implements View.OnClickListener,
		HealthTipListener {

	TextView stepsText;
	TextView distanceText;
	TextView kcalText;
	TextView dateText;
	TextView targetText;
	TextView stateText;
	
	private ImageView leftArrow;
	private ImageView rightArrow;
	
	private Button connectButton;
	DrawChart chart;
	private LinearLayout tab1Layout;
	private LinearLayout tab2Layout;
	private LinearLayout tab3Layout;
	private LinearLayout tab4Layout;
	private LinearLayout dateLayout;
	private LinearLayout itemLayout;
	
    private LinearLayout cxTimeLayout;
    private LinearLayout timeLayout;
    
	RadioButton tab1Radio;
	private RadioButton tab3Radio;
	private RadioButton tab4Radio;
	
	JSONArray historyArray;
	Button prevDayButton;
	private ListView historyListView;
	PullToRefreshListView historyRefreshList;
	ListView_sports_lishi_Adapter historyAdapter;
	
	Handler connectHandler;
	
	private BleManager bleManager;
	private BroadcastReceiver bleReceiver;
	BraceletManager braceletManager;
	String deviceName;
	String deviceAddress;

	Button nextDayButton;
	Button saveButton;
	
	TextView cxTimeText;
	TextView timeText;
	TextView nowDateText;
    TextView startDateText;
    TextView endDateText;
    TextView inputDateText;
    TextView itemNameText;
    
	int todayYear;
	int todayMonth;
	int todayDay;

	int currentHour;
	int currentMinute;

	private String[] todayParts;
	private ListView tab2ListView;
	ListView reportListView;
	PullToRefreshListView tab2RefreshList;

	ListView_sports_Adapter tab2Adapter;

	/**
	 * Name of the SharedPreferences file from which initLayout reads the last connected device's
	 * name and address.
	 */
	String prefsName = "BLE_Device";
	String selectedTime = "";
	/**
	 * Serialized copy of the last non-empty array given to showHistoryList; history() refuses to
	 * open the report while it is empty.
	 */
	private String historyJson = "";

	/**
	 * Shared across instances; handleFrame forwards a live step reading to the screen only while
	 * this equals "yundong".
	 */
	public static String sportType = "yundong";

	/**
	 * Assigned in initLayout; handleFrame posts message 100 to it once every day of a sync has
	 * been decoded and cached.
	 */
	public static Handler mainHandler = null;// 处理与手环交互

	AppContext appContext;
	Context context;

	JSONObject currentObject;

	long lastUpdateTime;

	private ImageView postImage;
	private ImageView headerPostImage;

	private TextView lastDeviceText;
	private TextView lastAddressText;

	LinearLayout chartLayout;
	LinearLayout graphLayout;
	CurveView curveView;

	SportsItemAdapter sportsItemAdapter;

	String pendingName;
	String pendingAddress;

	ListView dayHistoryListView;
	PullToRefreshListView dayHistoryRefresh;
	SportHistoryListAdapter dayHistoryAdapter;
	String sportsNote;
	String sportsTag;
	String sportsKey;
	String sportsStatus;
	String sportsLabel;
	String sportsPath;
	String sportsMessage;

	PullToRefreshScrollView scrollRefresh;
	private ScrollView refreshScrollView;
	private LinearLayout headerLayout;
	/**
	 * Number of days fetched per sync; initLayout sets it to 7 and sizes dayData with it, so
	 * syncing stops once dayIndex exceeds it.
	 */
	int dayCount = 0;
	/**
	 * Advanced by 3 after each block, so one day is 8 blocks; reaching 24 wraps it to 0 and moves
	 * dayIndex to the next day.
	 */
	int hourIndex = 0; // 设备的时间，0, 3, 6, 9, 12, 15, 18, 21
	/**
	 * 1-based: dayData[dayIndex - 1] receives the block being decoded.
	 */
	int dayIndex = 1; // 设备的日期
	int frameFlag = 0;
	/**
	 * 0 lets startSync run, startSync sets 1, and handleFrame sets 2 after the last day; startSync
	 * does nothing while it is not 0.
	 */
	int syncState = 0;
	/**
	 * Tells handleFrame how to read the next packet: 4 means a history block is expected, 5 a live
	 * step count and 6 an acknowledgement of a write; 0 means none of these.
	 */
	int commandState = 0;
	/**
	 * Buffer that rebuilds one history block; initLayout allocates 1440 bytes although a block
	 * uses 186.
	 */
	private byte[] frameBuffer = null;
	/**
	 * Size of the block being rebuilt: 186 once a block header is seen and 0 otherwise;
	 * receivedLength counts the bytes copied so far.
	 */
	private int expectedLength = 0;
	private int receivedLength = 0;
	/**
	 * One slot per synced day, indexed by dayIndex - 1.
	 */
	DayData[] dayData = null;
	/**
	 * Cancelled by handleFrame when the write acknowledgement arrives.
	 */
	Timer ackTimer = null;
	/**
	 * Suppresses the success toast for the first acknowledgement handled; later acknowledgements
	 * show it.
	 */
	private boolean firstSaveFlag = true;

	/**
	 * With spaces removed, this prefixes the preference keys, giving "808A_history_BthName" and
	 * "808A_history_BthAddress".
	 */
	String deviceModel = "808A";
	int connectState = 0;
	SyncProgressDialog syncDialog = null;
	boolean isBusy = false;

	/**
	 * Filled by loadDayRecord and read by showSyncedStats and showEmptyStats.
	 */
	public SportsDataHolder sportsData = new SportsDataHolder(this);

	public Handler statusHandler = new StatusHandler(this);

	public Handler dayHandler = new SportHandler(this);

	SyncListener syncListener = new DefaultSyncListener(this);

	/**
	 * Row maps built by showHistoryList for SportHistoryListAdapter; cleared on every call.
	 */
	ArrayList historyRows = new ArrayList();

	Handler refreshHandler = new RefreshHandler(this);

	String sampleValues[] = { "3.5", "8.5", "7.5", "6.4", "10.7", "8.0",
			"4.3", "4.8", "6.4" };
	int sampleIndex = 0;

	List dayList = new ArrayList();

	/**
	 * Seconds counted by onStepTick and rendered as HH:MM:SS by formatElapsedTime.
	 */
	private int elapsedSeconds = 0;
	private int retryCount = 0;
	Timer timer = null;
	private Timer syncTimer = null;
	CircleProgress circleProgress = null;
	CurveView dayCurve = null;
	boolean syncPending = false;
	/**
	 * Chooses the route history() takes: true sends the shown date range to
	 * HistoryYundongActivity, false sends the JSON kept in historyJson.
	 */
	boolean hasRemoteHistory = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	DatePickerDialog.OnDateSetListener startDateListener = new StartDateListener(this);
    DatePickerDialog.OnDateSetListener endDateListener = new EndDateListener(this);
	Doc responseDoc = new Doc();

	List historyList = new ArrayList();
	
	/**
	 * Starts a FetchDayThread that is given this activity and the handler to report to; nothing is
	 * returned here.
	 */
	private void fetchDayData(Handler handler) {
        new FetchDayThread(this, handler).start();
    }

    /**
     * Same pattern for sports records: the date, both page type values and fetchType are passed
     * unchanged to FetchSportsThread.
     */
    final void fetchSportsData(String date, int pateType, Handler handler, int pagetype, int fetchType) {
        new FetchSportsThread(this, pagetype, date, pateType, fetchType, handler).start();
    }

    /**
     * Starts a FetchHistoryThread with the date, fetchType and handler.
     */
    private void fetchHistoryData(String date, Handler handler, int fetchType) {
        new FetchHistoryThread(this, fetchType, date, handler).start();
    }

	/**
	 * Rebuilds the per-day history list from a JSON array whose last element supplies the start
	 * date and whose first element supplies the end date.
	 */
	private void showHistoryList(JSONArray array) {
		// Cleared first, so an empty array removes the old rows from the backing list, but the
		// adapter is not told and the date labels and historyJson keep their previous values.
		historyRows.clear();

		if (array.length() == 0) {
			return;
		}

		// substring(0, 10) keeps the date part of uploadtime. The default "----/--/--" is exactly
		// 10 characters, so a missing field still works, but a present value shorter than 10
		// characters throws.
		String minDate = array.optJSONObject(array.length() - 1).optString(
				"uploadtime", "----/--/--").substring(0, 10);
		System.out.println("" + minDate);
		startDateText.setText(array.optJSONObject(array.length() - 1).optString(
				"uploadtime", "----/--/--").substring(0, 10));
		String maxDate = array.optJSONObject(0).optString("uploadtime",
				"----/--/--").substring(0, 10);
		endDateText.setText(maxDate);
		historyJson = array.toString();

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// The adapter reads these keys. "all_data" is filled from the record's "am_data", and
			// "type" and "target" are ints that default to 0.
			HashMap h = new HashMap();
			h.put("minite", obj.optString("minite", ""));
			h.put("kcal", obj.optString("kcal", ""));
			h.put("time", obj.optString("uploadtime", ""));
			h.put("all_data", obj.optString("am_data", ""));
			h.put("distance", obj.optString("distance", ""));
			h.put("type", obj.optInt("sport_item"));
			h.put("status", obj.optString("status", ""));
			h.put("target", obj.optInt("target"));
			historyRows.add(h);
		}

		// A new adapter is built on every call rather than notifying the old one.
		dayHistoryAdapter = new SportHistoryListAdapter(historyRows, this);
		dayHistoryListView.setAdapter(dayHistoryAdapter);
	}

	/**
	 * Fills sportsData from the first record of array. When array is null or empty, it only sets
	 * createTime from an ApiClient query. Either way, message 101 goes to dayHandler.
	 */
	private void loadDayRecord(JSONArray array, String nowTime) throws JSONException {
		if (array != null && array.length() > 0) {
			JSONObject jsonObj = array.optJSONObject(0);
			// getString throws JSONException when any of these fields is absent, so a partial
			// record stops the method before the message is sent.
			sportsData.steps = jsonObj.getString("am_data");
			sportsData.distance = jsonObj.getString("distance");
			sportsData.kcal = jsonObj.getString("kcal");
			sportsData.createTime = jsonObj.getString("createtime");
			sportsData.uploadTime = jsonObj.getString("uploadtime");
			sportsData.target = jsonObj.getString("target");
			sportsData.status = jsonObj.getString("status");
			// Percent of the daily target, truncated: 4500 steps against a target of 10000 gives
			// 45.0, shown as "45%".
			double progress = Double.parseDouble(sportsData.steps)
					/ Double.parseDouble(sportsData.target) * 100;
			sportsData.percent = new StringBuilder(String.valueOf((int) progress)).append("%").toString();

			Message msg = dayHandler.obtainMessage(101);
			dayHandler.sendMessage(msg);
		} else {
			String time = "";
			// An empty nowTime means today, in the format ApiUtil produces for "YY04-MM-DD"; the
			// value is URL-encoded before the query.
			if (nowTime.equals(""))
				time = ApiUtil.formatDate("now", "YY04-MM-DD");
			else
				time = nowTime;
			try {
				time = URLEncoder.encode(time, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ApiClient api = new ApiClient();
			sportsData.createTime = api.queryText("d", 1, time);
			Message msg = dayHandler.obtainMessage(101);
			dayHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs RefreshThread on a new thread, passing z through.
	 */
	private void refreshSportsList(boolean z) {
		new Thread(new RefreshThread(this, z)).start();
	}

	/**
	 * Checks a bracelet frame laid out as a command byte, a payload length n in byte 1 and a total
	 * length of n + 3. For example, a 186-byte history block must carry 183 in byte 1, which is
	 * -73 as a signed byte.
	 */
	private boolean verifyFrame(byte[] buffer, int length) {
		if (length < 3) {
			return false;
		}
		int len2 = toUnsigned(buffer[1]);
		if (len2 + 3 != length) {
			return false;
		}

		// A zero-length payload is a 3-byte frame, which is accepted without a checksum test.
		if (len2 == 0) {
			return true;
		}

		// XOR checksum over the payload, stored in the last byte
		byte checksum = buffer[2];
		// The XOR runs from byte 2 to the byte before the last; for n = 3 that is bytes 2, 3 and
		// 4, checked against byte 5.
		for (int k = 3; k < length - 1; k++) {
			checksum ^= buffer[k];
		}
		if (checksum != buffer[length - 1]) {
			return false;
		}

		return true;
	}
	
	/**
	 * Hides all four tabs and disables pull-to-refresh, then shows only the requested one. Only
	 * tab 1 turns pull-to-refresh back on, and any number other than 1 to 4 leaves every tab
	 * hidden.
	 */
	final void showTab(int number) {
		tab1Layout.setVisibility(View.GONE);
		tab2Layout.setVisibility(View.GONE);
		tab3Layout.setVisibility(View.GONE);
		tab4Layout.setVisibility(View.GONE);
		scrollRefresh.setPullRefreshEnabled(false);

		if (number == 1) {
			tab1Layout.setVisibility(View.VISIBLE);
			scrollRefresh.setPullRefreshEnabled(true);
		}

		if (number == 2) {
			tab2Layout.setVisibility(View.VISIBLE);
		}
		if (number == 3) {
			tab3Layout.setVisibility(View.VISIBLE);
		}
		if (number == 4) {
			tab4Layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * String.valueOf turns a null sportsData field into the text "null"; the state label is set to
	 * "--" and then replaced by the status.
	 */
	final void showSyncedStats() {
		dateText.setText(new StringBuilder(String.valueOf(sportsData.uploadTime)).toString());
		stepsText.setText(new StringBuilder(String.valueOf(sportsData.steps)).toString());
		distanceText.setText(new StringBuilder(String.valueOf(sportsData.distance)).toString());
		kcalText.setText(new StringBuilder(String.valueOf(sportsData.kcal)).toString());
		stateText.setText("--");
		
		stateText.setText(new StringBuilder(String.valueOf(sportsData.status)).toString());
		itemNameText.setText("步行");
	}
	
	/**
	 * Keeps the upload time but shows zeros, for a day with no record.
	 */
	final void showEmptyStats() {
		dateText.setText(new StringBuilder(String.valueOf(sportsData.uploadTime)).toString());
		stepsText.setText("0");
		distanceText.setText("0");
		kcalText.setText("0");
		stateText.setText("");
		itemNameText.setText("步行");
	}
	
	/**
	 * Must run before the stats views are looked up in onCreate, because it inflates headerLayout,
	 * which onCreate later searches for layoutConnect.
	 */
	private void initHeaderView() {
		scrollRefresh = (PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView);

		scrollRefresh.setPullRefreshEnabled(true);

		refreshScrollView = scrollRefresh
				.getRefreshableView();

		headerLayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.my_family_sports_cout, null);

		refreshScrollView.addView(headerLayout);

		// ScrollRefreshListener handles pull-to-refresh on the scroll view; showTab enables it
		// only while tab 1 is shown.
		scrollRefresh.setOnRefreshListener(new ScrollRefreshListener(this));

		headerPostImage = (ImageView) headerLayout
				.findViewById(R.id.moment_img_post);

		this.headerPostImage.setOnClickListener(new PostClickListener(this));
	}

	/**
	 * Formats elapsedSeconds as zero-padded HH:MM:SS. For example, 3725 gives hours 1, minutes 125
	 * / 60 = 2 and seconds 5, so "01:02:05". Hours are not capped, so 360000 seconds prints as
	 * "100:00:00".
	 */
	private String formatElapsedTime() {
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		if (elapsedSeconds >= 3600) {
			hours = elapsedSeconds / 3600;
		}
		String hourStr = String.valueOf(hours);
		if (hours < 10) {
			hourStr = "0" + String.valueOf(hours);
		}
		if (hours > 0) {
			minutes = elapsedSeconds % 3600 / 60;
		} else {
			minutes = elapsedSeconds / 60;
		}
		String minuteStr = String.valueOf(minutes);
		if (minutes < 10) {
			minuteStr = "0" + String.valueOf(minutes);
		}
		if (minutes > 0 || hours > 0) {
			seconds = elapsedSeconds % 3600 % 60;
		} else {
			seconds = elapsedSeconds;
		}
		String secondStr = String.valueOf(seconds);
		if (seconds < 10) {
			secondStr = "0" + String.valueOf(seconds);
		}

		String time = new StringBuilder(String.valueOf(hourStr)).append(":")
				.append(minuteStr).append(":").append(secondStr).toString();
		return time;
	}
	
	/**
	 * Starts a history sync from the current dayIndex and hourIndex; a second call while syncState
	 * is not 0 is ignored.
	 */
	final void startSync() {
		if (syncState != 0) {
			return;
		}
		syncState = 1;
		// The bracelet is disconnected before the request, and commandState is set to 4 before
		// syncFrom so that handleFrame reads the reply as a history block.
		disconnectBracelet();
		commandState = 4;
		braceletManager.syncFrom(dayIndex, hourIndex);
		Log.i("doSync", "doSync...................");
		// A daemon Timer runs SyncTimerTask every 500 ms, first after 500 ms; onDestroy cancels
		// it.
		SyncTimerTask syncTask = new SyncTimerTask(this);
		syncTimer = new Timer(true);
		syncTimer.schedule(syncTask, 500L, 500L);
	}
	
	/**
	 * Sets up the pull-to-refresh list on tab4listviewRefresh, the same view initLayout attaches
	 * historyRefreshList to, with pull-to-load off and 16 dp transparent gaps between rows.
	 */
	final void initHistoryList() {
		dayHistoryRefresh = ((PullToRefreshListView) this
				.findViewById(R.id.tab4listviewRefresh));

		dayHistoryRefresh.setPullLoadEnabled(false);
		dayHistoryRefresh.setPullRefreshEnabled(true);

		dayHistoryRefresh
				.setOnRefreshListener(new DayHistoryRefreshListener(this));

		dayHistoryListView = ((ListView) dayHistoryRefresh.getRefreshableView());
		dayHistoryListView.setVerticalScrollBarEnabled(false);
		dayHistoryListView.setDivider(this.getResources().getDrawable(
				android.R.color.transparent));
		// TypedValue converts 16 dp to pixels for the current screen density, for example 32 px at
		// density 2.0.
		dayHistoryListView
				.setDividerHeight((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources()
								.getDisplayMetrics()));
		dayHistoryListView.setSelector(android.R.color.transparent);
		dayHistoryListView
				.setOnItemClickListener(new DayHistoryItemClickListener(this));
	}
	
	/**
	 * Listens for the bracelet broadcasts (data received, write done, connected, disconnected,
	 * connect timeout and two others); the receiver is kept so that onDestroy can unregister it.
	 */
	private void registerBleReceiver() {
		String action;
		IntentFilter filter = new IntentFilter();
		filter.addAction("yx.nianjia.com.cn.PROFILE");
		action = "ACTION_RECVDATA";
		filter.addAction(action);
		action = "ACTION_WRITEOK";
		filter.addAction(action);
		action = "ACTION_CONNECTED";
		filter.addAction(action);
		action = "ACTION_DISCONNECTED";
		filter.addAction(action);
		action = "ACTION_CONNECTTIMEOUT";
		filter.addAction(action);
		action = "ACTION_TIAOZHUAN";
		filter.addAction(action);
		this.bleReceiver = new BleBroadcastReceiver(this);
		this.registerReceiver(this.bleReceiver, filter);
		return;
	}
	
	/**
	 * Maps a signed byte to 0..255; for example, -73 becomes 183 and -1 becomes 255.
	 */
	public int toUnsigned(byte b) {
		int ret = b;
		if (ret < 0) {
			ret += 256;
		}
		return ret;
	}

	
    /**
     * Linear search over the loaded days. day.month is 1-based and is converted to and from
     * Calendar's 0-based Calendar.MONTH. Returns null when no loaded day matches.
     */
    public DayData findPreviousDay(DayData day) {
        Calendar c = Calendar.getInstance();
        // Calendar.set keeps the current time of day, which the comparison ignores. add then rolls
        // across month and year ends, so the first of a month steps back to the last day of the
        // previous month.
        c.set(day.year, day.month - 1, day.day);
        c.add(Calendar.DAY_OF_MONTH, -1);

        DayData d;
        // Only the first dayCount slots are searched, so a day whose predecessor was not synced
        // gets null.
        for (int k = 0; k < dayCount; ++k) {
            d = dayData[k];
            if (d.year == c.get(Calendar.YEAR) &&
                d.month == c.get(Calendar.MONTH) + 1 &&
                d.day == c.get(Calendar.DAY_OF_MONTH)) {
                return d;
            }
        }

        return null;
    }

	/**
	 * Builds yyyy-MM-dd style text with months and days below 10 zero-padded; for example, month 3
	 * and day 7 give "-03-07". The year is printed as is.
	 */
	public String formatDate(int y, int m, int d) {
		String dtStr = String.format("%d", y);

		if (m < 10) {
			dtStr += String.format("-0%d", m);
		} else {
			dtStr += String.format("-%d", m);
		}

		if (d < 10) {
			dtStr += String.format("-0%d", d);
		} else {
			dtStr += String.format("-%d", d);
		}

		return dtStr;
	}
	
	/**
	 * Only space characters are removed; tabs and other whitespace stay.
	 */
	public String removeSpaces(String deviceType) {
		return deviceType.replace(" ", "");
	}
	
	/**
	 * Requests the sports list for the family member in IndexActivity.userInfo on behalf of the
	 * logged-in user. The signature is made from the endpoint address followed by action and
	 * userid, and cache is handed to requestJson unchanged.
	 */
	JSONObject fetchSportsList(boolean cache) throws IOException, AppException,
			JSONException {
		String addressStr = "https://api.example/action/json_201411/sports.jsp";
		HashMap paramMap = new HashMap();
		paramMap.put("action", "getsportslist");
		// userid goes through String.valueOf, so a non-string id is turned into text.
		paramMap.put("userid", new StringBuilder(String.valueOf(appContext
				.getUserId())).toString());
		// key_userid must map to a String, or the cast throws ClassCastException.
		paramMap.put("foruserid", (String) IndexActivity.userInfo
				.get("key_userid"));
		String secretkey = (String) paramMap.get("action")
				+ (String) paramMap.get("userid");
		String sign = UrlSigner.sign(addressStr + secretkey);

		return appContext.requestJson(sign, addressStr, cache, paramMap);
	}
	
	/**
	 * Loads the saved device details, creates the bracelet and BLE managers, registers the
	 * broadcast receiver, creates mainHandler and wires the input, list and date views. onCreate
	 * calls it after initHeaderView and before initTabs, which relies on the deviceName and
	 * deviceAddress set here.
	 */
	public void initLayout() {
		context = this.getApplication();
		appContext = ((AppContext) context.getApplicationContext());

		// Missing keys default to "", so deviceName and deviceAddress are never null after this,
		// which disconnectBracelet and initTabs rely on.
		SharedPreferences prefObj = this
				.getSharedPreferences(prefsName, 0);
		deviceName = prefObj.getString((new StringBuilder(String.valueOf(
				this.removeSpaces(this.deviceModel))).append(
				"_history_BthName").toString()), "");
		deviceAddress = prefObj.getString((new StringBuilder(String.valueOf(
				this.removeSpaces(this.deviceModel))).append(
				"_history_BthAddress").toString()), "");
		braceletManager = new BraceletManager();
		frameBuffer = new byte[1440];
		// Each slot starts with a placeholder DayData; handleFrame overwrites year, month and day
		// from the device and only caches days whose year is above 2010.
		dayCount = 7;
		dayData = new DayData[dayCount];
		for (int i = 0; i < dayCount; ++i) {
			dayData[i] = new DayData(2010, 1, i + 1, i + 1, 0);
		}
		this.bleManager = new BleManager(this);
		this.bleManager.init();
		this.registerBleReceiver();
		mainHandler = new MainHandler(this);
		this.leftArrow = (ImageView) this.findViewById(R.id.iv_sports_left);
		this.rightArrow = (ImageView) this.findViewById(R.id.iv_sports_right);
		this.cxTimeText = (TextView) this
				.findViewById(R.id.sport_input_tv_cxtime);
		this.timeText = (TextView) this
				.findViewById(R.id.sport_input_tv_time);
		this.cxTimeLayout = (LinearLayout) this
				.findViewById(R.id.sport_input_ll_cxtime);
		this.timeLayout = (LinearLayout) this
				.findViewById(R.id.sport_input_ll_time);
		this.prevDayButton = (Button) this
				.findViewById(R.id.shangyiri);
		this.nowDateText = (TextView) this
				.findViewById(R.id.now_date);
		this.nextDayButton = (Button) this
				.findViewById(R.id.xiayiri);
		this.saveButton = (Button) this
				.findViewById(R.id.btn_save_data);
		this.inputDateText = (TextView) this
				.findViewById(R.id.sports_input_tv_date);
		this.itemNameText = (TextView) this
				.findViewById(R.id.sport_input_tv_xm);
		itemNameText.setText("步行");
		this.dateLayout = (LinearLayout) this
				.findViewById(R.id.sports_input_ll_date);
		this.startDateText = (TextView) this
				.findViewById(R.id.tv_time_start);
		this.startDateText
				.setOnClickListener(new StartDateClickListener(this));

		this.endDateText = (TextView) this
				.findViewById(R.id.tv_time_end);
		this.endDateText.setOnClickListener(new EndDateClickListener(this));

		// todayParts holds today's year, month and day as text; checkDateNotFuture compares the
		// chosen date fields against it.
		this.todayParts = dateFormat
				.format(new Date(new Date().getTime())).split("-");
		todayYear = Integer.parseInt(todayParts[0]);
		todayMonth = Integer.parseInt(todayParts[1]);
		todayDay = Integer.parseInt(todayParts[2]);

		Calendar cal = Calendar.getInstance();
		this.currentHour = cal.get(Calendar.HOUR_OF_DAY);
		this.currentMinute = cal.get(Calendar.MINUTE);

		inputDateText.setText(UrlSigner
				.formatDate(todayYear, todayMonth, todayDay));
		// The duration field starts at 0 hours 30 minutes and the time field at the current clock
		// time.
		cxTimeText.setText(UrlSigner.formatTime(0, 30));

		timeText.setText(UrlSigner.formatTime(currentHour, currentMinute));
		cxTimeLayout.setOnClickListener(new TimeSpanClickListener(this));
		timeLayout.setOnClickListener(new TimeClickListener(this));
		dateLayout.setOnClickListener(new DateClickListener(this));

		nowDateText.setText(ApiUtil.formatDate("now", "YY04-MM-DD"));
		// Hidden at start because the shown date is today and there is no later day.
		nextDayButton.setVisibility(View.GONE);

		this.tab2RefreshList = (PullToRefreshListView) this
				.findViewById(R.id.tab2listviewRefresh);
		tab2RefreshList.setPullLoadEnabled(false);
		tab2RefreshList.setScrollLoadEnabled(false);
		tab2ListView = tab2RefreshList.getRefreshableView();
		tab2Adapter = new ListView_sports_Adapter(context, dayList,
				R.layout.listview_sports_item);

		View v = LayoutInflater.from(context).inflate(
				R.layout.my_family_sports_header, null);
		this.circleProgress = ((CircleProgress) v
				.findViewById(R.id.circleProgress1));
		this.circleProgress.setOnClickListener(new CircleClickListener(this));
		this.circleProgress.setBkgndColor(0xfff4f4f4);
		this.circleProgress.setPos(0);
		this.circleProgress.setText("0", false);
		dayCurve = ((CurveView) v.findViewById(R.id.curveView1));
		dayCurve.setOnClickListener(new CurveClickListener(this));
		// The header with the progress ring and day curve is added before setAdapter, which
		// ListView requires on Android versions before 4.4.
		tab2ListView.addHeaderView(v);

		tab2ListView.setAdapter(tab2Adapter);
		tab2ListView.setOnItemClickListener(new ListItemClickListener(this));
		tab2ListView
				.setOnItemLongClickListener(new ListItemLongClickListener(this));
		tab2RefreshList.setOnRefreshListener(new ListRefreshListener(this));
		this.historyRefreshList = (PullToRefreshListView) this
				.findViewById(R.id.tab4listviewRefresh);
		historyRefreshList.setPullLoadEnabled(false);
		historyRefreshList.setScrollLoadEnabled(false);
		historyListView = historyRefreshList.getRefreshableView();
		historyAdapter = new ListView_sports_lishi_Adapter(
				context, historyList,
				R.layout.listview_sports_lishi_item);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new ItemClickListener(this));
		historyRefreshList
				.setOnRefreshListener(new TabRefreshListener(this));
		prevDayButton.setOnClickListener(new PrevDayClickListener(this));
		leftArrow.setOnClickListener(new LeftArrowListener(this));
		rightArrow.setOnClickListener(new RightArrowListener(this));
		saveButton.setOnClickListener(new SaveClickListener(this));
		nowDateText.setOnClickListener(new NowDateClickListener(this));
	}
	
	/**
	 * Shows a live step count only when the date label is today's date, so a view of an earlier
	 * day is not overwritten.
	 */
	public void updateStepsIfToday(int steps) {
		String nowdaysportDate = nowDateText.getText().toString();

		Log.i("nowdaysportDate", "nowdaysportDate" + steps + "|||"
				+ nowdaysportDate + "|||"
				+ ApiUtil.formatDate("now", "YY04-MM-DD"));
		if (nowdaysportDate
				.equals(ApiUtil.formatDate("now", "YY04-MM-DD"))) {
			this.updateSteps(steps);
		}
	}
	
	/**
	 * Runs FetchDayStepsRunnable on a new thread with the handler and t.
	 */
	public void fetchDaySteps(int t, Handler handler) {
		Thread sportsThread = new Thread(
				new FetchDayStepsRunnable(this, handler, t));
		sportsThread.start();
	}

	/**
	 * Same as fetchDaySteps, but with FetchDateRunnable and an explicit date string.
	 */
	public void fetchSportsForDate(int t, Handler handler, String date) {
		Thread sportsThread = new Thread(new FetchDateRunnable(this, handler, t,
				date));
		sportsThread.start();
	}

	/**
	 * Opens PhoneCareService with the tip address in the "http" extra and a fixed title.
	 */
	@Override
	public void showHealthTip(View view, String string) {
		Intent wbIntent = new Intent(this, PhoneCareService.class);
		wbIntent.putExtra("http", string);
		wbIntent.putExtra("title", "运动健康贴士");
		this.startActivity(wbIntent);
	}
	
	/**
	 * Handles one packet from the bracelet according to commandState and returns true only after a
	 * live step packet in mode 5; every other path returns false. State kept across calls:
	 * commandState, expectedLength, receivedLength, dayIndex and hourIndex.
	 */
	boolean handleFrame(byte[] buffer, int length) {
		System.out.println("transform 001");
		int syncDone = 0;
		frameFlag = 0;
		// A packet of at least 7 bytes starting 34, 4 clears commandState, so no branch below
		// handles it.
		if (length >= 7 && buffer[0] == 34 && buffer[1] == 4) {
			commandState = 0;
		}

		// Mode 6 waits for the 3-byte acknowledgement 35, 0, 0; commandState returns to 0 whether
		// or not the packet matched.
		if (commandState == 6) {
			if (length < 3 || buffer[0] != 35 || buffer[1] != 0
					|| buffer[2] != 0) {
			} else {
				if (ackTimer != null) {
					ackTimer.cancel();
					ackTimer = null;
				}
				if (!firstSaveFlag) {
					Toast.makeText(
							this,
							this.getResources().getText(
									R.string.main_infomodifysucceed), 3000)
							.show();
				}
				firstSaveFlag = false;
			}
			commandState = 0;
		}

		System.out.println("接收数据" + commandState);
		// Mode 4 rebuilds a 186-byte history block that may arrive in several packets.
		if (commandState == 4) {
			frameFlag = 0;

			// A block header is byte 36 followed by 183 as the unsigned length. Copying is capped
			// at the bytes still missing, so extra bytes in a packet are dropped.
			if (receivedLength == 0 && buffer[0] == 36 && buffer[1] == -73) {
				expectedLength = 186;
				int copyLen = Math.min(expectedLength - receivedLength, length);
				System.arraycopy(buffer, 0, frameBuffer, receivedLength,
						copyLen);
				receivedLength = receivedLength + copyLen;
			} else if (receivedLength == 0 && buffer[0] == 36 && buffer[1] == 0) {
				syncDone = 1;
				Log.i("", "没有数据 " + dayIndex + "_" + hourIndex);
				hourIndex += 3;
				if (hourIndex >= 24) {
					hourIndex = 0;
					++dayIndex;
				}
				float percent = (float) ((dayIndex - 1) * 24 + hourIndex)
						/ (float) (dayCount * 24);
				percent *= 100f;
			} else if (receivedLength == 0 && buffer[0] == 4 && buffer[1] == 0
					&& buffer[2] == 0) {
				// nothing
			} else {
				// Continuation packet. With no header seen, expectedLength is 0, so copyLen is 0
				// and nothing is stored.
				int copyLen = Math.min(expectedLength - receivedLength, length);
				System.arraycopy(buffer, 0, frameBuffer, receivedLength,
						copyLen);
				receivedLength = receivedLength + copyLen;
			}

			// A complete block. syncDone is set even if the checksum fails, so the same block is
			// requested again below.
			if (receivedLength == expectedLength && expectedLength == 186) {
				syncDone = 1;
				int j = 5;
				// Every pair of 0xFF bytes in the sample area (bytes 5 to 185) is zeroed before
				// the checksum is checked.
				while (j <= 184) {
					if (frameBuffer[j] == -1 && frameBuffer[j + 1] == -1) {
						frameBuffer[j] = 0;
						frameBuffer[j + 1] = 0;
					}
					j += 2;
				}
				if (verifyFrame(frameBuffer, expectedLength)) {
					j = 5;
					// Each block fills 90 two-minute slots starting at hourIndex * 30, so the 8
					// blocks of a day cover slots 0 to 719.
					int offset = hourIndex * 30;
					DayData day = dayData[dayIndex - 1];
					// Bytes 2 to 4 carry the year minus 2000, the month and the day.
					day.year = toUnsigned(frameBuffer[2]) + 2000;
					day.month = frameBuffer[3];
					day.day = frameBuffer[4];
					System
							.arraycopy(frameBuffer, 0, day.rawData, 0,
									1440);
					for (int k = 0; k < 90; ++k) {
						// Each sample is two bytes: the top 2 bits are the type and the low 14
						// bits the value. For example, 0x41, 0x02 gives type 1 and value 1 * 256 +
						// 2 = 258. Only samples whose type is not 1 add to totalSteps.
						int sampleType = toUnsigned(frameBuffer[j]) >> 6;
						int sampleValue = (toUnsigned(frameBuffer[j]) & 63) * 256
								+ toUnsigned(frameBuffer[j + 1]);
						day.setSample(offset, sampleType, sampleValue);
						if (sampleType != 1) {
							day.totalSteps += sampleValue;
						}
						j += 2;
						++offset;
					}
					float percent = (float) ((dayIndex - 1) * 24 + hourIndex)
							/ (float) (dayCount * 24);
					percent *= 100f;
					hourIndex += 3;
					if (hourIndex >= 24) {
						hourIndex = 0;
						++dayIndex;
					}
				} else {
					// On a checksum failure the lengths are cleared but dayIndex and hourIndex
					// stay, so the request below repeats this block.
					expectedLength = 0;
					receivedLength = 0;
				}
			}

			if (syncDone != 0) {
				// All dayCount days have been read: work out the minutes per intensity, cache each
				// day and notify mainHandler.
				if (dayIndex > dayCount) {
					syncState = 2;
					disconnectBracelet();

					for (int i = 0; i < dayCount; ++i) {
						DayData day = dayData[i];
						int val = 0;
						// shiftedValues takes slots 360 to 719 of the previous day into 0 to 359,
						// and slots 0 to 359 of this day into 360 to 719. Only type 1 samples
						// count, and each adds 2 minutes to one bucket: above 12 intense, 5 to 12
						// moderate, 1 to 4 light, 0 idle. For example, value 7 adds 2 to
						// moderateMinutes.
						DayData prev = findPreviousDay(day);
						if (prev != null) {
							for (int j = 360; j < 720; ++j) {
								if (prev.sampleTypes[j] == 1) {
									val = prev.sampleValues[j];
									day.shiftedValues[j - 360] = val;
									if (val > 12) {
										day.intenseMinutes += 2;
									} else if (val >= 5) {
										day.moderateMinutes += 2;
									} else if (val >= 1) {
										day.lightMinutes += 2;
									} else if (val == 0) {
										day.idleMinutes += 2;
									}
								}
							}
						}

						for (int j = 0; j < 360; ++j) {
							if (day.sampleTypes[j] == 1) {
								val = day.sampleValues[j];
								day.shiftedValues[j + 360] = val;
								if (val > 12) {
									day.intenseMinutes += 2;
								} else if (val >= 5) {
									day.moderateMinutes += 2;
								} else if (val >= 1) {
									day.lightMinutes += 2;
								} else if (val == 0) {
									day.idleMinutes += 2;
								}
							}
						}
						day.totalMinutes = day.idleMinutes + day.lightMinutes
								+ day.moderateMinutes + day.intenseMinutes;
					}

					String html = "";
					String dayDateDef;

					for (int i = 0; i < dayCount; ++i) {
						DayData day = dayData[i];

						if (day.sampleTypes[i] == 1) {
							day.setSample(i, 0, 0);
						}

						// Days still at the placeholder year are skipped, so only days actually
						// read from the device are cached.
						if (day.year > 2010) {

							dayDateDef = formatDate(day.year, day.month, day.day);
							String cacheKey = "JSON_getsports_" + dayDateDef
									+ "_for" + MyFamily.familyUserId;

							String cK;
							try {
								html = "";
								// The 720 slots become "type:value," pairs, the format
								// loadUserSports splits back on commas and colons.
								for (int k = 0; k < 720; ++k) {
									cK = String.format("%d:%d,", day.sampleTypes[k],
											day.sampleValues[k]);
									html += cK;
								}
								// Builds an object with type, msg, nowdate, refresh_time and a
								// one-record sterArr holding the step total, a target of 10000 and
								// quxian 1. It is stored under a key made of the date and
								// MyFamily.familyUserId.
								JSONObject obj = new JSONObject();
								try {
									JSONArray jsonArr = new JSONArray();
									JSONObject obj1 = new JSONObject();
									obj1.put("id",
											ApiUtil.generateId(9));
									obj1
											.put("device_id",
													deviceAddress);
									obj1.put("all_data", html);
									obj1.put("evaluation", "");
									obj1.put("sport_item", "步行");
									obj1.put("minite", "");
									obj1.put("am_data", day.totalSteps);
									obj1.put("kcal", "");
									obj1.put("fat", "");
									obj1.put("distance", "");
									obj1.put("target", 10000);
									obj1.put("isupdate", 0);
									obj1.put("quxian", 1);
									jsonArr.put(obj1);
									obj.put("type", true);
									obj.put("msg", "获取成功");
									obj.put("nowdate", dayDateDef);
									obj.put("refresh_time", System
											.currentTimeMillis());
									obj.putOpt("sterArr", jsonArr);

								} catch (JSONException e) {
									e.printStackTrace();
								}
								System.out.println(cacheKey);
								System.out.println(obj.toString());

								String v = obj.toString();
								// saveJson may throw IOException, which only skips this day; the
								// remaining days are still processed.
								appContext.saveJson(cacheKey, v);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}

						Calendar c = Calendar
								.getInstance(TimeZone.getTimeZone("GMT+08:00"));
						if (day.year == c.get(Calendar.YEAR)
								&& day.month == c.get(Calendar.MONTH) + 1) {
							int t = day.day;
							int today = c.get(Calendar.DATE);
						}
					}

					// commandState goes to 0 before the notice, so the block logic ignores later
					// packets.
					commandState = 0;
					Message msg = HealthSports.mainHandler.obtainMessage(100);
					HealthSports.mainHandler.sendMessage(msg);

					return false;
				}

				// Otherwise the next block, or a retry, is requested after an 80 ms pause on the
				// calling thread, with commandState set back to 4 for its reply.
				expectedLength = 0;
				receivedLength = 0;
				SystemClock.sleep(80);
				commandState = 4;
				braceletManager.syncFrom(dayIndex, hourIndex);
			}

		} else if (commandState == 5) {
			commandState = 0;
			if (buffer[0] == 38 && buffer[1] == 3) {
				if (verifyFrame(buffer, Math.min(6, buffer.length))) {
					// A 24-bit big-endian count; for example, bytes 0x00, 0x27, 0x10 give 39 * 256
					// + 16 = 10000.
					int currentSteps = toUnsigned(buffer[2]) * 256 * 256
							+ (toUnsigned(buffer[3]) * 256)
							+ toUnsigned(buffer[4]);
					System.out.println("nCurrentsteps:" + currentSteps);
					if (HealthSports.sportType.equals("yundong")) {
						this.updateStepsIfToday(currentSteps);
					}
				}
			}
			return true;
		}

		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		
	}
	
	/**
	 * Wires the report list, the sport item picker, the post image and the tab radios, and shows
	 * the last device name and address when they are non-empty. Must follow initLayout, which sets
	 * deviceName, deviceAddress and context.
	 */
	public void initTabs() {
		reportListView = (ListView) this.findViewById(R.id.lv_sports_baogao);
		reportListView.setOnItemClickListener(new ReportItemClickListener(this));
		itemLayout = (LinearLayout) this.findViewById(R.id.sport_input_ll_xm);
		itemLayout.setOnClickListener(new SportItemClickListener(this));
		postImage = (ImageView) this.findViewById(R.id.moment_img_post);
		postImage.setOnClickListener(new MainPostClickListener(this));
		lastDeviceText = (TextView) this.findViewById(R.id.tvLastDevice);
		lastAddressText = (TextView) this.findViewById(R.id.tvLastAddress);
		if (!deviceName.isEmpty()) {
			lastDeviceText.setText("您上次连接的蓝牙设备:" + deviceName);
		}
		if (!deviceAddress.isEmpty()) {
			lastAddressText.setText("设备地址:" + deviceAddress);
		}
		tab1Layout = (LinearLayout) this.findViewById(R.id.tab1);
		tab2Layout = (LinearLayout) this.findViewById(R.id.tab2);
		tab3Layout = (LinearLayout) this.findViewById(R.id.tab3);
		tab4Layout = (LinearLayout) this.findViewById(R.id.tab4);
		tab1Radio = (RadioButton) this.findViewById(R.id.radio_tab1);
		tab3Radio = (RadioButton) this.findViewById(R.id.radio_tab3);
		tab4Radio = (RadioButton) this.findViewById(R.id.radio_tab4);
		// Tab 3's radio is hidden when FeatureSupport reports the feature off for this context.
		if (!FeatureSupport.isEnabled(context)) {
			tab3Radio.setVisibility(View.GONE);
		}
		tab1Radio.setOnClickListener(new Tab1ClickListener(this));
		tab3Radio.setOnClickListener(new Tab3ClickListener(this));
		tab4Radio.setOnClickListener(new Tab4ClickListener(this));
		curveView = (CurveView) this.findViewById(R.id.curveView1);
		graphLayout = (LinearLayout) this.findViewById(R.id.layoutGraph2);
		graphLayout.setOnClickListener(new GraphClickListener(this));
	}

	/**
	 * Zero or negative counts are ignored, so a missing reading does not blank the shown steps.
	 */
	public void updateSteps(int steps) {
		if (steps > 0) {
			stepsText.setText(steps + "");
		}
	}

	public void fetchDayStats(int t, Handler handler) {
		Thread sportsThread = new Thread(new FetchStatsRunnable(this, handler,
				t));
		sportsThread.start();
	}

	public void uploadSportsForDate(int t, Handler handler, String date) {
		Thread sportsThread = new Thread(new UploadDateRunnable(this, handler,
				t, date));
		sportsThread.start();
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * Fills the stats and day curve from responseDoc and does nothing when it is empty. The curve
	 * is redrawn only when quxian is 1 and the decoded all_data is non-empty.
	 */
	public void loadUserSports() {
		System.out.println("changeuser");
		if (!this.responseDoc.isEmpty()) {
			responseDoc.getIn("am_data");
			if (responseDoc.getIn("target") == 0) {
			}
			// Distance and kcal are shown with one decimal; for example, 2.456 shows as "2.5".
			double distance = ApiUtil.toDouble(responseDoc.get("distance"));
			double kcal = ApiUtil.toDouble(responseDoc.get("kcal"));
			// The value shown here comes from the "am_data" field. The step count is applied right
			// after through updateSteps, which skips zero.
			this.stepsText.setText(responseDoc.get("am_data") + "");
			this.distanceText.setText(String.format("%1.1f", distance));
			this.kcalText.setText(String.format("%1.1f", kcal));
			this.dateText.setText(responseDoc.get("createtime") + "");
			this.updateSteps(responseDoc.getIn("am_data"));
			System.out.println("quxian" + responseDoc.getIn("quxian"));
			if (responseDoc.getIn("quxian") == 1) {
				String as = ApiUtil.decodeData(responseDoc.get("all_data"));
				if (!as.equals("")) {
					// At least 720 comma-separated "type:value" entries are needed, as handleFrame
					// writes them; fewer entries, or an entry without a colon, throws. Non-numeric
					// parts parse as 0.
					String[] asarr = as.split(",");
					int[] asarr1 = new int[720];
					int[] asarr2 = new int[720];
					for (int i = 0; i < 720; i++) {
						asarr1[i] = ApiUtil.parseInt(asarr[i].split(":")[0], 0);
						asarr2[i] = ApiUtil.parseInt(asarr[i].split(":")[1], 0);
					}
					this.dayCurve.setDate(asarr1, asarr2);
				}
			}
		}
	}

	/**
	 * Shows the next-day button only when the ApiClient count from midnight of the shown date up
	 * to "now" is above 0; an empty label counts from today.
	 */
	public void updateNextDayVisibility() {

		ApiClient api = new ApiClient();
		String sDateTime = nowDateText.getText().toString();
		if (sDateTime.equals(""))
			sDateTime = ApiUtil.formatDate("now", "YY04-MM-DD");
		try {
			sDateTime = URLEncoder.encode(sDateTime, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int count = api
				.queryCount("d", sDateTime + " 00:00:00", "now");
		if (count <= 0) {
			this.nextDayButton.setVisibility(View.GONE);
		} else {
			this.nextDayButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clears the text fields to "--", sets the progress ring to 0 of 10000 and draws a flat
	 * 720-slot curve.
	 */
	public void resetDisplay() {
		stepsText.setText("--");
		distanceText.setText("--");
		kcalText.setText("--");
		targetText.setText("--");
		stateText.setText("--");
		this.circleProgress.setBkgndColor(0xfff4f4f4);
		this.circleProgress.setRange(0, 10000);
		this.circleProgress.setPos(0);
		this.circleProgress.setText("0", false);
		this.circleProgress.setTextT(String.format(
				"%s 0.0%s",
				getResources().getText(R.string.main_finishpercentage),
				("%")), false);
		this.circleProgress.setTextB((String) getResources().getText(
				R.string.main_targetright), true);
		int[] value1 = new int[720];
		int[] value2 = new int[720];
		for (int i = 0; i < 720; i++) {
			value1[i] = 0;
			value2[i] = 0;
		}
		this.dayCurve.setDate(value1, value2);
	}

	public void onStepTick() {
		elapsedSeconds++;
		this.formatElapsedTime();
	}

	/**
	 * Returns true when the chosen todayYear, todayMonth and todayDay are not after the date
	 * initLayout captured in todayParts; otherwise shows a message and returns false. For example,
	 * the same year and month with todayDay 12 against a part of 10 fails at the third test.
	 */
	public boolean checkDateNotFuture() {
		if (todayYear > Integer.parseInt(todayParts[0])) {
			UrlSigner.showMessage(this, "日期不能超过今天");
		} else if ((todayYear == Integer.parseInt(todayParts[0]))
				&& (todayMonth > Integer.parseInt(todayParts[1]))) {
			UrlSigner.showMessage(this, "日期不能超过今天");
		} else if ((todayYear == Integer.parseInt(todayParts[0]))
				&& (todayMonth == Integer.parseInt(todayParts[1]))
				&& (todayDay > Integer.parseInt(todayParts[2]))) {
			UrlSigner.showMessage(this, "日期不能超过今天");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The upload thread is started only when IndexActivity.userInfo is set.
	 */
	public void uploadSportsData() {
        if (IndexActivity.userInfo != null) {
            new Thread(new UploadSportsRunnable(this)).start();
        }
    }

	/**
	 * With hasRemoteHistory, the report gets the shown start and end dates; otherwise it gets
	 * historyJson, and when there is none a toast is shown instead.
	 */
	public void history(View v) {
		if (hasRemoteHistory) {
			String start = startDateText.getText().toString();
			String end = endDateText.getText().toString();
			Intent intent = new Intent(this, HistoryYundongActivity.class);
			intent.putExtra("hand", true);
			intent.putExtra("start", start);
			intent.putExtra("end", end);
			startActivity(intent);
		} else {
			if (StringUtils.isEmpty(historyJson)) {
				Toast.makeText(this, "无数据，无法查看数据报表", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, HistoryYundongActivity.class);
				intent.putExtra("hand", false);
				intent.putExtra("data", historyJson);
				startActivity(intent);
			}
		}
	}

	/**
	 * Skipped when no device address is known, which is the case when no device has been saved.
	 */
	public void disconnectBracelet() {
		if (deviceAddress.length() != 0) {
			braceletManager.disconnect();
		}
	}

	/**
	 * Request code 4 returns a picked device with result code 1 and the name and address extras.
	 * Any live connection is reset and the progress dialog is created once and then reused. A
	 * connection to the new address is started with this activity as listener, and connectState
	 * becomes 1.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case (4): {
			Log.i("", "新的设备？");
			if (resultCode == 1) {
				deviceName = data.getStringExtra("name");
				deviceAddress = data.getStringExtra("address");
				if (braceletManager.isConnected()) {
					braceletManager.reset();
					connectState = 0;
				}
				if (deviceAddress.length() > 0) {
					if (syncDialog == null) {
						String[] msgArr = {
								"正在连接设备",
								"导出设备数据",
								"上传数据",
								"完成" };
						syncDialog = new SyncProgressDialog(this, "运动手环",
								"取消", msgArr);
						syncDialog.setListener(syncListener);
						syncDialog.show();
					}
					braceletManager.reset();
					braceletManager.connect(deviceAddress);
					braceletManager.setListener(this);
					connectState = 1;
				}
			}
			break;
		}
		}
	}
	
	/**
	 * Inflates the layout, runs initHeaderView, looks up the stats views, then runs initLayout and
	 * initTabs, hides the connect controls, shows the user's name and picture, and starts the
	 * first fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplication();
		appContext = (AppContext) context.getApplicationContext();
		setContentView(R.layout.my_family_sports);
		Intent intent = getIntent();
		selectedTime = intent.getStringExtra("key_time");
		intent.getStringExtra("select");
		initHeaderView();
		// 初始化控件
		stepsText = (TextView) this.findViewById(R.id.tvCurSteps);
		distanceText = (TextView) this
				.findViewById(R.id.family_sports_tv_distance);
		kcalText = (TextView) this.findViewById(R.id.family_sports_tv_kcal);
		targetText = (TextView) this.findViewById(R.id.sporttarget);
		connectButton = (Button) this.findViewById(R.id.btn_sport_con);
		dateText = (TextView) this
				.findViewById(R.id.tv_sports_date);
		stateText = (TextView) this
				.findViewById(R.id.tv_sports_state);
		connectButton.setOnClickListener(new ConnectClickListener(this));
		connectHandler = new ConnectHandler(this);

		initLayout();
		initTabs();
		// Bluetooth Low Energy needs API level 18, so on older systems the connect area, post
		// image and connect button are hidden and a notice is shown.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 18) {
			LinearLayout connectLayout = (LinearLayout) this
					.findViewById(R.id.layoutConnect);
			connectLayout.setVisibility(View.GONE);
            Toast.makeText(this, "您的手机不支持蓝牙4.0设备的数据传输", Toast.LENGTH_SHORT).show();
			this.postImage.setVisibility(View.GONE);
			connectButton.setVisibility(View.GONE);
		} else {
			LinearLayout connectLayout = (LinearLayout) headerLayout
					.findViewById(R.id.layoutConnect);

			connectLayout.setVisibility(View.GONE);
		}

		// IndexActivity.userInfo must be set here; a null map throws before anything below runs.
		String hurl = (String) IndexActivity.userInfo
				.get("key_headpic");
		String username = (String) IndexActivity.userInfo
				.get("key_name");

		// myname is built before the null test but shown only when username is set.
		String myname = username + "的运动";
		if (username != null) {
			TextView name = (TextView) this.findViewById(R.id.tvMyname);
			name.setText(myname);
		}

        if (hurl != null) {
            ImageView iv_ac_userfaceimage = (ImageView) this
                    .findViewById(R.id.iv_headpic);
            ImageLoader m_img = new ImageLoader(BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.user));
            m_img.display(hurl, iv_ac_userfaceimage);
        }
        // fetchDaySteps reports to dayHandler; loadUserSports runs at once from whatever
        // responseDoc holds, without waiting for the fetch.
        fetchDaySteps(2, dayHandler);
        loadUserSports();
	}

	/**
	 * Undoes onCreate: unregisters the receiver from registerBleReceiver, resets and destroys the
	 * bracelet manager, and cancels the three timers so their tasks stop.
	 */
	@Override
	public void onDestroy() {
		this.unregisterReceiver(this.bleReceiver);
		braceletManager.reset();
		braceletManager.destroy();
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		if (this.ackTimer != null) {
			this.ackTimer.cancel();
			this.ackTimer = null;
		}
		if (this.syncTimer != null) {
			this.syncTimer.cancel();
			this.syncTimer = null;
		}
		super.onDestroy();
	}

}
