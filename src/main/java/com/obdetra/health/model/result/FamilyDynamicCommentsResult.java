/*
 * Reply type carrying a single FamilyDynamicCommentsModel as its data, in addition to what
 * BaseResult holds.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.FamilyDynamicCommentsModel;

public class FamilyDynamicCommentsResult extends BaseResult {
    private FamilyDynamicCommentsModel data;

    public FamilyDynamicCommentsModel getData() {
        return data;
    }

    public void setData(FamilyDynamicCommentsModel data) {
        this.data = data;
    }
}
