/*
 * Declares callbacks for loaded groups with their members, a user switch, and a member tap given
 * by group and member index.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.FamilyGroupAndMemberModel;

import java.util.List;

public interface FamilyGroupMemberView {
    void loadFamilyGroupAndMemberSuccess(List<FamilyGroupAndMemberModel> familyGroupAndMemberModelList);

    void switchUserSuccess();

    void clickMember(int groupPosition, int memberPosition);
}
