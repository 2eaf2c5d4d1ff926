/*
 * Serializable review entry with public, directly assigned fields; the grade is kept as a string.
 */
package com.galrarix.sdk.familydoctor.dto;

import java.io.Serializable;

/**
 * 我写过的一条评价
 */
public class CommentDTO implements Serializable {
    public String comment;
    public String doctorTitle;
    public String userPhone;
    public String doctorName;
    public String hospitalName;
    public String grade;
}
