/*
 * Reply type carrying one FamilyGroupDetailModel as its data, beside the inherited BaseResult
 * fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.FamilyGroupDetailModel;

public class FamilyGroupDetailResult extends BaseResult {
    private FamilyGroupDetailModel data;

    public FamilyGroupDetailModel getData() {
        return data;
    }

    public void setData(FamilyGroupDetailModel data) {
        this.data = data;
    }
}
