/*
 * Declares the callback that delivers the loaded list of family groups.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.FamilyGroupModel;

import java.util.List;

public interface FamilyGroupView {
    void loadFamilyGroupSuccess(List<FamilyGroupModel> familyGroupModelList);
}
