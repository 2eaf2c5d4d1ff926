/*
 * Collects a health-exam report (a date, an institution, a remark and a set of report photos) and
 * uploads it to a server as a multipart form. The date comes from a date picker, the two text
 * fields come from single-line input dialogs, and each photo comes from the gallery or the camera.
 * Each photo is downscaled, re-encoded as a JPEG file, appended to mFileData and shown as a
 * thumbnail on the next free button of a grid that opens row by row. A long press removes a photo
 * and shifts the later thumbnails back one slot. Saving validates the form and posts it through
 * OkHttpUtils, while publish instead posts from a worker thread and reports back through mHandler.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.utils.ImageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tortavia.app.AppConfig;
import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.app.ui.util.Utils;
import net.velsaro.app.common.MediaUtils;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HealthExamActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener{
    /**
     * Request code for loadData and the message "what" that mHandler matches to handle the publish
     * result.
     */
    private static final int PUBLISH = 1;
    private int cityCode;
    private ImageView iv1, iv2, iv3, iv4, iv5, iv6;
    private LinearLayout ll_time, ll_address, ll_remark;
    private TextView tv_time, tv_address, tv_remark, tv_back;
    private ProgressBar progress_bar;
    private ProgressBar progressbar;
    private Button btn_save;
    private EditText inputView;
    private AppContext app;
    private SharedPreferences sp;
    private Map<String, String> mapy;
    private Button mBtnPublish;
    private Button mBtnRefresh;
    private TextView mTvHeadTitle;
    private EditText mEtContent;
    /**
     * Files queued for upload, kept in the same order as the grid buttons: file i is shown on
     * mIbImgs[i], and mIbImgs[size] is the free slot for the next photo.
     */
    private ArrayList<File> mFileData;
    private ImageButton mClickImgView;
    private LinearLayout mLlImgContent2;
    private LinearLayout mLlImgContent3;
    private LinearLayout mLlImgContent4;
    private LinearLayout mLlImgContent5;
    private LinearLayout mLlImgContent6;
    private LinearLayout mLlImgContent7;
    private AppContext mAppContext;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Rebuilt on every save from mFileData and keyed by file name, so it is only valid right after
     * uploadPics fills it.
     */
    private Map<String, File> mImgFiles = new HashMap<String, File>();
    private String mImgFilePath;
    /**
     * Holds the 21 grid buttons, filled by init; onLongClick relies on array index matching the
     * position in mFileData.
     */
    private ImageButton[] mIbImgs = {null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null};
    private Uri mImgFileUri;
    private LinearLayout mLlImgContent1;
    //-------------loading-----------
    private int[] mImgResIds = {R.drawable.loading1, R.drawable.loading2, R.drawable.loading3,
            R.drawable.loading4, R.drawable.loading5, R.drawable.loading6,
            R.drawable.loading7, R.drawable.loading8, R.drawable.loading9,
            R.drawable.loading10, R.drawable.loading11, R.drawable.loading12,
            R.drawable.loading13};
    /**
     * Index into mImgResIds of the frame now shown; it cycles 0 to 12, so it must stay below the
     * array length of 13.
     */
    private int mImgIndex = 0;
    /**
     * Advances the loading frame every 100 ms and re-posts itself until the activity is finishing
     * or mHandler removes it.
     */
    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                mImgIndex++;
                // Wraps after the last of the 13 frames: from 12 the index becomes 13, which is
                // reset to 0.
                if (mImgIndex > 12) {
                    mImgIndex = 0;
                }
                mIvLoading.setBackgroundResource(mImgResIds[mImgIndex]);
                // Re-posting keeps the animation running; handleMessage removes this callback to
                // stop it.
                mHandler.postDelayed(this, 100);
            }
        }
    };
    private ImageView mIvLoading;


    /**
     * Runs on the main thread and turns the result of loadData into UI changes, because the worker
     * thread cannot touch views itself.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PUBLISH) {
                if (msg.obj != null) {
                    JSONObject json = (JSONObject) msg.obj;
                    // A JSON reply whose "type" is true counts as success; a reply without that
                    // key is treated as a failure, since the default is false.
                    if (json.optBoolean("type", false)) {
                        // On success a broadcast with a fixed action and an "action" extra is sent
                        // before finishing, so listeners for that action can react to the new
                        // entry.
                        Intent intent = new Intent();
                        intent.setAction("yx.nianjia.com.cn.MOMENT");
                        intent.putExtra("action", 131079);
                        sendBroadcast(intent);
                        finish();
                        mIvLoading.setVisibility(View.GONE);
                        mBtnPublish.setVisibility(View.VISIBLE);
                    } else {
                        mIvLoading.setVisibility(View.GONE);
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }
                    // The server's "msg" text is shown for both success and failure, falling back
                    // to a generic error string when the key is absent.
                    Util.showToastS(mAppContext, json.optString("msg", getString(R.string.unknow_error)));
                } else {
                    // A null msg.obj means the request threw in loadData, so the refresh button is
                    // offered instead.
                    mIvLoading.setVisibility(View.GONE);
                    mBtnRefresh.setVisibility(View.VISIBLE);
                    Util.showToastS(mAppContext, R.string.load_error);
                }
                // The animation is reset in every case handled here, so the next run starts again
                // from the first frame.
                mIvLoading.setBackgroundResource(mImgResIds[0]);
                mImgIndex = 0;
                mHandler.removeCallbacks(mLoadingRunnable);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_exam);
        init();
    }

    private String mChannelId = "";
    private String mOrganizationId = "";
    private String mContent = "";

    /**
     * Builds the request on a new thread, posts it via postFormDataJSONObject and hands the reply
     * to mHandler as a message with what set to the given action.
     */
    private void loadData(final int action) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The message is taken before the request so it can be sent even if the request
                // fails.
                Message msg = mHandler.obtainMessage(action);
                Map<String, String> params = new HashMap<String, String>();
                Map<String, File> paramsFile = new HashMap<String, File>();
                if (action == PUBLISH) {   /*发表*/
                    params.put("action", "saveHealthPresent");
                    params.put("action", "saveHealthPresent");
                    params.put("userid", String.valueOf(user.getId()));
                    params.put("mechanism_name", "龙华");
                    params.put("remarks", "123456");
                    params.put("date", "1991-11-11");
                    // mapy is serialized into the URL query string, while params and paramsFile go
                    // into the form body.
                    mapy = new HashMap<>();
                    mapy.put("action", "saveHealthPresent");
                    mapy.put("userid", String.valueOf(user.getId()));
                    mapy.put("sign", Util.getDataToken(HealthExamActivity.this, "config", "data_token"));
                    // Each queued file becomes a form part named by its position, for example
                    // img0, img1 and img2 for three photos.
                    for (int i = 0; i < mFileData.size(); i++) {
                        paramsFile.put("img" + i, mFileData.get(i));
                    }
                }

                // On an exception msg.obj stays null, which mHandler reports as a load error.
                try {
                    msg.obj = mAppContext.postFormDataJSONObject("https://api.example/app_api/v2.4.1/json_201411/health_mer.jsp?" + Utils.serializeParam(mapy), params, paramsFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent in every case so the UI always leaves the loading state.
                mHandler.sendMessage(msg);
            }

        }).start();
    }

    /**
     * Reads the channel and organization ids from the launching intent, looks up every view and
     * registers this activity as the click and long-click listener.
     */
    private void init() {

        app = (AppContext) getApplication();
        mAppContext = (AppContext) this.getApplicationContext();
        mChannelId = getIntent().getStringExtra("channel_id");
        mOrganizationId = getIntent().getStringExtra("organization_id");
        mFileData = new ArrayList<File>();/*要上传的文件列表*/
        mEtContent = (EditText) findViewById(R.id.et_content);
        // Array slot i must hold button ib_img(i+1), because changeAddImgViewStatus and
        // onLongClick map positions in mFileData to these indexes.
        mIbImgs[0] = (ImageButton) findViewById(R.id.ib_img1);/*图片按钮1，2，3.。。。*/
        mIbImgs[1] = (ImageButton) findViewById(R.id.ib_img2);
        mIbImgs[2] = (ImageButton) findViewById(R.id.ib_img3);
        mIbImgs[3] = (ImageButton) findViewById(R.id.ib_img4);
        mIbImgs[4] = (ImageButton) findViewById(R.id.ib_img5);
        mIbImgs[5] = (ImageButton) findViewById(R.id.ib_img6);
        mIbImgs[6] = (ImageButton) findViewById(R.id.ib_img7);
        mIbImgs[7] = (ImageButton) findViewById(R.id.ib_img8);
        mIbImgs[8] = (ImageButton) findViewById(R.id.ib_img9);
        mIbImgs[9] = (ImageButton) findViewById(R.id.ib_img10);
        mIbImgs[10] = (ImageButton) findViewById(R.id.ib_img11);
        mIbImgs[11] = (ImageButton) findViewById(R.id.ib_img12);
        mIbImgs[12] = (ImageButton) findViewById(R.id.ib_img13);
        mIbImgs[13] = (ImageButton) findViewById(R.id.ib_img14);
        mIbImgs[14] = (ImageButton) findViewById(R.id.ib_img15);
        mIbImgs[15] = (ImageButton) findViewById(R.id.ib_img16);
        mIbImgs[16] = (ImageButton) findViewById(R.id.ib_img17);
        mIbImgs[17] = (ImageButton) findViewById(R.id.ib_img18);
        mIbImgs[18] = (ImageButton) findViewById(R.id.ib_img19);
        mIbImgs[19] = (ImageButton) findViewById(R.id.ib_img20);
        mIbImgs[20] = (ImageButton) findViewById(R.id.ib_img21);
        // Every grid button gets a long-click listener; onLongClick itself decides whether a given
        // button may be deleted.
        mIbImgs[0].setOnLongClickListener(this);
        mIbImgs[1].setOnLongClickListener(this);
        mIbImgs[2].setOnLongClickListener(this);
        mIbImgs[3].setOnLongClickListener(this);
        mIbImgs[4].setOnLongClickListener(this);
        mIbImgs[5].setOnLongClickListener(this);
        mIbImgs[6].setOnLongClickListener(this);
        mIbImgs[7].setOnLongClickListener(this);
        mIbImgs[8].setOnLongClickListener(this);
        mIbImgs[9].setOnLongClickListener(this);
        mIbImgs[10].setOnLongClickListener(this);
        mIbImgs[11].setOnLongClickListener(this);
        mIbImgs[12].setOnLongClickListener(this);
        mIbImgs[13].setOnLongClickListener(this);
        mIbImgs[14].setOnLongClickListener(this);
        mIbImgs[15].setOnLongClickListener(this);
        mIbImgs[16].setOnLongClickListener(this);
        mIbImgs[17].setOnLongClickListener(this);
        mIbImgs[18].setOnLongClickListener(this);
        mIbImgs[19].setOnLongClickListener(this);
        mIbImgs[20].setOnLongClickListener(this);
        mLlImgContent1 = (LinearLayout) findViewById(R.id.ll_img_content1);
        mLlImgContent2 = (LinearLayout) findViewById(R.id.ll_img_content2);
        mLlImgContent3 = (LinearLayout) findViewById(R.id.ll_img_content3);
        mLlImgContent4 = (LinearLayout) findViewById(R.id.ll_img_content4);
        mLlImgContent5 = (LinearLayout) findViewById(R.id.ll_img_content5);
        mLlImgContent6 = (LinearLayout) findViewById(R.id.ll_img_content6);
        mLlImgContent7 = (LinearLayout) findViewById(R.id.ll_img_content7);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_back = (TextView) findViewById(R.id.tv_back);

        tv_time = (TextView) findViewById(R.id.tv_time);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);
        iv5 = (ImageView) findViewById(R.id.iv5);
        iv6 = (ImageView) findViewById(R.id.iv6);
        btn_save = (Button) findViewById(R.id.btn_save);

        // Only these views use onClick; the grid buttons are expected to call addImg directly.
        tv_back.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_remark.setOnClickListener(this);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
        iv5.setOnClickListener(this);
        iv6.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens a date picker that starts on today's date each time, since the fields are reloaded
     * from the calendar before the dialog is built.
     */
    private void showTime() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar months run from 0 to 11, so the stored month is one-based and the dialog is
        // given mMonth - 1.
        mMonth = (c.get(Calendar.MONTH) + 1);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(HealthExamActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                mYear = year;
                // The picker also gives a zero-based month; month index 2 is stored as 3 and the
                // label reads year-3-day with no zero padding.
                mMonth = (month + 1);
                mDay = day;
                // This label is the only place the chosen date lives; uploadPics reads it back as
                // the date parameter.
                tv_time.setText(mYear + "-" + mMonth + "-" + mDay);
                Calendar c = Calendar.getInstance();
                int year_now = c.get(Calendar.YEAR);
                int month_now = c.get(Calendar.MONTH);
                int day_now = c.get(Calendar.DAY_OF_MONTH);
            }
        }, mYear, mMonth - 1, mDay);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.show();
    }

    /**
     * Routes taps on the back label, the three form rows and the save button; the six iv views
     * have no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_time:/*体检日期*/
                showTime();
                break;
            case R.id.ll_address:/*体检机构*/
                changeAddress();
                break;
            case R.id.ll_remark:/*报告备注*/
                changeRemark();
                break;
            case R.id.iv1:

                break;
            case R.id.iv2:
                break;
            case R.id.iv3:
                break;
            case R.id.iv4:
                break;
            case R.id.iv5:
                break;
            case R.id.iv6:
                break;
            // Save validates and uploads through uploadPics rather than the loadData path.
            case R.id.btn_save:/*保存*/
                uploadPics();
                break;

            default:
                break;

        }
    }



    //---------------------------------------------图片上传--------------------------------------------------------------------------

    public void publish(View v) {
        // Requires text or at least one photo; an empty, trimmed text with no photos only shows a
        // prompt.
        mContent = mEtContent.getText().toString().trim();
        int size = mFileData.size();
        if (mContent.length() <= 0 && size <= 0)
            Util.showToastS(this, "请输入内容或添加图片");
        else {
            // Both buttons are hidden while the loading image animates, so the request cannot be
            // started twice until mHandler shows one of them again.
            mBtnPublish.setVisibility(View.GONE);
            mBtnRefresh.setVisibility(View.GONE);
            mIvLoading.setVisibility(View.VISIBLE);
            mHandler.post(mLoadingRunnable);
            loadData(PUBLISH);
        }
    }

    /**
     * Offers gallery or camera, and remembers the tapped button so onActivityResult knows where to
     * show the thumbnail; the dialog is non-blocking, so this runs before any choice is made.
     */
    public void addImg(View v) {//添加图片，弹出相册拍摄对话框
        String[] items = new String[]{getString(R.string.media_library),
                getString(R.string.camera)};
        new AlertDialog.Builder(this).setTitle("添加图片").setCancelable(true).setItems(items,
                new DialogInterface.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:/*选择相册*/
                                // Request code 0 marks a gallery pick in onActivityResult.
                                Intent imageWall = new Intent("android.intent.action.GET_CONTENT");
                                imageWall.addCategory(Intent.CATEGORY_OPENABLE);
                                imageWall.setType("image/*");
                                startActivityForResult(Intent.createChooser(imageWall, "选择图片"), 0);
                                break;
                            case 1:/*打开相机*/
                                Intent imageCapture = new Intent("android.media.action.IMAGE_CAPTURE");
                                // The camera option does nothing when external storage is not
                                // mounted, since its output file would live there.
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                    Date date = new Date();
                                    // The file name is the current time to the second, so two
                                    // photos taken within one second get the same name and path.
                                    String key = df.format(date) + ".jpg";
                                    File sd = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
                                    if (!sd.exists()) {
                                        sd.mkdirs();
                                    }
                                    // The target URI is kept because the camera writes to it and
                                    // onActivityResult reads the path back from it under request
                                    // code 1.
                                    mImgFileUri = Uri.fromFile(new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, key));
                                    imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, mImgFileUri);
                                    startActivityForResult(imageCapture, 1);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
        mClickImgView = (ImageButton) v;
    }

    /**
     * Turns a returned photo into a compressed JPEG file, then queues it and updates the grid;
     * cancelled results skip everything and go straight to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        if (resultCode == RESULT_OK) {
            Bitmap b = null;
            switch (requestCode) {
                case 0://选择图片：不能选择多个的哦
                    if (imageReturnIntent != null) {
                        Uri uri = imageReturnIntent.getData();
                        // Three lookups are tried in turn until one yields a path; if all fail a
                        // toast is shown and nothing is queued.
                        mImgFilePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
                        if (StringUtils.isEmpty(mImgFilePath)) {
                            mImgFilePath = ImageUtils.getAbsoluteImagePath(this, uri);
                        }
                        if (mImgFilePath == null) {
                            mImgFilePath = ImageUtils.getPath(this, uri);/*从各种应用获取*/
                        }
                        if (mImgFilePath == null) {
                            Util.showToastS(this, "获取数据失败!");
                            return;
                        } else if (!"photo".equals(MediaUtils.getContentType(FileUtils
                                .getFileFormat(mImgFilePath)))) {
                            Util.showToastS(this, R.string.choose_image);
                            return;
                        }
                    }
                    break;
                case 1://摄像
                    // The camera returns no path, so the one fixed in addImg is used.
                    mImgFilePath = mImgFileUri.getPath();
                    break;
                default:
                    break;
            }
            File file = new File(mImgFilePath);
            if (!StringUtils.isEmpty(mImgFilePath)) {
                // A first decode with inJustDecodeBounds reads only the width and height, which
                // pick the sample size before the full decode allocates pixels.
                BitmapFactory.Options localOptions = new BitmapFactory.Options();
                localOptions.inJustDecodeBounds = true;/*如果设置为true，不获取图片，不分配内存，但会返回图片的高度宽度信息。*/
                BitmapFactory.decodeFile(file.getAbsolutePath(), localOptions);
                localOptions.inJustDecodeBounds = false;/*重新设置为false，才能真正的获取到图片*/
                int i = localOptions.outWidth;
                int j = localOptions.outHeight;
                int k = 1;
                // Landscape images scale toward a width of 180 and portrait ones toward a height
                // of 320: 1080x720 gives 1080/180 = 6, 720x1280 gives 1280/320 = 4, and a square
                // image keeps 1.
                if ((i > j) && (i > 180.0F)) {
                    k = (int) (localOptions.outWidth / 180.0F);
                } else if ((i < j) && (j > 320.0F)) {
                    k = (int) (localOptions.outHeight / 320.0F);
                }
                // Integer division can give 0 for sizes just over the limit, such as 200 / 180
                // rounding down to... 1, but any 0 is forced up to 1, the smallest valid sample
                // size.
                if (k <= 0) {
                    k = 1;
                }
                localOptions.inSampleSize = k;
                localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                localOptions.inPurgeable = true;/*参数inPurgeable设置为true，表示使用BitmapFactory创建的Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收*/
                localOptions.inInputShareable = true;
                b = BitmapFactory.decodeFile(file.getAbsolutePath(), localOptions);
            }
            if (b != null) {
                /*压缩处理*/
                File nFile = requestCode == 0 ? new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, file.getName()) : new File(mImgFilePath);
                // Gallery images are copied into the app's image folder under their own name,
                // while camera images overwrite their capture file.
                FileOutputStream out = null;
                try {
                    nFile.getParentFile().mkdirs();
                    if (!nFile.exists()) {
                        nFile.createNewFile();
                    }
                    out = new FileOutputStream(nFile);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is compressed at quality 80 into memory, written to the file,
                    // then recycled because it is no longer needed.
                    b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    out.write(baos.toByteArray());
                    b.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The file is checked after writing, so a failed write shows as missing or empty
                // rather than being queued.
                if (nFile.exists()) {
                    long fileSize = nFile.length();/*获取文件大小*/
                    if (fileSize == 0) {
                        Util.showToastS(this, "选择的是空文件");
                    } else if (mFileData.contains(nFile)) {
                        Util.showToastS(this, "已经添加了该图片");
                        return;
                    } else {
                        mFileData.add(nFile);
                        changeAddImgViewStatus(mClickImgView, nFile);
                    }
                } else {
                    Util.showToastS(this, "选择文件不存在");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
    }

    /**
     * 改变点击按钮的状态
     */
    private void changeAddImgViewStatus(ImageButton clickImgView, File file) {
        // The thumbnail is sized to the first grid button, since all buttons share one size.
        clickImgView.setBackgroundDrawable(ImageUtils.bitmapToDrawable(ImageUtils.loadImgThumbnail(file.getAbsolutePath(), this.mIbImgs[0].getWidth(), this.mIbImgs[0].getHeight())));
        // Filling a button reveals the next one, and filling every third button also reveals the
        // next row; for example filling ib_img3 opens row 2 and shows ib_img4. ib_img20 and
        // ib_img21 have no case.
        switch (clickImgView.getId()) {
            case R.id.ib_img1:
                mIbImgs[1].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img2:
                mIbImgs[2].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img3://第2行
                mLlImgContent2.setVisibility(View.VISIBLE);
                mIbImgs[3].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img4:
                mIbImgs[4].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img5:
                mIbImgs[5].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img6:/*第3行*/
                mLlImgContent3.setVisibility(View.VISIBLE);
                mIbImgs[6].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img7:
                mIbImgs[7].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img8:
                mIbImgs[8].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img9:/*第4行*/
                mLlImgContent4.setVisibility(View.VISIBLE);
                mIbImgs[9].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img10:
                mIbImgs[10].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img11:
                mIbImgs[11].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img12:/*第5行*/
                mLlImgContent5.setVisibility(View.VISIBLE);
                mIbImgs[12].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img13:
                mIbImgs[13].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img14:
                mIbImgs[14].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img15:/*第6行*/
                mLlImgContent6.setVisibility(View.VISIBLE);
                mIbImgs[15].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img16:
                mIbImgs[16].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img17:
                mIbImgs[17].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img18:/*第7行*/
                mLlImgContent7.setVisibility(View.VISIBLE);
                mIbImgs[18].setVisibility(View.VISIBLE);
                break;
            case R.id.ib_img19:
                mIbImgs[19].setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Offers to delete a filled photo and returns true only when the dialog is shown, so the long
     * press is consumed.
     */
    @Override
    public boolean onLongClick(final View v) {//长按删除图片
        // mIbImgs[size] is the free slot, so a long press on it, or any press while the list is
        // empty, is ignored.
        if (mFileData.size() > 0 && v.getId() != mIbImgs[mFileData.size()].getId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("是否要将该图片从上传列表中删除？");
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {//点击删除
                    // The button's array index is its position in mFileData, which is why removing
                    // that index removes the matching file.
                    int index = 0;
                    for (ImageButton ib : mIbImgs) {
                        if (ib.getId() == v.getId()) {
                            mFileData.remove(index);
                            break;
                        }
                        index++;
                    }
                    // Each later thumbnail moves back one slot; with 3 photos, deleting slot 1
                    // copies slot 2's image into slot 1.
                    for (; index < mFileData.size(); index++) {
                        mIbImgs[index].setBackgroundDrawable(mIbImgs[index + 1].getBackground());
                    }
                    // After removal the old free slot at size + 1 is hidden and the new free slot
                    // at size is reset to the blank background, so in that example button 3 hides
                    // and button 2 becomes the free slot.
                    mIbImgs[mFileData.size() + 1].setVisibility(View.INVISIBLE);
                    mIbImgs[mFileData.size()].setBackgroundResource(R.drawable.normal_press_transparent);
                }

            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
            return true;
        }
        return false;
    }

    //------------------------地址-----备注-----------------------------------------------
    //更换备注对话框
    public void changeRemark() {
        // inputView is shared with changeAddress; each dialog creates a new one, so the confirm
        // handler reads the field from the dialog opened last.
        inputView = new EditText(this);
        inputView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputView.setText("");
        inputView.setSingleLine();//换行会自动变成空格
        // The field starts empty rather than showing the current remark, and cancelling leaves the
        // label unchanged.
        new AlertDialog.Builder(this)
                .setView(inputView)
                .setTitle("修改备注信息")
                .setCancelable(true)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the label is updated; uploadPics reads the remark back from it.
                        String labelName = inputView.getText().toString();
                        tv_remark.setText(labelName);
                    }
                })
                .show();
    }

    //更换地址对话框
    public void changeAddress() {
        // Works like changeRemark, but the result goes to the institution label, which uploadPics
        // requires to be non-empty.
        inputView = new EditText(this);
        inputView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputView.setText("");
        inputView.setSingleLine();
        new AlertDialog.Builder(this)
                .setView(inputView)
                .setTitle("请输入体检机构")
                .setCancelable(true)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String labelName = inputView.getText().toString();
                        tv_address.setText(labelName);
                    }
                })
                .show();
    }

    //上传体检报告
    public void uploadPics() {
        // Checks run in order: date, then institution, then at least one photo, and the first
        // failure stops with its own prompt.
        if (TextUtils.isEmpty(tv_time.getText().toString().trim())) {
            Toast.makeText(HealthExamActivity.this, "请选择体检时间。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(tv_address.getText().toString().trim())) {
            Toast.makeText(HealthExamActivity.this, "请输入体检机构。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mFileData.size()==0) {
            Toast.makeText(HealthExamActivity.this, "请选择或者拍摄体检报告照片。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress bar is hidden again in both callback methods.
        progress_bar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("userid", String.valueOf(user.getId()));
        params.put("mechanism_name", "龙华");
        params.put("remarks", "123456");
        params.put("date", "1991-11-11");
        Map<String, String> paramsOne = new HashMap<>();
        paramsOne.put("action", "saveHealthPresent");
        paramsOne.put("userid", String.valueOf(user.getId()));
        paramsOne.put("sign", Util.getDataToken(this, "config", "data_token"));
        Map<String, String> paramsTwo = new HashMap<>();
        paramsTwo.put("APP-Key", "YOUR_APP_KEY");
        paramsTwo.put("APP-Secret", "YOUR_APP_SECRET");

        // Files are keyed by name, so two queued files with the same name leave only the later one
        // in the map.
        mImgFiles.clear();
        for (int i = 0; i < mFileData.size(); i++) {
            mImgFiles.put(mFileData.get(i).getName(), mFileData.get(i));
        }
        String remareStr;
        // An empty remark, or one equal to the hint text, is sent as a fixed default remark.
        if (!TextUtils.isEmpty(tv_remark.getText().toString().trim()) && !tv_remark.getText().toString().trim().equals("可输入50个字备注")) {
            remareStr = tv_remark.getText().toString().trim();
        } else {
            remareStr = "无备注";
        }
        // All photos go under the form field "123", and the text fields are read from the labels
        // at the time of the call.
        OkHttpUtils.post()
                .files("123", mImgFiles)
                .url("https://api.example/app_api/v2.4.1/json_201411/upLoadHealth_mer.jsp")
                .addParams("action", "saveHealthPresent")
                .addParams("userid", String.valueOf(user.getId()))
                .addParams("mechanism_name", tv_address.getText().toString().trim())
                .addParams("remarks", remareStr)
                .addParams("date", tv_time.getText().toString().trim())
                .addParams("sign", Util.getDataToken(this, "config", "data_token"))
                .build()
                .execute(new MyStringCallback());
    }
    //上传图片后的回调
    public class MyStringCallback extends StringCallback {
        /**
         * Called for network failures and other request errors; only the progress bar and a retry
         * prompt are handled.
         */
        @Override
        public void onError(Call call, Exception e, int i) {
            progress_bar.setVisibility(View.GONE);
            Toast.makeText(HealthExamActivity.this, "上传超时请重试。", Toast.LENGTH_SHORT).show();
        }

        /**
         * Success requires a JSON reply whose errorCode is the string "0"; any other value counts
         * as a failure.
         */
        @Override
        public void onResponse(String response, int id) {
            progress_bar.setVisibility(View.GONE);
            String substring = response.toString().trim();
            try {
                // A reply that is not valid JSON throws here and is reported as a failure in the
                // catch block.
                JSONObject jsonObject = new JSONObject(substring);
                String errorCode = jsonObject.optString("errorCode");
                if (errorCode.equals("0")){
                    Toast.makeText(HealthExamActivity.this, "上传体检报告成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // RESULT_OK with an empty intent tells the calling screen that a report was
                    // saved before this one closes.
                    HealthExamActivity.this.setResult(RESULT_OK,intent);
                    HealthExamActivity.this.finish();
                }else {
                    Toast.makeText(HealthExamActivity.this, "上传体检报告失败，请重新上传。", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(HealthExamActivity.this, "上传体检报告失败，请重新上传。", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
