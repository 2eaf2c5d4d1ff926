/*
 * Runs a phone camera as a remote shutter for the stored bracelet. onCreate registers for the
 * bracelet's shutter broadcast and, if a bracelet is stored, switches it into camera mode;
 * onDestroy undoes both. The camera is opened in onResume and released in onPause, and a lens or
 * flash change saves the new setting, then releases and reopens the camera so it takes effect. The
 * on-screen button and the broadcast share one takePicture path, guarded so only one capture runs
 * at a time, and each JPEG goes to the app's external Pictures directory.
 */
package com.obdetra.health.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.ble.helper.CmdHelper;
import com.obdetra.health.ble.parse.NB202Parse;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.model.pojo.BleBracelet;
import com.obdetra.health.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

/**
 * 手环遥控拍照：打开手环的拍照模式，按手环上的按键（或拍照按钮）拍照并保存到相册目录；
 * 前后摄像头和闪光灯的选择记在 DeviceInfo 中
 */
@ContentView(R.layout.activity_camera)
public class CameraActivity extends BaseTitleActivity implements SurfaceHolder.Callback {

    /**
     * Uses the runtime class name, so log lines carry the concrete class.
     */
    private final String TAG = getClass().getName();

    @ViewInject(R.id.sv_preview)
    private SurfaceView svPreview;
    @ViewInject(R.id.tv_flash)
    private TextView tvFlash;

    /**
     * Null before onResume, after onPause and after a failed open, so every user of it checks for
     * null first.
     */
    private Camera camera;
    private BleBracelet bleBracelet;
    /**
     * Set when a capture starts and cleared by the picture callback or releaseCamera, so presses
     * or broadcasts during a save are dropped.
     */
    private boolean isTakingPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.bracelet_fuc_camera, null);
        svPreview.getHolder().addCallback(this);
        bleBracelet = BleBraceletSP.getBleBracelet(this);
        // Must stay paired with unregisterReceiver in onDestroy, because Android throws when a
        // receiver that is not registered is unregistered.
        registerReceiver(cameraReceiver, new IntentFilter(NB202Parse.ACTION_READ_REMOTE_CAMERA_SUCCESS));
        // With no stored bracelet, the screen still works as an ordinary camera through the
        // button.
        if (bleBracelet != null) {
            // 手环进入拍照模式
            CmdHelper.remoteCamera(this, bleBracelet.getName(), true);
        }
        showFlash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cameraReceiver);
        if (bleBracelet != null) {
            CmdHelper.remoteCamera(this, bleBracelet.getName(), false);
        }
    }

    private void openCamera() {
        try {
            // The stored position is used directly as the camera id; onSwitchCamera keeps it at 0
            // or 1.
            camera = Camera.open(BleBraceletSP.getCameraPosition(this));
            Camera.Parameters parameters = camera.getParameters();
            // Only the value 1 turns the flash on; any other stored value gives off.
            parameters.setFlashMode(BleBraceletSP.getCameraLightModel(this) == 1 ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            // On the first resume the surface may not exist yet, and then surfaceCreated starts
            // the preview instead.
            if (svPreview.getHolder().getSurface() != null && svPreview.getHolder().getSurface().isValid()) {
                camera.setPreviewDisplay(svPreview.getHolder());
                camera.startPreview();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "open camera: " + e);
            // Releases a camera that opened but then failed to configure, since a camera left held
            // makes the next Camera.open fail.
            if (camera != null) {
                camera.release();
            }
            camera = null;
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared here too, so a capture cut off by onPause cannot block every later capture.
        isTakingPicture = false;
    }

    private void showFlash() {
        tvFlash.setText(BleBraceletSP.getCameraLightModel(this) == 1 ? "闪光灯：开" : "闪光灯：关");
    }

    @Event(R.id.tv_take_picture)
    private void onTakePicture(View view) {
        takePicture();
    }

    @Event(R.id.tv_switch_camera)
    private void onSwitchCamera(View view) {
        // Toggles 0 to 1 and 1 to 0; any other stored value becomes 0.
        BleBraceletSP.setCameraPosition(this, BleBraceletSP.getCameraPosition(this) == 0 ? 1 : 0);
        releaseCamera();
        openCamera();
    }

    @Event(R.id.tv_flash)
    private void onFlash(View view) {
        BleBraceletSP.setCameraLightModel(this, BleBraceletSP.getCameraLightModel(this) == 1 ? 0 : 1);
        showFlash();
        // Flash only takes effect through the parameters set in openCamera, hence the reopen.
        releaseCamera();
        openCamera();
    }

    private void takePicture() {
        if (camera == null || isTakingPicture) {
            return;
        }
        isTakingPicture = true;
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // The name comes from the current millisecond time, so a capture at time 1234 is
                // saved as IMG_1234.jpg.
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // With null data an empty file is written and the saved toast still shows.
                        if (data != null) {
                            out.write(data);
                        }
                    } finally {
                        out.close();
                    }
                    Toast.makeText(CameraActivity.this, "照片已保存", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    LogUtil.e(TAG, "save picture: " + e);
                    Toast.makeText(CameraActivity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
                }
                // The preview stops after takePicture, so it is restarted before the next capture
                // can be allowed.
                camera.startPreview();
                isTakingPicture = false;
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera is null when openCamera failed, and then no preview is attempted.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                LogUtil.e(TAG, "preview: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Every broadcast of the registered action calls takePicture, so the same busy guard applies
     * to the bracelet key.
     */
    private BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 手环按键拍照
            takePicture();
        }
    };
}
