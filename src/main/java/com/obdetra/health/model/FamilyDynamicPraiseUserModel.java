/*
 * Read-only user id and nickname of one person who liked an entry.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 给家庭动态点赞的用户
 */
public class FamilyDynamicPraiseUserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private String nickname;

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }
}
