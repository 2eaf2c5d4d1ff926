/*
 * Stores heart-rate readings from a device in the database, keyed by MAC address and time, and
 * feeds them to an upload step. addHeartRate inserts new readings as not uploaded,
 * getHearRateNotUploaded returns a batch of pending ones, and targetUploaded marks each one by id
 * once it is sent. clear empties the table and printAllData logs it.
 */
package com.obdetra.health.data.db.service;

import com.obdetra.health.data.db.entity.HeartRate;
import com.obdetra.health.utils.DateUtil;
import com.obdetra.health.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 心率数据库操作
 */
public class HeartRateDBService extends BaseService {

    private final String TAG = getClass().getName();

    /**
     * synchronized makes the duplicate check and the insert one step for threads sharing this
     * instance. A reading with the same time and MAC address as a stored row is dropped, not
     * updated.
     */
    public synchronized void addHeartRate(String macAddress, Date time, int number) {
        try {
            if (db.selector(HeartRate.class)
                    .where("time", "=", time)
                    .and("mac_address", "=", macAddress)
                    .count() > 0) {
                return;
            }
            HeartRate heartRate = new HeartRate();
            heartRate.setTime(time);
            heartRate.setMacAddress(macAddress);
            heartRate.setNumber(number);
            heartRate.setUploaded(false);
            // saveBindingId writes the generated id back into heartRate.
            db.saveBindingId(heartRate);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //查询心率
    public List<HeartRate> getHearRateNotUploaded(int limit) {
        List<HeartRate> heartRates;
        try {
            // Only pending rows newer than this cut-off for -7 days are returned, so older unsent
            // readings stay in the table but are never read here. On a DbException the method
            // returns null, so callers must check for it.
            Date deadLine = DateUtil.getNowBeforeOrAfterDay(-7);
            heartRates = db.selector(HeartRate.class)
                    .where("uploaded", "=", false)
                    .and("time", ">", deadLine)
                    .limit(limit)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
            heartRates = null;
        }
        return heartRates;
    }

    //修改数据状态
    public void targetUploaded(long id) {
        WhereBuilder whereBuilder = WhereBuilder.b().and("id", "=", id);
        KeyValue keyValue = new KeyValue("uploaded", true);
        try {
            db.update(HeartRate.class, whereBuilder, keyValue);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //清空心率数据
    public void clear() {
        try {
            db.delete(HeartRate.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void printAllData() {
        try {
            List<HeartRate> temps = db.selector(HeartRate.class).findAll();
            if (temps != null && temps.size() > 0) {
                for (HeartRate temp :
                        temps) {
                    LogUtil.d(TAG, temp.toString());
                }
            } else {
                LogUtil.d(TAG, "无心率数据。");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
