/*
 * One family feed entry. The common fields cover the author, the text, the time and the images,
 * and three nested beans carry the blood-pressure, sleep and sport payloads. Nothing here picks a
 * bean from type; each getter returns whatever was loaded, which may be null. Only the praise and
 * comment lists have setters, so they are the parts that can be swapped after loading.
 */
package com.obdetra.health.model;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭动态：type 4 自定义（文字和图片），5 运动，6 血压，8 睡眠
 */
public class FamilyDynamicModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private int type;
    private long userId;
    private String userNickname;
    private String userHeadImg;
    private String content;
    /**
     * Kept as the raw string; no parsing happens here.
     */
    private String createTime;
    /**
     * May be null or empty when the entry has no pictures; no default is created.
     */
    private List<String> images;
    private List<FamilyDynamicPraiseUserModel> praiseUser;
    private List<FamilyDynamicCommentsModel> comments;
    private BloodPressureBean bloodPressure;
    private SleepBean sleep;
    private SportBean sport;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<String> getImages() {
        return images;
    }

    public List<FamilyDynamicPraiseUserModel> getPraiseUser() {
        return praiseUser;
    }

    /**
     * Replaces the list reference as a whole; nothing is merged with the previous list.
     */
    public void setPraiseUser(List<FamilyDynamicPraiseUserModel> praiseUser) {
        this.praiseUser = praiseUser;
    }

    public List<FamilyDynamicCommentsModel> getComments() {
        return comments;
    }

    /**
     * Same as setPraiseUser: the whole list reference is replaced.
     */
    public void setComments(List<FamilyDynamicCommentsModel> comments) {
        this.comments = comments;
    }

    public BloodPressureBean getBloodPressure() {
        return bloodPressure;
    }

    public SleepBean getSleep() {
        return sleep;
    }

    public SportBean getSport() {
        return sport;
    }

    /**
     * 血压动态：收缩压/舒张压、心率及其评级，健康方案链接
     */
    public static class BloodPressureBean implements Serializable {

        /**
         * Fixed version id for the nested bean, so its serialized form stays stable across
         * rebuilds.
         */
        private static final long serialVersionUID = 1L;

        private int sbp;
        private int dbp;
        private int pulse;
        /**
         * Both ratings are kept as text, while the readings above are ints.
         */
        private String bpType;
        private String hrType;
        private String healthSchemesUrl;

        public int getSbp() {
            return sbp;
        }

        public int getDbp() {
            return dbp;
        }

        public int getPulse() {
            return pulse;
        }

        public String getBpType() {
            return bpType;
        }

        public String getHrType() {
            return hrType;
        }

        public String getHealthSchemesUrl() {
            return healthSchemesUrl;
        }
    }

    /**
     * 睡眠动态：有效睡眠时长和睡眠状态
     */
    public static class SleepBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private int status;
        /**
         * A string, unlike the int status; it is shown as received.
         */
        private String validTime;

        public int getStatus() {
            return status;
        }

        public String getValidTime() {
            return validTime;
        }
    }

    /**
     * 运动动态：步数、距离、卡路里
     */
    public static class SportBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private int step;
        /**
         * Ints with no unit conversion applied here.
         */
        private int distance;
        private int calorie;

        public int getStep() {
            return step;
        }

        public int getDistance() {
            return distance;
        }

        public int getCalorie() {
            return calorie;
        }
    }
}
