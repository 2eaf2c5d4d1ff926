/*
 * Declares the health screen's loads: weather, family members, statistics, location.
 */
package com.obdetra.health.presenter;

public interface HealthPresenter extends BasePresenter {

    void loadWeather(String city);

    void loadFamilyPerson();

    void loadHealthStatistics(long familyUserId);

    void startLocation();

}
