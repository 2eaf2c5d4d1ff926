/*
 * Read-only comment record: id, author id and nickname, and text, exposed through getters only.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 家庭动态的一条评论
 */
public class FamilyDynamicCommentsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long userId;
    private String userNickname;
    private String content;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getContent() {
        return content;
    }
}
