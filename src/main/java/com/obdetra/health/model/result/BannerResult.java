/*
 * Response wrapper whose data is a list of banner entries, on top of the code from BaseResult.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.BannerModel;

import java.util.List;

/**
 * 轮播图结果：{"code":int,"data":[BannerModel]}
 */
public class BannerResult extends BaseResult {

    private List<BannerModel> data;

    public List<BannerModel> getData() {
        return data;
    }
}
