/*
 * Declares callbacks for sport: a loaded list with done and fail notices, plus a loaded detail.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.SportDetailModel;
import com.obdetra.health.model.SportModel;

import java.util.List;

public interface SportView {
    void loadSportSuccess(List<SportModel> sportModelList);

    void loadSportDone();

    void loadSportFail();

    void loadSportDetailSuccess(SportDetailModel sportDetailModel);
}
