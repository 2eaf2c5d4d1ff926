/*
 * Contract for loading groups with members and switching the family user.
 */
package com.obdetra.health.presenter;

/**
 * 家庭分组成员P层
 */
public interface FamilyPresenter extends BasePresenter {
    /**
     * 加载该用户的分组及分组成员
     */
    void loadFamilyGroupAndMember();

    void switchUser(long familyUserId);
}
