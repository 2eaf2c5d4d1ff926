/*
 * Shows the activation screen; tapping the scan button opens ScanQRCodeActivity and finishes this
 * activity, so back does not return here.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.activity_video_interrogation_activation)
public class VideoInterrogationActivationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(R.id.ib_device_scan_device)
    private void onScan(View v){

        startActivity(new Intent(this, ScanQRCodeActivity.class));
        finish();
    }
}
