/*
 * Serializable record row whose public fields getRecords fills from each item of result.list.
 */
package com.galrarix.sdk.familydoctor.dto;

import java.io.Serializable;

/**
 * 咨询记录列表的一行；time 为毫秒
 */
public class DoctorRecord implements Serializable {
    public String recordId;
    public String portraitUrl;
    public String name;
    public String job;
    public String desc;
    public long time;
    public String timeNote;
}
