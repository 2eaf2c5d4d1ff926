/*
 * Groups seven String values for an RCBean subclass: img_url, org_id, sick_id, record, speaker,
 * type and question_id. Each is a public field with a getter and setter that neither check nor
 * change the value. Writing through the field or through the setter gives the same result.
 */
package com.galrarix.sdk.familydoctor.request.bean;

import com.galrarix.lib.base.network.RCBean;

public class BeanGetQuestionId extends RCBean {

    /**
     * The URL is stored as plain text, and nothing here checks its format.
     */
    public String img_url;
    public String org_id;
    public String sick_id;
    public String record;
    public String speaker;
    public String type;
    /**
     * question_id works like the other fields, although its accessors sit between setSick_id and
     * setRecord.
     */
    public String question_id;

    public String getImg_url() {
        return img_url;
    }

    public String getOrg_id() {
        return org_id;
    }

    public String getSick_id() {
        return sick_id;
    }

    public String getRecord() {
        return record;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getType() {
        return type;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public void setSick_id(String sick_id) {
        this.sick_id = sick_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setType(String type) {
        this.type = type;
    }
}
