/*
 * Shows a user's latest heart-rate record and a history list in a pull-to-refresh fragment, paging
 * through records by the previous and next dates the server returns. loadCardioHealthStateList
 * fetches a page, and healthInfoResolve fills the header views and the history list from it. For
 * an ECG recording, ectFenXiData downloads the file and calls accessOneSecondEcgDataByAlgo
 * repeatedly. That method feeds samples to the native EcgNative routines, keeps the processed
 * output in the ecgData ring buffer and stores the detected rate in mHeartBeat. The handler then
 * labels the rate, snapshots the ECG view and uploads the rate and label on a background thread.
 * Fields such as ecgDataSet, randomFile, ecgBean and result carry state between these steps, so
 * initView must allocate the buffers before initAllBuffer or any analysis runs.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bltech.mobile.utils.EcgNative;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.fragment.BaseFragment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.adapter.CadioEcgGraphicView;
import net.tortavia.app.adapter.CardioHistoryAdapter;
import net.tortavia.app.myinterface.CadioHistoryGridView;
import net.tortavia.app.ui.bean.EcgBean;
import net.tortavia.app.ui.util.HttpDownloader;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

@SuppressLint("SimpleDateFormat")
public class CardioHealthState extends BaseFragment implements View.OnClickListener, CadioHistoryGridView {
    private static final String TAG = "CardioHealthState";

    private View view;

    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;
    private LinearLayout linearLayout;

    private String key_time;
    private String prvPageTime;
    private String nextPageTime;

    private AppContext app;
    private ImageView cardPlay;
    private TextView cardio_ShowNowTime;
    private TextView cardio_tv_date;
    private TextView cardio_ShowCurrentTime;

    private TextView cardio_TextView7;
    private TextView cardio_TextView5;
    private TextView cardio_tv_Distance;

    private Activity activity = null;
    private int getCardio;

    private int fsid;

    private ListView lv_xilvs_baogao;
    private TextView cardio_PinZhunXinLv;
    private ImageView imageView;

    private CardioHistoryAdapter currDayCardAdapter;

    private TextView cardio_ShowXinLv;
    private TextView cardio_tvDisl;

    /**
     * Folder name shared by ecgOrgFilename, the download target in ectFenXiData and the onDestroy
     * cleanup call, so these paths stay consistent.
     */
    private static String FILENAME = "tmp";


    static {

        // A missing native library raises UnsatisfiedLinkError, which is an Error and is caught by
        // the Throwable clause. Either failure is only logged, so the class still loads, but the
        // later EcgNative calls depend on this library.
        try {
            System.loadLibrary("ecgalgo");
        } catch (Exception e) {
            Util.e("test", "error");
        } catch (Throwable t) {
            Util.e("test", "err");
        }
    }

    /**
     * Same value as the handler's case 100, the message that shows an analysed recording.
     */
    private final int REFLSIT = 100;

    private short ecgData[] = null;

    private short displayData[] = null;

    /**
     * Half of this value, 512, is the midline in the updateGraphic formula.
     */
    private final float adcMax = 1024.0f;

    public static float ecg_xscale = 1.0f;

    public static float ecg_yscale = 1;

    private final int freSample = 250;

    /**
     * Sample count of the file read by accessEcgDataByAlgo, capped at MAX_BUF_SIZE.
     */
    private int maxDataSize = 0;

    /**
     * Read position in the ecgData ring buffer for moveEcgDisplayDataOfOneSecond. It wraps to 0 at
     * MAX_BUF_SIZE.
     */
    private int dataCursor = 0;

    /**
     * Rate last reported by the native algorithm. refreshUI treats 255 as no reading.
     */
    private int mHeartBeat = 0;

    public static String ecgOrgFilename = "/sdcard/" + FILENAME + "/test.ecg";

    /**
     * Write position in the ecgData ring buffer for accessOneSecondEcgDataByAlgo. It wraps to 0 at
     * MAX_BUF_SIZE.
     */
    private int ecgBufferOffset = 0;

    /**
     * 250 samples per second times 12 gives a 3000-sample display window.
     */
    private final int displayLength = freSample * 12;
    private int ecgLength = 0;

    /**
     * 250 times 360 gives 90000 samples, six minutes of data. This is the ecgData capacity.
     */
    private final int MAX_BUF_SIZE = freSample * 360;

    private final int DEAULT_ALGO_SIZE = freSample * 2;


    /**
     * When false, each sample is two bytes with the high byte first. When true, each sample is one
     * unsigned byte.
     */
    private boolean isByteFormat = false;

    private EcgBean ecgBean = null;

    /**
     * Return value of the download. -1 means it failed, and the handler's case 100 then shows the
     * no-data toast.
     */
    private int result = -1;

    private String SHOWEXCEPTIONDATA = "节率异常";
    private String SHOWJIEDATA = "节率正常";
    /**
     * Opened by ectFenXiData. accessOneSecondEcgDataByAlgo closes it once the offset passes the
     * end.
     */
    private RandomAccessFile randomFile = null;

    private EcgDataSet ecgDataSet;

    private EcgBean ecgBeanData;

    // 新手引导相关
    private boolean isguide_data = false;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so these
     * view updates run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Handler receive data
        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleMessage(Message msg) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            // Both refresh directions are completed before any case runs, so a spinner never stays
            // active whatever message arrives.
            mPullRefreshScrollView.onPullDownRefreshComplete();
            mPullRefreshScrollView.onPullUpRefreshComplete();
            mPullRefreshScrollView.setLastUpdatedLabel(sdf.format(new Date()));
            switch (msg.what) {
                case 1:
                    refreshUI();
                    break;
                case 5:
                    showTextXinLv();
                    break;

                // The case relies on ectFenXiData having set result and ecgBean. With them, the
                // header is redrawn and the rate is uploaded. Without them, the no-data toast is
                // shown.
                case 100:
                    if (result != -1 && ecgBean != null) {
                        refreshUI();
                        cardio_ShowCurrentTime.setText(ecgBean.getAddtime());
                        showTextXinLv();
                        postEcgDistoryData(ecgBean);
                    } else {
                        Util.showToastS(activity, "未请求到数据！");
                    }
                    // The first-run guide is shown at most once. The flag is cleared after it
                    // opens.
                    if (isguide_data) {
                        Util.toTransparentActivity(activity, 2);
                        isguide_data = false;
                    }
                    break;
                case 101:
                    Util.showToastS(activity, "无心电数据或者出错！");
                    break;
                // Reply to postEcgDistoryData. msg.obj stays null when the upload threw, and that
                // case shows the error toast.
                case 131125:
                    if (msg.obj == null) {
                        Util.showToastS(activity, "无心电数据或者出错！");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.cardiohealthstate, null);
        activity = getActivity();
        app = (AppContext) activity.getApplication();
        ecgBeanData = new EcgBean();
        initView();
        /**
         * 新手引导相关
         */
        isguide_data = Util.isFirstRun(activity, "config", "guide_data");
        return view;
    }


    /**
     * 把心电图控件转换成bitmap
     * @return
     */
    private Bitmap getSnapShoot() {
        View view = this.view;
        EcgGraphicView ecgGraphicView = (EcgGraphicView) view.findViewById(R.id.ecg_graphic_View);
        // The drawing cache is enabled only for this capture and is switched off again below.
        ecgGraphicView.setDrawingCacheEnabled(true);
        ecgGraphicView.buildDrawingCache(true);
        Bitmap sourceBitmap = ecgGraphicView.getDrawingCache(true);
        // The cache bitmap belongs to the view and is recycled next, so a separate ARGB_8888 copy
        // is returned instead.
        Bitmap newBitmap = duplicateBitmap(sourceBitmap);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        ecgGraphicView.setDrawingCacheEnabled(false);
        return newBitmap;
    }

    /**
     * Returns null for null input. Otherwise it draws the whole source into a new bitmap of the
     * same size.
     */
    public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
        if (null == bmpSrc) {
            return null;
        }

        int bmpSrcWidth = bmpSrc.getWidth();
        int bmpSrcHeight = bmpSrc.getHeight();

        Bitmap bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight, Bitmap.Config.ARGB_8888);
        if (null != bmpDest) {
            Canvas canvas = new Canvas(bmpDest);
            final Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);

            canvas.drawBitmap(bmpSrc, rect, rect, null);
        }

        return bmpDest;
    }

    /**
     * 初始化视图控件
     */
    private void initView() {


        // The first page is requested with key_time, which is still null here, so the request asks
        // for the latest records.
        loadCardioHealthStateList(key_time);
        // Must run before the lookups below. It adds the item layout to the scroll view, and
        // findViewById on the root searches that added layout too.
        intiPullRefreshScrollView();
        cardPlay = (ImageView) view.findViewById(R.id.carddio_play);
        cardio_ShowXinLv = (TextView) view.findViewById(R.id.cardio_showxinlv);
        cardio_tv_date = (TextView) view.findViewById(R.id.cardio_tv_sports_date);
        cardio_PinZhunXinLv = (TextView) view.findViewById(R.id.cardio_pinzhunxinlv);
        cardio_ShowNowTime = (TextView) view.findViewById(R.id.cardio_shownowtime);
        cardio_ShowCurrentTime = (TextView) view.findViewById(R.id.cardio_showcurrenttime);
        cardPlay.setBackgroundResource(R.drawable.cardioplay);
        imageView = (ImageView) view.findViewById(R.id.cardioimageView);
        cardio_tvDisl = (TextView) view.findViewById(R.id.cardio_tvDisl);
        cardio_tv_Distance = (TextView) view.findViewById(R.id.cardio_tv_distance);
        cardio_TextView7 = (TextView) view.findViewById(R.id.cardio_textView7);
        cardio_TextView5 = (TextView) view.findViewById(R.id.cardio_textView5);
        lv_xilvs_baogao = (ListView) view.findViewById(R.id.lv_xilvs_baogao);

        view.findViewById(R.id.cardio__sports_right).setOnClickListener(this);
        view.findViewById(R.id.cardio_iv_sports_left).setOnClickListener(this);


        // Buffers are allocated before initAllBuffer, which clears displayData and needs
        // ecgDataSet to exist.
        ecgData = new short[MAX_BUF_SIZE];
        displayData = new short[displayLength];
        // Reads fsid from the hosting activity's intent, with 0 when the extra is absent.
        fsid = activity.getIntent().getIntExtra("fsid", 0);
        ecgDataSet = new EcgDataSet();
        initAllBuffer();

        cardPlay.setOnClickListener(this);
    }

    /**
     * 初始化下拉滚动加载
     */
    private void intiPullRefreshScrollView() {
        // The root of the inflated layout must be a PullToRefreshScrollView, or this cast throws.
        mPullRefreshScrollView = (PullToRefreshScrollView) view;
        mPullRefreshScrollView.setPullRefreshEnabled(true);
        LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.cardiohealthstate_item, null);
        mScrollView.addView(linearLayout);
        // A pull-down reloads the current key_time page. A pull-up does nothing.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadCardioHealthStateList(key_time);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }


    @Override
    public void onDestroy() {
        // Passes the download folder name to HttpDownloader.scanOldFile before the usual fragment
        // teardown.
        HttpDownloader.scanOldFile(FILENAME);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardio__sports_right:
                // Paging works only when the last response supplied a non-empty date. Otherwise a
                // toast is shown and key_time is unchanged.
                if (nextPageTime != null && nextPageTime.length() > 0) {
                    key_time = nextPageTime;
                    mPullRefreshScrollView.doPullRefreshing(true, 20);
                    loadCardioHealthStateList(key_time);
                } else {
                    Util.toastS(activity, R.string.update_data);
                }
                break;
            case R.id.cardio_iv_sports_left:
                if (prvPageTime != null && prvPageTime.length() > 0) {
                    key_time = prvPageTime;
                    loadCardioHealthStateList(key_time);
                } else {
                    Util.toastS(activity, R.string.history_data);
                }
                // Unlike the right arrow, this starts the refreshing state even when there is no
                // previous page.
                mPullRefreshScrollView.doPullRefreshing(true, 20);
                break;

            default:
                break;
        }

    }

    /**
     * 更新视图UI
     */
    public void refreshUI() {
        // 255 is treated as no valid reading, so the labels keep their old text.
        if (mHeartBeat != 255) {
            showTextXinLv();
        }
    }

    /**
     * @Description: 节率显示更新
     */
    private String showTextXinLv() {
        String disl = null;
        // Also stores the rate in getCardio, which postEcgDistoryData later uploads.
        getCardio = Integer.valueOf(mHeartBeat);
        cardio_ShowXinLv.setText(getCardio + "");
        // Only 60 to 99 counts as normal. For example, 110 falls through to the last branch and 45
        // to the one below 50, and both get the abnormal text.
        if (getCardio >= 60 && getCardio < 100) {
            cardio_tv_Distance.setText(SHOWJIEDATA);
            disl = SHOWJIEDATA;
            cardio_TextView5.setText(SHOWJIEDATA);
        } else if (getCardio > 120) {
            cardio_tv_Distance.setText(SHOWEXCEPTIONDATA);
            disl = SHOWEXCEPTIONDATA;
            cardio_TextView5.setText(SHOWEXCEPTIONDATA);
        } else if (getCardio >= 50 && getCardio <= 59) {
            cardio_tv_Distance.setText(SHOWEXCEPTIONDATA);
            cardio_TextView5.setText(SHOWEXCEPTIONDATA);
            disl = SHOWEXCEPTIONDATA;
        } else if (getCardio < 50) {
            cardio_TextView5.setText(SHOWEXCEPTIONDATA);
            cardio_tv_Distance.setText(SHOWEXCEPTIONDATA);
            disl = SHOWEXCEPTIONDATA;
        } else {
            cardio_TextView5.setText(SHOWEXCEPTIONDATA);
            cardio_tv_Distance.setText(SHOWEXCEPTIONDATA);
            disl = SHOWEXCEPTIONDATA;
        }
        // Each call replaces the image with a fresh snapshot of the ECG graph view.
        imageView.setImageBitmap(getSnapShoot());
        return disl;
    }


    /**
     * For each display sample, y is 1.8 times (512 minus sample/6) plus 10, so a sample of 0 gives
     * 931.6 and a sample of 600 gives 751.6. x starts at 10 and steps 0.48 per sample.
     */
    private void updateGraphic() {

        float x = 0;

        float y = 0;

        for (int i = 0; i < displayLength; i++) {
            final float yscale = 6.0f;

            y = (1.80f * (adcMax / 2 - (displayData[i] / yscale)) + 10);

            CardioHealthState.ecg_yscale = 1.0f;

            CardioHealthState.ecg_xscale = 1;

            x = 10.0f + (i * 3.2f * 0.15f);

        }

    }

    //********************************本地*************************************//

    public void accessEcgDataByAlgo(int datalen) {
        try {
            int readIndex = 0;
            int ecgIndex = 0;
            int beatIndex = 0;

            int resultByAlgo = 0;

            final int pageSize = 50;

            short beatData[] = new short[100];


            short result[] = new short[2];
            // Resets the native analyser with a page size of 50 and a 180-second detection period
            // before any sample is fed.
            EcgNative.EcgIni(pageSize);
            EcgNative.EcgSetDetectedSeconds(180);

            final int algoDataLen = 500;
            short out[] = new short[algoDataLen];
            byte buf[] = new byte[algoDataLen * 2];
            File file = new File(ecgOrgFilename);
            InputStream in = new FileInputStream(file);
            DataInputStream din = new DataInputStream(in);
            File file2 = new File("/storage/sdcard0/3.txt");
            OutputStream out2 = new FileOutputStream(file2);
            DataOutputStream dout2 = new DataOutputStream(out2);
            try {

            // The byte count from available() becomes the sample count. In two-byte format it is
            // halved, so 2000 bytes give 1000 samples.
            ecgLength = din.available();
            if (!isByteFormat) {
                ecgLength /= 2;
            }
            if (ecgLength > MAX_BUF_SIZE) {
                ecgLength = MAX_BUF_SIZE;
            }

            maxDataSize = ecgLength;
            while (readIndex < maxDataSize) {
                short tempVal = 0;

                // Reads 500 samples per pass, or fewer at the end. With 1200 samples the passes
                // are 500, 500 and 200.
                int realReadSize = algoDataLen > maxDataSize - readIndex ? maxDataSize
                        - readIndex
                        : algoDataLen;
                in.read(buf, 0, realReadSize * 2);

                int index = 0;
                for (int i = 0; i < realReadSize; i++) {
                    tempVal = 0;

                    if (!isByteFormat) {
                        // The first byte is the high byte. The bytes 0x01 0x02 give 1*256+2 = 258.
                        tempVal = (short) (buf[index++] & 0xff);
                        tempVal = (short) (tempVal * 256);
                    }

                    tempVal += (short) (buf[index++] & 0xff);
                    EcgNative.EcgInserData(tempVal);
                    resultByAlgo = EcgNative.EcgProcessData(out, result);

                    // A return of 1 means the algorithm has a 500-sample block ready. It is scaled
                    // down by 6 into ecgData, and result[0] is saved in beatData.
                    if (resultByAlgo == 1) {
                        for (int k = 0; k < algoDataLen; k++) {
                            ecgData[ecgIndex] = (short) (out[k] / 6);
                            ecgIndex++;
                        }
                        beatData[beatIndex] = result[0];
                        beatIndex++;

                    }

                }
                readIndex += realReadSize;

            }

            } finally {
                din.close();
                in.close();
                dout2.close();
                out2.close();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (EOFException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    public void shortToByteArray(short s, byte[] b) {
        for (int i = 0; i < 2; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((s >>> offset) & 0xff);
        }
    }

    // 小端字节序：arr[0]为低字节，arr[1]为高字节
    public short getShort(byte[] arr) {
        int high = arr[1] << 8;
        return (short) ((arr[0] & 0xff) | high);
    }

    /**
     * Resets the display cursor and file position and clears the display window. Also resets the
     * native analyser with page size 50, so analysis starts fresh.
     */
    public void initAllBuffer() {
        dataCursor = 0;
        ecgDataSet.isEndOfFile = false;
        this.ecgDataSet.dataOffset = 0;
        Arrays.fill(displayData, (short) 0);
        EcgNative.EcgIni(50);
    }

    /**
     * @return RandomAccessFile
     * @Description: 本地文件获取
     */
    private RandomAccessFile getAccessFile(String path) {

        // Returns null when the file cannot be opened. accessOneSecondEcgDataByAlgo treats a null
        // file as end of file.
        try {
            return new RandomAccessFile(path, "r");

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return null;

        }

    }


    /**
     * @return boolean
     * @Description: 实时心电分析方法
     */
    public boolean accessOneSecondEcgDataByAlgo() {
        // dataOffset counts samples, not bytes. It is converted to a byte position for the seek
        // below.
        int ecgIndex = ecgDataSet.dataOffset;
        // A null file ends the caller's loop at once by setting isEndOfFile.
        if (randomFile == null) {
            ecgDataSet.isEndOfFile = true;
            return false;
        }
        int ecgIndex_delt = 0;
        boolean result_matchFlag = false;
        int resultByAlgo = 0;

        short result[] = new short[2];

        final int algoDataLen = 500;
        byte buf[] = null;
        short out[] = new short[algoDataLen];
        int bytes_fix = 2;
        int real_avail = 0;
        // bytes_fix is the bytes per sample: 2 in the default format, 1 in byte format.
        if (!isByteFormat) {
            bytes_fix = 2;
        } else {
            bytes_fix = 1;
        }

        try {

            // The file length is measured on each call, so ecgLength is the sample count of the
            // current file.
            real_avail = (int) (this.randomFile.length() / bytes_fix);
            // One second of data, 250 samples, is 500 bytes in two-byte format.
            int short_dataSize = freSample * bytes_fix;
            ecgLength = real_avail;
            // Once the offset reaches the end, this closes the file and sets isEndOfFile.
            if (ecgIndex >= ecgLength) {

                this.randomFile.close();
                ecgDataSet.isEndOfFile = true;
                return false;

            }
            result = new short[2];
            out = new short[algoDataLen];
            buf = new byte[short_dataSize];
            short resutl_final = 0;

            // Byte position = sample offset times bytes per sample. In two-byte format, offset 250
            // seeks to byte 500.
            this.randomFile.seek((long) ecgIndex * bytes_fix);
            // Reads one second or only what is left. A 300-sample two-byte file at offset 250 has
            // 100 bytes left, so 100 bytes are read.
            int realReadSize = short_dataSize > ecgLength * bytes_fix - ecgIndex
                    * bytes_fix ? ecgLength * bytes_fix - ecgIndex * bytes_fix
                    : short_dataSize;

            this.randomFile.read(buf, 0, realReadSize);
            int index = 0;
            // realReadSize 是字节数，index 按字节推进
            while (index < realReadSize) {
                resutl_final = 0;
                // Decodes samples the same way as accessEcgDataByAlgo: high byte times 256 plus
                // the low byte.
                if (!isByteFormat) {
                    resutl_final = (short) (buf[index++] & 0xff);
                    resutl_final = (short) (resutl_final * 256);

                }

                resutl_final += (short) (buf[index++] & 0xff);
                EcgNative.EcgInserData(resutl_final);
                resultByAlgo = EcgNative.EcgProcessData(out, result);

                // At the first ready block, 500 outputs scaled down by 6 go into the ecgData ring
                // and result[0] becomes mHeartBeat. The loop stops early, so the rest of this
                // second is read again on the next call.
                if (resultByAlgo == 1) {
                    for (int k = 0; k < algoDataLen; k++) {
                        this.ecgData[ecgBufferOffset++] = (short) (out[k] / 6);
                        if (ecgBufferOffset >= MAX_BUF_SIZE) {
                            ecgBufferOffset = 0;
                        }
                    }

                    mHeartBeat = result[0];
                    result_matchFlag = true;
                    break;
                }
            }
            ecgIndex_delt = index;

            // The offset advances only by the samples actually fed. In two-byte format, a block
            // found after 240 bytes moves the offset 120 samples.
            ecgDataSet.dataOffset = ecgIndex + (ecgIndex_delt / bytes_fix);
            return result_matchFlag;

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (EOFException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Any read error also ends the caller's loop, which would otherwise call this method again
        // forever.
        ecgDataSet.isEndOfFile = true;
        return false;

    }

    /**
     * Scrolls the 3000-sample window by one second. Samples 250 to 2999 move to 0 to 2749, and
     * 2750 to 2999 are filled from ecgData at dataCursor, wrapping at MAX_BUF_SIZE.
     */
    public boolean moveEcgDisplayDataOfOneSecond() {
        for (int i = freSample; i < displayLength; i++) {
            displayData[i - freSample] = displayData[i];
        }

        for (int i = displayLength - freSample; i < displayLength; i++) {
            displayData[i] = ecgData[dataCursor++];
            if (dataCursor >= MAX_BUF_SIZE) {
                dataCursor = 0;
            }
        }

        return true;
    }

    /**
     * Shared position in the ECG file, counted in samples, plus the end flag that stops
     * ectFenXiData's loop.
     */
    class EcgDataSet {
        public boolean isEndOfFile = false;

        public int dataOffset;
    }

    private void ectFenXiData(EcgBean ecgBean) {
        // Stores the record for the handler's case 100, which reads ecgBean and result.
        this.ecgBean = ecgBean;
        HttpDownloader httpDownfile = new HttpDownloader();
        String urlpath = ecgBean.getEcg_path();
        if (urlpath != null && urlpath.length() > 0) {
            Util.v(TAG, "===============urlpath=" + urlpath);
            // Downloads to FILENAME/test.ecg, the same path as ecgOrgFilename, so the file read
            // below is the one just fetched.
            result = httpDownfile.downfile(ecgBean.getEcg_path(), FILENAME
                    + "/", "test.ecg");
            // The whole file is analysed here in one-second steps. mHeartBeat ends up holding the
            // last rate the algorithm reported.
            if (result != -1) {
                randomFile = CardioHealthState.this.getAccessFile(ecgOrgFilename);
                // The loop ends when accessOneSecondEcgDataByAlgo sets isEndOfFile at the end
                // of the file or when the file cannot be opened or read.
                while (!ecgDataSet.isEndOfFile) {
                    CardioHealthState.this.accessOneSecondEcgDataByAlgo();
                }
                try {
                    if (randomFile != null) {
                        randomFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void postEcgDistoryData(final EcgBean ecgBean) {
        // Runs on the calling thread because it updates views. It also sets getCardio, so the rate
        // and text sent below match.
        final String desc = showTextXinLv();
        new Thread() {
            public void run() {
                // The message is obtained before the network check. When offline, it is never sent
                // and nothing is shown.
                Message msg = handler.obtainMessage(131125);
                if (app.isNetworkConnected()) {
                    try {
                        final HashMap<String, Object> params = new HashMap<String, Object>();
                        final String url = "https://app.health-vendor.example/app_api/v2.4.1/json_201411/sos.jsp";
                        // desc and getCardio are both taken from the showTextXinLv call above, so
                        // the uploaded rate matches the uploaded text.
                        params.put("action", "updateHeartrate");
                        params.put("id", ecgBean.getId());
                        params.put("heartrate", getCardio);
                        params.put("desc", URLEncoder.encode(desc, "utf-8"));
                        // The post's result becomes msg.obj. If anything throws, obj stays null
                        // and the handler shows the error toast.
                        msg.obj = ApiClient.postsosdistory(app, url, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    private void healthInfoResolve(JSONObject localObject2) {
        try {
            // Dates for the arrow buttons. If prvdate is missing, getString throws, so
            // nextPageTime is left unchanged too.
            prvPageTime = localObject2.getString("prvdate");
            nextPageTime = localObject2.getString("nextdate");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Only a non-empty list changes the views. An empty page keeps the previous header and
        // history.
        List<EcgBean> ecgBeans = ecgBeanData.getHeartBeans(localObject2);
        if (ecgBeans != null && ecgBeans.size() > 0) {
            // The first bean fills the header with its value, time and state text.
            EcgBean ecgBean = ecgBeans.get(0);
            if (ecgBean != null) {
                cardio_ShowXinLv.setText(ecgBean.getEcg_value());
                cardio_tv_date.setText(ecgBean.getAddtime());
                cardio_tvDisl.setText(ecgBean.getEcg_state());
            }
            // The adapter is created once and then only given new data and refreshed.
            if (currDayCardAdapter == null) {
                currDayCardAdapter = new CardioHistoryAdapter(ecgBeans, activity, this);
                lv_xilvs_baogao.setAdapter(currDayCardAdapter);
            } else {
                currDayCardAdapter.setEcgBeans(ecgBeans);
                currDayCardAdapter.notifyDataSetChanged();
            }

            // Each row is measured and added up, so the list can be sized to show every row inside
            // the scroll view.
            int totalHeight = 0;
            for (int i = 0; i < currDayCardAdapter.getCount(); i++) {
                View listItem = currDayCardAdapter.getView(i, null, lv_xilvs_baogao);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = lv_xilvs_baogao.getLayoutParams();
            // Sets the height on the list's own layout params. For 3 rows of 100 px and a 2 px
            // divider: 300 + 2*2 = 304.
            params.height = totalHeight
                    + (lv_xilvs_baogao.getDividerHeight() * (currDayCardAdapter.getCount() - 1));
            lv_xilvs_baogao.getLayoutParams();
        }

        // Stops both refresh spinners when data arrives through a path that bypasses the handler.
        if (mPullRefreshScrollView != null) {
            mPullRefreshScrollView.onPullDownRefreshComplete();
            mPullRefreshScrollView.onPullUpRefreshComplete();
        }
    }

    private void loadCardioHealthStateList(String key_time) {
        final HashMap<String, String> params = new HashMap<String, String>();
        final String url = "https://app.health-vendor.example/app_api/v2.4.1/json_201411/heartrate.jsp";
        params.put("action", "getLatestHeartRate");
        params.put("userid", user.getId() + "");
        params.put("nowdate", key_time);
        // The cached result for the same url and params is read before the live request, to serve
        // as a fallback.
        final JSONObject localObject1 = app.httpGetCacheData(url, params);
        app.httpGetEx(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        healthInfoResolve(response);

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // When the request fails, cached data is shown if there is any, but the
                        // failure toast always appears.
                        if (localObject1 != null) {
                            healthInfoResolve(localObject1);
                        }
                        Toast.makeText(app, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }

        );
    }

    @Override
    public void onClickGridView(View view, CadioEcgGraphicView ecgGraphicView, TextView tvXinlv, TextView tvState, TextView tvTime, Button playbutton, int whichOne, int index) {
    }
}
