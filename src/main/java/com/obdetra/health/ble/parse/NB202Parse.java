/*
 * Decodes frames received from the bracelet, already unpacked into a list of integer byte values,
 * and acts on them by type. parse reads the type at index 4, plus a subtype at index 5 for history
 * frames. It then stores a record through the sport, sleep or heart-rate database service, keyed
 * by the saved bracelet's address, saves battery or version into BleBraceletSP, or only announces
 * the frame. Battery, version, heart-rate measurement and remote-camera frames end in a broadcast
 * of the matching ACTION_ string through the Context given to the constructor. History and sleep
 * frames send no broadcast.
 */
package com.obdetra.health.ble.parse;

import android.content.Context;
import android.content.Intent;

import com.obdetra.health.data.db.service.HeartRateDBService;
import com.obdetra.health.data.db.service.SleepDBService;
import com.obdetra.health.data.db.service.SportDBService;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.model.pojo.BleBracelet;
import com.obdetra.health.utils.DateUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.StringUtil;

import java.util.ArrayList;

public class NB202Parse {

    /**
     * Action strings broadcast by parse. A battery or version broadcast is sent only after the
     * value has been written to BleBraceletSP.
     */
    public static final String ACTION_READ_BATTERY_SUCCESS = "com.obdetra.sport.action.receive.read.battery.success";
    public static final String ACTION_READ_VERSION_SUCCESS = "com.obdetra.sport.action.receive.read.version.success";
    public static final String ACTION_READ_STEP_OF_TODAY_SUCCESS = "com.obdetra.sport.action.receive.read.step.of.today.success";
    public static final String ACTION_READ_SLEEP_OF_TODAY_SUCCESS = "com.obdetra.sport.action.receive.read.sleep.of.today.success";
    public static final String ACTION_READ_MEASUREMENT_HR_SUCCESS = "com.obdetra.sport.action.receive.measurement.hr.success";
    public static final String ACTION_READ_REMOTE_CAMERA_SUCCESS = "com.obdetra.sport.action.receive.remote.camera.success";

    private final String TAG = getClass().getName();
    /**
     * Used for every broadcast and for every BleBraceletSP read and write, and kept for the life
     * of the instance.
     */
    private Context context;

    public NB202Parse(Context context){
        this.context = context;
    }

    public void parse(String model, ArrayList<Integer> deviceDatas, byte[] bleDatas){
        // Null or empty input returns before anything is read. A list shorter than the indices
        // read later throws IndexOutOfBoundsException from ArrayList.get.
        if(deviceDatas == null || deviceDatas.size() == 0){
            return;
        }
        Intent intent = null;
        final int BLE_RESULT_TYPE_BATTERY=0x91;
        final int BLE_RESULT_TYPE_VERSION=0x92;
        final int BLE_RESULT_TYPE_STEP=0x51;
        final int BLE_RESULT_TYPE_SLEEP=0x52;
        final int BLE_RESULT_TYPE_MEASUREMENT_HR=0x84;
        final int BLE_RESULT_TYPE_REMOTE_CAMERA=0x79;

        final int BLE_RESULT_TYPE_HISTORY = 0x51;
        final int BLE_RESULT_TYPE_HISTORY_HR = 0x11;
        final int BLE_RESULT_TYPE_INTEGRAL_POINT = 0x20;
        final int BLE_RESULT_TYPE_CONSTANTLY = 0x08;

        // Index 4 holds the frame type, so a non-empty frame with fewer than five entries throws
        // here.
        int dataType = deviceDatas.get(4);
        LogUtil.i(TAG,"Ble result Type:" + Integer.toHexString(dataType));

        // History frames share type 0x51 and are told apart by the subtype at index 5: 0x11 is
        // heart rate, 0x08 is running totals and 0x20 is hourly sport. Any other subtype is
        // ignored.
        if(BLE_RESULT_TYPE_HISTORY == dataType){
            if(deviceDatas.get(5) == BLE_RESULT_TYPE_HISTORY_HR){
                parseDepartedHeartRate(deviceDatas);
            }else if(BLE_RESULT_TYPE_CONSTANTLY == deviceDatas.get(5)){
                parseConstantly(deviceDatas);
            }else if(BLE_RESULT_TYPE_INTEGRAL_POINT == deviceDatas.get(5)){
                parseDepartedSport(deviceDatas);
            }

        }else if(dataType == BLE_RESULT_TYPE_SLEEP && deviceDatas.size() == 14){
            parseDepartedSleep(deviceDatas);
        }else if(dataType == BLE_RESULT_TYPE_BATTERY){
            // The intent is created before parsing, but the broadcast waits until after the whole
            // if chain, so the parsed value is stored first.
            intent = new Intent(ACTION_READ_BATTERY_SUCCESS);
            parseBattery(deviceDatas);
        }else if(dataType == BLE_RESULT_TYPE_VERSION){
            intent = new Intent(ACTION_READ_VERSION_SUCCESS);
            parseVersion(deviceDatas);
        }else if(dataType == BLE_RESULT_TYPE_MEASUREMENT_HR){
            // Heart-rate measurement and remote-camera frames have no payload decoded here; only
            // the broadcast goes out.
            intent = new Intent(ACTION_READ_MEASUREMENT_HR_SUCCESS);
        }else if(dataType == BLE_RESULT_TYPE_REMOTE_CAMERA){
            intent = new Intent(ACTION_READ_REMOTE_CAMERA_SUCCESS);
        }
        if(intent != null) {
            context.sendBroadcast(intent);
        }
    }

    private void parseBattery(ArrayList<Integer> deviceDatas){
        // The value at index 7 is stored as the battery level without any scaling.
        int index = deviceDatas.get(7);
        LogUtil.i(TAG, "Battery:" + index);
        BleBraceletSP.setBattery(context,index);
    }

    private void parseVersion(ArrayList<Integer> deviceDatas){
        int versionCode = deviceDatas.get(8);
        // Index 6 is the whole part and index 7 the hundredths, so 1 and 5 give 1.05. Index 8 is
        // stored separately as the version code.
        double versionName = deviceDatas.get(6) + deviceDatas.get(7) / 100.0;
        LogUtil.i(TAG,"VersionCode:" + versionCode + " VersionName:" + versionName);
        BleBraceletSP.setVersion(context,versionCode,String.valueOf(versionName));
    }

    private void parseDepartedSport(ArrayList<Integer> deviceDatas){
        StringBuilder sb = new StringBuilder();
        // Builds an hourly timestamp string from indices 6 to 9. "20" is prefixed to the year
        // byte, so 24 gives 2024, and month, day and hour go through StringUtil.fillZero at width
        // 2.
        sb.append("20").append(deviceDatas.get(6)).append("-")
                .append(StringUtil.fillZero(deviceDatas.get(7),2)).append("-")
                .append(StringUtil.fillZero(deviceDatas.get(8),2)).append(" ")
                .append(StringUtil.fillZero(deviceDatas.get(9),2)).append(":00:00");
        // three bytes, big-endian
        int step = (deviceDatas.get(10) << 16) |
                (deviceDatas.get(11) << 8) |
                deviceDatas.get(12);
        // Uses the same three-byte layout as step, so 0x00, 0x01, 0x2C gives 1 << 8 | 44 = 300.
        int calorie = (deviceDatas.get(13) << 16) |
                (deviceDatas.get(14) << 8) |
                deviceDatas.get(15);
        // Distance is estimated as 0.7 per step and rounded, so 1000 steps gives 700.
        int mileage = (int)Math.round(step * 0.7);
        LogUtil.d(TAG,"历史运动数据 time:" + sb.toString() +
                " step:" + step +
                " calorie:" + calorie +
                " mileage:" + mileage);
        BleBracelet bracelet = BleBraceletSP.getBleBracelet(context);
        // Without a saved bracelet there is no address to key the record by, so the frame is
        // dropped after it has been logged.
        if(bracelet == null) return;
        new SportDBService().addSport(bracelet.getAddress(),DateUtil.parseTime(sb.toString()),step,calorie,mileage);
    }

    private void parseDepartedSleep(ArrayList<Integer> deviceDatas){
        StringBuilder sb = new StringBuilder();
        // Uses the same date layout as the sport record, but the minutes come from index 10 and
        // the seconds are fixed at 00.
        sb.append("20").append(deviceDatas.get(6)).append("-")
                .append(StringUtil.fillZero(deviceDatas.get(7),2)).append("-")
                .append(StringUtil.fillZero(deviceDatas.get(8),2)).append(" ")
                .append(StringUtil.fillZero(deviceDatas.get(9),2)).append(":")
                .append(StringUtil.fillZero(deviceDatas.get(10),2)).append(":00");
        // The sleep type at index 11 is stored as received. The duration is the two bytes at 12
        // and 13, so 0x01, 0x2C gives 300.
        int sleepType = deviceDatas.get(11);
        // two bytes, big-endian
        int sleepTime = (deviceDatas.get(12) << 8) | deviceDatas.get(13);
        LogUtil.d(TAG,sb.toString() +
                " type:"  + sleepType + " sleepTime:" + sleepTime);
        BleBracelet bracelet = BleBraceletSP.getBleBracelet(context);
        if(bracelet == null) return;
        new SleepDBService().addSleep(bracelet.getAddress(),DateUtil.parseTime(sb.toString()),sleepType,sleepTime);
    }

    private void parseDepartedHeartRate(ArrayList<Integer> deviceDatas){
        StringBuilder sb = new StringBuilder();
        sb.append("20").append(deviceDatas.get(6)).append("-")
                .append(StringUtil.fillZero(deviceDatas.get(7),2)).append("-")
                .append(StringUtil.fillZero(deviceDatas.get(8),2)).append(" ")
                .append(StringUtil.fillZero(deviceDatas.get(9),2)).append(":")
                .append(StringUtil.fillZero(deviceDatas.get(10),2)).append(":00");
        // The single byte at index 11 is the heart rate. It is stored as received, with the
        // minute-resolution timestamp built above.
        int heartRate = deviceDatas.get(11);
        LogUtil.d(TAG,sb.toString() + heartRate);
        BleBracelet bracelet = BleBraceletSP.getBleBracelet(context);
        if(bracelet == null) return;
        new HeartRateDBService().addHeartRate(bracelet.getAddress(),DateUtil.parseTime(sb.toString()),heartRate);
    }

    /**
     * Decodes running step and calorie totals from indices 6 to 11 in the three-byte layout. The
     * values are logged and nothing is stored or broadcast.
     */
    private void parseConstantly(ArrayList<Integer> deviceDatas){
        // three bytes, big-endian
        int step = (deviceDatas.get(6) << 16) |
                        (deviceDatas.get(7) << 8) |
                        deviceDatas.get(8);
        int calorie = (deviceDatas.get(9) << 16) |
                        (deviceDatas.get(10) << 8) |
                        deviceDatas.get(11);
        LogUtil.d(TAG,step + " calorie:" + calorie);

    }
}
