/*
 * Holds the locally saved state of the bound bracelet: its name and address, battery and firmware
 * version, the day's step, calorie and distance figures with their date, the step target and a
 * screen-brighten flag. Fields are read and written only through plain accessors, and nothing is
 * checked or derived here.
 */
package com.obdetra.health.model.pojo;

/**
 * 已绑定手环的本地信息（BleBraceletSP 中保存的内容）
 */
public class BleBracelet {

    private String name;
    private String address;
    /**
     * Battery is boxed, so null means no reading yet, while the int fields below default to 0.
     */
    private Integer battery;
    /**
     * versionCode, step, cal, distance and stepDate have only setters here, so within this class
     * they are only written.
     */
    private Integer versionCode;
    private String versionName;
    private int step;
    private int cal;
    private int distance;
    /**
     * stepDate is the date string the step, cal and distance values belong to; no format is
     * enforced here.
     */
    private String stepDate;
    private int target;
    private boolean brightenTheScreen;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setStepDate(String stepDate) {
        this.stepDate = stepDate;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public boolean isBrightenTheScreen() {
        return brightenTheScreen;
    }

    public void setBrightenTheScreen(boolean brightenTheScreen) {
        this.brightenTheScreen = brightenTheScreen;
    }
}
