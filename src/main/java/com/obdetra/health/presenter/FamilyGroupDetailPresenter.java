/*
 * Contract for loading one family group's details by group id.
 */
package com.obdetra.health.presenter;

/**
 * 家庭分组详情P层
 */
public interface FamilyGroupDetailPresenter {
    void loadFamilyGroupDetail(long groupId);
}
