/*
 * Keeps sleep records per device MAC address and time for later upload. addSleep stores a record
 * of a sleep type and duration as not uploaded, getSleepNotUploaded reads a limited batch of
 * pending records, and targetUploaded flags one by id after it is sent. clear empties the table
 * and printAll logs every row.
 */
package com.obdetra.health.data.db.service;

import com.obdetra.health.data.db.entity.Sleep;
import com.obdetra.health.utils.DateUtil;
import com.obdetra.health.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 睡眠数据库操作
 */
public class SleepDBService extends BaseService {

    private final String TAG = getClass().getName();

    /**
     * Synchronized so that the existence check and the insert cannot interleave for callers of the
     * same instance. A second record with an equal time and MAC address is silently skipped, and
     * the first values are kept.
     */
    public synchronized void addSleep(String macAddress, Date time, int sleepType, int sleepTime) {
        try {
            if (db.selector(Sleep.class)
                    .where("time", "=", time)
                    .and("mac_address", "=", macAddress)
                    .count() > 0) {
                return;
            }
            Sleep sleep = new Sleep();
            sleep.setTime(time);
            sleep.setMacAddress(macAddress);
            sleep.setSleepTime(sleepTime);
            sleep.setSleepType(sleepType);
            sleep.setUploaded(false);
            db.saveBindingId(sleep);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //查询睡眠
    public List<Sleep> getSleepNotUploaded(int limit) {
        List<Sleep> sleeps;
        try {
            // Records that are not after this cut-off are left out even if unsent. On a
            // DbException the method returns null.
            Date deadLine = DateUtil.getNowBeforeOrAfterDay(-7);
            sleeps = db.selector(Sleep.class)
                    .where("uploaded", "=", false)
                    .and("time", ">", deadLine)
                    .limit(limit)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
            sleeps = null;
        }
        return sleeps;
    }

    //修改数据状态
    public void targetUploaded(long id) {
        // An id with no matching row updates nothing and raises no error.
        WhereBuilder whereBuilder = WhereBuilder.b().and("id", "=", id);
        KeyValue keyValue = new KeyValue("uploaded", true);
        try {
            db.update(Sleep.class, whereBuilder, keyValue);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //清空睡眠数据
    public void clear() {
        try {
            db.delete(Sleep.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void printAll() {
        try {
            List<Sleep> temps = db.selector(Sleep.class).findAll();
            if (temps != null && temps.size() > 0) {
                for (Sleep temp :
                        temps) {
                    LogUtil.d(TAG, temp.toString());
                }
            } else {
                LogUtil.d(TAG, "无睡眠数据");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
