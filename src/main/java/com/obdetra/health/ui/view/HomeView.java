/*
 * Declares callbacks for a DongYa token, banners and recommendations, where the banner and
 * recommendation loads each also signal when they finish.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.BannerModel;
import com.obdetra.health.model.RecommendModel;

import java.util.List;

public interface HomeView {
    void loadDongYaTokenSuccess(String token);

    void loadBannerSuccess(List<BannerModel> bannerModels);

    void loadBannerFinish();

    void loadRecommendSuccess(List<RecommendModel> recommendModels);

    void loadRecommendFinish();
}
