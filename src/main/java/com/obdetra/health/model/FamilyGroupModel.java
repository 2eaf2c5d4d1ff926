/*
 * Read-only id and name of one family group, exposed through getters.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 家庭群（getFamilyGroup 返回的一项）
 */
public class FamilyGroupModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 群id：详情页以 getLongExtra("familyGroupId") 读取 */
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
