/*
 * Stores per-device step, calorie and mileage counts by time and tracks which ones have been
 * uploaded. addSport inserts a not-uploaded row unless one already exists for that time and MAC
 * address. getSportNotUploaded supplies a limited batch of recent pending rows, and targetUploaded
 * sets the flag on one row by id. clear deletes all rows, and printAll logs them.
 */
package com.obdetra.health.data.db.service;

import com.obdetra.health.data.db.entity.Sport;
import com.obdetra.health.utils.DateUtil;
import com.obdetra.health.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 手环 运动数据 数据库操作
 */
public class SportDBService extends BaseService {

    private final String TAG = getClass().getName();

    /**
     * Being synchronized, two calls on one instance cannot both pass the count check and insert
     * the same time and address twice.
     */
    public synchronized void addSport(String macAddress, Date time, int step, int calorie, int mileage) {
        try {
            if (db.selector(Sport.class)
                    .where("time", "=", time)
                    .and("mac_address", "=", macAddress)
                    .count() > 0) {
                return;
            }
            Sport sport = new Sport();
            sport.setTime(time);
            sport.setMacAddress(macAddress);
            sport.setStep(step);
            sport.setCalorie(calorie);
            sport.setMileage(mileage);
            sport.setUploaded(false);
            db.saveBindingId(sport);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //查询运动
    public List<Sport> getSportNotUploaded(int limit) {
        List<Sport> sports;
        try {
            // Because time is compared with '>', a row exactly at the cut-off is excluded, as well
            // as older ones. limit caps the batch size.
            Date deadLine = DateUtil.getNowBeforeOrAfterDay(-7);
            sports = db.selector(Sport.class)
                    .where("uploaded", "=", false)
                    .and("time", ">", deadLine)
                    .limit(limit)
                    .findAll();
        } catch (DbException e) {
            // The failure is only printed, and the method returns null in place of a list.
            e.printStackTrace();
            sports = null;
        }
        return sports;
    }

    //修改数据状态
    public void targetUploaded(long id) {
        WhereBuilder whereBuilder = WhereBuilder.b().and("id", "=", id);
        KeyValue keyValue = new KeyValue("uploaded", true);
        try {
            db.update(Sport.class, whereBuilder, keyValue);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //清空运动数据
    public void clear() {
        try {
            db.delete(Sport.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void printAll() {
        try {
            List<Sport> temps = db.selector(Sport.class).findAll();
            // findAll is checked for both null and empty before logging, so an empty table logs a
            // single notice line.
            if (temps != null && temps.size() > 0) {
                for (Sport temp :
                        temps) {
                    LogUtil.d(TAG, temp.toString());
                }
            } else {
                LogUtil.d(TAG, "无运动数据");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
