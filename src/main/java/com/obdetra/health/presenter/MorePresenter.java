/*
 * Declares one load of user info for the more page.
 */
package com.obdetra.health.presenter;

public interface MorePresenter extends BasePresenter {

    void loadUserInfo();

}
