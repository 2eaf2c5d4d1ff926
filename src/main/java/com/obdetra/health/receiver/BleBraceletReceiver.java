/*
 * Reacts to broadcasts about the bracelet saved in preferences. After a connection it sends three
 * commands to that device by name: time sync, battery read and version read. A result broadcast
 * carries a uuid, an integer list and the raw bytes, and these are passed to a fresh parser, but
 * only for devices that CmdHelper reports as NB202. A disconnect is only logged.
 */
package com.obdetra.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdetra.health.ble.helper.CmdHelper;
import com.obdetra.health.ble.parse.NB202Parse;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.model.pojo.BleBracelet;
import com.obdetra.health.utils.LogUtil;

import java.util.ArrayList;

/**
 * 接收手环数据广播监听器
 */
public class BleBraceletReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        /*
         * 获取需要连接的蓝牙设备
         */
        BleBracelet bandDevice = BleBraceletSP.getBleBracelet(context);

        // With no bound bracelet every action is dropped before any logging, including
        // disconnects.
        if (bandDevice == null) return;

        // These action strings must match the ones BootService adds to its IntentFilter, or the
        // broadcast never arrives.
        if ("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS".equals(action)) {
            LogUtil.d(TAG, "蓝牙连接成功");

            /*
             * 同步时间
             */
            CmdHelper.syncTime(context, bandDevice.getName());

            /*
             * 读取电量
             */
            CmdHelper.readBattery(context, bandDevice.getName());
            CmdHelper.readVersionInfo(context, bandDevice.getName());

        } else if ("cn.calrotra.walle.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
            LogUtil.d(TAG, "蓝牙断开连接");

        } else if ("cn.calrotra.walle.ble.ACTION_DEVICE_RESULT".equals(action)) {
            LogUtil.d(TAG, "收到蓝牙结果");
            String uuid = intent.getStringExtra("uuid");
            ArrayList<Integer> data = intent.getIntegerArrayListExtra("data");
            byte[] srcData = intent.getByteArrayExtra("srcData");

            // The parser is chosen by device name, so results from a bracelet that fails the NB202
            // check are received and then discarded.
            if (CmdHelper.isNB202(bandDevice.getName())) {
                /*
                 * 解析手环返回数据
                 */
                NB202Parse bleCommunicationNB202 = new NB202Parse(context);
                bleCommunicationNB202.parse(uuid, data, srcData);
            }
        }
    }
}
