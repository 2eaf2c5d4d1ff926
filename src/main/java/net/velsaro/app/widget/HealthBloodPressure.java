/*
 * Activity showing the latest blood pressure reading and connecting to a Bluetooth LE measuring
 * device. onCreate builds the pull-to-refresh area, then initBluetooth loads the sound, reads the
 * saved device name and address from the "BLE_Device" preferences, registers a receiver for the
 * BLEBP_ACTION_* broadcasts and creates dataHandler and the BleDeviceManager. Received bytes are
 * split into packets by parsePacket, which posts messages to dataHandler; updateViews copies
 * bpData into the text views. connectState, scanState and the handlers are package-visible fields
 * shared with the helper classes built with this activity, and onDestroy unregisters the receiver,
 * disconnects and releases the sound pool.
 */
package net.velsaro.app.widget;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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

import com.obdetra.health.AppContext;
import net.tortavia.app.BleDeviceManager;
import net.tortavia.app.ui.BloodPressureHistory;
import net.tortavia.app.ui.BloodPressureRecord;
import net.tortavia.app.ui.IndexActivity;
import net.tortavia.app.ui.PhoneCareService;
import net.tellatra.util.ImageLoader;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HealthBloodPressure extends Activity implements View.OnClickListener {

    /**
     * Static, so it outlives one activity instance; onCreate reads it once to show the last
     * reading before any refresh.
     */
    public static JSONObject cachedJson;
    String historyAddress = "";
    private String historyName = "";
    String deviceName = "SZLSD SPPLE Module";
    /**
     * Indexed by the level worked out in onCreate, from 0 to 3.
     */
    private int[] colorIds = { R.color.base_light_30, R.color.base_yellow, R.color.gold, R.color.red };

    int connectState = 0;// 0 未连接 // 1正在连接 // 2已连接
    int scanState = 0;// 0 scan未启动//2关闭//1启动
    /**
     * Created in initBluetooth; onActivityResult and onDestroy use it, so initBluetooth must run
     * first.
     */
    BleDeviceManager bleManager = null;
    boolean measuring = false;
    BluetoothAdapter bluetoothAdapter;
    private JSONObject bloodPressureJson;

    SoundPool soundPool;
    int soundId;

    // bp parameted
    int reading1 = 0;
    /**
     * reading1 to reading4 are filled from the four data bytes of a 0xcc packet in parsePacket.
     */
    int reading2 = 0;
    int reading3 = 0;
    int reading4;
    private int lastCommand = 0;
    byte[] bufferA = new byte[256];
    byte[] bufferB = new byte[256];
    int bufferLength = 0;
    /**
     * bpData and the two handlers are built during field setup, before onCreate, each holding this
     * activity.
     */
    public BpData bpData = new BpData(this);
    public Handler measureHandler = new MeasureHandler(this);
    public Handler refreshHandler = new RefreshHandler(this);

    /**
     * Created in initBluetooth; parsePacket and setScanning post to it, so neither may run before
     * initBluetooth.
     */
    Handler dataHandler;
    long lastActionTime;

    // views
    PullToRefreshScrollView refreshScrollView;
    ScrollView scrollView;
    LinearLayout contentLayout;
    private TextView timeText;
    TextView sbpText;
    TextView dbpText;
    TextView heartRateText;
    TextView bpStatusText;
    private DrawChart chart;
    private TextView connectionStatusText;
    private Button testButton;
    AppContext appContext;
    private ImageView momentImage;

    /**
     * Passed to startLeScan and stopLeScan in setScanning, so both calls refer to the same
     * callback object.
     */
    BluetoothAdapter.LeScanCallback leScanCallback = new BleScanCallback(this);

    private final BroadcastReceiver bleReceiver = new BleStateReceiver(this);

    /**
     * 血压连接状态说明：0设备未连接，1设备正在连接，2设备已连接
     * **/

    private int parsePacket(final byte[] pData, final int length) {

        Log.i("", "transform 001");

        // Fewer than six bytes cannot hold a header, length byte and a command, so 0 is returned
        // to wait for more data.
        if (length < 6) {
            return 0;
        }
        Log.i("", "transform 002");
        // A buffer that does not start with the two header bytes is rejected whole by returning
        // its full length.
        if (pData[0] != (byte) 0xd0 || pData[1] != (byte) 0xc2)// no packet
            return length;
        Log.i("", "transform 003");

        // The third byte counts the bytes from index 3 up to the one before the checksum; 4 more
        // are added for the two header bytes, the length byte and the checksum. A length byte of 4
        // gives a packet of 8 bytes with the checksum at index 7.
        int len = toUnsigned(pData[2]) + 4;

        // The whole packet has not arrived yet, so 0 is returned and the bytes are kept.
        if (length < len) {
            return 0;
        }
        Log.i("", "transform 004");
        // The checksum covers indices 3 to len - 2 and must equal the last byte; on mismatch the
        // whole buffer is dropped.
        if (checksum(pData, len - 1) != pData[len - 1]) {
            return length;
        }
        Log.i("", "transform 005");

        if (len == 8 && pData[3] == (byte) 0xcb) {
            // A two-byte big-endian value: bytes 0x01 and 0x2C give 1 * 256 + 44 = 300.
            int nbp = toUnsigned(pData[4]) * 256 + toUnsigned(pData[5]);

            int nHeart = toUnsigned(pData[6]);

            Log.i("", "nbp=" + nbp + "   nHeart=" + nHeart);
            // Message 1 carries both values in arg1 and arg2; only the consumed packet length is
            // returned, so bytes after it remain.
            Message msg = dataHandler.obtainMessage(1);

            msg.arg1 = nbp;
            msg.arg2 = nHeart;
            dataHandler.sendMessage(msg);
            return len;

        }

        if (len == 9 && pData[3] == (byte) 0xcc) {
            reading1 = toUnsigned(pData[4]);
            reading2 = toUnsigned(pData[5]);
            reading3 = toUnsigned(pData[6]);
            reading4 = toUnsigned(pData[7]);
            // Message 2 carries no arguments; the four values are left in the reading fields for
            // the handler to read.
            Message msg = dataHandler.obtainMessage(2);
            dataHandler.sendMessage(msg);
            return len;
        }

        // A valid packet with an unknown command or length is dropped together with the rest of
        // the buffer.
        return length;

    }

    final void updateViews() {
        // Appending "" turns the numeric bpData fields into strings for setText.
        this.sbpText.setText(bpData.sbp + "");
        this.dbpText.setText(bpData.dbp + "");
        this.heartRateText.setText(bpData.heartRate + "");
        this.bpStatusText.setText(bpData.status);
        this.timeText.setText(bpData.time);
    }

    /** Measurement began */
    private void startMeasure(final boolean init) {
        // Runs MeasureRunnable on a new thread each call, so the UI thread is not blocked.
        new Thread(new MeasureRunnable(this, init)).start();
    }

    /**
     * Each byte from index 3 up to len - 1 is XORed in, followed by eight right shifts that XOR
     * 0x8C whenever the low bit was set. Starting from 0 with the byte 0x01, the first shift gives
     * 0x8C.
     */
    private byte checksum(byte[] pData, int len) {
        byte temp = 0;

        for (int k = 3; k < len; k++) {
            temp ^= pData[k];
            for (int kk = 0; kk < 8; kk++) {
                if ((temp & 0x01) != 0) {
                    // Masking with 0xFF before >>> stops the sign extension of a negative byte
                    // from pulling 1 bits into the top of the shifted value.
                    temp = (byte) (((byte) ((temp & 0xFF) >>> 1)) ^ 0x8C);
                } else {
                    temp = (byte) ((temp & 0xFF) >>> 1);
                }
            }
        }
        return temp;
    }

    // //初始化下拉刷新//////////////
    @SuppressWarnings("deprecation")
    private void initPullRefresh() {

        refreshScrollView = ((PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView));
        refreshScrollView.setPullRefreshEnabled(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // The inflated my_family_bp_cout layout becomes the only child of the refreshable
        // ScrollView.
        scrollView = (ScrollView) refreshScrollView.getRefreshableView();
        contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.my_family_bp_cout, null);

        scrollView.addView(contentLayout);

        refreshScrollView.setOnRefreshListener(new PullRefreshListener(this));
    }

    final void setScanning(boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            dataHandler.postDelayed(new StopScanRunnable(this), 10000);
            scanState = 1;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
            // After stopping, scanState becomes 2 and the status text is refreshed; that text
            // depends only on connectState.
            scanState = 2;
            updateConnectionStatus();
        }
    }

    private void initBluetooth() {
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // The sound id is kept for playing the "connected" sound later; the pool is released in
        // onDestroy.
        soundId = soundPool.load(this, R.raw.connected, 0);

        SharedPreferences shared = getSharedPreferences("BLE_Device", 0);
        // The keys are the device name with spaces removed plus a suffix, and empty strings mean
        // no device has been saved.
        historyName = shared.getString(removeSpaces(deviceName) + "_history_BthName", "");
        historyAddress = shared.getString(removeSpaces(deviceName) + "_history_BthAddress", "");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BLEBP_ACTION_RECVDATA");
        intentFilter.addAction("BLEBP_ACTION_WRITEOK");
        intentFilter.addAction("BLEBP_ACTION_CONNECTED");
        intentFilter.addAction("BLEBP_ACTION_DISCONNECTED");
        intentFilter.addAction("BLEBP_ACTION_CONNECTTIMEOUT");
        // Registered here and unregistered in onDestroy; the receiver reacts to the five
        // BLEBP_ACTION_* broadcasts listed above.
        registerReceiver(bleReceiver, intentFilter);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        dataHandler = new DataHandler(this);
        bleManager = new BleDeviceManager(this);

    }

    final void updateConnectionStatus() {

        // Values outside 0 to 2 leave the text unchanged.
        if (connectState == 0) {
            connectionStatusText.setText("未连接设备");
        } else if (connectState == 1) {
            connectionStatusText.setText("正在连接设备");
        } else if (connectState == 2) {
            connectionStatusText.setText("已连接设备");
        }
    }

    public int toUnsigned(byte data) {
        int unsigned = data;
        if (unsigned < 0) {
            // Adds 256 to negative bytes so they read as 0 to 255: (byte) 0xC8 is -56 and becomes
            // 200.
            unsigned += (1 << 8);
        }
        return unsigned;
    }

    public String removeSpaces(String s) {
        String result = s.replace(" ", "");
        return result;
    }

    public void sendCommand(int cmd, Handler handler) {
        // Each command gets its own thread running CommandRunnable, and the handler given here is
        // passed to it with the command number.
        new Thread(new CommandRunnable(this, handler, cmd)).start();
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences shared;
        switch (requestCode) {
            // Request 4: drop any live connection, then connect to the saved address if one
            // exists. connectState becomes 1 only when a saved address is connected.
            case 4:// 连接蓝牙设备

                shared = getSharedPreferences("BLE_Device", 0);
                historyName = shared.getString(removeSpaces(deviceName) + "_history_BthName", "");
                historyAddress = shared.getString(removeSpaces(deviceName) + "_history_BthAddress", "");
                if (bleManager.isConnected()) {
                    bleManager.disconnect();
                    connectState = 0;
                }
                if (historyAddress.length() > 0) {
                    bleManager.connect(historyAddress);
                    connectState = 1;
                }
                break;
            case 5:// 手动录入bp返回
                // Request 5 comes from the manual entry screen; only RESULT_OK triggers the same
                // refresh command 2 that onCreate sends.
                if (resultCode == RESULT_OK) {
                    sendCommand(2, refreshHandler);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.family_ll_bp_history:
                intent = new Intent(this, BloodPressureHistory.class);
                startActivity(intent);
                break;
            case R.id.family_ll_bp_input:
                intent = new Intent(this, BloodPressureRecord.class);
                // Started for a result with request code 5 so that onActivityResult can refresh
                // after a manual entry.
                startActivityForResult(intent, 5);
                break;

            case R.id.family_ll_bp_report:
                intent = new Intent(this, PhoneCareService.class);
                // The report page's query string carries the user id read from
                // IndexActivity.userInfo.
                intent.putExtra("http", "https://health.example/html/report/xueyaRport.html?userid="
                        + (String) IndexActivity.userInfo.get("key_userid"));
                intent.putExtra("title", "血压健康贴士");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_family_bp);

        appContext = (AppContext) getApplication();

        // 初始化下拉刷新
        initPullRefresh();
        // Must come after initPullRefresh and before the refresh command below, because it creates
        // dataHandler and bleManager.
        initBluetooth();
        String headPic = (String) IndexActivity.userInfo.get("key_headpic");
        String nameStr = (String) IndexActivity.userInfo.get("key_name");
        // The name and head picture are shown only when userInfo holds them.
        if (null != nameStr) {
            TextView tv = (TextView) findViewById(R.id.tvMyname);
            tv.setText(nameStr);
        }

        if (null != headPic) {
            ImageView iv_headpic = (ImageView) findViewById(R.id.iv_headpic);
            ImageLoader bitmanager = new ImageLoader(BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.loading_image_def));
            bitmanager.display(headPic, iv_headpic);
        }

        momentImage = (ImageView) findViewById(R.id.moment_img_post);
        momentImage.setOnClickListener(new MomentClickListener(this));

        connectionStatusText = (TextView) findViewById(R.id.tvTestTime);
        testButton = (Button) findViewById(R.id.btnTest);
        testButton.setOnClickListener(new TestClickListener(this));

        timeText = (TextView) findViewById(R.id.family_tv_bp_time);
        sbpText = (TextView) findViewById(R.id.family_tv_bp_sbp_xx);
        dbpText = (TextView) findViewById(R.id.family_tv_bp_dbp);
        heartRateText = (TextView) findViewById(R.id.family_tv_bp_hr);
        bpStatusText = (TextView) findViewById(R.id.family_tv_bp_status);
        chart = (DrawChart) findViewById(R.id.family_bp_drawchart);
        Resources r = getResources();
        chart.setBkgndArcColor(r.getColor(R.color.light10));
        // The progress arc stays transparent unless a cached reading supplies a level color below.
        chart.setProgressColor(r.getColor(R.color.transparent));

        bloodPressureJson = cachedJson;
        // Only a cached response whose "code" is 0 is shown; a missing code counts as -1 and is
        // skipped.
        if (null != bloodPressureJson && bloodPressureJson.optInt("code", -1) == 0) {
            // Color values 1 to 4 map to colorIds indexes 0 to 3 after clamping: color 3 gives
            // index 2, color 7 gives 3, and a missing color defaults to 1 and gives 0.
            int level = bloodPressureJson.optInt("color", 1) - 1;
            if (level < 0)
                level = 0;
            if (level > 3)
                level = 3;
            sbpText.setText(bloodPressureJson.optString("bp_sbp"));
            dbpText.setText(bloodPressureJson.optString("bp_dbp"));
            heartRateText.setText(bloodPressureJson.optString("bp_pulse"));
            timeText.setText(bloodPressureJson.optString("time"));
            bpStatusText.setText(bloodPressureJson.optString("status", "正常"));
            chart.setProgressColor(r.getColor(this.colorIds[level]));
            chart.setPos(359);
            chart.Animation(800);
        }

        // /刷新数据///////////
        sendCommand(2, refreshHandler);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initBluetooth, then drops any BLE connection and frees
        // the sound pool.
        unregisterReceiver(bleReceiver);
        bleManager.disconnect();
        soundPool.release();
    }

}
