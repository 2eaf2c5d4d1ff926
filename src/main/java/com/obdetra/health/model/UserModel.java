package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 登录用户信息（由 Gson 按字段名读写）
 */
public class UserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String account;
    private String nickname;
    private String headImg;
    private String phone;
    private int sex;
    private int age;
    private String birthday;
    private int height;
    private int weight;
    private String bloodType;
    private int provinceId;
    private int cityId;
    private int areaId;
    private String cardId;
    private String criticalIllness;// 重大疾病
    private String drugAllergy;// 药物过敏
    private String familyRemark;

    public Long getId() {
        return id;
    }
}
