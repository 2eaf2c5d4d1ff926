/*
 * Reply type that carries one AppVersionModel as its data, on top of the BaseResult fields.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.AppVersionModel;

public class AppVersionResult extends BaseResult {
    private AppVersionModel data;

    public AppVersionModel getData() {
        return data;
    }

    public void setData(AppVersionModel data) {
        this.data = data;
    }
}
