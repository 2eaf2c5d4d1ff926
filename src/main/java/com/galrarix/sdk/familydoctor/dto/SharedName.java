/*
 * Id and display name pair; getDepartments makes one from each department_id and name.
 */
package com.galrarix.sdk.familydoctor.dto;

/**
 * 名称格子中的一项（科室）
 */
public class SharedName {
    public String id;
    public String name;

    public SharedName(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
