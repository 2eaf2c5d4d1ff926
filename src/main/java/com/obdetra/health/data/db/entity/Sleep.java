/*
 * xUtils table mapping for one sleep segment reported by a bracelet. Each private field is bound
 * to a column of the sleep table; the camel-case fields map to snake-case columns such as
 * sleep_type. Only plain gets and sets are present, and toString lists every column.
 */
package com.obdetra.health.data.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 手环睡眠数据（本地库 ObdetraHealth.db，上传后 uploaded 置为 true）
 * sleepType：手环上报的睡眠类型；sleepTime：该段睡眠时长（分钟）
 */
@Table(name = "sleep")
public class Sleep {

    /**
     * Assigned by the database because of autoGen; there is no setter, and a new object holds 0
     * until it is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;

    @Column(name = "mac_address")
    private String macAddress;

    @Column(name = "time")
    private Date time;

    /**
     * Stored exactly as received; no values are checked or mapped here.
     */
    @Column(name = "sleep_type")
    private int sleepType;

    /**
     * A plain int with no range check; zero or negative values are stored as given.
     */
    @Column(name = "sleep_time")
    private int sleepTime;

    /**
     * Write-only from outside: there is no getter, and only toString shows it.
     */
    @Column(name = "uploaded")
    private boolean uploaded;

    public long getId() {
        return id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public String toString() {
        return "Sleep{id=" + id + ", macAddress='" + macAddress + "', time=" + time + ", sleepType=" + sleepType + ", sleepTime=" + sleepTime + ", uploaded=" + uploaded + "}";
    }
}
