/*
 * Declares one operation that updates user info from a UserModel.
 */
package com.obdetra.health.presenter;

import com.obdetra.health.model.UserModel;

public interface ProfilePresenter extends BasePresenter {

    void updateUserInfo(UserModel userModel);

}
