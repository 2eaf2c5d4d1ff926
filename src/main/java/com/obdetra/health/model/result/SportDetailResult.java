/*
 * Reply type carrying one SportDetailModel as its data, beside the BaseResult fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.SportDetailModel;

public class SportDetailResult extends BaseResult {
    private SportDetailModel data;

    public SportDetailModel getData() {
        return data;
    }

    public void setData(SportDetailModel data) {
        this.data = data;
    }
}
