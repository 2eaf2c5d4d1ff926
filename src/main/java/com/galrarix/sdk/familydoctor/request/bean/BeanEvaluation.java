/*
 * Carries four String values (comment, doctor_id, grade, record_id) as an RCBean subclass. Each
 * value is a public field and also has a getter and setter, so callers can use either form with
 * the same effect.
 */
package com.galrarix.sdk.familydoctor.request.bean;

import com.galrarix.lib.base.network.RCBean;

public class BeanEvaluation extends RCBean {

    public String comment;
    public String doctor_id;
    /**
     * grade is kept as text, so a numeric rating has to be passed as a String, and no range is
     * checked here.
     */
    public String grade;
    public String record_id;

    public String getComment() {
        return comment;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public String getGrade() {
        return grade;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

}
