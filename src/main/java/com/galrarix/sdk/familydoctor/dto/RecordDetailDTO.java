/*
 * Serializable record detail with public fields that getRecordDetail fills from result.
 */
package com.galrarix.sdk.familydoctor.dto;

import java.io.Serializable;

/**
 * 咨询记录详情，也用于家庭医生信息。endTime 为 "--" 表示咨询未结束
 */
public class RecordDetailDTO implements Serializable {
    public String recordId;
    public String doctorId;
    public String doctorCode;
    public String doctorName;
    public String doctorPortrait;
    public String doctorTitle;
    public String doctorDepartment;
    public String departmentName;
    public String portrait;
    public String titleName;
    public String startTime;
    /**
     * getRecordDetail uses the same "--" as its fallback, so a missing end_time keeps this marker.
     */
    public String endTime = "--";
    public String mediaUrl;
    public boolean myDoctor;
    public boolean evaluated;
}
