/*
 * Read-only daily heart-rate summary. The three ints are stored as received, and a missing value
 * reads as 0.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 某一天的心率汇总（getHeartRate 列表项）
 */
public class HeartRateModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private int maxHeartRate;
    private int minHeartRate;
    private int avgHeartRate;

    public String getDate() {
        return date;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }
}
