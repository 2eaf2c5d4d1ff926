/*
 * Reply type whose data is a list of HeartRateModel entries, beside the BaseResult fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.HeartRateModel;

import java.util.List;

public class HeartRateResult extends BaseResult {
    private List<HeartRateModel> data;

    public List<HeartRateModel> getData() {
        return data;
    }

    public void setData(List<HeartRateModel> data) {
        this.data = data;
    }
}
