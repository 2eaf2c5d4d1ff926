/*
 * Declares paged heart rate list loads and day-by-day detail navigation.
 */
package com.obdetra.health.presenter;

public interface HeartRatePresenter {

    void loadHeartRateFirst(long userId);

    void loadHeartRateMore(long userId);

    void loadHeartRateDetailFirst(long userId);

    void loadHeartRateDetailBefore(long userId);

    void loadHeartRateDetailAfter(long userId);

}
