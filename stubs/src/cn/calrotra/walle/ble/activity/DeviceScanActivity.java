/*
 * Scans through BleLink for ten seconds from each resume, lists a heard peripheral only once per
 * address, and returns the tapped one's name and address as a RESULT_OK intent. The option button
 * toggles scanning. stopScan runs on pause, when the delayed stop runnable fires, and before a
 * choice is returned; it unregisters the listener and cancels the pending stop, so a later
 * startScan begins a fresh list and a fresh timer.
 */
package cn.calrotra.walle.ble.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.calrotra.walle.ble.R;
import cn.calrotra.walle.ble.core.BleLink;

/**
 * Plain stand-in for the walle BLE library's scan screen (the library can't be had here): it scans
 * the stand-in radio (BleLink) for 10 s, lists each device it hears (name, address, signal), and returns the
 * chosen device as RESULT_OK with the extras "name" and "macAddress". Its layout and ids are the
 * ones cn.calrotra.walle.ble.R pins.
 */
public class DeviceScanActivity extends Activity {

    private static final long SCAN_PERIOD = 10000;

    private final List<BleLink.Peripheral> devices = new ArrayList<>();
    private final Handler handler = new Handler();
    private boolean scanning;
    private Button btnOption;
    private View pbLoad;
    private DeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walle_ble_activity_scan_ble);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.walle_ble_bind_device);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnOption = (Button) findViewById(R.id.btn_option);
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanning) {
                    stopScan();
                } else {
                    startScan();
                }
            }
        });
        pbLoad = findViewById(R.id.pb_load);
        ListView lvContent = (ListView) findViewById(R.id.lv_content);
        adapter = new DeviceAdapter();
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopScan();
                BleLink.Peripheral device = devices.get(position);
                Intent data = new Intent();
                data.putExtra("name", device.getName());
                data.putExtra("macAddress", device.getAddress());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    private void startScan() {
        devices.clear();
        adapter.notifyDataSetChanged();
        scanning = true;
        pbLoad.setVisibility(View.VISIBLE);
        btnOption.setText(R.string.walle_ble_stop);
        BleLink.startScan(found);
        handler.postDelayed(stop, SCAN_PERIOD);
    }

    private void stopScan() {
        scanning = false;
        BleLink.stopScan(found);
        handler.removeCallbacks(stop);
        pbLoad.setVisibility(View.GONE);
        btnOption.setText(R.string.walle_ble_scan);
    }

    private final BleLink.ScanListener found = new BleLink.ScanListener() {
        @Override
        public void onFound(BleLink.Peripheral device) {
            for (BleLink.Peripheral d : devices) {
                if (d.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            devices.add(device);
            adapter.notifyDataSetChanged();
        }
    };

    private final Runnable stop = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DeviceScanActivity.this).inflate(R.layout.walle_ble_item_scan_ble, parent, false);
            }
            BleLink.Peripheral device = devices.get(position);
            String name = device.getName();
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(name == null || name.length() == 0
                    ? getString(R.string.walle_ble_unknown_device) : name);
            ((TextView) convertView.findViewById(R.id.tv_mac_address)).setText(device.getAddress());
            ((TextView) convertView.findViewById(R.id.tv_rssi)).setText(device.getRssi() + "dBm");
            return convertView;
        }
    }
}
