/*
 * Contract for loading the family group list, taking no arguments.
 */
package com.obdetra.health.presenter;

/**
 * 家庭分组P层
 */
public interface FamilyGroupPresenter {
    void loadFamilyGroup();
}
