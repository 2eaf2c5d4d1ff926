/*
 * Emergency contact record, built either empty or all at once; no setters exist.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 紧急联系人：关系、姓名、手机号
 */
public class SosContactsViewModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String relation;
    private String name;
    private String mobile;

    /**
     * Leaves id at 0 and every string null until something fills the fields directly.
     */
    public SosContactsViewModel() {
    }

    /**
     * Takes all four values in declaration order: id, relation, name, mobile.
     */
    public SosContactsViewModel(long id, String relation, String name, String mobile) {
        this.id = id;
        this.relation = relation;
        this.name = name;
        this.mobile = mobile;
    }

    public long getId() {
        return id;
    }

    public String getRelation() {
        return relation;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
