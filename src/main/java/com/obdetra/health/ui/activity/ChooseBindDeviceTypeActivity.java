/*
 * Lets the user pick which kind of device to bind. The bracelet entry clears any stored bracelet,
 * scans over BLE and returns here through onActivityResult, where the presenter binds the chosen
 * device, and bindBleBraceletSuccess shows a toast and closes the screen. The two other entries
 * both open the family member screen with the same extra and close this one.
 */
package com.obdetra.health.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrotra.walle.ble.activity.DeviceScanActivity;
import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.presenter.ChooseBindDeviceTypePresenter;
import com.obdetra.health.presenter.ChooseBindDeviceTypePresenterImpl;
import com.obdetra.health.ui.view.ChooseBindDeviceTypeView;
import com.obdetra.health.utils.ContextUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import yx.nianjia.com.cn.R;

/**
 * 选择添加设备的类型
 */
@ContentView(R.layout.activity_choose_bind_device_type)
public class ChooseBindDeviceTypeActivity extends BaseTitleActivity implements ChooseBindDeviceTypeView {

    /**
     * Request code that ties the scan result back to the bracelet entry.
     */
    private final int RESULT_BIND_BRACELET=1;

    private ChooseBindDeviceTypePresenter chooseBindDeviceTypePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar(this, R.string.title_activity_choose_bind_device_type,  null);

        chooseBindDeviceTypePresenter = new ChooseBindDeviceTypePresenterImpl(this, ChooseBindDeviceTypeActivity.this);
    }


    @Event(value=R.id.activity_choose_bind_device_type_bracelet)
    private void onBindBracelet(View view){

        // Stored bracelet data is cleared and any BLE link is dropped before scanning, so the
        // scanned bracelet replaces the old one.
        BleBraceletSP.clear(this);
        BleUtil.disConnect(this);

        startActivityForResult(new Intent().setClass(ChooseBindDeviceTypeActivity.this, DeviceScanActivity.class), RESULT_BIND_BRACELET);
    }

    @Event(value=R.id.activity_choose_bind_device_type_sphygmomanometer)
    private void onBindSphygmomanometer(View view){
        //启动绑定
        Intent intent = new Intent().setClass(ChooseBindDeviceTypeActivity.this, FamilyGroupMemberActivity.class);
        intent.putExtra("enterstate", 2);
        startActivity(intent);

        finish();
    }


    @Event(value=R.id.activity_choose_bind_device_type_glucometer)
    private void onBindGlucometer(View view){
        //启动绑定
        Intent intent = new Intent().setClass(ChooseBindDeviceTypeActivity.this, FamilyGroupMemberActivity.class);
        intent.putExtra("enterstate", 2);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan started from this screen is handled; a cancelled scan binds
        // nothing.
        if(resultCode== Activity.RESULT_OK&&requestCode==RESULT_BIND_BRACELET){

            String name=data.getStringExtra("name");
            String macAddress=data.getStringExtra("macAddress");

            // The scan screen returns the device name and MAC address as extras, and the presenter
            // binds with both.
            chooseBindDeviceTypePresenter.bindBleBracelet(name, macAddress);
        }
    }

    @Override
    public void bindBleBraceletSuccess() {

        ContextUtil.showToastShort(ChooseBindDeviceTypeActivity.this, R.string.toast_bind_success);
        finish();
    }
}
