/*
 * Contract for loading a family user's profile and updating their remark.
 */
package com.obdetra.health.presenter;

/**
 * 家庭资料P层
 */
public interface FamilyProfilePresenter extends BasePresenter {

    void loadFamilyUserInfo(long userId);

    void updateFamilyRemark(long userId, String remark);
}
