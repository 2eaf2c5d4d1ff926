/*
 * Declares paged loading of sport records and day-by-day stepping through sport detail.
 */
package com.obdetra.health.presenter;

public interface SportPresenter {

    void loadSportDetailFirst(long userId);

    void loadSportDetailBefore(long userId);

    void loadSportDetailAfter(long userId);

    void loadSportFirst(long userId);

    void loadSportMore(long userId);

}
