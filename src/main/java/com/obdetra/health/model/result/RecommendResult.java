/*
 * Response wrapper for home recommendations: data holds a list of RecommendModel entries, and is
 * null when the reply has none.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.RecommendModel;

import java.util.List;

/**
 * 首页推荐结果：{"code":int,"data":[RecommendModel]}
 */
public class RecommendResult extends BaseResult {

    private List<RecommendModel> data;

    public List<RecommendModel> getData() {
        return data;
    }
}
