/*
 * Reply type whose data is a list of FamilyDynamicModel entries, alongside the inherited
 * BaseResult fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.FamilyDynamicModel;

import java.util.List;

public class FamilyDynamicResult extends BaseResult {
    private List<FamilyDynamicModel> data;

    public List<FamilyDynamicModel> getData() {
        return data;
    }

    public void setData(List<FamilyDynamicModel> data) {
        this.data = data;
    }
}
