/*
 * Pairs a DoctorDTO with its list row's fold flag and the line count of its description;
 * isExpandable uses that count to decide whether the row can unfold.
 */
package com.galrarix.sdk.familydoctor.dto;

import java.io.Serializable;

/**
 * 医生列表的一行：医生、简介是否收起、简介行数
 */
public class DoctorListItem implements Serializable {
    private DoctorDTO doctor;
    private boolean fold;
    /**
     * Starts at 0, so an unset count reads as not expandable.
     */
    private int textCount;

    public DoctorDTO getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorDTO doctor) {
        this.doctor = doctor;
    }

    public boolean isFolded() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public void setTextCount(int textCount) {
        this.textCount = textCount;
    }

    /**
     * Only a description longer than one line can unfold.
     */
    public boolean isExpandable() {
        return textCount > 1;
    }
}
