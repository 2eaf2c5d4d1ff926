/*
 * Lets the user write a family topic with text plus gallery or camera images and post it as one
 * multipart form request. Picked images go through onActivityResult into the imagePath list, which
 * the grid adapter shares and draws. publish checks the input, starts a frame animation on
 * mHandler and runs loadData on a worker thread. loadData compresses each image, posts the form,
 * removes temporary files and hands the JSON reply to mHandler. The handler either finishes with
 * RESULT_OK or shows the refresh button, which repeats publish with the current input.
 */
package com.obdetra.health.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.adapter.PublishImageAdapter;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.ImageUtils;
import com.obdetra.health.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.ui.util.FileUtils;
import net.velsaro.app.common.MediaUtils;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

/**
 * 发表家庭话题界面
 */

@ContentView(R.layout.activity_release_family_dynamic)
public class ReleaseFamilyDynamicActivity extends BaseActivity {

    private final String TAG = getClass().getName();
    /**
     * Message code that loadData sends and mHandler checks to route the publish result; it is the
     * only what value handled.
     */
    private static final int PUBLISH = 1;
    @ViewInject(R.id.et_content)
    private EditText mEtContent;
    @ViewInject(R.id.iv_loading)
    private ImageView mIvLoading;
    @ViewInject(R.id.btn_refresh)
    private Button mBtnRefresh;
    @ViewInject(R.id.btn_publish)
    private Button mBtnPublish;
    @ViewInject(R.id.tv_head_title)
    private TextView mTvHeadTitle;
    @ViewInject(R.id.gv_image)
    private GridView gvImage;

    private String mContent = "";
    /**
     * Shared by reference with publishImageAdapter, so adding a path here and calling
     * notifyDataSetChanged updates the grid; holds absolute paths with no duplicates.
     */
    private List<String> imagePath;
    private PublishImageAdapter publishImageAdapter;
    /**
     * Thirteen spinner frames; mLoadingRunnable wraps its index after 12, so the index stays
     * inside this array.
     */
    private int[] mImgResIds = {R.drawable.loading1, R.drawable.loading2, R.drawable.loading3, R.drawable.loading4,
            R.drawable.loading5, R.drawable.loading6, R.drawable.loading7, R.drawable.loading8,
            R.drawable.loading9, R.drawable.loading10, R.drawable.loading11, R.drawable.loading12, R.drawable.loading13};
    private int mImgIndex = 0;
    private AppContext mAppContext;
    /**
     * Set by takeCamera just before the camera starts and read when request code 1 returns, so it
     * names the file the camera was asked to write.
     */
    private String cameraImagePath;
    private final int PERMISSION_READ_EXTERNAL_STORAGE = 1;
    private final int PERMISSION_CAMERA = 2;

    public ReleaseFamilyDynamicActivity() {

    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.gv_image)
    private void imageOnItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the cell the adapter reports as the add-image slot opens the source dialog; taps on
        // existing images do nothing here.
        if (publishImageAdapter.isAddImage(position)) {
            addImg();
        }
    }

    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once the activity is finishing, so the loop does not keep posting
            // to mHandler after the screen closes.
            if (!isFinishing()) {
                mImgIndex++;
                // Index 12 increments to 13, which resets to 0, giving a 13-frame cycle of about
                // 1.3 seconds.
                if (mImgIndex > 12) {
                    mImgIndex = 0;
                }
                mIvLoading.setBackgroundResource(mImgResIds[mImgIndex]);
                // Reposts itself every 100 ms; the loop ends when mHandler removes this runnable
                // after a reply or when the activity finishes.
                mHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * 加载数据
     *
     * @param what
     */
    private void loadData(final int what) {
        // Compression and the network call run off the UI thread; the one Message obtained here
        // carries the reply, or a null obj on failure, back to mHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Message msg = mHandler.obtainMessage(what);

                HashMap<String, Object> params = new HashMap<String, Object>();
                Map<String, File> files = new HashMap<String, File>();
                switch (what) {
                    case PUBLISH:
                        params.put("action", "setArticleAdd");
                        // 用户id
                        params.put("userid", user.getId());
                        // 内容
                        params.put("content", mContent);
                        // 家人id
                        params.put("fs_id", "0");
                        // 类型
                        params.put("fs_type", "4");
                        //图片数量
                        params.put("filenum", imagePath.size());

                        // Each image is compressed into a temporary copy and attached under keys
                        // img0, img1 and so on, matching filenum; three images give img0, img1 and
                        // img2.
                        for (int i =0; i< imagePath.size(); i++){
                            File imageFile= null;
                            try {
                                imageFile = ImageUtils.getCompressCacheImageAndRotate(getBaseContext(),
                                        new File(imagePath.get(i)), null, 1024);
                            } catch (IOException e) {
                                // On a compression failure the message goes out with obj still
                                // null, so the handler shows the load error and refresh button as
                                // well as this upload toast; the return skips the request.
                                LogUtil.e(TAG,e.getMessage());
                                mHandler.sendMessage(msg);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ContextUtil.showToastShort(ReleaseFamilyDynamicActivity.this, R.string.error_image_uplaod_fail);
                                    }
                                });
                                return;
                            }
                            files.put("img"+i,imageFile);
                        }
                        break;
                }

                // Any exception from the request leaves msg.obj null, which mHandler treats as a
                // load error.
                try {
                    /*接口参数:userid,content,fs_id,fs_type,img0,img1,filenum*/
                    msg.obj = mAppContext.postFormDataJSONObject("https://app.example/app_api/v2.4.1/json_201411/uppagepost.jsp", params, files);
                    Util.d("json", msg.obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // The compressed copies are removed whether or not the request succeeded.
                    for (Map.Entry<String, File> entry : files.entrySet()) {
                        FileUtils.deleteFileWithPath(entry.getValue().getAbsolutePath());
                    }
                    // 拍照的图片发表成功后才删除，失败时重试还要用
                    File cacheDir = getExternalCacheDir();
                    // Success means a non-null reply whose type field is true, the same test
                    // mHandler uses to decide whether to close.
                    boolean published = msg.obj != null && ((JSONObject) msg.obj).optBoolean("type", false);
                    for(String path : imagePath){
                        // Only photos under the external cache directory, where takeCamera writes,
                        // are deleted, and only after success so a retry can still upload them;
                        // gallery files are left in place.
                        if(published && cacheDir != null && path.startsWith(cacheDir.getAbsolutePath())){
                            FileUtils.deleteFileWithPath(path);
                        }
                    }
                }
                // Sent after cleanup, so the handler only sees the result once the temporary files
                // are gone.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome below stops the spinner and resets it to frame 0; on failure only the
            // refresh button comes back, and the publish button stays hidden.
            if (msg.what == PUBLISH) {
                if (msg.obj != null) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.optBoolean("type", false)) {
                        // Hands back the launching intent with RESULT_OK so the caller can tell
                        // that a post was made.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else {
                        mIvLoading.setVisibility(View.GONE);
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }
                    // The server's msg text is shown on both success and failure, with a generic
                    // error string when the field is absent.
                    Util.showToastS(mAppContext, jsonObject.optString("msg", getString(R.string.unknow_error)));
                } else {
                    mIvLoading.setVisibility(View.GONE);
                    mBtnRefresh.setVisibility(View.VISIBLE);
                    Util.showToastS(mAppContext, R.string.load_error);
                }
                mIvLoading.setBackgroundResource(mImgResIds[0]);
                mImgIndex = 0;
                mHandler.removeCallbacks(mLoadingRunnable);
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before the adapter is built, because the adapter keeps this same
        // list.
        imagePath = new ArrayList<>();
        publishImageAdapter = new PublishImageAdapter(this, imagePath);
        gvImage.setAdapter(publishImageAdapter);
        initView();
        // Asks for storage and then camera access up front; the result is ignored here and checked
        // again when an image source is chosen.
        validPermission(true);
    }


    /**
     * Requests at most one permission per call: storage first, and camera only when camera is true
     * and storage is already granted. Returns true only when nothing had to be requested; false
     * means a system prompt was raised.
     */
    private boolean validPermission(boolean camera) {
        boolean result = true;
        //检查是否有读外部存储的权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
            result = false;
        } else if (camera && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            result = false;
        }
        return result;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mAppContext = (AppContext) getApplicationContext();
        mTvHeadTitle.setText("发表话题");
        mIvLoading.setBackgroundResource(mImgResIds[0]);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    /**
     * 刷新
     *
     * @param view
     */
    public void refresh(View view) {
        publish(view);
    }

    /**
     * 发布
     *
     * @param view
     */
    public void publish(View view) {
        // Whitespace-only text counts as empty, so a post needs non-blank text or at least one
        // image.
        mContent = mEtContent.getText().toString().trim();
        int imageCount = imagePath.size();
        if (mContent.length() > 0 || imageCount > 0) {
            // Both buttons are hidden while the request runs so a second publish cannot start.
            mBtnPublish.setVisibility(View.GONE);
            mBtnRefresh.setVisibility(View.GONE);
            mIvLoading.setVisibility(View.VISIBLE);
            mHandler.post(mLoadingRunnable);
            // 执行添加家庭动态操作
            loadData(PUBLISH);
        } else {
            Util.showToastS(this,"请输入内容或添加图片");
        }
    }

    public void addImg() {

        String[] functions = { getString(R.string.media_library), getString(R.string.camera)};

        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle("添加图片")
                .setCancelable(true)
                .setItems(functions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera (index 1) also needs camera permission, the gallery only
                        // storage; if a prompt was raised the choice is dropped and the user has
                        // to pick again.
                        if(!validPermission(which == 1)) return;
                        switch (which) {
                            case 0:
                                Intent _intent = new Intent(Intent.ACTION_GET_CONTENT);
                                _intent.addCategory(Intent.CATEGORY_OPENABLE);
                                _intent.setType("image/*");
                                // Request code 0 marks a gallery pick and 1 a camera shot in
                                // onActivityResult.
                                startActivityForResult(_intent, 0);
                                break;
                            case 1:
                                takeCamera();
                        }
                    }
                }).show();
    }

    private void takeCamera(){
        //调用系统相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the photo by the current time to the second, 14 digits plus .jpg, so two shots in
        // the same second map to the same file.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = timeStampFormat.format(new Date()) + ".jpg";
        File outputImage = new File(getExternalCacheDir(),filename);
        cameraImagePath = outputImage.getAbsolutePath();
        if (!outputImage.exists()){
            try {
                outputImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri fileUri = null;
        // The camera app gets a content URI instead of a file path and writes the photo into
        // outputImage through it.
        fileUri = FileProvider.getUriForFile(this,
                "yx.nianjia.com.cn.fileProvider",
                outputImage);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before anything is added or the grid is redrawn.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            case 0:
                // Tries three path resolvers in turn, moving on when the previous one yields empty
                // or null; the pick is rejected only if all three fail.
                if (data != null) {
                    Uri uri = data.getData();
                    String path = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
                    if (StringUtils.isEmpty(path)) {
                        path = ImageUtils.getAbsoluteImagePath(this, uri);
                    }
                    if (path == null) {
                        path = ImageUtils.getPath(this, uri);
                    }
                    if (path == null) {
                        Util.showToastS(this, "获取数据失败!");
                        return;
                    }
                    //判断图片内容是否是photo
                    if ("photo".equals(MediaUtils.getContentType(FileUtils.getFileFormat(path)))) {
                        addImage(path);
                    } else {
                        Util.showToastS(ReleaseFamilyDynamicActivity.this, R.string.choose_image);
                        return;
                    }
                }
                break;
            case 1:
                //拍照返回获取图片
                addImage(cameraImagePath);
                break;
        }

        // Redraws the grid from the shared imagePath list after either source added a path.
        publishImageAdapter.notifyDataSetChanged();

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addImage(String path){
        // Empty paths and paths already in the list are rejected with a toast, which keeps
        // imagePath free of duplicates.
        if( TextUtils.isEmpty(path)){
            ContextUtil.showToastShort(this,R.string.toast_choose_image_fail);
            return;
        }
        if(imagePath.contains(path)) {
            ContextUtil.showToastShort(this,R.string.toast_image_repeat);
            return;
        }
        this.imagePath.add(path);
    }
}
