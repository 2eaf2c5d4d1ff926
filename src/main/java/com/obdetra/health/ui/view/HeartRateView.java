/*
 * Declares callbacks for heart rate: a loaded list with done and fail notices, and a loaded
 * detail.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.HeartRateDetailModel;
import com.obdetra.health.model.HeartRateModel;

import java.util.List;

public interface HeartRateView {
    void loadHeartRateSuccess(List<HeartRateModel> heartRateModelList);

    void loadHeartRateDone();

    void loadHeartRateFail();

    void loadHeartRateDetailSuccess(HeartRateDetailModel heartRateDetailModel);
}
