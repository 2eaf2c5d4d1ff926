/*
 * Response wrapper that carries a list of DeviceModel entries in data, besides the inherited code.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.DeviceModel;

import java.util.List;

public class DeviceResult extends BaseResult {
    private List<DeviceModel> data;

    public List<DeviceModel> getData() {
        return data;
    }
}
