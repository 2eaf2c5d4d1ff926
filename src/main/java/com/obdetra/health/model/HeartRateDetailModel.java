/*
 * Heart-rate summary for one day, plus the individual measurements. The max, min and average are
 * stored as delivered, not computed from records here.
 */
package com.obdetra.health.model;

import java.io.Serializable;
import java.util.List;

/**
 * 某一天的心率详情（getHeartRateDetail）：最高、最低、平均和各次测量
 */
public class HeartRateDetailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private int maxHeartRate;
    private int minHeartRate;
    private int avgHeartRate;
    /**
     * Null when absent; no empty list is created.
     */
    private List<RecordsBean> records;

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

    public List<RecordsBean> getRecords() {
        return records;
    }

    /**
     * 一次测量，time 为 yyyy-MM-dd HH:mm:ss
     */
    public static class RecordsBean implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Kept as a string; callers must parse it themselves.
         */
        private String time;
        private int heartRate;

        public String getTime() {
            return time;
        }

        public int getHeartRate() {
            return heartRate;
        }
    }
}
