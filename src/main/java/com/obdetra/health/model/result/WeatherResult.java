/*
 * Reply type carrying one WeatherModel as its data, beside the BaseResult fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.WeatherModel;

public class WeatherResult extends BaseResult {
    private WeatherModel data;

    public WeatherModel getData() {
        return data;
    }

    public void setData(WeatherModel data) {
        this.data = data;
    }
}
