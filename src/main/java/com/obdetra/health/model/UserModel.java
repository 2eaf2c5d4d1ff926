/*
 * Profile of the signed-in user, with a setter for every editable field. The identity fields, id
 * and account, and the two lists have getters only. Numeric fields are boxed Integers and Longs,
 * so a value can be null. sex, height, weight and the three region ids start at 0, while age
 * starts null. Callers that unbox these values must expect null where no initializer exists.
 */
package com.obdetra.health.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户信息（由 Gson 按字段名读写）；性别、身高、体重和省市区未填时为 0，与服务器一致
 */
public class UserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed and without a setter, so it stays null until the data supplies it.
     */
    private Long id;
    private String account;
    private String nickname;
    private String headImg;
    private String phone;
    /**
     * Initialized to 0 so that a fresh object reads 0, not null; a setter call with null still
     * stores null.
     */
    private Integer sex = 0;
    /**
     * The only boxed number here with no initializer, so getAge returns null until it is set, and
     * unboxing that null throws.
     */
    private Integer age;
    /**
     * Stored as text; no date parsing happens here.
     */
    private String birthday;
    private Integer height = 0;
    private Integer weight = 0;
    private String bloodType;
    private Integer provinceId = 0;
    private Integer cityId = 0;
    private Integer areaId = 0;
    private String cardId;
    private String criticalIllness;// 重大疾病
    private String drugAllergy;// 药物过敏
    private String familyRemark;
    /**
     * Neither list has a setter or an initializer, so each is null unless the data includes it.
     */
    private List<UserDeviceModel> devices;
    private List<SosContactsViewModel> sosContacts;

    public Long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCriticalIllness() {
        return criticalIllness;
    }

    public void setCriticalIllness(String criticalIllness) {
        this.criticalIllness = criticalIllness;
    }

    public String getDrugAllergy() {
        return drugAllergy;
    }

    public void setDrugAllergy(String drugAllergy) {
        this.drugAllergy = drugAllergy;
    }

    public String getFamilyRemark() {
        return familyRemark;
    }

    public void setFamilyRemark(String familyRemark) {
        this.familyRemark = familyRemark;
    }

    public List<UserDeviceModel> getDevices() {
        return devices;
    }

    public List<SosContactsViewModel> getSosContacts() {
        return sosContacts;
    }
}
