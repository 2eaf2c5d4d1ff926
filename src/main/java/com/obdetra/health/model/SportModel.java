/*
 * Read-only daily sport totals: a date string, an int step count, and double distance and calorie
 * values.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 某一天的运动汇总（getSportPage 列表项）：步数、距离（米）、消耗（卡）
 */
public class SportModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private int step;
    /**
     * A double, so fractional metres survive; a missing value reads as 0.0.
     */
    private double distance;
    private double calorie;

    public String getDate() {
        return date;
    }

    public int getStep() {
        return step;
    }

    public double getDistance() {
        return distance;
    }

    public double getCalorie() {
        return calorie;
    }
}
