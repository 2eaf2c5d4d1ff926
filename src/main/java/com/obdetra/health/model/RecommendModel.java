/*
 * Read-only recommendation wrapper: a type number and an optional family feed entry.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 首页推荐：类型 1 为家人动态
 */
public class RecommendModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    /**
     * Returned as stored; it may be null when the recommendation carries no feed entry.
     */
    private FamilyDynamicModel familyDynamic;

    public int getType() {
        return type;
    }

    public FamilyDynamicModel getFamilyDynamic() {
        return familyDynamic;
    }
}
