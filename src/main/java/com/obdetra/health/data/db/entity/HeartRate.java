/*
 * xUtils table mapping for one heart-rate reading. The annotations bind each private field to a
 * column of heart_rate, and the accessors are plain gets and sets. toString prints every column,
 * including uploaded, which has no getter.
 */
package com.obdetra.health.data.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 手环心率数据（本地库 ObdetraHealth.db，上传后 uploaded 置为 true）
 */
@Table(name = "heart_rate")
public class HeartRate {

    /**
     * autoGen lets the database assign the id on insert, which is why there is no setter; a new
     * object holds 0 until it is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;

    /**
     * Ties the reading to the bracelet it came from.
     */
    @Column(name = "mac_address")
    private String macAddress;

    @Column(name = "time")
    private Date time;

    @Column(name = "number")
    private int number;

    /**
     * Outside code can set this flag but not read it, because there is no getter.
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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public String toString() {
        return "HeartRate{id=" + id + ", macAddress='" + macAddress + "', time=" + time + ", number=" + number + ", uploaded=" + uploaded + "}";
    }
}
