/*
 * Persists the paired bracelet and its related settings in one private SharedPreferences file,
 * DeviceInfo. It holds the name and address, version, battery, step totals with their date, sport
 * target, last-read times for sport and sleep, camera options, per-source notification switches
 * and an alarm. Setters write through an editor with apply, which updates memory at once and disk
 * in the background. getBleBracelet rebuilds a BleBracelet from the stored keys. setBleBracelet
 * wipes the whole file when a different address is paired, so every setting resets along with the
 * device.
 */
package com.obdetra.health.data.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdetra.health.model.pojo.BleBracelet;
import com.obdetra.health.utils.DateUtil;

import java.util.Date;

public class BleBraceletSP {

    /**
     * All keys below share this one file, so clear removes every one of them, not just the device
     * identity.
     */
    private static final String SHARED_PREFERENCES_NAME = "DeviceInfo";
    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_VERSION_NAME = "versionName";
    private static final String KEY_BATTERY = "battery";
    private static final String KEY_STEPS = "steps";
    private static final String KEY_STEPS_CAL = "stepsCal";
    private static final String KEY_STEPS_DISTANCE = "stepsDistance";
    private static final String KEY_STEPS_DATE = "stepsDate";
    private static final String KEY_BRIGHTEN_THE_SCREEN = "brightenTheScreen";
    private static final String KEY_STEPS_ACTIVITY_TIME = "stepsActivityTime";
    private static final String KEY_TARGET = "target";
    private static final String KEY_LAST_READ_SPORT_TIME = "lastReadSportTime";
    private static final String KEY_LAST_READ_SLEEP_TIME = "lastReadSleepTime";

    private static final String KEY_CAMERA_POSITION = "cameraPosition";
    private static final String KEY_CAMERA_LIGHT_MODEL = "cameraLightModel";

    private static final String KEY_NOTIFY_SMS = "notifySms";
    private static final String KEY_NOTIFY_TELEPHONE = "notifyTelephone";
    private static final String KEY_NOTIFY_QQ = "notifyQQ";
    private static final String KEY_NOTIFY_WE_CHAT = "notifyWeChat";
    private static final String KEY_NOTIFY_ELSE = "notifyElse";
    /**
     * Holds the alarm as a comma-separated list of ints; see setAlarm and getAlarm.
     */
    private static final String KEY_ALARM = "alarm";


    /**
     * If a bracelet is already stored under another address, every key in the file is cleared
     * first. Version, battery, steps, target, camera, notification and alarm values then fall back
     * to their defaults for the new device, while the same address keeps them. Because the clear
     * is applied before this editor's apply, the new name and address survive it.
     */
    public static void setBleBracelet(Context context, String name, String address) {
        BleBracelet bleBracelet = getBleBracelet(context);
        if (bleBracelet != null) {
            if (!bleBracelet.getAddress().equals(address)) {
                clear(context);
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_ADDRESS, address);
        editor.apply();
    }

    /**
     * Stores the version code and name together. getBleBracelet reads them back as 0 and null when
     * they are unset.
     */
    public static void setVersion(Context context, int versionCode, String versionName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_VERSION_CODE, versionCode);
        editor.putString(KEY_VERSION_NAME, versionName);
        editor.apply();
    }

    /**
     * The battery value is stored as given, with no range check. getBleBracelet returns 0 when it
     * is unset.
     */
    public static void setBattery(Context context, int battery) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_BATTERY, battery);
        editor.apply();
    }

    /**
     * Stamps the counts with the date of this call, formatted by DateUtil.dateToString.
     * getBleBracelet hands it back as stepDate, and leaves it null until the first call.
     */
    public static void setSteps(Context context, int steps, int cal, int distance) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_STEPS_DATE, DateUtil.dateToString(new Date()));
        editor.putInt(KEY_STEPS, steps);
        editor.putInt(KEY_STEPS_CAL, cal);
        editor.putInt(KEY_STEPS_DISTANCE, distance);
        editor.apply();
    }

    /**
     * Read back only through getBleBracelet, where it defaults to false.
     */
    public static void setBrightenTheScreen(Context context, boolean screen) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BRIGHTEN_THE_SCREEN, screen);
        editor.apply();
    }

    /**
     * time is unboxed by putLong, so it must not be null or a NullPointerException is thrown.
     */
    public static void setLastReadSportTime(Context context, Long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_LAST_READ_SPORT_TIME, time);
        editor.apply();
    }

    /**
     * Returns 0 when nothing has been stored yet.
     */
    public static Long getLastReadSportTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_LAST_READ_SPORT_TIME, 0L);
    }

    public static void setLastReadSleepTime(Context context, Long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_LAST_READ_SLEEP_TIME, time);
        editor.apply();
    }

    /**
     * Like the sport time, this is 0 until setLastReadSleepTime is first called.
     */
    public static Long getLastReadSleepTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_LAST_READ_SLEEP_TIME, 0L);
    }

    /**
     * The target is kept across reconnects to the same address but dropped by setBleBracelet when
     * the address changes.
     */
    public static void setSportTarget(Context context, int target) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_TARGET, target);
        editor.apply();
    }

    /**
     * Defaults to 8000. getBleBracelet reads the same key with the same default.
     */
    public static int getSportTarget(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_TARGET, 8000);
    }

    /**
     * 闹钟设置（AlarmSetting 的 settings）：[0] 开关，[1] 时，[2] 分，[3] 重复间隔分钟，[4..10] 星期日至星期六
     */
    public static void setAlarm(Context context, int[] settings) {
        // Joins the values with commas and no trailing separator, so {1,7,30,10,0,1,1,1,1,1,0}
        // becomes "1,7,30,10,0,1,1,1,1,1,0". settings must hold at least one value: an empty array
        // stores an empty string, and getAlarm would then throw NumberFormatException parsing it.
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < settings.length; i++) {
            value.append(i == 0 ? "" : ",").append(settings[i]);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ALARM, value.toString());
        editor.apply();
    }

    /**
     * 未设置过时为关闭、7:00、不重复
     */
    public static int[] getAlarm(Context context) {
        String value = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(KEY_ALARM, "0,7,0,0,0,0,0,0,0,0,0");
        // The array length follows the stored string, not a fixed eleven. The default yields
        // eleven values, and a stored array of another length comes back at that length. Each part
        // must be an integer, or parseInt throws NumberFormatException.
        String[] parts = value.split(",");
        int[] settings = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            settings[i] = Integer.parseInt(parts[i]);
        }
        return settings;
    }

    public static void setCameraPosition(Context context, int cameraPosition) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_CAMERA_POSITION, cameraPosition);
        editor.apply();
    }

    /**
     * Returns 0 when the position has never been set.
     */
    public static int getCameraPosition(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_CAMERA_POSITION, 0);
    }

    public static void setCameraLightModel(Context context, int cameraLightModel) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_CAMERA_LIGHT_MODEL, cameraLightModel);
        editor.apply();
    }

    /**
     * Like the camera position, this returns 0 when never set.
     */
    public static int  getCameraLightModel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_CAMERA_LIGHT_MODEL, 0);
    }

    public static void setNotifySMS(Context context, boolean notifySMS) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOTIFY_SMS, notifySMS);
        editor.apply();
    }

    /**
     * Every notification switch (SMS, telephone, QQ, WeChat, else) defaults to on until it is
     * explicitly stored as false.
     */
    public static boolean getNotifySMS(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_NOTIFY_SMS, true);
    }

    public static void setNotifyTelephone(Context context, boolean notify) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOTIFY_TELEPHONE, notify);
        editor.apply();
    }

    public static boolean getNotifyTelephone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_NOTIFY_TELEPHONE, true);
    }

    public static void setNotifyQQ(Context context, boolean notify) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOTIFY_QQ, notify);
        editor.apply();
    }

    public static boolean getNotifyQQ(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_NOTIFY_QQ, true);
    }

    public static void setNotifyWeChat(Context context, boolean notify) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOTIFY_WE_CHAT, notify);
        editor.apply();
    }

    public static boolean getNotifyWeChat(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_NOTIFY_WE_CHAT, true);
    }

    public static void setNotifyElse(Context context, boolean notify) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOTIFY_ELSE, notify);
        editor.apply();
    }

    public static boolean getNotifyElse(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_NOTIFY_ELSE, true);
    }

    public static BleBracelet getBleBracelet(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // A missing or empty address means no bracelet is stored, and null is returned without
        // reading the other keys.
        String address = sharedPreferences.getString(KEY_ADDRESS, null);
        if (address == null || address.length() == 0) {
            return null;
        }
        BleBracelet bleBracelet = new BleBracelet();
        String name = sharedPreferences.getString(KEY_NAME, null);
        // Unset numbers read as 0 and unset strings as null. The target falls back to 8000 and
        // screen brightening to false.
        Integer battery = sharedPreferences.getInt(KEY_BATTERY, 0);
        Integer versionCode = sharedPreferences.getInt(KEY_VERSION_CODE, 0);
        String versionName = sharedPreferences.getString(KEY_VERSION_NAME, null);
        int steps = sharedPreferences.getInt(KEY_STEPS, 0);
        int stepsCal = sharedPreferences.getInt(KEY_STEPS_CAL, 0);
        int stepsDistance = sharedPreferences.getInt(KEY_STEPS_DISTANCE, 0);
        String stepsDate = sharedPreferences.getString(KEY_STEPS_DATE, null);
        int target = sharedPreferences.getInt(KEY_TARGET, 8000);
        boolean brightenTheScreen = sharedPreferences.getBoolean(KEY_BRIGHTEN_THE_SCREEN, false);
        bleBracelet.setAddress(address);
        bleBracelet.setName(name);
        bleBracelet.setBattery(battery);
        bleBracelet.setVersionCode(versionCode);
        bleBracelet.setVersionName(versionName);
        bleBracelet.setStep(steps);
        bleBracelet.setCal(stepsCal);
        bleBracelet.setDistance(stepsDistance);
        bleBracelet.setStepDate(stepsDate);
        bleBracelet.setTarget(target);
        bleBracelet.setBrightenTheScreen(brightenTheScreen);
        return bleBracelet;
    }

    /**
     * Clears every key in DeviceInfo, so besides the device it also resets the target, alarm,
     * camera, notification switches and last-read times. apply makes the removal visible in memory
     * at once.
     */
    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }
}
