/*
 * Reply type whose data is a list of HealthUserModel entries, alongside the inherited BaseResult
 * fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.HealthUserModel;

import java.util.List;

public class HealthUserResult extends BaseResult{
    private List<HealthUserModel> data;

    public List<HealthUserModel> getData() {
        return data;
    }

    public void setData(List<HealthUserModel> data) {
        this.data = data;
    }
}
