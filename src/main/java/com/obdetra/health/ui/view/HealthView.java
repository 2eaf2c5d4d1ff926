/*
 * Declares callbacks for three loads: family persons, health statistics and weather. Each has a
 * success call and an end call, and only the person load also reports failure.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.HealthStatisticsModel;
import com.obdetra.health.model.HealthUserModel;
import com.obdetra.health.model.WeatherModel;

import java.util.List;

public interface HealthView {
    void loadFamilyPersonSuccess(List<HealthUserModel> healthUserModels);

    void loadFamilyPersonFinish();

    void loadFamilyPersonFail();

    void loadHealthStatisticsSuccess(HealthStatisticsModel healthStatisticsModel);

    void loadHealthStatisticsFinish();

    void loadWeatherSuccess(WeatherModel weatherModel);

    void loadWeatherDone();
}
