/*
 * Runs a blood glucose screen for the member held in IndexActivity.currentItem, talking to a meter
 * over Bluetooth LE through BleHelper and loading history on a background thread. onCreate calls
 * initBle first, then builds the pull-to-refresh layout and click handlers, then starts a history
 * load. scanDevices bounds a scan to 10 seconds with a delayed task on stateHandler, and
 * parseMessage turns meter packets into status messages on the same handler. connectState and
 * scanState are plain fields shared by these paths and shown by updateConnectState; onDestroy
 * undoes what initBle set up.
 */
package net.velsaro.app.widget;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshScrollView;

import java.io.IOException;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BleHelper;
import net.tortavia.app.ui.BloodGlucoseHistory;
import net.tortavia.app.ui.BloodGlucoseRecord;
import net.tortavia.app.ui.IndexActivity;
import net.tortavia.app.ui.PhoneCareService;
import net.tellatra.util.UrlSigner;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HealthXuetang extends Activity implements View.OnClickListener{
	
	/* 血糖相关数据 */
	public static JSONObject bloodGlucoseData;
	
	long lastTime;

	PullToRefreshScrollView refreshView;

	ScrollView scrollView;

	LinearLayout contentLayout;
	
	AppContext appContext;
	
	TextView deviceStatusView;
	
	private ImageView postImage;
	
	private TextView testTimeView;
	
	private Button testButton;
	
	private DrawChart drawChart;
	
	private TextView timeView;

	private JSONObject resultJson;

	TextView statusView;
	
	SoundPool soundPool;
	
	int connectedSoundId;
	
	BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Indexed by the server's colour level minus one, so it needs exactly four entries to cover
	 * the clamped range 0..3.
	 */
	private int[] levelColors = { R.color.base_light_30, R.color.base_yellow,
			R.color.gold, R.color.red };
	
	int bloodGlucoseValue = 0; //血糖值
	
	
	
	String deviceModel = "BF4030"; //血糖仪型号
	
	private String bthName = "", bthAddress = ""; // 血糖仪蓝牙名称、地址

	/**
	 * Only onActivityResult assigns 0 or 1 in this class; updateConnectState leaves the text
	 * unchanged for any value outside 0..2.
	 */
	int connectState = 0; /* 0未连接，1连接中，2已连接 */
	
	BleHelper bleHelper = null;
	
	Handler stateHandler;
	
	boolean measuring = false; //是否检测中
	
	/**
	 * Set to 1 when scanDevices starts a scan and to 2 when it stops one.
	 */
	int scanState = 0; //0: 未开始， 1：正在扫描， 2：扫描完成
	
	final int bluetoothRequestCode = 101;
	
	/**
	 * Must run after setContentView because the pull view is looked up in that layout. The
	 * inflated content becomes the single child of the refreshable ScrollView, which accepts only
	 * one direct child, so a second call would throw.
	 */
	private void initRefreshView() {

		refreshView = (PullToRefreshScrollView) this
				.findViewById(R.id.my_famil_PullToRefreshScrollView);
		refreshView.setPullRefreshEnabled(true);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		scrollView = refreshView.getRefreshableView();
		
		contentLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.my_family_xt_cout, null);
		
		scrollView.addView(contentLayout);

		refreshView.setOnRefreshListener(new RefreshListener(this));
	}
	
	/**
	 * 显示实时结果
	 * 
	 * @param json
	 */
	private void showResult(JSONObject json) {
		// A null result is ignored; a missing status falls back to the default text and a missing
		// reading shows as "--mmol/L".
		if (json != null) {
			timeView.setText(json.optString("bg_measure_time"));
			statusView.setText(json.optString("status", "正常"));
			deviceStatusView.setText(json.optString("bloodglucose", "--") + "mmol/L");
		}
	}
	
	/**
	 * Needs bluetoothAdapter and stateHandler from initBle. Starting posts a StopScanTask 10000 ms
	 * ahead, then scans; stopping uses the same scanCallback instance that started the scan and
	 * refreshes the connection text.
	 */
	private void scanDevices(boolean scan){
		if(scan){
			stateHandler.postDelayed(new StopScanTask(this), 10000);
			scanState = 1;
			bluetoothAdapter.startLeScan(scanCallback);
		}else{
			bluetoothAdapter.stopLeScan(scanCallback);
			scanState = 2;
			updateConnectState();
		}
	}

	public Handler uiHandler = new ResultHandler(this);
	
	/**
	 * Requires at least six bytes although only the first five are read: two bytes pick the
	 * protocol, three pick the event. The event code goes to stateHandler as arg1, the text as obj
	 * and the last reading as arg2. Unknown events set unVal to 0, send nothing and return false.
	 */
	final boolean parseMessage(byte[] data, int len) {
		System.out.println("<<<<<transform()");
		boolean binfoGood = false;
		// Starts at 2 so the strip-inserted branch, which never assigns unVal, still reports code
		// 2.
		int unVal = 2;
		String msgtext = "";

		if (len >= 6) {
			if (data[0] == 0x67 && data[1] == 0x6C) { //gl
				if (data[2] == 0x6D && data[3] == 0x6C && data[4] == 0x6B) {
					msgtext = "血糖仪已准备就绪"; //mlk
					unVal = 1;
				} else if (data[2] == 0x69 && data[3] == 0x61 && data[4] == 0x70) {
					msgtext = "试纸已插入"; //iap
				} else if (data[2] == 0x73 && data[3] == 0x61 && data[4] == 0x69) {
					msgtext = "请取血测量"; // sai
					unVal = 3;
				} else if (data[2] == 0x77 && data[3] == 0x73 && data[4] == 0x62) {
					msgtext = "正在分析,请稍候..."; // wsb
					unVal = 4;
				} else if (data[2] == 0x73 && data[3] == 0x6c && data[4] == 0x70) {
					msgtext = "血糖仪已进入休眠"; // slp
					unVal = 5;
				} else if (data[2] == 0x65 && data[3] == 0x73 && data[4] == 0x62) {
					msgtext = "电极损坏或提前进样"; // esb
					unVal = 6;
				} else if (data[2] == 0x6C && data[3] == 0x6E && data[4] == 0x65) {
					msgtext = "电量不足"; // lne
					unVal = 7;
				} else if (data[2] == 0x65 && data[3] == 0x72 && data[4] == 0x72) {
					msgtext = "检测出错"; // err
					unVal = 8;
				} else if (data[2] == 0x62 && data[3] == 0x68 && data[4] == 0x75) {
					msgtext = "测量值高出上限"; // bhu
					unVal = 9;
				} else if (data[2] == 0x62 && data[3] == 0x75 && data[4] == 0x6C) {
					msgtext = "测量值低于下限"; // bul
					unVal = 11;
				} else if (data[2] == 0x6E) {
					msgtext = "检测成功"; // n
					unVal = 10;
					// Big-endian across bytes 3 and 4, read unsigned: bytes 0x01 and 0xF4 give
					// 1*256+244 = 500. Kept in the field, so later status messages carry this last
					// reading too.
					bloodGlucoseValue = toUnsigned(data[3]) * 256
							+ toUnsigned(data[4]);

					// Starts the test thread before the success message is queued below.
					startTest(true);
				} else {
					unVal = 0;
				}
				if (unVal > 0) { // 有状态变化
					Message m = stateHandler.obtainMessage(1);
					m.obj = msgtext;
					m.arg1 = unVal;
					m.arg2 = bloodGlucoseValue;
					stateHandler.sendMessage(m);
					binfoGood = true;
				}
			}
		}

		return binfoGood;
	}
	
	BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this );
	
	private void initBle(){
		// Up to 10 concurrent streams on the system stream; load is asynchronous and the returned
		// id is kept for later playback.
		soundPool = new SoundPool(10,AudioManager.STREAM_SYSTEM, 5);
		connectedSoundId = soundPool.load( this, R.raw.connected, 0);
		// 获取默认血糖仪蓝牙名称、地址
		SharedPreferences sp = getSharedPreferences("BLE_Device",
				Activity.MODE_PRIVATE);
		// Keys join the model with a suffix, e.g. BF4030_history_BthName; empty defaults mean no
		// device has been saved.
		bthName = sp.getString(deviceModel + "_history_BthName", "");
		bthAddress = sp.getString(deviceModel + "_history_BthAddress", "");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BLEXT_ACTION_RECVDATA");
		intentFilter.addAction("BLEXT_ACTION_WRITEOK");
		intentFilter.addAction("BLEXT_ACTION_CONNECTED");
		intentFilter.addAction("BLEXT_ACTION_DISCONNECTED");
		intentFilter.addAction("BLEXT_ACTION_CONNECTTIMEOUT");
		
		// bleReceiver is an instance field initialised at construction, so it exists here;
		// onDestroy unregisters it.
		registerReceiver(bleReceiver, intentFilter);
		
		bluetoothAdapter = ((BluetoothManager)this.getSystemService("bluetooth")).getAdapter();
		
		stateHandler = new MeasureHandler(this);
		
		bleHelper = new BleHelper(this);
 
	}

	final void startTest(boolean start){
		new Thread(new TestRunnable(this,start)).start();
	}
	
	private final BroadcastReceiver bleReceiver = new ReceiverImpl(this );
    
	/**
	 * 更新连接状态
	 */
	final void updateConnectState(){
		if(connectState == 0){
			testTimeView.setText("未连接设备");
		}else if(connectState == 1){
			testTimeView.setText("正在连接设备");
		}else if(connectState == 2){
			testTimeView.setText("已连接设备");
		}
	}
	
	/**
	 * 发送同步指令
	 */
	final void sendSyncCommand(){
		System.out.println("<<<<<bleSyn()");
		// A fixed 20-byte frame; only the first five bytes are set and the rest stay zero.
		byte[] data = new byte[20];
		data[0] = 0x67; //g
		data[1] = 0x6c; //l
		data[2] = 0x70; //p
		data[3] = 0x6c; //l
		data[4] = 0x6b; //k
		
		bleHelper.write(data);
	
	}
	
	/**
	 * 开始获取历史数据
	 */
	final void loadHistory(){
		new Thread(new LoadRunnable(this)).start();
	}
	
	/**
	 * The signed value joins the base address, action, user id and viewed member id in that order,
	 * so reordering changes it. The member id comes from shared static state that must be filled
	 * before this runs; failures propagate as the declared exceptions.
	 */
	final JSONObject fetchBloodGlucoseData() throws IOException,AppException,JSONException{
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("action","getbgdaydata");
		map.put("userid", String.valueOf(appContext.getUserId()));
		map.put("foruserid", (String)IndexActivity.currentItem.get("key_userid") );
		String urlSigned =  UrlSigner.sign("https://app.example/action/json_201411/apppush.jsp"+ map.get("action") + map.get("userid")+ (String)IndexActivity.currentItem.get("key_userid"));
		JSONObject json = appContext.requestJson(urlSigned, "https://app.example/action/json_201411/bloodglucose.jsp",true, map);
		
		return json;
		
	}

	/*
	 * Bluetooth Helper Methods
	 */

	/**
	 * 将有符号十进制的字节转换成无符号十进制数
	 *          输入byte
	 */
	public int toUnsigned(byte Signed) {
		// Negative bytes gain 256: -1 becomes 255 and -128 becomes 128, so results lie in 0..255.
		int Sig = Signed;
		return Sig < 0 ? Sig + 256 : Sig;
	}
	
	/**
	 * 去除字符串中的空格
	 * @return
	 */
	public  String removeSpaces(String str) {    
	    return str.replace(" ", "");    
	}

	/**
	 * 后退按钮
	 * @param view
	 */
	public void back(View  view)
	{
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 4: // 蓝牙连接
			SharedPreferences sp = getSharedPreferences("BLE_Device",
					Activity.MODE_PRIVATE);
			// removeSpaces leaves BF4030 unchanged, so these are the same keys initBle reads.
			bthName = sp.getString(removeSpaces(deviceModel) + "_history_BthName", "");
			bthAddress = sp.getString(removeSpaces(deviceModel) + "_history_BthAddress", "");
			//连接血糖仪

			if (bleHelper.isConnected()) {
				bleHelper.disconnect();
				connectState = 0;
			}

			// With no saved address nothing connects and connectState keeps 0 or its earlier
			// value; otherwise it becomes 1 until another path changes it.
			if (bthAddress.length() > 0) {
				Log.i("mstrSelBLEAddress", bthAddress);
				bleHelper.connect(bthAddress);
				connectState = 1;
			}
			
			break;
			
		case 5: //血糖录入
			// History is reloaded only when the entry screen reports success.
			if(resultCode==Activity.RESULT_OK){
				loadHistory();
			}
			break;
				
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids without a case fall through and do nothing.
		switch ((int) v.getId()) {

		case R.id.family_ll_bp_input: // 血糖录入
			intent = new Intent(this, BloodGlucoseRecord.class);
			startActivityForResult(intent, 5);
			break;

		case R.id.family_ll_bp_history: //血糖历史
			 intent = new Intent(this,
			 BloodGlucoseHistory.class);
			 startActivity(intent);
			break;
		case R.id.family_ll_xt_report: //血糖报告
			intent = new Intent(this,PhoneCareService.class);
			// The report page receives the viewed member's id as its userid query value.
			intent.putExtra("http","https://app.example/html/report/xuetangRport.html?userid="+ (String)IndexActivity.currentItem.get("key_userid"));
			intent.putExtra("title","血糖健康贴士");
			this.startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_family_xt);
		appContext = (AppContext)this.getApplication();
		
		// Runs first so the handler, adapter, receiver and BleHelper exist before any listener or
		// the history load is set up.
		initBle();
		
		initRefreshView();
		
		// 显示成员姓名、头像
		String headpic = (String) IndexActivity.currentItem.get("key_headpic");
		String name = (String) IndexActivity.currentItem.get("key_name");

		// Name and picture are optional; a missing key leaves the layout defaults.
		if (name != null) {
			((TextView) this.findViewById(R.id.tvMyname)).setText(name); // 姓名
		}
		
		if (headpic != null) { // 头像
			ImageView headView = (ImageView) this.findViewById(R.id.iv_headpic); // 头像
			net.tellatra.util.ImageLoader imageLoader = new net.tellatra.util.ImageLoader(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.loading_image_def)); // 默认用户头像
			imageLoader.loadImage(headpic, headView);
		}
		
		postImage = (ImageView) findViewById(R.id.moment_img_post);
		postImage.setOnClickListener(new PostClickListener(this));

		testTimeView = (TextView) this.findViewById(R.id.tvTestTime);
		
		deviceStatusView = (TextView) this.findViewById(R.id.family_tv_xt_devicestatus);
		
		testButton = (Button)findViewById(R.id.btnTest);
		testButton.setOnClickListener(new TestClickListener(this));
		
		timeView = (TextView) this.findViewById(R.id.family_tv_bp_time); // 测量时间
		timeView.requestFocus();
		
		statusView = (TextView) this.findViewById(R.id.family_tv_bp_status); // 测量状态
		
		drawChart = (DrawChart) this.findViewById(R.id.family_bp_drawchart);
		Resources resources = this.getResources();
		drawChart.setBkgndArcColor(resources.getColor(R.color.light10));
		drawChart.setProgressColor(resources.getColor(R.color.transparent));
		
		if (resultJson != null && resultJson.optInt("code", -1) == 0) {
			
			// 显示血糖等级颜色
			int value = resultJson.optInt("color", 1) - 1;
			if (value < 0)
				value = 0;
			if (value > 3)
				value = 3;

			timeView.setText(resultJson.optString("time"));
			statusView.setText(resultJson.optString("status", "正常"));

			drawChart.setProgressColor(resources.getColor(levelColors[value]));
			// Draws the full arc in the level colour over 800 ms.
			drawChart.setPos(359);
			drawChart.Animation(800);
		}
		loadHistory();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Order matters against initBle: the receiver must have been registered and bleHelper and
		// soundPool created, or these calls fail.
		unregisterReceiver(bleReceiver);
		bleHelper.disconnect();
		soundPool.release();
	}
	
}
