/*
 * Reply type carrying one HealthStatisticsModel as its data, beside the inherited BaseResult
 * fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.HealthStatisticsModel;

public class HealthStatisticsResult extends BaseResult {
    private HealthStatisticsModel data;

    public HealthStatisticsModel getData() {
        return data;
    }

    public void setData(HealthStatisticsModel data) {
        this.data = data;
    }
}
