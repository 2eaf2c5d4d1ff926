/*
 * Declares the callback that delivers a loaded family group's detail.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.FamilyGroupDetailModel;

public interface FamilyGroupDetailView {
    void loadFamilyGroupDetailSuccess(FamilyGroupDetailModel familyGroupDetailModel);
}
