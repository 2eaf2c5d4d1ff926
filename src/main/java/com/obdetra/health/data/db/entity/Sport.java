/*
 * xUtils table mapping for one row of bracelet activity: step, calorie and mileage counts tied to
 * a bracelet address and a time. Each private field is bound to a column of the sport table. The
 * class does nothing beyond gets and sets, and toString prints every column, including the upload
 * flag.
 */
package com.obdetra.health.data.db.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 手环运动数据，每小时一条（本地库 ObdetraHealth.db，上传后 uploaded 置为 true）
 */
@Table(name = "sport")
public class Sport {

    /**
     * autoGen makes the database assign the id on insert, so there is no setter; before saving it
     * reads 0.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;

    @Column(name = "mac_address")
    private String macAddress;

    @Column(name = "time")
    private Date time;

    /**
     * step, calorie and mileage are ints stored as given, with no unit conversion or range check
     * here.
     */
    @Column(name = "step")
    private int step;

    @Column(name = "calorie")
    private int calorie;

    @Column(name = "mileage")
    private int mileage;

    /**
     * Has a setter but no getter, so other code can mark a row but cannot read the mark back.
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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public String toString() {
        return "Sport{id=" + id + ", macAddress='" + macAddress + "', time=" + time + ", step=" + step + ", calorie=" + calorie + ", mileage=" + mileage + ", uploaded=" + uploaded + "}";
    }
}
