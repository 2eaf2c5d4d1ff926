/*
 * Shows one family member's blood glucose and drives a BLE glucose meter from the same screen.
 * onCreate reads the member from the intent; init registers the broadcast receiver and builds
 * mHandler and the BLE client; refData fetches the day's data on a worker thread and hands it to
 * mHandler as what 101. The test button scans for a device named BF4030, and broadcasts from the
 * BLE client move mnBLEState between 0, 1 and 2. Received packets go through transform, which
 * posts status text to mHandler, and a success reading also starts loadxtData, which uploads it
 * and reports back through the second handler.
 */
package com.obdetra.health.ui.activity;

import android.annotation.SuppressLint;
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

import com.obdetra.health.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.tortavia.app.BLEXuetang;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ScanBleActivity;
import net.tortavia.app.ui.BloodGlucoseRecord;
import net.tortavia.app.ui.HistoryXuetangActivity;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.DrawChart;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

@SuppressLint("NewApi")
public class BloodGlucoseActivity extends BaseActivity implements View.OnClickListener {
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    private TextView tvTime;
    private TextView tvStatus;
    private Button btnTest;
    private TextView tvBLEState;
    private TextView tvDeviceStatus;

    private DrawChart drawChart;
    /**
     * dataObject holds the latest day data for the arc; only changeData assigns it.
     */
    private JSONObject dataObject;
    private Context context;
    private int sourceid;
    private SoundPool pool;
    private ImageView btnBluebooth;
    private AppContext app;
    
    /**
     * Arc colours, picked by the server's "color" field minus one and clamped to indexes 0 to 3.
     */
    private int[] colors = {
            R.color.base_light_30,
            R.color.base_yellow,
            R.color.gold,
            R.color.red
        };
    /**
     * Connection state shared by the test button, the scan timeout, the receiver and
     * onActivityResult: 0 is not connected, 1 is scanning or connecting, 2 is connected.
     */
    private int mnBLEState = 0;
    /**
     * value is the raw reading from the last success packet. loadxtData uploads it times 0.1, and
     * every status message carries it in arg2.
     */
    private int value=0;
    /** 健康页所选的成员（intent_key_user_id、intent_key_user_name、intent_key_user_head_img） */
    private HashMap<String, String> currentMember = new HashMap<String, String>();


    /**
     * Puts the inflated content layout inside the pull-to-refresh ScrollView. Pulling down calls
     * refData, and the refresh ends when either handler processes its next message.
     */
    private void intiPullRefreshScrollView() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView);
        mPullRefreshScrollView.setPullRefreshEnabled(true);
        android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        linearLayout = (LinearLayout) BloodGlucoseActivity.this.getLayoutInflater()
                .inflate(R.layout.my_family_xt_cout, null);
        mScrollView.addView(linearLayout);

        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        refData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_family_xt);
        // A missing id extra becomes the string "0", which onClick later parses back with
        // Long.valueOf. These three keys are the only ones read from currentMember.
        currentMember.put("key_userid", String.valueOf(getIntent().getLongExtra("intent_key_user_id", 0)));
        currentMember.put("key_name", getIntent().getStringExtra("intent_key_user_name"));
        currentMember.put("key_headpic", getIntent().getStringExtra("intent_key_user_head_img"));
        // getBGData needs app, so it must be set before refData runs at the end of onCreate.
        app = (AppContext)getApplication();
        // init creates mHandler and bleClient, which the click listeners below and refData use.
        // mHandler also touches mPullRefreshScrollView, which is set on the next line before the
        // main thread can handle any message.
        init();
        intiPullRefreshScrollView();

        String headImage = currentMember.get("key_headpic");
        String nameString = currentMember.get("key_name");
        if (nameString != null)
            ((TextView) findViewById(R.id.tvMyname)).setText(nameString);
        if (headImage != null) {
            ImageView imageViewxx = (ImageView) findViewById(R.id.iv_headpic);
            // The manager is built with the default loading drawable, and loadBitmap then fills
            // the head image view from the headImage string.
            BitmapManager bitmapManager = new BitmapManager(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.loading_image_def));
            bitmapManager.loadBitmap(headImage, imageViewxx);

        }
        
        
        btnBluebooth = (ImageView) this.findViewById(R.id.moment_img_post);
        btnBluebooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the current link before opening the scan screen. Request code 4 is handled
                // in onActivityResult, which reads the saved device from preferences and
                // reconnects.
                bleClient.Close();
                Intent intent2 = new Intent();
                intent2.setClass(BloodGlucoseActivity.this, ScanBleActivity.class);
                intent2.putExtra("redname", mstrRedName);
                startActivityForResult(intent2, 4);
            }
        });
        
        tvBLEState = (TextView) this.findViewById(R.id.tvTestTime);
        tvDeviceStatus = (TextView) this.findViewById(R.id.family_tv_xt_devicestatus);
        
        btnTest = (Button) this.findViewById(R.id.btnTest);
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 starts a scan and state 2 clears the status label through mHandler. Taps
                // while in state 1 do nothing, so a scan cannot be started twice.
                if(mnBLEState==0){
                    mnBLEState=1;
                    scanStateChanged();
                    scanLeDevice(true);
                }
                else if(mnBLEState==2){
                    // The message is obtained with what 131109 and then set to 3, so mHandler
                    // takes its case 3 branch.
                    Message msg = mHandler.obtainMessage(131109);
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }
        });

        tvTime = (TextView) this.findViewById(R.id.family_tv_bp_time);
        tvTime.requestFocus();
        tvStatus = (TextView) this.findViewById(R.id.family_tv_bp_status);
        drawChart = (DrawChart) this.findViewById(R.id.family_bp_drawchart);

        Resources res = getResources();
        drawChart.setBkgndArcColor(res.getColor(R.color.light10));
        drawChart.setProgressColor(res.getColor(R.color.transparent));
        // The clamp maps "color" 5 to index 3 and a missing "color" (default 1) to index 0.
        // Otherwise the arc keeps the transparent progress colour set above.
        if (dataObject != null && dataObject.optInt("code", -1) == 0) {
            int mcolor = dataObject.optInt("color", 1) - 1;
            if (mcolor < 0)
                mcolor = 0;
            if (mcolor > 3)
                mcolor = 3;
            tvTime.setText(dataObject.optString("time"));
            tvStatus.setText(dataObject.optString("status", "正常"));
            drawChart.setProgressColor(res.getColor(colors[mcolor]));
            drawChart.setPos(359);
            drawChart.Animation(800);
        }

        // First load of the member's day data; the result reaches mHandler as what 101.
        refData();
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in init. bleClient and pool are also created there, so
        // onDestroy relies on init having run.
        unregisterReceiver(mGattUpdateReceiver);

        bleClient.Close();
        pool.release();
    } 
    
    private void init(){
        // Allows up to 10 streams at once; sourceid is played when the meter connects.
        pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);  
        sourceid = pool.load(this, R.raw.connected, 0);  

        // Restores the device last picked under the mstrRedName prefix; the field initialisers
        // have already set mstrRedName by this point.
        SharedPreferences settings = getSharedPreferences("BLE_Device", 0);
        mstrSelBLEName = settings.getString(mstrRedName+"_history_BthName", "");
        mstrSelBLEAddress = settings.getString(mstrRedName+"_history_BthAddress", "");
        IntentFilter intent = new IntentFilter();
        intent.addAction("BLEXT_ACTION_RECVDATA");
        intent.addAction("BLEXT_ACTION_WRITEOK");
        intent.addAction("BLEXT_ACTION_CONNECTED");
        intent.addAction("BLEXT_ACTION_DISCONNECTED");
        intent.addAction("BLEXT_ACTION_CONNECTTIMEOUT");
        // From Android 13 a runtime receiver must declare whether it is exported, and
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, intent);
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
                
        // The handler is created on the main thread, so every message is handled there, including
        // those sent from worker threads and the Timer. Each message first ends any pull refresh
        // and stamps the time, whatever its what.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");// 刷新时的时间显示格式
                mPullRefreshScrollView.onPullDownRefreshComplete();
                mPullRefreshScrollView.onPullUpRefreshComplete();
                mPullRefreshScrollView.setLastUpdatedLabel(mSimpleDateFormat.format(new Date()));
                switch (msg.what) {
                case 1:
                    // arg1 is transform's code. Code 10 is a success and shows the raw value from
                    // arg2; any other positive code shows "--" beside the status text.
                    if(msg.arg1==10){
                        tvStatus.setText(String.format("%d", msg.arg2));  
                        tvDeviceStatus.setText((String)msg.obj);
                    }
                    else if(msg.arg1>0){
                        tvStatus.setText("--");  
                        tvDeviceStatus.setText((String)msg.obj);
                    }
                    break;
                case 2:
                    // The receiver's Timer sends this 2 seconds after a connection.
                    bleSyn();
                    break;
                case 3:
                    tvStatus.setText("--");  
                    break;
                case 101:
                    JSONObject myJson=  (JSONObject)msg.obj;
                    // Only a reply with "type" true is shown, and only its first array entry. A
                    // failed refData arrives with what 0 and falls to default.
                    if(myJson!=null&&myJson.optBoolean("type")){
                        JSONObject mJsonObject = myJson.optJSONArray("jsonarray").optJSONObject(0);
                        if(mJsonObject != null)
                            showData(mJsonObject);
                    }

                    break;
                 default:
                   break;
                }
            }

        };

        // Created last. The click listeners, onActivityResult and onDestroy all call it, so init
        // must finish before any of them runs.
        bleClient = new BLEXuetang(this);        
    }
    
    /**
     * Fills the labels from one entry of the day data. With no glucose value the label reads "--"
     * followed by the unit.
     */
    private void showData(JSONObject jsonObject) {
        if(jsonObject != null){
            tvTime.setText(jsonObject.optString("bg_measure_time"));
            tvStatus.setText(jsonObject.optString("status", "正常"));
            tvDeviceStatus.setText(jsonObject.optString("bloodglucose","--") + "mmol/L");
        }
    }

    /**
     * 显示数据
     * @param newData 血糖数据
     */
    public void changeData(JSONObject newData) {
        dataObject = newData;
        Resources res = getResources();
        drawChart.setBkgndArcColor(res.getColor(R.color.light10));
        // Same clamp as in onCreate. A null object or a code other than 0 resets the labels to
        // "--" and empties the arc.
        if (dataObject != null && dataObject.optInt("code", -1) == 0) {
            int mcolor = dataObject.optInt("color", 1) - 1;
            if (mcolor < 0)
                mcolor = 0;
            if (mcolor > 3)
                mcolor = 3;
            tvTime.setText(dataObject.optString("time"));
            tvStatus.setText(dataObject.optString("status", "正常"));
            drawChart.setProgressColor(res.getColor(colors[mcolor]));
            drawChart.setPos(359);
            drawChart.Animation(800);
        } else {
            tvTime.setText("--");
            tvStatus.setText("--");
            drawChart.setPos(0);
        }
    }    
    
    //SCAN part
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Given to postDelayed in milliseconds, so a scan runs for 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    Handler mHandler ;
    /**
     * mstrRedName is the preference key prefix and is passed to the scan screen; the scan callback
     * matches the same name as a literal.
     */
    private String mstrRedName = "BF4030";
    private String mstrSelBLEAddress = "";
    private String mstrSelBLEName = "";
    BLEXuetang bleClient = null;
    
    /**
     * mbFound is set by the first matching device so later results of the same scan are ignored;
     * it is reset at each scan start.
     */
    boolean mbFound = false;
    int mnScanState = 0;

    // connects to the first scanned device named "BF4030"
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // getName can return null; comparing from the literal side keeps that from throwing.
            String strName = device.getName();
            if (!mbFound && "BF4030".equals(strName)) {
                Util.i("", strName + "|" + device.getAddress());
                mbFound = true;
                bleClient.Connect(device.getAddress());
            }
        }
    };

    /**
     * With true, schedules the stop first and then starts the scan; the scan keeps running after a
     * match until the timeout. On timeout, state 1 falls back to 0 only if nothing was found;
     * otherwise the receiver's connect or timeout broadcast decides the state.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mnScanState = 2;
                    if (!mbFound && mnBLEState == 1)
                        mnBLEState = 0;
                    scanStateChanged();
                }
            }, SCAN_PERIOD);

            // The click and the delayed stop both run on the main thread, so this reset always
            // comes before the stop.
            mbFound = false;
            mnScanState = 1;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);    
            mnScanState = 2;
            scanStateChanged();
        }
    }
    
    /**
     * Only states 0, 1 and 2 change the label; any other value leaves it as it is.
     */
    private void scanStateChanged(){
        if (mnBLEState == 0) {
            tvBLEState.setText("未连接设备");
        } else if (mnBLEState == 1) {
            tvBLEState.setText("正在连接设备");
        } else if (mnBLEState == 2) {
            tvBLEState.setText("已连接设备");
        }         
    }
    
//SCAN end

    //BLE part
    private boolean transform(byte[] packageData,int length) {
        boolean blnRet = false; 
        Util.println("<<<<<transform()");

        if(length < 6) 
            return blnRet;
        if(packageData[0] != 0x67 || packageData[1] != 0x6C)
            return blnRet;
        int code = 0;
        String strInfo = "";

        if(packageData[2] == 0x6D && packageData[3] == 0x6C && packageData[4] == 0x6B){
            code = 1;
            strInfo = "血糖仪已准备就绪";
        }
        else if(packageData[2] == 0x69 && packageData[3] == 0x61 && packageData[4] == 0x70){
            code = 2;
            strInfo = "试纸已插入";
        }
        else if(packageData[2] == 0x73 && packageData[3] == 0x61 && packageData[4] == 0x69){
            code = 3;
            strInfo = "请取血测量";
        }
        else if(packageData[2] == 0x77 && packageData[3] == 0x73 && packageData[4] == 0x62){
            code = 4;
            strInfo = "正在分析,请稍候...";
        }
        else if(packageData[2] == 0x73 && packageData[3] == 0x6C && packageData[4] == 0x70){
            code = 5;
            strInfo = "血糖仪已进入休眠";
        }
        else if(packageData[2] == 0x65 && packageData[3] == 0x73 && packageData[4] == 0x62){
            code = 6;
            strInfo = "电极损坏或提前进样";
        }
        else if(packageData[2] == 0x6C && packageData[3] == 0x6E && packageData[4] == 0x65){
            code = 7;
            strInfo = "电量不足";
        }
        else if(packageData[2] == 0x65 && packageData[3] == 0x72 && packageData[4] == 0x72){
            code = 8;
            strInfo = "检测出错";
        }
        else if(packageData[2] == 0x62 && packageData[3] == 0x68 && packageData[4] == 0x75){
            code = 9;
            strInfo = "测量值高出上限";
        }
        else if(packageData[2] == 0x62 && packageData[3] == 0x75 && packageData[4] == 0x6C){
            code = 11;
            strInfo = "测量值低于下限";
        }
        else if(packageData[2] == 0x6E){
        	code = 10;
            strInfo = "检测成功";
            // Reads a big-endian 16-bit value. Bytes 0x01 and 0xC8 give 1*256 + 200 = 456, with
            // Byte2Int turning the signed -56 into 200.
            value=Byte2Int(packageData[3])*256+Byte2Int(packageData[4]);
            // The upload runs on its own thread and reads value, which is already set here. It
            // starts before the status message below is posted.
            loadxtData(true);
        }


        // Non-success codes still carry the last success value in arg2; mHandler reads arg2 only
        // for code 10.
        if(code>0){
            blnRet = true;         
            Message msg = mHandler.obtainMessage(1);
            msg.obj = strInfo;
            msg.arg1 = code;
            msg.arg2 = value;
            mHandler.sendMessage(msg);
            
        }

        return blnRet;        
    }
    
    private void bleSyn(){
        Util.println("<<<<<bleSyn()");
        // A 20-byte packet of five fixed bytes followed by zeros, sent 2 seconds after connecting.
        byte[] synPacket=new byte[]{0x67,0x6C,0x70,0x6C,0x6B,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0};
        bleClient.Send2(synPacket);
    }    
    
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Util.i("", "mGattUpdateReceiver + " + action + ">");
            if ("BLEXT_ACTION_CONNECTED".equals(action)) {
                mnBLEState = 2;
                scanStateChanged();
                // Plays the loaded connect sound once at full volume, with no loop and at normal
                // rate.
                pool.play(sourceid, 1, 1, 0, 0, 1);  
                
                TimerTask task = new TimerTask() {
                    public void run() {
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                };
                // A daemon timer that fires once after 2000 ms and posts what 2, so bleSyn runs on
                // the main thread.
                Timer timer = new Timer(true);
                timer.schedule(task, 2000); 
            } 
            else if ("BLEXT_ACTION_CONNECTTIMEOUT".equals(action)) {
                // Timeout and disconnect both return to state 0, so the test button can start a
                // new scan.
                mnBLEState = 0;
                mnScanState =0;
                scanStateChanged();
            } 
            else if ("BLEXT_ACTION_DISCONNECTED".equals(action)) {
                mnBLEState = 0;
                mnScanState =0;
                scanStateChanged();
            } 
            else if ("BLEXT_ACTION_RECVDATA".equals(action)) {
                // A missing length extra reads as 0, which transform rejects as too short.
                int recvlength = intent.getIntExtra("length", 0);
                byte[] recvpacket = intent.getByteArrayExtra("buffer");
                transform(recvpacket,recvlength);
            } 
            else if ("BLEXT_ACTION_WRITEOK".equals(action)) {

            }
        }
    };
    
    /**
     * Treats a byte as unsigned: -56 becomes 256 - 56 = 200, and non-negative bytes are returned
     * unchanged.
     */
    public int Byte2Int(byte  bVal){
        int iVal=bVal;  
        if(bVal<0){  
              iVal= 256 + bVal;
        }
        return iVal;
    }

//BLE end    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.family_ll_bp_input:
            // Request code 5: on RESULT_OK, onActivityResult reloads the day data. The member id
            // string is parsed with Long.valueOf and is "0" when no id extra was given.
            startActivityForResult(new Intent(this,BloodGlucoseRecord.class).putExtra("foruserid", Long.valueOf(currentMember.get("key_userid"))), 5);
            break;
        case R.id.family_ll_bp_history:
            Intent history = new Intent(this, HistoryXuetangActivity.class);
            history.putExtra("hand", true);
            // 最近7天（HistoryXuetangActivity 按7个日期画图）
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            // Six days back (6 × 86,400,000 ms) through today gives seven calendar dates.
            history.putExtra("start", day.format(new Date(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L)));
            history.putExtra("end", day.format(new Date()));
            history.putExtra("foruserid", Long.valueOf(currentMember.get("key_userid")));
            startActivity(history);
            break;
        case R.id.family_ll_xt_report:
			// The report page gets the member id as a query parameter.
			Intent report = new Intent(this, WebActivity.class);
			report.putExtra(
					"http",
					"https://app.health.example/html/report/xuetangRport.html?userid="
							+ (String) currentMember
									.get("key_userid"));
			report.putExtra("title", "血糖健康贴士");
			startActivity(report);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 4:
            // The keys use the name with spaces removed; mstrRedName has none, so they match the
            // keys read in init.
            SharedPreferences settings = getSharedPreferences("BLE_Device", 0);
            mstrSelBLEName = settings.getString(removeAllSpace(mstrRedName)+"_history_BthName", "");
            mstrSelBLEAddress = settings.getString(removeAllSpace(mstrRedName)+"_history_BthAddress", "");
           
            // An open link is closed before connecting to the saved address. If a link was closed
            // and no address is saved, the state is left at 0.
            if(bleClient.IsConnected()){
                bleClient.Close();
                mnBLEState = 0;
            }
           
            if(mstrSelBLEAddress.length()>0){
                Util.i("mstrSelBLEAddress", mstrSelBLEAddress);
           
                bleClient.Connect(mstrSelBLEAddress);
                mnBLEState = 1;
            }
            break;
            
        case 5:
            if (resultCode == RESULT_OK) {
                refData();
            }
            break;
        default:
            break;
        }
    } 
    /**
     * Removes only plain space characters; tabs and other whitespace stay.
     */
    public String removeAllSpace(String str) {  
        String tmpstr = str.replace(" ", "");  
        return tmpstr;  
  }  
    private LinearLayout linearLayout;
    /**
     * Static, so the last upload reply is shared by every instance of this activity.
     */
    public static JSONObject fuwuJson;
    public void back(View v){
        finish();
    }
    
    /**
     * Runs the request off the main thread. If getBGData throws, what stays 0 and mHandler only
     * ends the refresh.
     */
    private void refData() {
        new Thread(new Runnable() {
            public void run() {
                Message message = new Message();
                try {
                    message.obj = getBGData();
                    message.what = 101;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Needs a signed-in user, since user.getId() is read. The key given to app.getJSONObject is
     * MD5Lower16 of a fixed address string plus action, user id and member id, while the request
     * itself goes to a different address.
     */
    private JSONObject getBGData() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getbgdaydata");
        params.put("userid", "" + user.getId());
        params.put("foruserid",currentMember.get("key_userid"));
        //接口
        String stringUrl = "https://app.health.example/app_api/v2.4.1/json_201411/apppush.jsp";
        String ki = (String) params.get("action")+(String) params.get("userid")+(String) currentMember.get("key_userid");
        String key = Util.MD5Lower16(stringUrl+ki);
        JSONObject resultJSON = app.getJSONObject(key,"https://app.health.example/app_api/v2.4.1/json_201411/bloodglucose.jsp", true, params);
        return resultJSON;
    }
    
    private final int REF_BG = 101;
    /**
     * Receives upload results from loadxtData as what 131090. Like mHandler, it ends the pull
     * refresh on every message.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");// 刷新时的时间显示格式
            mPullRefreshScrollView.onPullDownRefreshComplete();
            mPullRefreshScrollView.onPullUpRefreshComplete();
            mPullRefreshScrollView.setLastUpdatedLabel(mSimpleDateFormat
                    .format(new Date()));
            switch (msg.what) {
            case 131090:
                if (null != msg.obj) {
                    // Logs the previous fuwuJson before the new result replaces it.
                    Util.println("fuwuJson>>>>"+fuwuJson);
                    fuwuJson = (JSONObject)msg.obj;
                    if (fuwuJson.optBoolean("type",false)) {
                        long now = new Date().getTime();
                        // refresh_time is in seconds and defaults to now. An age over 43200 s (12
                        // hours) with a network connection uploads again: for example, now 100000
                        // and refresh_time 50000 gives 50000 > 43200.
                        refreshTime = fuwuJson.optLong("refresh_time", now / 1000);
                        if(((now / 1000) - refreshTime) > 43200L && app.isNetworkConnected()){
                            loadxtData(true);
                        }
                    } else {
                        Util.toastS(BloodGlucoseActivity.this, fuwuJson.optString("msg", getString(R.string.unknow_error)));
                    }

                } else {
                    // A null obj means the upload threw inside loadxtData.
                    Util.toastS(BloodGlucoseActivity.this, R.string.load_failed);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    private long refreshTime;
    /**
     * Posts what 4 to mHandler, which has no case for it and only ends the refresh. It then
     * uploads on a worker thread and reports to handler as what 131090.
     */
    private void loadxtData(final boolean isRefresh){
        new Thread() {
           public void run() {
               Message msgbp =mHandler
                       .obtainMessage(4);
               mHandler.sendMessage(msgbp);

               final Message msg = handler.obtainMessage(131090);
               String key = "addbgdata"
                       + (String) currentMember.get("key_userid");
               HashMap<String, Object> params = new HashMap<String, Object>() {
                   {
                       put("action", "addbgdata");
                       put("userid", user.getId());
                       put("foruserid",
                               currentMember.get("key_userid"));
                       put("bg_measuretime", "");
                       put("timetype", 1);
                       // Scales the raw reading, so 90 is sent as 9.0. bg_measuretime is sent
                       // empty and timetype as 1.
                       put("bloodglucosevalue", value*0.1);
                   }
               };
               try {
                   msg.obj = app.getJSONObject(key,
                           "https://app.health.example/app_api/v2.4.1/json_201411/bloodglucose.jsp", isRefresh, params);
               } catch (Exception e) {
                   e.printStackTrace();
               }
               handler.sendMessage(msg);
           };
       }.start();
    }
}
