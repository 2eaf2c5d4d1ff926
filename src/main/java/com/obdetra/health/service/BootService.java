/*
 * Runs as a background service that watches for SMS, phone-state and bracelet broadcasts and keeps
 * a timer going. The timer first fires after one minute and then every five minutes. On each tick
 * it asks the connected bracelet for step history, and sleep history after a further five-minute
 * wait, each at most once per ten minutes, using send times stored in preferences. It then starts
 * a thread that uploads unsent sport, sleep and heart-rate rows in batches, marking each batch as
 * uploaded when the server answers code 0. Incoming SMS and calls are forwarded to the bracelet as
 * notify commands when the user has turned them on, and onDestroy tears down the timer and all
 * three receivers set up in onCreate.
 */
package com.obdetra.health.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.health.ble.helper.CmdHelper;
import com.obdetra.health.data.db.entity.HeartRate;
import com.obdetra.health.data.db.entity.Sleep;
import com.obdetra.health.data.db.entity.Sport;
import com.obdetra.health.data.db.service.HeartRateDBService;
import com.obdetra.health.data.db.service.SleepDBService;
import com.obdetra.health.data.db.service.SportDBService;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.em.BleDeviceNotifyType;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.model.pojo.BleBracelet;
import com.obdetra.health.model.result.BaseResult;
import com.obdetra.health.receiver.BleBraceletReceiver;
import com.obdetra.health.utils.DateUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;
import com.google.gson.Gson;
import com.litesuits.common.receiver.PhoneReceiver;
import com.litesuits.common.receiver.SmsReceiver;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 后台服务：定时读取手环数据并上传本地数据
 */
public class BootService extends Service {

    private final String TAG = getClass().getName();
    /**
     * Created in setNotify and unregistered in onDestroy with the application context, so
     * onDestroy relies on onCreate having run.
     */
    PhoneReceiver phoneReceiver;
    SmsReceiver smsReceiver;
    private BleBraceletReceiver bleBraceletReceiver;
    private IntentFilter intentFilter;
    /**
     * A Timer runs its tasks on its own single background thread, so the periodic work never runs
     * on the main thread.
     */
    private Timer timer;

    /**
     * Only the notification type goes to the bracelet, and it goes only if the SMS preference is
     * on. The sender and text are not used.
     */
    private SmsReceiver.SmsListener smsListener = new SmsReceiver.SmsListener() {
        @Override
        public void onMessage(String sender, String message, String cacheTime) {
            if (BleBraceletSP.getNotifySMS(getBaseContext())) notifyDevice(BleDeviceNotifyType.SMS);
        }
    };

    private PhoneReceiver.PhoneListener phoneListener = new PhoneReceiver.PhoneListener() {
        @Override
        public void onPhoneStateChanged(PhoneReceiver.CallState state, String num) {
            if (!BleBraceletSP.getNotifyTelephone(getBaseContext())) return;
            // States are compared by their names: IncomingRing sends INCOMING_CALL, IncomingEnd
            // sends MISSED_CALL, and any other state is ignored.
            if (state.toString().equals(PhoneReceiver.CallState.IncomingRing.toString())) {
                notifyDevice(BleDeviceNotifyType.INCOMING_CALL);
            } else if (state.toString().equals(PhoneReceiver.CallState.IncomingEnd.toString())) {
                notifyDevice(BleDeviceNotifyType.MISSED_CALL);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");

        // setNotify registers with the application context, and onDestroy unregisters with that
        // same context.
        setNotify();

        /*
         * 注册广播
         */
        intentFilter = new IntentFilter();
        intentFilter.addAction("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS");
        intentFilter.addAction("cn.calrotra.walle.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("cn.calrotra.walle.ble.ACTION_DEVICE_RESULT");

        bleBraceletReceiver = new BleBraceletReceiver();

        // The same receiver instance must be passed to unregisterReceiver in onDestroy.
        registerReceiver(bleBraceletReceiver, intentFilter);

        timer = new Timer();

        /*
         * 启动时延迟1分钟执行，然后每5分钟执行一次处理事务
         * 包括：读取手环数据、上传本地数据
         */
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                checkReadBleBraceletData();

                // upload does not wait for any reply to the read commands just sent, and it runs
                // even when the read step returned early.
                upload();
            }
        }, 60000, 300000);
    }


    /**
     * 上传数据到服务器
     */
    private void upload() {
        // Each tick starts a new thread. The three uploads are started one after another on it,
        // and each continues in its own request callback.
        new Thread() {
            @Override
            public void run() {
                super.run();

                /*
                 * 上传运动数据
                 */
                uploadSport();

                /*
                 * 上传睡眠数据
                 */
                uploadSleep();

                /*
                 * 上传心率数据
                 */
                uploadHeartRate();
            }
        }.start();
    }

    private void setNotify() {
        smsReceiver = new SmsReceiver();
        phoneReceiver = new PhoneReceiver();

        phoneReceiver.registerReceiver(getApplicationContext(), phoneListener);
        smsReceiver.registerSmsReceiver(getApplicationContext(), smsListener);
    }

    /**
     * Does nothing when no bracelet is bound, so notifications are silently lost until one is
     * saved.
     */
    private void notifyDevice(BleDeviceNotifyType bleDeviceNotifyType) {
        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(getBaseContext());
        if (bleBracelet == null) return;
        CmdHelper.notify(this, bleBracelet.getName(), bleDeviceNotifyType);
    }

    /**
     * 检测读取手环数据
     */
    private void checkReadBleBraceletData() {

        LogUtil.d(TAG, "开始读取手环数据");

        // When this flag is false the whole read step is skipped for this tick, but upload still
        // runs afterwards.
        if (!BleUtil.bleConnected) {

            LogUtil.d(TAG, "手环未连接。");
            return;
        }

        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);

        // Both the address and the name must be present, because the command calls below address
        // the device by name.
        if (bleBracelet == null || TextUtils.isEmpty(bleBracelet.getAddress()) || TextUtils.isEmpty(bleBracelet.getName())) {
            LogUtil.d(TAG, "蓝牙未绑定");
            return;
        }

        LogUtil.d(TAG, "开始读取运动数据");
        Long lastReadSportTime = BleBraceletSP.getLastReadSportTime(this);

        LogUtil.d(TAG, "lastTime:" + lastReadSportTime);
        // A null or 0 time means the command was never sent. Otherwise it is skipped if the last
        // send was within 600000 ms. For example, a send at 12:00 is skipped by a tick at 12:08
        // (480000 ms) and resent at 12:13 (780000 ms).
        if (lastReadSportTime != null && lastReadSportTime != 0 && System.currentTimeMillis() - lastReadSportTime <= 10 * 60 * 1000) {
            LogUtil.d(TAG, "取消发送运动数据命令，上次发送命令时间为：" + DateUtil.dateToLongString(new Date(lastReadSportTime)));

        } else {
            /*
             * 读取运动数据
             */
            LogUtil.d(TAG, "发送读取运动数据命令");
            CmdHelper.readHistoricalStep(this, bleBracelet.getName());

            // Stores when the command was sent, not when data arrived, so a lost reply still
            // blocks a resend for ten minutes.
            BleBraceletSP.setLastReadSportTime(this, System.currentTimeMillis());
        }

        LogUtil.d(TAG, "开始读取睡眠数据");

        Long aLong = BleBraceletSP.getLastReadSleepTime(this);

        // Uses the same ten-minute rule as steps, but this timestamp is only written after the
        // delayed send below.
        if (aLong != null && aLong != 0 && System.currentTimeMillis() - aLong <= 10 * 60 * 1000) {
            LogUtil.d(TAG, "取消发送睡眠数据命令，上次发送命令时间为：" + DateUtil.dateToLongString(new Date(aLong)));

        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // 60 * 5 * 1000 = 300000 ms, so the sleep request goes out five minutes after
                    // the step request.
                    int delay = 60 * 5 * 1000;
                    LogUtil.d(TAG, "开始等待发送读取睡眠数据命令，等待时间为：" + delay);

                    try {
                        // An interrupt ends the wait early and the command is still sent.
                        sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    LogUtil.d(TAG, "开始发送读取睡眠数据命令");

                    /*
                     * 读取睡眠数据
                     */
                    CmdHelper.readHistoricalSleep(BootService.this, bleBracelet.getName());
                    BleBraceletSP.setLastReadSleepTime(BootService.this, System.currentTimeMillis());
                }
            }.start();
        }
    }

    /**
     * 上传运动数据到服务器
     */
    private void uploadSport() {
        LogUtil.d(TAG, "开始上传运动数据");
        final SportDBService sportDBService = new SportDBService();

        /*
         * 查询未上传数据
         */
        final List<Sport> sports = sportDBService.getSportNotUploaded(20);

        if (sports == null || sports.size() == 0) {
            LogUtil.d(TAG, "无运动数据需要上传");
            return;
        }

        UserModel user = UserSP.getUserInfo(this);

        // Without a logged-in user nothing is sent and the rows stay unsent for a later tick.
        if (user == null) return;

        JSONArray jsonArray = new JSONArray();

        String macAddress = null;

        for (Sport sport : sports) {
            JSONObject jsonObject = new JSONObject();

            // If a put fails, the partly filled object is still appended to the array.
            try {
                jsonObject.put("time", DateUtil.dateToLongString(sport.getTime()));
                jsonObject.put("step", sport.getStep());
                jsonObject.put("calorie", sport.getCalorie());
                jsonObject.put("mileage", sport.getMileage());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The first row's address labels the whole batch, even if later rows carry a different
            // one.
            if (macAddress == null) {
                macAddress = sport.getMacAddress();
            }

            jsonArray.put(jsonObject);
        }

        // Falls back to 8000 unless the bound bracelet's address equals the batch address. If a
        // batch was recorded under another device, 8000 is sent instead of the saved target.
        int target = 8000;

        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);

        if (bleBracelet != null && bleBracelet.getAddress().equals(macAddress)) {
            /*
             * 设置目标步数
             */
            target = bleBracelet.getTarget();
        }

        RequestParams params = new RequestParams("https://server.health.example/app/device/uploadSport");

        params.addQueryStringParameter("userId", String.valueOf(user.getId()));
        params.addQueryStringParameter("macAddress", macAddress);
        params.addQueryStringParameter("sportTarget", String.valueOf(target));
        params.addQueryStringParameter("content", jsonArray.toString());
        // getToken sees params with the four fields above already added, and it is added last.
        // Anything added afterwards is not visible to that call.
        params.addQueryStringParameter("token", StringUtil.getToken(params));

        LogUtil.d(TAG, params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.i(TAG, result);

                Gson gson = new Gson();
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);

                // Rows are marked by id only on code 0, and then the method calls itself for the
                // next batch. The chain stops at an empty query, a missing user or a non-zero
                // code.
                if (baseResult.getCode() == 0) {

                    for (Sport sport : sports) {
                        sportDBService.targetUploaded(sport.getId());
                    }

                    LogUtil.d(TAG, "成功上传" + sports.size() + "条运动数据");
                    /*
                     * 数据有可能较多，读取完一波后直接读取下一波
                     */
                    uploadSport();

                } else {
                    LogUtil.e(TAG, "运动数据上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Nothing is marked on error, so the same rows are queried again on the next tick.
                LogUtil.e(TAG, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }


    /**
     * 上传心率数据到服务器
     */
    private void uploadHeartRate() {
        LogUtil.d(TAG, "开始上传心率数据");
        final HeartRateDBService heartRateDBService = new HeartRateDBService();
        /*
         * 查询未上传数据
         */
        final List<HeartRate> heartRates = heartRateDBService.getHearRateNotUploaded(50);

        if (heartRates == null || heartRates.size() == 0) {
            LogUtil.d(TAG, "无心率数据需要上传");
            return;
        }

        JSONArray jsonArray = new JSONArray();

        UserModel user = UserSP.getUserInfo(this);

        if (user == null) return;

        String macAddress = null;

        for (HeartRate heartRate : heartRates) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("time", DateUtil.dateToLongString(heartRate.getTime()));
                jsonObject.put("number", heartRate.getNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // As with sport, the first row's address is sent for the whole batch.
            if (macAddress == null) {
                macAddress = heartRate.getMacAddress();
            }

            jsonArray.put(jsonObject);
        }

        RequestParams params = new RequestParams("https://server.health.example/app/device/uploadHeartRate");

        params.addQueryStringParameter("userId", String.valueOf(user.getId()));
        params.addQueryStringParameter("macAddress", macAddress);
        params.addQueryStringParameter("content", jsonArray.toString());
        params.addQueryStringParameter("token", StringUtil.getToken(params));

        LogUtil.d(TAG, params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, result);

                Gson gson = new Gson();
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);

                if (baseResult.getCode() == 0) {

                    for (HeartRate heartRate : heartRates) {
                        /*
                         * 把数据标记为已上传
                         */
                        heartRateDBService.targetUploaded(heartRate.getId());
                    }

                    LogUtil.d(TAG, "成功上传" + heartRates.size() + "条心率数据");
                    /*
                     * 数据有可能较多，读取完一波后直接读取下一波
                     */
                    uploadHeartRate();

                } else {
                    LogUtil.e(TAG, "心率数据上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(TAG, ex.getMessage());
            }

            // Cancellation is ignored, so the rows remain unsent and are retried on a later tick.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }

    /**
     * 上传睡眠数据到服务器
     */
    private void uploadSleep() {
        LogUtil.d(TAG, "开始上传睡眠数据");
        final SleepDBService sleepDBService = new SleepDBService();
        /*
         * 查询本地未上传的睡眠数据
         */
        final List<Sleep> sleeps = sleepDBService.getSleepNotUploaded(30);

        if (sleeps == null || sleeps.size() == 0) {
            LogUtil.d(TAG, "无睡眠数据需要上传");
            return;
        }

        UserModel user = UserSP.getUserInfo(this);

        if (user == null) return;

        JSONArray jsonArray = new JSONArray();

        String macAddress = null;

        for (Sleep sleep : sleeps) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("time", DateUtil.dateToLongString(sleep.getTime()));
                jsonObject.put("sleepTime", sleep.getSleepTime());
                jsonObject.put("sleepType", sleep.getSleepType());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (macAddress == null) {
                macAddress = sleep.getMacAddress();
            }

            jsonArray.put(jsonObject);
        }

        RequestParams params = new RequestParams("https://server.health.example/app/device/uploadSleepByWakeUp");

        params.addQueryStringParameter("userId", String.valueOf(user.getId()));
        params.addQueryStringParameter("macAddress", macAddress);
        params.addQueryStringParameter("content", jsonArray.toString());
        // As in the other uploads, the token is computed after every other field has been added.
        params.addQueryStringParameter("token", StringUtil.getToken(params));

        LogUtil.d(TAG, params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, result);

                Gson gson = new Gson();
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);

                if (baseResult.getCode() == 0) {

                    for (Sleep sleep : sleeps) {
                        sleepDBService.targetUploaded(sleep.getId());
                    }

                    LogUtil.d(TAG, "成功上传" + sleeps.size() + "条睡眠数据");

                    /*
                     * 数据有可能较多，读取完一波后直接读取下一波
                     */
                    uploadSleep();

                } else {
                    LogUtil.e(TAG, "睡眠数据上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rows remain unmarked, so a failed batch is sent again in full on the next tick.
                LogUtil.e(TAG, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only used in its started form.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops future ticks but does not stop a sleep-command thread already waiting
        // or uploads already in flight.
        timer.cancel();
        unregisterReceiver(bleBraceletReceiver);
        smsReceiver.unRegisterSmsReceiver(getApplicationContext());
        // Pairs with setNotify: both receivers are unregistered with the application context they
        // were registered on.
        phoneReceiver.unRegisterReceiver(getApplicationContext());
    }
}
