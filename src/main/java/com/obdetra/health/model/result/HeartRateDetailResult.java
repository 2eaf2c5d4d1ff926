/*
 * Reply type carrying one HeartRateDetailModel as its data, beside the BaseResult fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.HeartRateDetailModel;

public class HeartRateDetailResult extends BaseResult {
    private HeartRateDetailModel data;

    public HeartRateDetailModel getData() {
        return data;
    }

    public void setData(HeartRateDetailModel data) {
        this.data = data;
    }
}
