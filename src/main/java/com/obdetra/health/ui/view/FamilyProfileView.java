/*
 * Declares callbacks for a loaded family user's info and a saved remark.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.UserModel;

public interface FamilyProfileView {

    void loadFamilyUserInfoSuccess(UserModel userModel);

    void updateFamilyRemarkSuccess();
}
