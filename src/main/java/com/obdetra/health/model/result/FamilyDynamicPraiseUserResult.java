/*
 * Reply type whose data is one FamilyDynamicPraiseUserModel, added to the fields it inherits from
 * BaseResult.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.FamilyDynamicPraiseUserModel;

public class FamilyDynamicPraiseUserResult extends BaseResult {
    private FamilyDynamicPraiseUserModel data;

    public FamilyDynamicPraiseUserModel getData() {
        return data;
    }

    public void setData(FamilyDynamicPraiseUserModel data) {
        this.data = data;
    }
}
