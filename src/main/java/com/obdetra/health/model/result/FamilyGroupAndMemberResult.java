/*
 * Reply type whose data is a list of FamilyGroupAndMemberModel entries, alongside the inherited
 * BaseResult fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.FamilyGroupAndMemberModel;

import java.util.List;

public class FamilyGroupAndMemberResult extends BaseResult {
    private List<FamilyGroupAndMemberModel> data;

    public List<FamilyGroupAndMemberModel> getData() {
        return data;
    }

    public void setData(List<FamilyGroupAndMemberModel> data) {
        this.data = data;
    }
}
