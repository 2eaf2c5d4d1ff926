/*
 * Declares the callback that delivers user info after an update.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.UserModel;

public interface ProfileView {
    void updateUserInfoSuccess(UserModel userModel);
}
