/*
 * Shows, enters and syncs blood pressure readings (systolic, diastolic, pulse) for the family
 * member held in IndexActivity.currentItem. onCreate runs initFields, then setupViews, then
 * startInit, and this order matters: handlers, preferences and the BLE receiver must exist before
 * views read the last device and before the first background load is handed refreshHandler.
 * Network loads run on new threads built from helper runnables, and each is passed this activity
 * and the Handler the caller chose. Bytes from a BLE device are cut into frames by parseFrame,
 * which stores values in shared fields and signals bleHandler.
 */
package net.velsaro.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BleDeviceManager;
import net.tortavia.app.adapter.XueyaItemAdapter;
import net.tortavia.app.callback.HealthTipListener;
import net.tortavia.app.ui.IndexActivity;
import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.ui.model.BpRecord;
import net.tortavia.app.ui.support.FeatureSupport;
import net.tellatra.util.ImageLoader;
import net.tellatra.util.UrlSigner;
import net.velsaro.app.adapter.ListView_sports_Adapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.ApiUtil;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HealthXueyaActivity extends Activity implements View.OnClickListener,
		HealthTipListener {
	private LinearLayout tab1Layout;
	private LinearLayout tab2Layout;
	private LinearLayout tab3Layout;
	private LinearLayout tab4Layout;
	TextView inputTimeText;
	TextView pulseValueText;
	TextView measureTimeText;
	TextView pulseStatusText;
	TextView statusText;
	TextView highText;
	TextView lowText;
	private ImageView leftArrow;
	private ImageView rightArrow;
	TextView startTimeText;
	TextView endTimeText;
	private ImageView connectIcon;
	private LinearLayout dateLayout;
	private LinearLayout timeLayout;
	TextView dbpText;
	private LinearLayout pulseLayout;
	private LinearLayout dbpLayout;
	private LinearLayout sbpLayout;
	private TextView bpStatusText;
	TextView sbpText;
	TextView pulseText;
	private TextView glucoseText;
	private TextView timeText;
	ListView reportListView;
	private RadioButton radioTab3;
	private RadioButton radioTab4;
	RadioButton radioTab1;
	DrawChart chart;
	JSONArray listArray;
	JSONArray dayArray;
	ListView resultList;
	int nowYear;
	int nowMonth;
	int nowDay;
	int nowHour;
	int nowMinute;
	private String[] nowDateArr;
	/**
	 * Holds BpRecord items; selectRecord casts and indexes into it.
	 */
	List itemList;
	private TextView lastDeviceText;
	private TextView lastAddressText;
	TextView nowDateText;
	TextView inputDateText;
	private TextView glucoseDateText;
	private Button connectButton;
	Button saveButton;
	private Button reportButton;
	PullToRefreshListView xueyaListRefresh;
	PullToRefreshListView tab2Refresh;
	private ListView tab2ListView;
	String bpValue;
	String pulseValue;
	String statusValue;
	String timeValue;
	String pulseStatus;
	/**
	 * Preference file for the saved BLE device; onActivityResult reads the same file by its
	 * literal name.
	 */
	private String prefsName = "BLE_Device";
	private ScrollView scrollView;
	private LinearLayout contentLayout;

	PullToRefreshScrollView scrollRefresh;

	AppContext appContext;
	JSONObject recordObject;
	long lastTime;
	NumberPicker numberPicker = null;
	AlertDialog alertDialog = null;
	List records = new ArrayList();
	List sportItems = new ArrayList();
	int pageNo = 0;
	int pageSize = 0;
	int totalCount = 0;
	Context context;
	String extraTime = "";
	boolean refreshing = false;
	boolean loaded = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	Doc doc = new Doc();

	Handler uiHandler;

	private int loadedCount = 0;

	private int loadedPage = 0;

	public Handler mainHandler = null;

	public Handler refreshHandler = null;

	/**
	 * Set to 1 when onActivityResult starts a connection and to 0 when it disconnects.
	 */
	int bleState = 0;
	BleDeviceManager bleManager = null;
	boolean connected = false;
	SoundPool soundPool;
	int connectedSoundId;
	Handler bleHandler = null;
	String lastAddress = "";
	private String lastName = "";
	/**
	 * Its space-free form prefixes the preference keys for the saved device name and address.
	 */
	String bleDeviceName = "SZLSD SPPLE Module";
	private int retryCount = 0;

	final int baseRequestCode = 101;

	public void back(View v) {
		finish();
	}

	/**
	 * Splits the bpValue text at its slash into the high and low fields, choosing by length.
	 * "90/60" (5 chars) gives 90 and 60, and "120/100" (7) gives 120 and 100. For 6 chars the
	 * slash position decides: "95/105" gives 95 and 105, while "120/80" gives 120 and 80. bpValue
	 * must be set first, as selectRecord does.
	 */
	public void showSelected() {
		if (bpValue.length() == 5) {
			highText.setText(bpValue.substring(0, 2));
			lowText.setText(bpValue.substring(3, 5));
		} else if (bpValue.length() == 6) {
			if (bpValue.substring(2, 3).equals("/")) {
				highText.setText(bpValue.substring(0, 2));
				lowText.setText(bpValue.substring(3, 6));
			} else {
				highText.setText(bpValue.substring(0, 3));
				lowText.setText(bpValue.substring(4, 6));
			}

		} else {
			highText.setText(bpValue.substring(0, 3));
			lowText.setText(bpValue.substring(4, 7));
		}

		pulseValueText.setText(pulseValue);
		measureTimeText.setText(timeValue);
		statusText.setText(statusValue);
		pulseStatusText.setText(pulseStatus);
		// Checks the first radio button and switches to tab 1 so the copied values are visible.
		radioTab1.setClickable(true);
		radioTab1.setChecked(true);
		if (radioTab1.isSelected()) {

		}
		showTab(1);

	}

	/**
	 * Each load method starts a new thread with a helper runnable that gets this activity, the
	 * caller's Handler and the avoidCache flag, so the call returns at once and the UI thread is
	 * not blocked.
	 */
	public void loadRecords(final int avoidCache, final Handler handler) {
		new Thread(new RecordsThread(this, handler, avoidCache)).start();
	}

	public void loadHistory(final int avoidCache, final Handler handler) {
		new Thread(new HistoryThread(this, handler, avoidCache)).start();
	}

	public void loadDayData(final int avoidCache, final Handler handler) {
		new Thread(new DayDataThread(this, handler, avoidCache)).start();
	}

	/**
	 * Copies the chosen BpRecord's fields into the activity before sending message 156, so
	 * whatever handles that message reads the new values. index must be a valid position in
	 * itemList.
	 */
	public void selectRecord(int index) {
		Message msg = new Message();

		msg.what = 156;
		bpValue = ((BpRecord) itemList.get(index)).getBp();
		pulseValue = ((BpRecord) itemList.get(index)).getPulse();
		statusValue = ((BpRecord) itemList.get(index)).getStatus();
		timeValue = ((BpRecord) itemList.get(index)).getTime();
		pulseStatus = ((BpRecord) itemList.get(index)).getPulseStatus();
		uiHandler.sendMessage(msg);
	}


	/**
	 * startInit calls this variant with avoidCache 2 and refreshHandler.
	 */
	public void loadDayDataAlt(final int avoidCache, final Handler handler) {
		new Thread(new DayDataThreadB(this, handler, avoidCache)).start();
	}

	/**
	 * BpLoadThread is itself a Thread, so it is started directly instead of being wrapped; page
	 * number and page size pass through unchanged.
	 */
	final void startBpLoad(final String action, final int avoidCache,
			final Handler handler, int nowPage, int nowPageSize) {
		new BpLoadThread(this, nowPage, action, avoidCache, nowPageSize,
				handler).start();
	}

	XueyaItemAdapter itemAdapter;
	/**
	 * Adapter over sportItems for the tab-2 list, created in setupViews.
	 */
	ListView_sports_Adapter sportAdapter;


	public void loadSports(final int avoidCache, final Handler handler,
			String time) {
		new Thread(new SportsLoadThread(this, handler, avoidCache, time))
				.start();
	}

	/**
	 * Same as loadSports but with SportsLoadThreadB; time reaches the runnable unchanged.
	 */
	public void loadSportsAlt(final int avoidCache, final Handler handler,
			String time) {
		new Thread(new SportsLoadThreadB(this, handler, avoidCache, time))
				.start();
	}

	/**
	 * Opens PhoneCareService with the tip URL under the "http" extra and a fixed title.
	 */
	@Override
	public void onTipClick(View view, String url) {
		Intent intent = new Intent(this, PhoneCareService.class);
		intent.putExtra("http", url);
		intent.putExtra("title", "血压健康贴士");
		startActivity(intent);
	}

	/**
	 * Sets up the tab-4 result list with pull-down refresh only, no pull-up loading, a transparent
	 * divider and selector, and item clicks routed to XueyaListItemClickListener.
	 */
	final void initTabList() {
		xueyaListRefresh = (PullToRefreshListView) findViewById(R.id.tab4listviewRefresh_xueya);

		xueyaListRefresh.setPullLoadEnabled(false);
		xueyaListRefresh.setPullRefreshEnabled(true);
		xueyaListRefresh.setOnRefreshListener(new XueyaListRefreshListener(this));

		resultList = xueyaListRefresh.getRefreshableView();
		resultList.smoothScrollToPosition(200);
		resultList.setDivider(getResources().getDrawable(
				android.R.color.transparent));// 设置ListView的分割线透明
		resultList.setSelector(android.R.color.transparent);
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the divider is 16 dp converted to pixels for
		// this screen's density.
		resultList.setDividerHeight((int) TypedValue.applyDimension(1, 16,
				getResources().getDisplayMetrics()));
		resultList.setOnItemClickListener(new XueyaListItemClickListener(this));

	}

	/**
	 * Hides all four tab layouts and turns off pull-to-refresh first, then shows only the
	 * requested tab. Refresh is turned back on only for tabs 1 and 4, and a value outside 1 to 4
	 * leaves every tab hidden. scrollRefresh must already exist, which initScrollView ensures.
	 */
	final void showTab(int nTab) {
		tab1Layout.setVisibility(View.GONE);
		tab2Layout.setVisibility(View.GONE);
		tab3Layout.setVisibility(View.GONE);
		tab4Layout.setVisibility(View.GONE);
		scrollRefresh.setPullRefreshEnabled(false);

		if (nTab == 1) {
			tab1Layout.setVisibility(View.VISIBLE);
			scrollRefresh.setPullRefreshEnabled(true);

		}

		if (nTab == 2) {
			tab2Layout.setVisibility(View.VISIBLE);
		}

		if (nTab == 3) {
			tab3Layout.setVisibility(View.VISIBLE);
		}
		if (nTab == 4) {
			tab4Layout.setVisibility(View.VISIBLE);
			scrollRefresh.setPullRefreshEnabled(true);
		}

	}

	/**
	 * Runs last in onCreate because it needs refreshHandler from initFields and the views from
	 * setupViews.
	 */
	private void startInit() {
		loadDayDataAlt(2, refreshHandler);
		showUserData();
	}

	/**
	 * Places the inflated contentLayout inside the refreshable scroll view, so setupViews must
	 * inflate it before calling this.
	 */
	private void initScrollView() {
		scrollRefresh = (PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView_xueya);
		scrollRefresh.setPullRefreshEnabled(true);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		scrollView = scrollRefresh.getRefreshableView();
		scrollView.addView(contentLayout);

		scrollRefresh.setOnRefreshListener(new ScrollRefreshListener(this));

		// Build.VERSION.SDK is a string, hence parseInt. Below API 18 the connect icon is hidden
		// and a toast is shown, while the connect layout is hidden on every version.
		if (Integer.parseInt(Build.VERSION.SDK) < 18) {
			((LinearLayout) contentLayout.findViewById(R.id.layoutConnect))
					.setVisibility(View.GONE);
			connectIcon.setVisibility(View.GONE);
			Toast.makeText(this, "您的手机不支持蓝牙4.0设备的数据传输",
					Toast.LENGTH_SHORT).show();
		} else {
			((LinearLayout) contentLayout.findViewById(R.id.layoutConnect))
					.setVisibility(View.GONE);
		}

	}

	/**
	 * onActivityResult calls this after request 5 returns RESULT_OK.
	 */
	private void reloadData() {
		new Thread(new ReloadThread(this)).start();

	}

	/**
	 * Runs on the calling thread and may throw on network or JSON errors. The signature comes from
	 * UrlSigner.sign over a fixed string followed by action, user id and target user id, in that
	 * order. It is passed with the endpoint and params to requestJson.
	 */
	final JSONObject fetchDayData() throws IOException, AppException,
			JSONException {
		String url = "https://health.example/action/json_201411/bloodpressure.jsp";
		HashMap params = new HashMap();
		params.put("action", "getbpdaydata");
		params.put("userid", appContext.getUserId() + "");
		params.put("foruserid",
				(String) IndexActivity.currentItem.get("key_userid"));
		String sign = UrlSigner.sign("https://health.example/action/json_201411/apppush.jsp" + (String) params.get("action") + (String) params.get("userid") + (String) IndexActivity.currentItem.get("key_userid"));
		return appContext.requestJson(sign, url, true, params);
	}

	final void onEmpty() {
	}

	/**
	 * Reads the last device name and address from the BLE_Device preferences, keyed by the device
	 * name with spaces removed plus a suffix, so "A B" gives keys starting "AB_". It then
	 * registers bleReceiver for five BLEBP actions, and onDestroy unregisters it.
	 */
	private void initBle() {
		SharedPreferences mPreferences = getSharedPreferences(this.prefsName,
				0);
		lastName = mPreferences.getString(
				removeSpaces(bleDeviceName) + "_" + "history_BthName", "");
		lastAddress = mPreferences.getString(
				removeSpaces(bleDeviceName) + "_" + "history_BthAddress", "");
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("BLEBP_ACTION_RECVDATA");
		localIntentFilter.addAction("BLEBP_ACTION_WRITEOK");
		localIntentFilter.addAction("BLEBP_ACTION_CONNECTED");
		localIntentFilter.addAction("BLEBP_ACTION_DISCONNECTED");
		localIntentFilter.addAction("BLEBP_ACTION_CONNECTTIMEOUT");
		registerReceiver(bleReceiver, localIntentFilter);

		// bleManager exists only on API 18 and above; on older versions it stays null, which
		// onDestroy checks.
		if (Integer.parseInt(Build.VERSION.SDK) >= 18) {
			bleManager = new BleDeviceManager(this);
		}
		bleHandler = new BleHandler(this);
	}

	private void initRefreshHandler() {
		refreshHandler = new RefreshHandler(this);
	}

	/**
	 * Maps a signed Java byte to 0..255 by adding 256 to negatives, so -48 becomes 208 and 5 stays
	 * 5.
	 */
	public int toUnsigned(byte value) {
		if (value < 0) {
			return value + 256;
		} else {
			return value;
		}
	}

	byte[] receiveBuffer = new byte[256];
	byte[] sendBuffer = new byte[256];
	int bufferLength = 0;

	/**
	 * Created with the activity, so initBle registers and onDestroy unregisters the same instance.
	 */
	private final BroadcastReceiver bleReceiver = new BleReceiver(this);

	/**
	 * Must run before setupViews because it sets context, appContext and the handlers that later
	 * calls use. SoundPool is created with 10 streams and the connected sound is loaded once here;
	 * onDestroy releases the pool.
	 */
	public void initFields() {
		context = getApplication();
		appContext = (AppContext) context.getApplicationContext();
		soundPool = new SoundPool(10, 1, 5);
		connectedSoundId = this.soundPool.load(this, R.raw.connected, 0);
		uiHandler = new UiHandler(this);
		mainHandler = new MainHandler(this);
		// refreshHandler is created before initBle and before startInit hands it to the first
		// load.
		initRefreshHandler();
		initBle();
	}

	/**
	 * Shows the values held in sbp, dbp, pulse and the status and time strings, as set by
	 * readRecord or by a nine-byte frame in parseFrame. It touches views, so it must run on the UI
	 * thread.
	 */
	final void updateBpViews() {
		highText.setText(new StringBuilder(String.valueOf(sbp)).toString());
		lowText.setText(new StringBuilder(String.valueOf(dbp)).toString());
		pulseValueText.setText(new StringBuilder(String.valueOf(pulse))
				.toString());
		pulseStatusText.setText(new StringBuilder(String.valueOf(heartStatus))
				.toString());
		statusText.setText(new StringBuilder(String.valueOf(bpStatus)).toString());
		measureTimeText.setText(new StringBuilder(String.valueOf(measureTime))
				.toString());
	}

	/**
	 * Copies one JSON record into the measurement fields. If a key is missing, the JSONException
	 * is printed: fields read before that key are already overwritten, and those after it keep
	 * their previous values.
	 */
	private void readRecord(JSONObject object) {
		try {
			sbp = object.getInt("bp_sbp");
			dbp = object.getInt("bp_dbp");
			pulse = object.getInt("bp_pulse");
			heartStatus = object.getString("xinlv_zhuangtai");
			bpStatus = object.getString("zhuangtai");
			measureTime = object.getString("bp_measuretime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Parses a device frame that starts with 0xD0 0xC2; byte 2 holds the payload length
	private int parseFrame(byte[] data, int length) {
		Log.i("", "transform 001");
		// Returns how many bytes were used: 0 when fewer than 6 bytes or fewer than the declared
		// frame size have arrived, and the frame size after a recognized frame. When the header,
		// checksum or frame type does not match, the input length comes back unchanged.
		if (length < 6) {
			length = 0;
		} else {
			Log.i("", "transform 002");
			if ((data[0] == -48) && (data[1] == -62)) {
				Log.i("", "transform 003");
				// Frame size is 4 plus the payload length byte, so data[2] = 4 gives 8 bytes and
				// data[2] = 5 gives 9.
				int frameLength = 4 + toUnsigned(data[2]);
				if (length < frameLength) {
					length = 0;
				} else {
					Log.i("", "transform 004");
					// The last byte of the frame is compared with the checksum of bytes 3 to
					// frameLength - 2; for an 8-byte frame, bytes 3..6 are checked against
					// data[7].
					if (checksum(data, frameLength - 1) == data[(frameLength - 1)]) {
						Log.i("", "transform 005");
						// An 8-byte frame with type byte -53 (0xCB) carries a big-endian 16-bit
						// value in bytes 4 and 5 and a second value in byte 6; bytes 0x01 0x2C
						// give 300. Both go to bleHandler as message 2 in arg1 and arg2.
						if ((frameLength == 8) && (data[3] == -53)) {
							int nbp = 256 * toUnsigned(data[4])
									+ toUnsigned(data[5]);
							int heart = toUnsigned(data[6]);
							Log.i("", "nbp=" + nbp + "   nHeart=" + heart);
							Message pressureMessage = bleHandler.obtainMessage(2);
							pressureMessage.arg1 = nbp;
							pressureMessage.arg2 = heart;
							bleHandler.sendMessage(pressureMessage);
							length = frameLength;
						} else if ((frameLength == 9) && (data[3] == -52)) {
							sbp = toUnsigned(data[4]);
							dbp = toUnsigned(data[5]);
							pulse = toUnsigned(data[6]);
							extraValue = toUnsigned(data[7]);
							Message resultMessage = bleHandler.obtainMessage(3);
							bleHandler.sendMessage(resultMessage);
							length = frameLength;
						}
					}
				}
			}
		}
		return length;
	}

	// CRC-8 (polynomial 0x8C, reflected) over the bytes from index 3 up to length
	private byte checksum(byte[] data, int length) {
		// Masking with 0xFF before each unsigned shift keeps a negative byte from shifting in sign
		// bits.
		byte crc = 0;
		for (int i = 3; i < length; i++) {
			crc ^= data[i];
			for (int bit = 0; bit < 8; bit++) {
				if ((crc & 0x1) != 0)
					crc = (byte) (((crc & 0xFF) >>> 1) ^ 0x8C);
				else
					crc = (byte) ((crc & 0xFF) >>> 1);
			}
		}
		return crc;
	}

	/**
	 * Does nothing while doc is empty. Otherwise it passes the am_data value to onTabChanged and,
	 * when quxian is 1 and all_data is non-empty, reads all_data as comma-separated colon pairs,
	 * expecting at least 720 of them.
	 */
	public void showUserData() {
		System.out.println("changeuser");
		if (!doc.isEmpty()) {
			doc.getIn("am_data");
			if (doc.getIn("target") == 0) {
			}
			onTabChanged(doc.getIn("am_data"));
			System.out.println("quxian" + doc.getIn("quxian"));
			if (doc.getIn("quxian") == 1) {
				String allData = ApiUtil.getDataString(doc.get("all_data"));
				if (!allData.equals("")) {
					String[] arrayOfString = allData.split(",");
					int[] sbpValues = new int[720];
					int[] dbpValues = new int[720];
					for (int i = 0; i < 720; i++) {
						sbpValues[i] = ApiUtil.toInt(
								arrayOfString[i].split(":")[0], 0);
						dbpValues[i] = ApiUtil.toInt(
								arrayOfString[i].split(":")[1], 0);
					}
				}
			}
		}
	}

	public void onTabChanged(int paramInt) {
	}

	public void checkDate() {
		String nowDate = nowDateText.getText().toString();
		if (nowDate.equals("")) {
			nowDate = ApiUtil.formatDate("now", "YY04-MM-DD");
		}
		try {
			nowDate = URLEncoder.encode(nowDate, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes only plain spaces, not other whitespace; initBle and onActivityResult use it to
	 * build preference keys.
	 */
	public String removeSpaces(String str) {

		return str.replace(" ", "");
	}

	/**
	 * Checks systolic, diastolic and pulse text in that order after trimming. The first empty one
	 * shows its own toast and the method returns false, so only one message appears per call. It
	 * returns true only when all three are filled; their content is not parsed here.
	 */
	public boolean validateInput() {

		boolean b = false;
		String strSbp = new StringBuilder(String.valueOf(sbpText.getText()
				.toString().trim())).toString();
		String strDbp = new StringBuilder(String.valueOf(dbpText.getText()
				.toString().trim())).toString();
		String strPulse = new StringBuilder(String.valueOf(pulseText.getText()
				.toString().trim())).toString();
		if (StringUtils.isEmpty(strSbp)) {
			UrlSigner.showToast(this, "请输入收缩压(高压)");
		} else if (StringUtils.isEmpty(strDbp)) {
			UrlSigner.showToast(this, "请输入舒张压(低压)");
		} else if (StringUtils.isEmpty(strPulse)) {
			UrlSigner.showToast(this, "请输入心率");
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * Latest measurement, written by readRecord and by parseFrame on a 9-byte frame, and read by
	 * updateBpViews.
	 */
	int sbp = 0;
	int dbp = 0;
	int pulse = 0;
	String heartStatus = "";
	String bpStatus = "";
	String pendingTime;
	String pendingDate;
	private int extraValue;
	public String measureTime;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Request 4 re-reads the saved device from the same preferences as initBle, drops any
		// current connection, then connects to the saved address if one exists. bleState becomes 0
		// on disconnect and 1 once a connect is started.
		case 4:
			SharedPreferences mPreferences = getSharedPreferences("BLE_Device",
					0);

			lastName = mPreferences.getString(
					removeSpaces(bleDeviceName) + "_" + "history_BthName", "");
			lastAddress = mPreferences.getString(
					removeSpaces(bleDeviceName) + "_" + "history_BthAddress",
					"");
			if (bleManager.isConnected()) {
				bleManager.disconnect();
				bleState = 0;
			}

			if (lastAddress.length() > 0) {
				Log.i("mstrSelBLEAddress", lastAddress);
				bleManager.connect(lastAddress);
				bleState = 1;

			}
			break;
		case 5:
			// -1 is Activity.RESULT_OK; any other result leaves the shown data as it is.
			if (resultCode == -1) {
				reloadData();
			}

			break;
		default:
			break;

		}

	}

	/**
	 * Most widgets are looked up through contentLayout, because it is inflated here without a
	 * parent and only attached later by initScrollView. It relies on context and on lastName and
	 * lastAddress from initFields.
	 */
	public void setupViews() {
		String headPic = (String) IndexActivity.currentItem.get("key_headpic");
		String name = (String) IndexActivity.currentItem.get("key_name");
		// Name and head picture are each optional; a null value skips that view.
		if (name != null) {
			name = name + "的血压";
			((TextView) findViewById(R.id.tvMyname)).setText(name);
		}
		if (headPic != null) {
			ImageView iv_headpic = (ImageView) findViewById(R.id.iv_headpic);
			Bitmap mdefaultBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.user);
			ImageLoader mImageLoader = new ImageLoader(mdefaultBitmap);
			mImageLoader.load(headPic, iv_headpic);
		}

		View header = LayoutInflater.from(context).inflate(
				R.layout.my_family_sports_header, null);

		contentLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.my_family_xueya_cout, null);


		startTimeText = (TextView) findViewById(R.id.tv_time_start);

		startTimeText.setOnClickListener(new StartTimeClickListener(this));
		endTimeText = (TextView) findViewById(R.id.tv_time_end);

		endTimeText.setOnClickListener(new EndTimeClickListener(this));
		reportListView = (ListView) contentLayout
				.findViewById(R.id.lv_xueya_baogao);
		reportButton = (Button) findViewById(R.id.btn_xueya_baobiao);
		reportButton.setOnClickListener(new ReportClickListener(this));

		glucoseText = (TextView) contentLayout
				.findViewById(R.id.glucose_input_et_glucose);

		highText = (TextView) contentLayout
				.findViewById(R.id.tv_xueya_gao_value);
		lowText = (TextView) contentLayout.findViewById(R.id.tv_xueya_di_value);
		pulseValueText = (TextView) contentLayout
				.findViewById(R.id.tv_xueya_xinlv_value);
		pulseStatusText = (TextView) contentLayout
				.findViewById(R.id.tv_xueya_xinlv_status);
		statusText = (TextView) contentLayout.findViewById(R.id.tv_xueya_status);
		bpStatusText = (TextView) contentLayout
				.findViewById(R.id.family_tv_bp_status);

		pulseLayout = (LinearLayout) contentLayout
				.findViewById(R.id.ll_xueya_cout_pulse);
		pulseLayout.setOnClickListener(new PulseClickListener(this));

		dbpLayout = (LinearLayout) contentLayout
				.findViewById(R.id.ll_xueya_cout_dbp);
		dbpLayout.setOnClickListener(new DbpClickListener(this));

		sbpLayout = (LinearLayout) contentLayout
				.findViewById(R.id.ll_xueya_cout_sbp);
		sbpLayout.setOnClickListener(new SbpClickListener(this));
		measureTimeText = (TextView) contentLayout
				.findViewById(R.id.tvDatatime);
		inputTimeText = (TextView) contentLayout
				.findViewById(R.id.xueya_input_tv_time2);

		sbpText = (TextView) contentLayout.findViewById(R.id.tv_xueya_cout_sbp);
		dbpText = (TextView) contentLayout.findViewById(R.id.tv_xueya_cout_dbp);
		pulseText = (TextView) contentLayout
				.findViewById(R.id.tv_xueya_cout_pulse);
		timeLayout = (LinearLayout) contentLayout
				.findViewById(R.id.xueya_input_ll_time2);
		timeLayout.setOnClickListener(new TimeClickListener(this));

		connectIcon = (ImageView) contentLayout
				.findViewById(R.id.moment_img_post);
		connectIcon.setOnClickListener(new ConnectIconClickListener(this));

		lastDeviceText = (TextView) contentLayout
				.findViewById(R.id.tvLastDevice);
		lastAddressText = (TextView) contentLayout
				.findViewById(R.id.tvLastAddress);
		if (!lastName.isEmpty()) {
			lastDeviceText.setText("您上次连接的蓝牙设备:" + lastName);
		}
		if (!lastAddress.isEmpty()) {
			lastAddressText.setText("设备地址:" + lastAddress);
		}
		connectButton = (Button) contentLayout.findViewById(R.id.btnConnect);
		connectButton.setOnClickListener(new ConnectClickListener(this));

		timeText = (TextView) contentLayout
				.findViewById(R.id.glucose_input_tv_time);

		tab2Refresh = (PullToRefreshListView) contentLayout
				.findViewById(R.id.tab2listviewRefresh);
		tab2Refresh.setPullLoadEnabled(false);
		tab2Refresh.setScrollLoadEnabled(false);
		tab2ListView = tab2Refresh.getRefreshableView();
		// The header is added before setAdapter, which older Android versions require.
		tab2ListView.addHeaderView(header);
		sportAdapter = new ListView_sports_Adapter(context, sportItems,
				R.layout.listview_sports_item);
		tab2ListView.setAdapter(sportAdapter);
		tab2ListView.setOnItemClickListener(new SportItemClickListener(this));

		tab2ListView.setOnItemLongClickListener(new SportItemLongClickListener(this));
		tab2Refresh.setOnRefreshListener(new SportRefreshListener(this));

		leftArrow = (ImageView) contentLayout
				.findViewById(R.id.iv_xuetang_left);
		rightArrow = (ImageView) contentLayout
				.findViewById(R.id.iv_xuetang_right);
		leftArrow.setOnClickListener(new LeftArrowClickListener(this));
		rightArrow.setOnClickListener(new RightArrowClickListener(this));

		saveButton = (Button) contentLayout.findViewById(R.id.btn_save_data);
		saveButton.setOnClickListener(new SaveClickListener(this));

		inputDateText = (TextView) contentLayout
				.findViewById(R.id.xueya_input_tv_date);
		// Today's date is formatted as yyyy-MM-dd and split, so nowMonth is 1-based (March is 3),
		// unlike the Calendar.MONTH used in onCreateDialog.
		String nowDate = dateFormat.format(new Date(
				(new Date()).getTime()));
		nowDateArr = nowDate.split("-");
		nowYear = Integer.parseInt(nowDateArr[0]);
		nowMonth = Integer.parseInt(nowDateArr[1]);
		nowDay = Integer.parseInt(nowDateArr[2]);
		Calendar localCalendar = Calendar.getInstance();
		nowHour = localCalendar.get(Calendar.HOUR_OF_DAY);
		nowMinute = localCalendar.get(Calendar.MINUTE);
		inputDateText.setText(UrlSigner.formatDate(nowYear,
				nowMonth, nowDay));
		inputTimeText.setText(UrlSigner.formatTime(nowHour, nowMinute));
		nowDateText = (TextView) contentLayout.findViewById(R.id.now_date);
		nowDateText.setOnClickListener(new NowDateClickListener(this));
		glucoseDateText = (TextView) contentLayout
				.findViewById(R.id.glucose_input_tv_date);
		dateLayout = (LinearLayout) contentLayout
				.findViewById(R.id.xueya_input_ll_date);
		dateLayout.setOnClickListener(new DateClickListener(this));
		ApiClient client = new ApiClient();
		nowDateText.setText(ApiUtil.formatDate("now",
				"YY04-MM-DD"));

		tab1Layout = (LinearLayout) contentLayout.findViewById(R.id.tab1);
		tab2Layout = (LinearLayout) contentLayout.findViewById(R.id.tab2);
		tab3Layout = (LinearLayout) contentLayout.findViewById(R.id.tab3);
		tab4Layout = (LinearLayout) findViewById(R.id.tab4);

		this.radioTab1 = ((RadioButton) findViewById(R.id.radio_tab1));
		this.radioTab3 = ((RadioButton) findViewById(R.id.radio_tab3));
		this.radioTab4 = ((RadioButton) findViewById(R.id.radio_tab4));
		// Visibility 8 is View.GONE, so the third tab is hidden when FeatureSupport reports no
		// support.
		if (!FeatureSupport.isSupported(this.context))
			this.radioTab3.setVisibility(8);

		radioTab1.setOnClickListener(new Tab1ClickListener(this));
		radioTab3.setOnClickListener(new Tab3ClickListener(this));
		radioTab4.setOnClickListener(new Tab4ClickListener(this));
		// Runs last because it needs contentLayout and connectIcon, which are set above.
		initScrollView();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.my_family_xueya);
		// getStringExtra returns null when the key_time extra is absent, so extraTime can be null.
		extraTime = getIntent().getStringExtra("key_time");
		initFields();
		setupViews();
		startInit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH);
		int cday = c.get(Calendar.DAY_OF_MONTH);
		String title = "";
		DatePickerDialog dpDialog = null;
		if (id == 0) {
			title += "选择起始时间";
			dpDialog = new DatePickerDialog(this, startDateListener, cyear,
					cmonth, cday);
		} else if (id == 1) {
			title += "选择结束时间";
			dpDialog = new DatePickerDialog(this, endDateListener, cyear,
					cmonth, cday);
		}
		dpDialog.setCancelable(true);
		dpDialog.setTitle(title);
		dpDialog.show();
		return dpDialog;
	}

	/**
	 * Saves nothing when no family member is selected, since AddBpParams reads
	 * IndexActivity.currentItem; otherwise AddBpDataThread runs on a new thread.
	 */
	public void addBpData(String paramString) {

		if (IndexActivity.currentItem == null) {
			return;
		} else {
			new Thread(new AddBpDataThread(this)).start();
			return;
		}
	}


	/**
	 * Listeners handed to the date pickers built in onCreateDialog.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new StartDateSetListener(this);

	private DatePickerDialog.OnDateSetListener endDateListener = new EndDateSetListener(this);


	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bleReceiver);
		if (bleManager != null) {
			bleManager.disconnect();
		}
		if (soundPool != null) {
			soundPool.release();
		}
	}

	SyncProgressDialog syncDialog = null;
	SyncListener syncListener = new ConnectListener(this);
}
