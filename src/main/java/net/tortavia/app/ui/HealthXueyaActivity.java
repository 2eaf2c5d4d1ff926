/*
 * Shows a family member's blood pressure and takes new readings from a Bluetooth LE cuff. onCreate
 * builds the pull-to-refresh page and calls loadData, which parses the latest day record into
 * myxueya and shows it through mmhandler. The test button scans for a device whose name equals
 * mstrRedName and connects through bleClient. Connection events and data bytes arrive as
 * broadcasts to mGattUpdateReceiver, which buffers the bytes and lets transform cut them into
 * frames. A finished reading goes to mHandler, which shows it and uploads it in loadbpData; the
 * server reply returns on handler. mnBLEState and mnScanState are shared by all these callbacks.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdetra.health.activity.IndexActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BLEBloodPressure;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ScanBleActivity;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.DrawChart;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 
 * 概述：健康详情——血压仪
 */
@SuppressLint("NewApi")
public class HealthXueyaActivity extends Activity implements View.OnClickListener
{
	private DrawChart		drawChart;
	
	private AppContext app;
	
	private TextView tvTime, tvSbp, tvDbp, tvHr, tvStatus;
	private JSONObject dataObject;
	
	private Context context;
	
	private  long refreshTime;
	Handler mHandler;
	private ImageView btnBluebooth;
	private Button btnTest;
	private TextView tvBLEState;
	/**
	 * Fourth value of a finished-measurement frame; it is cleared with the other readings when a
	 * new test starts on a connected device.
	 */
	private int m_nArrhythmia = 0;
	
	//扫描周期
	private static final long SCAN_PERIOD = 10000;
	
	/**
	 * Last chosen device address. It is read from the BLE_Device preferences in init and again
	 * when the scanner returns, is empty when none is saved, and is sent as deve_id on upload.
	 */
	private String mstrSelBLEAddress = "";
	private String mstrSelBLEName = "";
	/**
	 * A scanned device is connected only if its name equals this string exactly. With its spaces
	 * removed, it is also the preference key prefix, and it is passed to ScanBleActivity as
	 * redname.
	 */
	private String mstrRedName = "SZLSD SPPLE Module";
	private BluetoothAdapter mBluetoothAdapter;	
	private SoundPool pool;
	private int sourceid;
	
	/**
	 * Arc colours indexed by the server's color value minus one, clamped to 0..3.
	 */
	private int colors[] = { R.color.base_light_30,R.color.base_yellow,R.color.gold, R.color.red};

	// 蓝牙链接状态，0==未连接，1==连接中...，2==已连接
	private int mnBLEState = 0;
	/**
	 * Set to 1 while an LE scan runs and 2 once it is stopped; a disconnect or a connect timeout
	 * resets it to 0. onDestroy stops the scan only in state 1.
	 */
	int mnScanState = 0;
	
	BLEBloodPressure	bleClient = null;
	/**
	 * Set by the first matching scan result so that later results do not connect again; cleared
	 * whenever a scan starts.
	 */
	boolean				mbFound  = false;
	
	/**
	 * Systolic, diastolic and heart rate from the last finished-measurement frame; loadbpData
	 * uploads these values.
	 */
	private int m_nsbp = 0;
	private int m_ndbp = 0;
	private int m_nHeartRate = 0;
	private int m_nCurPressure = 0;
	/**
	 * Holds broadcast chunks until they form whole frames. mnBufferSize counts the valid bytes
	 * from index 0 and never exceeds 256. mTempBuffer is scratch space for moving leftover bytes
	 * to the front.
	 */
	private byte mBuffer[] = new byte[256];
	private byte mTempBuffer[] = new byte[256];
	private int mnBufferSize = 0;
	 PullToRefreshScrollView mPullRefreshScrollView;
	 ScrollView mScrollView;
	 LinearLayout linearLayout;
	 
	/**
	 * Latest day record. loadData fills it on a worker thread, and UpViews reads it on the main
	 * thread after message 100.
	 */
	public class MyXueya{
		public String ssy;
		public String szy;
		public String xl;
		public String timeString;
		public String zhuanagtaiString;
		public String msg;
		public String refresh_time;
		}
	public 
	MyXueya myxueya = new MyXueya();
	
	/**
	 * String concatenation shows a null field as the text "null"; status and time are set as they
	 * are.
	 */
	private void UpViews(){
		tvSbp.setText(""+myxueya.ssy);
		tvDbp.setText(""+myxueya.szy);
		tvHr.setText(""+myxueya.xl);
		tvStatus.setText(myxueya.zhuanagtaiString);
		tvTime.setText(myxueya.timeString);
	}
	
	/**
	 * Every message ends both pull states and stamps the label with the current time as MM-dd
	 * HH:mm. That covers the what 0 completion from loadData as well as 100, but only 100
	 * refreshes the readings.
	 */
	public Handler mmhandler=new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"MM-dd HH:mm");
  			mPullRefreshScrollView.onPullDownRefreshComplete();
			mPullRefreshScrollView.onPullUpRefreshComplete();
			mPullRefreshScrollView.setLastUpdatedLabel(mSimpleDateFormat
					.format(new Date()));
  			switch (msg.what) {
  			case 100:
  				UpViews();
  				break;

  			
  			default:
  				break;
  			}
  			super.handleMessage(msg);
  		}
  	};
	
	public void back(View view)
	{
		this.finish();
	}	
	
	/**
	 * Static, so the last upload reply is shared by all instances; it is replaced on each non-null
	 * SHOWBLOODDATA reply.
	 */
	public static JSONObject fuwuJson;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_family_bp);
		app = (AppContext) getApplication();
		intiPullRefreshScrollView();
		init();

		// Name and avatar come from the member currently selected in IndexActivity; each is shown
		// only when present.
		String headimgUrl = IndexActivity.currentMember.get("key_headpic");
		String username = IndexActivity.currentMember.get("key_name");
		if (username!=null) {
			TextView tvMyname = (TextView)findViewById(R.id.tvMyname);
			tvMyname.setText(username);
		}
		
		if (headimgUrl!=null) {
			
			ImageView	iv_headpic = (ImageView)findViewById(R.id.iv_headpic);
			BitmapManager bmpManager = null;
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.loading_image_def));
			bmpManager.loadBitmap(headimgUrl, iv_headpic);
			}
		btnBluebooth = (ImageView)findViewById(R.id.moment_img_post);
		btnBluebooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current connection is closed before the scanner opens. When it returns,
				// request code 4 makes onActivityResult connect to the saved address.
				bleClient.Close();
				Intent intent = new Intent();
				intent.setClass(HealthXueyaActivity.this, ScanBleActivity.class); 
				intent.putExtra("redname", mstrRedName);
				startActivityForResult(intent, 4);
			}
		});
		
		tvBLEState = (TextView)findViewById(R.id.tvTestTime);
		btnTest = (Button)findViewById(R.id.btnTest);
		btnTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In state 0 a press shows "connecting" and starts a scan. In state 2 it clears
				// the last result and sends message 3, which only resets the status text. While
				// connecting (state 1) a press does nothing.
				if (mnBLEState == 0)
				{
					mnBLEState = 1;
					scanStateChanged();
					scanLeDevice(true);
				}
				else if (mnBLEState == 2)
				{
					m_nsbp = 0;
					m_ndbp = 0;
					m_nHeartRate = 0;
					m_nArrhythmia = 0;
					// The what passed to obtainMessage is replaced with 3, so mHandler takes the
					// reset branch.
					Message msg = mHandler.obtainMessage(131109);
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		});
		
		tvTime = (TextView) findViewById(R.id.family_tv_bp_time);
		tvSbp = (TextView) findViewById(R.id.family_tv_bp_sbp_xx);
		tvDbp = (TextView) findViewById(R.id.family_tv_bp_dbp);
		tvHr = (TextView) findViewById(R.id.family_tv_bp_hr);
		tvStatus = (TextView) findViewById(R.id.family_tv_bp_status);
		drawChart = (DrawChart) findViewById(R.id.family_bp_drawchart);
		Resources resources = this.getResources();
		drawChart.setBkgndArcColor(resources.getColor(R.color.light10));
		drawChart.setProgressColor(resources.getColor(R.color.transparent));
		
		// Color is clamped to a valid index. A missing color or 1 gives index 0; 0 gives -1,
		// raised to 0; 6 gives 5, capped to 3.
		if (dataObject != null && dataObject.optInt("code", -1) == 0)
		{
			int color = dataObject.optInt("color", 1) - 1;
			if (color < 0)
			{
				color = 0;
			}
			if (color > 3)
			{
				color = 3;
			}
			tvSbp.setText(dataObject.optString("bp_sbp"));
			tvDbp.setText(dataObject.optString("bp_dbp"));
			tvHr.setText(dataObject.optString("bp_pulse"));
			tvTime.setText(dataObject.optString("time"));
			tvStatus.setText(dataObject.optString("status", "正常"));
			drawChart.setProgressColor(resources.getColor(colors[color]));
			drawChart.setPos(359);
			drawChart.Animation(800);
		}
		// Action 2 makes loadData request with isRefresh true; its completion message also goes to
		// mmhandler.
		loadData(2, mmhandler);
		
	}
	
	private void intiPullRefreshScrollView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView);
		mPullRefreshScrollView.setPullRefreshEnabled(true);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		 // A ScrollView takes a single child, so all page content is inflated into one
		 // LinearLayout.
		 linearLayout =(LinearLayout) getLayoutInflater().inflate(R.layout.my_family_bp_cout, null);
		 mScrollView.addView(linearLayout);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadData(2, mmhandler);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the registration made in init. The scan is stopped only if it is still running,
		// then the connection and the sound pool are released.
		unregisterReceiver(mGattUpdateReceiver);
		if (mnScanState == 1) mBluetoothAdapter.stopLeScan(mLeScanCallback);
		bleClient.Close();
		pool.release();
	}
	
	private void init() {                                           
		// Allows up to 10 streams; sourceid is the connect sound played when the connected
		// broadcast arrives.
		pool = new SoundPool(10 , AudioManager.STREAM_SYSTEM , 5);
		sourceid = pool.load(this , R.raw.connected ,  0 );
		//历史记录
		SharedPreferences settings = getSharedPreferences("BLE_Device",0);
		// The key is the required name with spaces removed plus a suffix; for example "A B" gives
		// AB_history_BthName.
		mstrSelBLEName = settings.getString(removeAllSpace(mstrRedName)+"_history_BthName", "");//获取选择的蓝牙名称
		mstrSelBLEAddress = settings.getString(removeAllSpace(mstrRedName)+"_history_BthAddress", "");//获取选择的蓝牙地址
		
		IntentFilter intent = new IntentFilter();
		intent.addAction("BLEBP_ACTION_RECVDATA");
		intent.addAction("BLEBP_ACTION_WRITEOK");
		intent.addAction("BLEBP_ACTION_CONNECTED");
		intent.addAction("BLEBP_ACTION_DISCONNECTED");
		intent.addAction("BLEBP_ACTION_CONNECTTIMEOUT");
		// From Android 13 on, the receiver is registered as not exported, so it does not receive
		// these actions from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mGattUpdateReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGattUpdateReceiver, intent);
		}
		
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);  
		mBluetoothAdapter = bluetoothManager.getAdapter(); 
	
		// Main-thread handler for results parsed from device frames and for the upload thread.
		mHandler =  new Handler()
									{
										@Override
										public void handleMessage(Message msg)
										{
											switch(msg.what)
											{
											// Live pressure from a pressure frame, shown in the
											// status field.
											case 1:
												{
													int nbp = msg.arg1;
													tvStatus.setText(String.format("%d",nbp));
												}
												break;											
											// A finished measurement is shown, then uploaded.
											case 2:
												tvSbp.setText(""+m_nsbp);
												tvDbp.setText(""+m_ndbp);
												tvHr.setText(""+m_nHeartRate);
												// The upload thread first sends message 4 back here,
												// which shows the same three values again.
												loadbpData(true);
												break;
											// Sent by the test button when a new test starts on a
											// connected device.
											case 3:
												tvStatus.setText("--");
												break;
											case 4://展示本地数据
												tvSbp.setText(""+m_nsbp);
												tvDbp.setText(""+m_ndbp);
												tvHr.setText(""+m_nHeartRate);
												
												break;
											}
										}
									};	
		
		bleClient = new BLEBloodPressure(this);
	}	
	
	private void loadbpData(final boolean isRefresh)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() {
				// What is overwritten with 4 before sending, so mHandler only re-shows the
				// readings.
				Message msgbp = mHandler.obtainMessage(SHOWHEART);
				msgbp.what = 4;
				mHandler.sendMessage(msgbp);
				Message msg = handler.obtainMessage(SHOWBLOODDATA);
				// The cache key includes the member's user id, so each member's upload has its own
				// key.
				String key = "addbpdata" + IndexActivity.currentMember.get("key_userid");
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "addbpdata");
						put("userid", app.getLoginUid());
						put("foruserid", IndexActivity.currentMember.get("key_userid"));
						// The measure time is sent empty and bp_mp as 0; the device address comes
						// from the saved choice.
						put("bp_measuretime", "");
						put("bp_sbp", m_nsbp);
						put("bp_dbp", m_ndbp);
						put("bp_mp", 0);
						put("deve_id", mstrSelBLEAddress);
						put("bp_pulse", m_nHeartRate);
					}
				};
				try 
				{
					// If this throws, msg.obj stays null and handler shows the load-failed toast.
					msg.obj = app.getJSONObject(key,
							"https://api.example/app_api/v2.4.1/json_201411/bloodpressure.jsp", isRefresh, params);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * handler only acts on SHOWBLOODDATA; the what of the message built with SHOWHEART is
	 * overwritten before it is sent.
	 */
	private static final int REFRESH 		= 0x020010;
	private static final int SHOWBLOODDATA 	= REFRESH+1;
	private static final int SHOWHEART	 	= REFRESH+2;
	/**
	 * UI Handler,主要用于显示界面及处理界面传递来的参数
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case SHOWBLOODDATA:
				if (msg.obj != null) 
				{	Util.println("fuwuJson>>>>"+fuwuJson);
					fuwuJson = (JSONObject) msg.obj;
					
					// On success, a reply whose refresh_time is over 43200 seconds old triggers
					// another upload if the network is up. For example, now 1,000,000 s and
					// refresh_time 950,000 s gives a difference of 50,000, which is more than
					// 43,200, so it reloads. A missing refresh_time defaults to now, so nothing is
					// reloaded.
					if (fuwuJson.optBoolean("type", false)) 
					{
						long curTime = new Date().getTime();
						refreshTime = fuwuJson.optLong("refresh_time", curTime / 1000);
						if (curTime / 1000 - refreshTime > 43200 && app.isNetworkConnected()) 
						{
							loadbpData(true);
						}
					}else
					{
						// On failure the server's msg is shown, or the generic error text if msg
						// is missing.
						Util.toastS(HealthXueyaActivity.this, fuwuJson.optString("msg", getString(R.string.unknow_error)));
					}
				}
				else
				{
					Util.toastS(HealthXueyaActivity.this, R.string.load_failed);
				}
			
				break;
	
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Applies a server record. Code 0 shows its values with a full arc in the clamped colour; any
	 * other code, including a null record, shows dashes and an empty arc.
	 */
	public void changeData(JSONObject newData)
	{
		dataObject = newData;
		Resources resources = getResources();
		drawChart.setBkgndArcColor(resources.getColor(R.color.light10));
		
		if (dataObject != null && dataObject.optInt("code", -1) == 0)
		{
			int color = dataObject.optInt("color", 1) - 1;
			if (color < 0)
			{
				color = 0;
			}
			if (color > 3)
			{
				color = 3;
			}
			
			tvSbp.setText(dataObject.optString("bp_sbp"));
			tvDbp.setText(dataObject.optString("bp_dbp"));
			tvHr.setText(dataObject.optString("bp_pulse"));
			tvTime.setText(dataObject.optString("time"));
			tvStatus.setText(dataObject.optString("status", "正常"));
			drawChart.setProgressColor(resources.getColor(colors[color]));
			drawChart.setPos(359);
			drawChart.Animation(800);
		}
		else
		{
			tvSbp.setText("--");
			tvDbp.setText("--");
			tvHr.setText("--");
			tvTime.setText("--");
			tvStatus.setText("--");
			drawChart.setPos(0);
		}
	}
	
	/**
	 * 扫描或停止扫描
	 * @param enable
	 */
	private void scanLeDevice(final boolean enable) 
	{
		// The stop runnable is posted before the scan starts. After SCAN_PERIOD (10 s) it stops
		// the scan, and if no device matched while still connecting, it returns the state to 0.
		if (enable) 
		{
			// 经过预定扫描期后停止扫描
			mHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mnScanState = 2;
					// When a device was found, the state stays at 1 until a connected or timeout
					// broadcast arrives.
					if (!mbFound && mnBLEState == 1)
						mnBLEState = 0;
					scanStateChanged();
				}
			}, SCAN_PERIOD);
			mnScanState = 1;
			mbFound = false;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} 
		else 
		{
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mnScanState = 2;
			scanStateChanged();
		}
	}
	
	/**
	 * 扫描状态改变
	 */
	private void scanStateChanged()
	{
		// Maps the states 0, 1 and 2 to the label; any other value leaves the text unchanged.
		if (mnBLEState == 0)
		{
			tvBLEState.setText("未连接设备");			
		}
		else if (mnBLEState == 1)
		{
			tvBLEState.setText("正在连接设备");	
		}
		else if (mnBLEState == 2)
		{
			tvBLEState.setText("已连接设备");
		}
	}
	
	/**
	 * 设备扫描
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() 
	{

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) 
		{
			
			// The device name can be null, in which case equals on mstrRedName simply returns
			// false.
			String strName = device.getName();
			
			if (mbFound == false)
			{
				if (mstrRedName.equals(strName))
				{
					Util.i("", strName+"|"+device.getAddress());
					
					mbFound = true;
					
					// Scanning continues after this; only the posted timer stops it.
					bleClient.Connect(device.getAddress());
					
				}
			}
		}
	};
	
	/**
	 * 接收序列
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() 
	{
		// Connect, timeout and disconnect only move the state machine. Data chunks are appended to
		// mBuffer and cut into frames.
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();
			
			if ("BLEBP_ACTION_CONNECTED".equals(action))
			{
				// Connected: the label changes and the connect sound plays once.
				mnBLEState = 2;
				scanStateChanged();
				pool.play(sourceid , 1 , 1 , 0 , 0 , 1);
			}
			else if ("BLEBP_ACTION_CONNECTTIMEOUT".equals(action))
			{
				mnBLEState = 0;
				mnScanState = 0;
				scanStateChanged();
			}
			else if ("BLEBP_ACTION_DISCONNECTED".equals(action))
			{
				mnBLEState = 0;
				mnScanState = 0;
				scanStateChanged();
			}
			else if ("BLEBP_ACTION_RECVDATA".equals(action)) 
			{
				int nbuffersize = intent.getIntExtra("length", 0);
				byte buffer[] = intent.getByteArrayExtra("buffer");
				
				// A chunk is dropped if it has no buffer, if its length is outside
				// 0..buffer.length, or if it would push mBuffer past 256 bytes. Bytes already held
				// are kept.
				if (buffer == null || nbuffersize < 0 || nbuffersize > buffer.length) return;
				if (nbuffersize > 256-mnBufferSize) return;
				
				System.arraycopy(buffer, 0, mBuffer, mnBufferSize, nbuffersize);
				
				mnBufferSize += nbuffersize;
				
				// For example, with 17 bytes held, transform consumes a 9-byte result frame, the
				// remaining 8 bytes move to the front, and the loop tries again; fewer than 6
				// bytes ends it.
				while (mnBufferSize >= 6)
				{
					Util.i("dddd", "0000:0");
					int ndelbyte = transform(mBuffer, mnBufferSize);
					
					// 数据包不完整，等待后续数据
					if (ndelbyte <= 0) break;
					
					if (ndelbyte > 0)
					{
						if (mnBufferSize > ndelbyte)
						{
							// The unconsumed tail, starting at ndelbyte, is copied to index 0 by
							// way of mTempBuffer.
							System.arraycopy(mBuffer, 0, mTempBuffer, 0, mnBufferSize);
							System.arraycopy(mTempBuffer, ndelbyte, mBuffer, 0, mnBufferSize-ndelbyte);
							Util.i("", "===========================");
							
							for (int i = 0;i < mnBufferSize-ndelbyte;i++)
							{
								Util.i("", String.format("[%d]%x", i, mBuffer[i]));
							}
							Util.i("", "===========================>");
						}
					}
					
					mnBufferSize -= ndelbyte;	
					Util.i("", "mnBufferSize:"+mnBufferSize);
				}
				
				Util.i("dddd","mnBufferSize:"+mnBufferSize);
				
			} 
			else if ("BLEBP_ACTION_WRITEOK".equals(action))
			{
				
			}
		}
	};
	
	/**
	 * 接收数据转换，返回已处理的字节数
	 */
	private int	 transform(byte[] buffer,int nbuffersize)
	{
		// Returns 0 when fewer than 6 bytes are held or the frame is still incomplete, and 8 or 9
		// for a recognised frame. Otherwise it returns the whole count, so a bad header, a failed
		// checksum or an unknown type discards everything buffered.
		byte nchecksum = 0;
		int len = 0;
		
		Util.i("", "transform 001");
		
		if (nbuffersize < 6) return 0;
		
		Util.i("", "transform 002");
		
		if (buffer[0] == (byte)208 && buffer[1] == (byte)194) 
		{
			Util.i("", "transform 003");
			// Byte 2 plus 4 gives the total frame length: 4 gives 8 and 5 gives 9.
			len = Byte2Int(buffer[2]);
			len += 4;
			
			if (nbuffersize < len) return 0;
			
			Util.i("", "transform 004");
			
			// The checksum covers bytes 3 through len-2 and must equal the last byte.
			nchecksum = CRC8(buffer, len-1);
			
			if (nchecksum == buffer[len-1]) 
			{				
				Util.i("", "transform 005");
				if (len == 8 && buffer[3]==(byte)203)//测量压力
				{
					// The pressure is big-endian in bytes 4 and 5; for example 0x01, 0x2C gives
					// 1*256+44 = 300.
					int nbp = Byte2Int(buffer[4])*256 + Byte2Int(buffer[5]);
					int nHeart = Byte2Int(buffer[6]);
					
					Util.i("", "nbp="+nbp+"   nHeart="+nHeart);
					
					Message msg = mHandler.obtainMessage(1);
					msg.arg1 = nbp;
					msg.arg2 = nHeart;
					mHandler.sendMessage(msg);

					return 8;
				}
				else if (len == 9 && buffer[3] == (byte)204)//测量结束，得到血压
				{
					// A result frame carries systolic, diastolic, heart rate and arrhythmia in
					// bytes 4 to 7, each from 0 to 255.
					m_nsbp = Byte2Int(buffer[4]);
					m_ndbp = Byte2Int(buffer[5]);
					m_nHeartRate = Byte2Int(buffer[6]);
					m_nArrhythmia = Byte2Int(buffer[7]);
					
					Message msg = mHandler.obtainMessage(2);
					mHandler.sendMessage(msg);
					
					return 9;
				}
			}
		}
		
		 return nbuffersize;
	}
	
	/**
	 * Reads a byte as unsigned: -56 becomes 200, and 0..127 stay the same.
	 */
	public int Byte2Int(byte b)
	{
		int d = b;

		if (d < 0)
			d = 256 + d;

		return d;
	}
	
	/**
	 * Bitwise CRC-8, least-significant bit first, with feedback value 0x8c and a start value of 0.
	 * It starts at index 3, so the header and length bytes are left out; len is exclusive.
	 */
	private byte CRC8(byte[] data, int len) 
    {  
        byte crc = 0;  
        byte extract;  
        for (int i = 3; i < len; i++) 
        {  
            extract = data[i];  
            for (byte tempI = 8; tempI != 0; tempI--) 
            {  
                // Each step XORs the low bits of crc and the data byte; when the result is 1, the
                // shifted crc is XORed with 0x8c.
                byte sum = (byte) ((crc & 0xFF) ^ (extract & 0xFF));  
                sum = (byte) ((sum & 0xFF) & 0x01);  
                crc = (byte) ((crc & 0xFF) >>> 1);  
                if (sum != 0) 
                {  
                    crc = (byte) ((crc & 0xFF) ^ 0x8c);  
                }  
                extract = (byte) ((extract & 0xFF) >>> 1);  
            }  
        }  
        return crc;  
    }
	
	@Override
	public void onClick(View arg0) 
	{
		switch (arg0.getId()) {
		case R.id.family_ll_bp_input:
			
			Intent intent = new Intent(this, BloodPressureRecord.class);
			// Long.valueOf throws NumberFormatException if the member's user id is missing or not
			// numeric. Request code 5 reloads the page on RESULT_OK.
			intent.putExtra("foruserid", Long.valueOf(IndexActivity.currentMember.get("key_userid")));
			startActivityForResult(intent, 5);
			break;
		
		case R.id.family_ll_bp_history:	
			Intent intent1 = new Intent(this, BloodPressureHistory.class);
			startActivity(intent1);
			break;
		case R.id.family_ll_bp_report:
			Intent intent2 = new Intent(this, PhoneCareService.class);
			// The report page gets the current member's user id as a query parameter.
			intent2.putExtra("http","https://api.example/html/report/xueyaRport.html"+"?userid="
					+ IndexActivity.currentMember.get("key_userid"));
			intent2.putExtra("title", "血压健康贴士");
			startActivity(intent2);
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Rereads the choice saved in preferences and closes any open connection before connecting
		// again.
		case 4:
			SharedPreferences settings = getSharedPreferences("BLE_Device",0);
			mstrSelBLEName = settings.getString(removeAllSpace(mstrRedName)+"_history_BthName", "");//获取选择的蓝牙名称
			mstrSelBLEAddress = settings.getString(removeAllSpace(mstrRedName)+"_history_BthAddress", "");//获取选择的蓝牙地址
			if (bleClient.IsConnected())
			{
				bleClient.Close();
				mnBLEState = 0;
			}			
			// A connection is attempted only when a saved address exists, which puts the state at
			// 1.
			if (mstrSelBLEAddress.length() > 0) {
				bleClient.Connect(mstrSelBLEAddress);
				mnBLEState = 1;
			}
			break;
		case 5:
			// -1 is Activity.RESULT_OK.
			if (resultCode==-1) {
				loadData(2, mmhandler);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Fetches the member's latest day record on a new thread. On success it fills myxueya and
	 * posts 100 to mmhandler. It always ends by sending what 0, with the action in arg1, to the
	 * given handler.
	 */
	public void loadData(final int action, final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(action);
				msg.what = 0;
				boolean isRefresh = false;
				// isRefresh is true only for action 2.
				if(action == 2)	isRefresh = true;
				/** 获取血压天健康数据 action:getbpdaydata  userid:用户id   foruserid:健康档案用户id*/
				String key = "getbpdaydata"+app.getLoginUid()+ "_";
				// The cache key uses the logged-in user's id; the member's id goes only into
				// foruserid.
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getbpdaydata");
						put("userid", app.getLoginUid());
						put("foruserid", IndexActivity.currentMember.get("key_userid"));
					}
				};
				try {
					JSONString favoriteList = app
							.getJSONArray(
									0,
									key,
									"https://api.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
									isRefresh, params);
					JSONObject jo = favoriteList.getObject();
					Util.println(favoriteList+">>>favoriteList");
					// type is compared as the string "true". A missing field throws into the
					// catch, but the completion message is still sent.
					if (jo.getString("type").equals("true")) {
						myxueya.msg = jo.getString("msg");
						myxueya.refresh_time = jo.getString("refresh_time");
						if (jo.has("jsonarray")) {
							String jsonarray = jo.getString("jsonarray");
							JSONArray jsonarray2= new JSONArray(jsonarray);
							// Only the first record is shown. An empty array makes jo2 null, and
							// the resulting exception is caught.
							JSONObject jo2 = jsonarray2.optJSONObject(0);
							myxueya.ssy=jo2.getString("bp_sbp");
							myxueya.szy=jo2.getString("bp_dbp");
							myxueya.xl=jo2.getString("bp_pulse");
							myxueya.timeString=jo2.getString("bp_createtime");
							myxueya.zhuanagtaiString=jo2.getString("zhuangtai");
							Message msgbp = mmhandler.obtainMessage(100);
							mmhandler.sendMessage(msgbp);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after a failure, so mmhandler always ends the pull-refresh.
				msg.arg1 = action;
				handler.sendMessage(msg);

			}

		}.start();

	}

	/**
	 * Removes only ' ' characters; tabs and other whitespace stay.
	 */
	public String removeAllSpace(String str){
		String tmpstr = str.replace(" ", "");
		return tmpstr;
	}
}
