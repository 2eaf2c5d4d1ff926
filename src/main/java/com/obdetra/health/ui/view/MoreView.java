/*
 * Declares the callback that delivers the loaded user info.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.UserModel;

public interface MoreView {
    void loadUserInfoSuccess(UserModel userModel);
}
