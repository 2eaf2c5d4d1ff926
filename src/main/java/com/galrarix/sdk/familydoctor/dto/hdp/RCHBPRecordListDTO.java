/*
 * Serializable expert-consult record that the getHbpRecords reader fills through its setters,
 * including a nested list of patients built from the sicks array. The type and speaker pair
 * decides what a row holds, and question_id stays -1 unless the reply carries one.
 */
package com.galrarix.sdk.familydoctor.dto.hdp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专家咨询的一条记录。type/speaker：0/0 选择就诊人，1/1 我的文字，2/1 我的图片，1/0、1/2 专家的文字；
 * status 1 表示问题进行中。update_time 为毫秒
 */
public class RCHBPRecordListDTO implements Serializable {
    /**
     * The default matches the reader's fallback of -1, so a record without question_id reads as -1
     * either way, rather than 0.
     */
    private int question_id = -1;
    private int status;
    private int type;
    private int speaker;
    private String record;
    private String img_url;
    private String icon;
    /**
     * Milliseconds; 0 when the reply lacks update_time, because the reader uses optLong.
     */
    private long update_time;
    private String org_id;
    /**
     * Empty on a fresh object; the reader replaces it with a new list for each record, empty when
     * sicks is missing.
     */
    private ArrayList<SicksDTO> sicks = new ArrayList<>();

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpeaker() {
        return speaker;
    }

    public void setSpeaker(int speaker) {
        this.speaker = speaker;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public ArrayList<SicksDTO> getSicks() {
        return sicks;
    }

    /**
     * Stores the given reference without copying, so later changes to that list show here.
     */
    public void setSicks(ArrayList<SicksDTO> sicks) {
        this.sicks = sicks;
    }

    /**
     * 就诊人。choose 1 表示已为其提问；questionnaire_id 小于 0 表示还没有健康问卷
     */
    public static class SicksDTO implements Serializable {
        /**
         * Read with getLong, so one patient without a numeric sick_id fails the whole page through
         * onError.
         */
        private long sick_id;
        private String sick_name;
        private int choose;
        /**
         * The default of -1 matches the reader's fallback, so a patient without questionnaire_id
         * reads as having none.
         */
        private int questionnaire_id = -1;

        public long getSick_id() {
            return sick_id;
        }

        public void setSick_id(long sick_id) {
            this.sick_id = sick_id;
        }

        public String getSick_name() {
            return sick_name;
        }

        public void setSick_name(String sick_name) {
            this.sick_name = sick_name;
        }

        public int getChoose() {
            return choose;
        }

        public void setChoose(int choose) {
            this.choose = choose;
        }

        public int getQuestionnaire_id() {
            return questionnaire_id;
        }

        public void setQuestionnaire_id(int questionnaire_id) {
            this.questionnaire_id = questionnaire_id;
        }
    }
}
