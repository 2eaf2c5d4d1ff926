/*
 * Starts the scanner as soon as the screen opens and handles the text it returns in
 * onActivityResult. The launching intent's extras then pick one of three actions. The
 * family-circle and device requests both go through post, which shows the server's msg and closes
 * only when type is true. Activation goes through the presenter, which reports back through
 * activateActivationCodeSuccess. A cancelled scan or a rejected code leaves the screen open, so
 * btn_rescan can start the scanner again.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.em.DeviceType;
import com.obdetra.health.presenter.ScanQRCodePresenter;
import com.obdetra.health.presenter.ScanQRCodePresenterImpl;
import com.obdetra.health.ui.view.ScanQRCodeView;
import com.zbar.lib.CaptureActivity;

import java.util.HashMap;

import net.velsaro.app.common.Util;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

/**
 * 扫一扫：由相机扫描器读出二维码内容。
 * state=211（家庭圈页面进入）时扫描的是家庭圈二维码，向圈子申请加入；
 * 带 mem_userid（家人设备绑定）时扫描的是设备二维码，把设备绑定给该家人；
 * 其他情况扫描的是激活码，激活视频问诊。
 */
@ContentView(R.layout.activity_scan_qrcode)
public class ScanQRCodeActivity extends BaseTitleActivity implements View.OnClickListener, ScanQRCodeView {
    /**
     * Matched in onActivityResult so that only results from this scanner are handled.
     */
    private static final int REQUEST_SCAN = 1;
    //家庭圈二维码
    private static final int STATE_FAMILY_GROUP = 211;

    private ScanQRCodePresenter scanQRCodePresenter;
    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = (AppContext) getApplicationContext();
        initTitleBar(this, R.string.title_scan_qrcode, null);
        scanQRCodePresenter = new ScanQRCodePresenterImpl(this, this);
        scan();
    }

    private void scan() {
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rescan:
                scan();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            // Reads the decoded text from the "result" extra; a cancelled scan returns without
            // RESULT_OK and is ignored.
            handleDecode(data.getStringExtra("result"));
        }
    }

    /**
     * 处理扫描结果
     */
    private void handleDecode(String result) {
        // The state check comes first, so an intent carrying both state 211 and mem_userid joins
        // the family circle.
        if (getIntent().getIntExtra("state", 0) == STATE_FAMILY_GROUP) {
            applyJoinFamilyGroup(result);
        } else if (getIntent().hasExtra("mem_userid")) {
            bindMemberDevice(result);
        } else {
            scanQRCodePresenter.activateActivationCode(result);
        }
    }

    /**
     * 申请加入二维码所属的家庭圈（二维码内容为带 fs_id 参数的地址）
     */
    private void applyJoinFamilyGroup(String result) {
        // For example, a code ending in "?fs_id=12" gives "12", while a missing parameter, "" or
        // "12a" fails the digits check below.
        String fsId = result == null ? null : Uri.parse(result).getQueryParameter("fs_id");
        if (fsId == null || !fsId.matches("\\d+")) {
            Util.toastS(this, getString(R.string.toast_not_family_group_qrcode));
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "applyJoinFamilyCircle");
        params.put("userid", String.valueOf(user.getId()));
        params.put("fs_id", fsId);
        post("https://health.example/app_api/v2.4.1/json_201411/family.jsp", params);
    }

    /**
     * 把设备绑定给选中的家人（设备二维码内容为带 deveicetype、deveiceid 参数的地址）
     */
    private void bindMemberDevice(String result) {
        Uri uri = Uri.parse(result == null ? "" : result);
        // The isHierarchical check treats opaque URIs as having no parameters instead of querying
        // them, and plain text with no query also gives null.
        String type = uri.isHierarchical() ? uri.getQueryParameter("deveicetype") : null;
        String deviceId = uri.isHierarchical() ? uri.getQueryParameter("deveiceid") : null;
        // The type must be all digits and known to DeviceType, and the device id must be present
        // and non-empty; otherwise no request is sent.
        if (type == null || !type.matches("\\d+") || DeviceType.getName(Integer.valueOf(type)) == null
                || deviceId == null || deviceId.isEmpty()) {
            Util.toastS(this, getString(R.string.toast_not_device_qrcode));
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "adddeveice");
        params.put("userid", String.valueOf(user.getId()));
        // The family member the device is bound to comes from the launching intent, not from the
        // scan.
        params.put("add_userid", getIntent().getStringExtra("mem_userid"));
        params.put("deveicetype", type);
        params.put("deveiceid", deviceId);
        // The display name is looked up again from the same type that was validated above.
        params.put("fam_name", DeviceType.getName(Integer.valueOf(type)));
        post("https://app.service.example/act/json/deveice.jsp", params);
    }

    /**
     * 提交请求：提示服务器的消息，成功后关闭
     */
    private void post(String url, HashMap<String, String> params) {
        mAppContext.httpPostNormalEx(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Util.toastS(mAppContext, response.optString("msg"));
                        // A missing or false type keeps the screen open, so the user can read the
                        // message and rescan.
                        if (response.optBoolean("type", false)) {
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or server errors show a generic message and leave the screen
                        // open.
                        Util.toastS(mAppContext, getString(R.string.load_error));
                    }
                });
    }

    /**
     * 激活码激活成功
     */
    @Override
    public void activateActivationCodeSuccess() {
        Util.toastS(mAppContext, getString(R.string.activate_success));
        finish();
    }
}
