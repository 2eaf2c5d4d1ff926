/*
 * Lists the user's bound devices, opens a settings screen chosen by device type, and handles
 * unbinding and adding devices. The presenter loads devices on every onResume and answers with
 * loadDeviceSuccess, which fills the list and, for the two BLE bracelet types, stores the bracelet
 * and connects to it. Unbinding asks for confirmation and calls the presenter. unbindDeviceSuccess
 * then drops the BLE link, clears the stored bracelet and the heart rate and sport stores, and
 * reloads.
 */
package com.obdetra.health.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.health.data.db.service.HeartRateDBService;
import com.obdetra.health.data.db.service.SportDBService;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.em.DeviceType;
import com.obdetra.health.model.DeviceModel;
import com.obdetra.health.presenter.DevicePresenter;
import com.obdetra.health.presenter.DevicePresenterImpl;
import com.obdetra.health.ui.adapter.DeviceAdapter;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.view.ConfirmDialog;
import com.obdetra.health.view.DeviceView;

import java.util.List;

import net.tortavia.app.ui.DeviceHideSetting;
import net.tortavia.app.ui.DeviceSetting;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.activity_device)
public class DeviceActivity extends BaseTitleActivity implements DeviceView {

    @ViewInject(R.id.lv_content)
    private ListView lvContent;
    @ViewInject(R.id.tv_empty)
    private TextView tvEmpty;
    private DeviceAdapter deviceAdapter;
    private DevicePresenter devicePresenter;
    /**
     * Last loaded list; row positions from the adapter index into it, and each load replaces it
     * whole.
     */
    private List<DeviceModel> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_device_manage, R.mipmap.ic_family_dynamic_release);
        devicePresenter = new DevicePresenterImpl(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means devices bound from the screens opened here show up on
        // return.
        devicePresenter.loadDevice();
    }

    @Override
    public void loadDeviceSuccess(List<DeviceModel> models) {

        this.models = models;

        if (this.models != null && this.models.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            lvContent.setVisibility(View.VISIBLE);
            deviceAdapter = new DeviceAdapter(DeviceActivity.this, this.models, this);
            lvContent.setAdapter(deviceAdapter);

            // Each BLE bracelet overwrites the stored bracelet, so with several bracelets the last
            // one is kept, while connectDevice is called for every one.
            for (DeviceModel model : models) {
                if (model.getType() == DeviceType.BLE_NB201.getIndex() || model.getType() == DeviceType.BLE_NB202.getIndex()) {
                    BleBraceletSP.setBleBracelet(this, model.getName(), model.getDeviceId());
                    BleUtil.connectDevice(this, model.getName(), model.getDeviceId());
                }
            }

        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            lvContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void clickSetting(int position) {

        DeviceModel model = models.get(position);
        int deviceType = model.getType();

        if (DeviceType.HEALTH_801.getIndex().intValue() == deviceType) {
            Intent intent = new Intent(DeviceActivity.this, DeviceHideSetting.class);
            intent.putExtra("userId", String.valueOf(model.getUserId()));
            // deviceID is the model's id, while the BLE branch below passes the model's deviceId
            // as macAddress.
            intent.putExtra("deviceID", String.valueOf(models.get(position).getId()));
            startActivity(intent);
        } else if (DeviceType.BRACELET_801D.getIndex().intValue() == deviceType) {
            Intent intent = new Intent(DeviceActivity.this, DeviceSetting.class);
            intent.putExtra("userId", String.valueOf(model.getUserId()));
            intent.putExtra("deviceID", String.valueOf(models.get(position).getId()));
            startActivity(intent);

        } else if (DeviceType.BLE_NB201.getIndex().intValue() == deviceType || DeviceType.BLE_NB202.getIndex().intValue() == deviceType) {

            Intent intent = new Intent(DeviceActivity.this, BraceletActivity.class);
            intent.putExtra("name", model.getName());
            intent.putExtra("macAddress", model.getDeviceId());
            intent.putExtra("image", model.getImage());
            startActivity(intent);

        } else {
            // Any type without a settings screen only gets a short toast.
            ContextUtil.showToastShort(this, R.string.toast_setup_is_not_supported);
        }
    }

    @Override
    public void clickUnbind(final int position) {

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(DeviceActivity.this);
        builder.setTitle("解除绑定");
        builder.setMessage("解除绑定后您将不能接收该设备回传的数据,是否解除?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // position is final so the listener can use it; the device id is looked up only
                // when the user confirms.
                devicePresenter.unbindDevice(position, models.get(position).getId());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void unbindDeviceSuccess(int position) {

        // This cleanup runs after any device is unbound, not only bracelets.
        BleUtil.disConnect(this);
        BleBraceletSP.clear(this);

        new HeartRateDBService().clear();
        new SportDBService().clear();

        devicePresenter.loadDevice();
    }

    @Event(R.id.tv_bind)
    private void onChooseBindDeviceType(View view) {
        // Adding a device starts from the type chooser; the new device appears through the reload
        // in onResume.
        Intent intent = new Intent(DeviceActivity.this, ChooseBindDeviceTypeActivity.class);
        startActivity(intent);
    }

}
