/*
 * Reply type whose data is a list of FamilyGroupModel entries, alongside the inherited BaseResult
 * fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.FamilyGroupModel;

import java.util.List;

public class FamilyGroupResult extends BaseResult {
    private List<FamilyGroupModel> data;

    public List<FamilyGroupModel> getData() {
        return data;
    }

    public void setData(List<FamilyGroupModel> data) {
        this.data = data;
    }
}
