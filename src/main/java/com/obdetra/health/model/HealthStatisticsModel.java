/*
 * Five independent series of daily points for the health trends page, each a list of small beans
 * keyed by date. Blood pressure, glucose, heart rate and sleep values are kept as strings, while
 * sport steps are an int. The lists are not initialized, so any series absent from the data stays
 * null.
 */
package com.obdetra.health.model;

import java.io.Serializable;
import java.util.List;

/**
 * 健康页五项趋势：getHealthStatistics 的 data（由 Gson 按字段名读写），日期为 yyyy-MM-dd
 */
public class HealthStatisticsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each list is read as delivered; nothing here sorts it or matches dates across the series.
     */
    private List<BloodPressuresBean> bloodPressures;
    private List<BloodGlucosesBean> bloodGlucoses;
    private List<SportsBean> sports;
    private List<HeartRatesBean> heartRates;
    private List<SleepsBean> sleeps;

    public List<BloodPressuresBean> getBloodPressures() {
        return bloodPressures;
    }

    public List<BloodGlucosesBean> getBloodGlucoses() {
        return bloodGlucoses;
    }

    public List<SportsBean> getSports() {
        return sports;
    }

    public List<HeartRatesBean> getHeartRates() {
        return heartRates;
    }

    public List<SleepsBean> getSleeps() {
        return sleeps;
    }

    /**
     * The inner beans declare no serialVersionUID, so Java derives one from the class shape, and
     * any change to their fields changes it.
     */
    public static class BloodPressuresBean implements Serializable {
        private String date;
        private String sbp;// 收缩压
        private String dbp;// 舒张压

        public String getDate() {
            return date;
        }

        public String getSbp() {
            return sbp;
        }

        public String getDbp() {
            return dbp;
        }
    }

    public static class BloodGlucosesBean implements Serializable {
        private String date;
        private String bloodGlucose;

        public String getDate() {
            return date;
        }

        public String getBloodGlucose() {
            return bloodGlucose;
        }
    }

    public static class SportsBean implements Serializable {
        private String date;
        /**
         * The only numeric value among the beans; a missing step reads as 0.
         */
        private int step;

        public String getDate() {
            return date;
        }

        public int getStep() {
            return step;
        }
    }

    public static class HeartRatesBean implements Serializable {
        private String date;
        private String heartRate;

        public String getDate() {
            return date;
        }

        public String getHeartRate() {
            return heartRate;
        }
    }

    public static class SleepsBean implements Serializable {
        private String date;
        private String time;// 睡眠小时数

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }
    }
}
