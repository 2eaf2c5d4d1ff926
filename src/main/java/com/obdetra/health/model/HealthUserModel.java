/*
 * Read-only family member shown on the health page: user id, display name, avatar and phone.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 健康页家庭成员：getHealthUser 返回的一项（由 Gson 按字段名读写）
 */
public class HealthUserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private String name;
    private String headImg;
    private String phone;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getPhone() {
        return phone;
    }
}
