/*
 * Response wrapper that carries a list of SportModel entries in data, besides the inherited code.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.SportModel;

import java.util.List;

public class SportResult extends BaseResult {
    private List<SportModel> data;

    public List<SportModel> getData() {
        return data;
    }
}
