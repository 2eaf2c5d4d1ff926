/*
 * Shows the settings screen for one bracelet: a header with its name, MAC address, image, firmware
 * version and battery level, above a nine-row function menu. onCreate takes the device from the
 * launching Intent's "name", "macAddress" and "image" extras and saves it through BleBraceletSP.
 * It then asks for the battery level if BleUtil reports a connection, or starts connecting if not.
 * A registered receiver redraws the header and menu when a battery or version read succeeds, by
 * re-reading the stored BleBracelet in loadDeviceView. Menu taps check the connection first, then
 * open other screens or send commands through CmdHelper, some of them only after a confirmation
 * dialog.
 */
package com.obdetra.health.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.health.ble.helper.CmdHelper;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.model.MenuItem;
import com.obdetra.health.model.pojo.BleBracelet;
import com.obdetra.health.ui.adapter.MenuAdapter;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;

import net.tortavia.app.ui.AlarmSetting;
import net.velsaro.app.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 手环设置
 */
@ContentView(R.layout.activity_bracelet)
public class BraceletActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    /**
     * Log tag taken from the runtime class name and used by the broadcast receiver.
     */
    private final String TAG = getClass().getName();

    /**
     * Holds the header view at position 0 with the function menu below it, so menu rows start at
     * position 1.
     */
    @ViewInject(R.id.lv_content)
    private ListView lvContent;

    /**
     * Header widgets, found in intHeadView and written by onCreate and loadDeviceView.
     */
    private ImageView imgvBracelet;
    private TextView tvBraceletName;
    private TextView tvBraceletMACAddress;
    private TextView tvBraceletVersion;
    private TextView tvBraceletBattery;

    /**
     * Local copy of the stored bracelet record. It is reassigned from BleBraceletSP on each
     * loadDeviceView, so the menu and the dialog callbacks see the latest saved values.
     */
    private BleBracelet bleBracelet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_device_setting, null);
        // Must run before the header text views are set below, because it fills those fields. It
        // also adds the header before initFunc sets the adapter.
        intHeadView();
        lvContent.setOnItemClickListener(this);
        String name = getIntent().getStringExtra("name");
        String macAddress = getIntent().getStringExtra("macAddress");
        String image = getIntent().getStringExtra("image");
        tvBraceletName.setText(name);
        tvBraceletMACAddress.setText(macAddress);
        x.image().bind(imgvBracelet, image);
        // 记录连接的手环
        BleBraceletSP.setBleBracelet(this, name, macAddress);

        // Only the battery and version actions trigger a redraw; the connect and disconnect
        // actions are received but only logged. This registration pairs with the unregister call
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS");
        filter.addAction("cn.calrotra.walle.ble.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.obdetra.sport.action.receive.read.battery.success");
        filter.addAction("com.obdetra.sport.action.receive.read.version.success");
        registerReceiver(braceletBroadcastReceiver, filter);

        // Read back right after saving, so the field reflects this device before readBattery uses
        // its name.
        bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (BleUtil.bleConnected) {
            // 读取手环电量
            CmdHelper.readBattery(this, bleBracelet.getName());
        }else {
            // When not connected, no battery read is sent here; onResume sends one on a later
            // resume once BleUtil.bleConnected is true.
            BleUtil.connectDevice(this, name, macAddress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example back from SetSportTargetActivity, so a
        // changed target, alarm or screen setting is redrawn by loadDeviceView.
        if (BleUtil.bleConnected) {
            // 读取手环电量
            CmdHelper.readBattery(this, bleBracelet.getName());
        }
        loadDeviceView();
    }

    /**
     * 初始化头部视图
     */
    private void intHeadView() {
        // 初始化头
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated without a parent; the ListView lays it out once it is added as a header.
        View headView = mInflater.inflate(R.layout.view_device_setting_header, null, false);
        // 获取头部控件
        imgvBracelet = (ImageView) headView.findViewById(R.id.imgv_bracelet);
        tvBraceletName = (TextView) headView.findViewById(R.id.tv_bracelet_name);
        tvBraceletMACAddress = (TextView) headView.findViewById(R.id.tv_bracelet_mac_address);
        tvBraceletVersion = (TextView) headView.findViewById(R.id.tv_bracelet_version);
        tvBraceletBattery = (TextView) headView.findViewById(R.id.tv_bracelet_battery);
        lvContent.addHeaderView(headView);
    }

    /**
     * Redraws the header from the stored record and rebuilds the menu; it is called from onResume,
     * the broadcast receiver and the screen dialog. For example, a record with versionName "1.2"
     * and battery 85 shows "版本V1.2" and "电量：85%" while connected. When disconnected it falls back
     * to "版本V" and "电量：0%", even if values are stored.
     */
    private void loadDeviceView() {
        bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (bleBracelet != null) {
            if (BleUtil.bleConnected && !TextUtils.isEmpty(bleBracelet.getVersionName())) {
                tvBraceletVersion.setText("版本V" + bleBracelet.getVersionName());
            } else {
                tvBraceletVersion.setText("版本V");
            }
            if (BleUtil.bleConnected && bleBracelet.getBattery() != null) {
                tvBraceletBattery.setText("电量：" + bleBracelet.getBattery() + "%");
            } else {
                tvBraceletBattery.setText("电量：0%");
            }
        }
        initFunc();
    }

    /**
     * Builds the nine menu rows in a fixed order. onItemClick relies on that order: row index i
     * arrives as list position i + 1 because of the header.
     */
    private void initFunc() {
        // 初始化菜单
        List<MenuItem> itemList = new ArrayList<>();
        MenuItem item;

        item = new MenuItem();
        item.setTitle(getResources().getString(R.string.bracelet_fuc_setting_target));
        item.setIcon(R.mipmap.ic_bracelet_fuc_setting_target);
        item.setShowArrow(true);
        // Shows the stored step target; for example, a target of 8000 renders as "8000步".
        item.setDescribe(bleBracelet.getTarget() + "步");
        itemList.add(item);

        item = new MenuItem();
        item.setTitle(getResources().getString(R.string.bracelet_fuc_notify));
        item.setIcon(R.mipmap.ic_bracelet_fuc_notify);
        item.setShowArrow(true);
        itemList.add(item);

        item = new MenuItem();
        item.setTitle(getResources().getString(R.string.bracelet_fuc_clock));
        item.setIcon(R.mipmap.ic_bracelet_fuc_clock);
        item.setShowArrow(true);
        // alarm[0] == 1 marks the alarm as on, and entries 1 and 2 are then formatted by
        // Util.getTime. Any other value shows the off label.
        int[] alarm = BleBraceletSP.getAlarm(this);
        item.setDescribe(alarm[0] == 1 ? Util.getTime(alarm[1], alarm[2]) : getString(R.string.turn_off));
        itemList.add(item);

        item = new MenuItem();
        item.setTitle(getResources().getString(R.string.bracelet_fuc_brighten_the_screen));
        item.setIcon(R.mipmap.ic_bracelet_fuc_brighten_the_screen);
        item.setShowArrow(true);
        if (bleBracelet.isBrightenTheScreen()) {
            item.setDescribe(getString(R.string.turn_on));
        } else {
            item.setDescribe(getString(R.string.turn_off));
        }
        itemList.add(item);

        item = new MenuItem();
        item.setTitle(getResources().getString(R.string.bracelet_fuc_find_bracelet));
        item.setIcon(R.mipmap.ic_bracelet_fuc_find_bracelet);
        item.setShowArrow(true);
        itemList.add(item);

        item = new MenuItem();
        item.setTitle(getResources().getString(R.string.bracelet_fuc_camera));
        item.setIcon(R.mipmap.ic_bracelet_fuc_camera);
        item.setShowArrow(true);
        itemList.add(item);

        item = new MenuItem();
        item.setTitle(getResources().getString(R.string.bracelet_fuc_firmware_upgrade));
        item.setIcon(R.mipmap.ic_bracelet_fuc_firmware_upgrade);
        item.setShowArrow(true);
        itemList.add(item);

        item = new MenuItem();
        item.setTitle(getResources().getString(R.string.bracelet_fuc_clear));
        item.setIcon(R.mipmap.ic_bracelet_fuc_clear);
        item.setShowArrow(true);
        itemList.add(item);

        item = new MenuItem();
        item.setTitle(getResources().getString(R.string.bracelet_fuc_reset));
        item.setIcon(R.mipmap.ic_bracelet_fuc_reset);
        item.setShowArrow(true);
        itemList.add(item);

        // A new adapter on each call replaces the previous list content.
        MenuAdapter adapter = new MenuAdapter(itemList, this);
        lvContent.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view, which has no action.
        if (position == 0) {
            return;
        }
        // Read fresh here rather than taken from the field. A missing record or a missing
        // connection stops every menu action with a toast.
        final BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (!BleUtil.bleConnected || bleBracelet == null) {
            ContextUtil.showToastShort(BraceletActivity.this, R.string.toast_bracelet_not_connected);
            return;
        }

        // Position 7 falls through to the "under development" toast.
        switch (position) {
            case 1:     // 计划设置
                startActivity(new Intent(this, SetSportTargetActivity.class));
                break;
            case 2:     // 消息提醒
                startActivity(new Intent(this, BraceletNotifySettingActivity.class));
                break;
            case 3:     // 闹钟
                // Request code 3 is matched in onActivityResult, which stores the edited array.
                startActivityForResult(new Intent(this, AlarmSetting.class)
                        .putExtra("settings", BleBraceletSP.getAlarm(this)), 3);
                break;
            case 4:    // 屏幕常亮
                showBrightenTheScreen();
                break;
            case 5:     // 寻找手环
                ContextUtil.showToastShort(this, R.string.toast_find_bracelet);
                // Sends the find command to the bracelet named in the stored record.
                CmdHelper.findBracelet(this, bleBracelet.getName());
                break;
            case 6:

                startActivity(new Intent(this, CameraActivity.class));
                break;
            // Position 8 is the clear row and position 9 the reset row; both send their command
            // only after confirmation.
            case 8:
                clear();
                break;
            case 9:
                reset();
                break;
            default:        // 功能未开发
                ContextUtil.showToastShort(this, R.string.toast_functionality_is_under_development);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the alarm screen is saved. The menu text then updates
        // through loadDeviceView in onResume, which runs after this callback.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            BleBraceletSP.setAlarm(this, data.getIntArrayExtra("settings"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(braceletBroadcastReceiver);
    }

    /**
     * Offers on and off as a list; which == 0 is the first entry, so choosing it stores and sends
     * true. The choice is saved first, then sent, and then loadDeviceView redraws the row from the
     * saved value.
     */
    private void showBrightenTheScreen() {
        // 创建AlertDialog对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置图标
        builder.setIcon(R.mipmap.ic_launcher);
        // 设置标题
        builder.setTitle("选择操作");
        // 设置内容区域
        builder.setItems(
                new String[]{getString(R.string.turn_on), getString(R.string.turn_off)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BleBraceletSP.setBrightenTheScreen(BraceletActivity.this.getBaseContext(), which == 0);
                        CmdHelper.brightenTheScreen(BraceletActivity.this.getBaseContext(), bleBracelet.getName(), which == 0);
                        loadDeviceView();
                    }
                });
        // 显示
        builder.show();
    }

    /**
     * Asks for confirmation before sending the clear command; cancelling closes the dialog with no
     * action.
     */
    private void clear() {
        // 创建AlertDialog对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置图标
        builder.setIcon(R.mipmap.ic_launcher);
        // 设置标题
        builder.setTitle("提示");
        // 设置消息
        builder.setMessage("您确定要清除手环上的数据吗？");
        // 设置确定操作区域
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the name from the field, as last set by loadDeviceView.
                CmdHelper.clear(BraceletActivity.this.getBaseContext(), bleBracelet.getName());
            }
        });
        // 设置取消操作区域
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // 显示
        builder.show();
    }

    /**
     * Same confirmation flow as clear, but sends the reset command instead.
     */
    private void reset() {
        // 创建AlertDialog对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置图标
        builder.setIcon(R.mipmap.ic_launcher);
        // 设置标题
        builder.setTitle("提示");
        // 设置消息
        builder.setMessage("您确定要重置手环吗？");
        // 设置确定操作区域
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CmdHelper.reset(BraceletActivity.this.getBaseContext(), bleBracelet.getName());
            }
        });
        // 设置取消操作区域
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // 显示
        builder.show();
    }

    /**
     * Registered without a handler, so it runs on the main thread and can update the header views
     * directly.
     */
    private BroadcastReceiver braceletBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "action:" + action);

            // The connected branch does nothing beyond the log line above.
            if ("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS".equals(action)) {
                // 连接成功
            } else if ("com.obdetra.sport.action.receive.read.battery.success".equals(action)) {
                // 接收读取手环电量成功
                loadDeviceView();
            } else if ("com.obdetra.sport.action.receive.read.version.success".equals(action)) {
                // 接收读取版本成功
                loadDeviceView();
            }
        }
    };

}
