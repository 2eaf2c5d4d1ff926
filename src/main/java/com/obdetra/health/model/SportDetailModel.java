/*
 * Read-only sport summary for one day, plus per-period records. The day totals are stored as
 * delivered rather than summed from the records.
 */
package com.obdetra.health.model;

import java.io.Serializable;
import java.util.List;

/**
 * 某一天的运动详情（getSportDetail）：当天汇总和各时段记录
 */
public class SportDetailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private int step;
    /**
     * distance and calorie are doubles here, while the feed's SportBean uses ints.
     */
    private double distance;
    private double calorie;
    /**
     * Null when the data has no records.
     */
    private List<SportRecordsBean> sportRecords;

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

    public List<SportRecordsBean> getSportRecords() {
        return sportRecords;
    }

    /**
     * 一条运动记录，time 为 yyyy-MM-dd HH:mm:ss
     */
    public static class SportRecordsBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String time;
        private int step;
        private double distance;
        private double calorie;

        public String getTime() {
            return time;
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
}
