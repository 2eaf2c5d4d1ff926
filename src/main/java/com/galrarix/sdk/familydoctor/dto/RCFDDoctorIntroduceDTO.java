/*
 * Serializable doctor profile that getIntroduce fills field by field from result; price, star and
 * consult count stay strings.
 */
package com.galrarix.sdk.familydoctor.dto;

import java.io.Serializable;

/**
 * 医生介绍
 */
public class RCFDDoctorIntroduceDTO implements Serializable {
    public String doctorId;
    public String name;
    public String portrait;
    public String title;
    public String department;
    public String hospital;
    public String description;
    public String price;
    public String star;
    public String consultCount;
    public boolean myDoctor;
}
