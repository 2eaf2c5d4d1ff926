/*
 * Serializable doctor entry with public fields, filled by ConsultRequest's shared DOCTOR reader
 * for both the department list and the my-doctor list.
 */
package com.galrarix.sdk.familydoctor.dto;

import java.io.Serializable;

/**
 * 医生列表中的一位医生。status 0/1 空闲，2 忙线
 */
public class DoctorDTO implements Serializable {
    public String doctorId;
    public String name;
    public String office;
    public String jobTitle;
    public String description;
    public String headUrl;
    public int status;
    public boolean myDoctor;
    public String consultCount;
    public String star;
}
