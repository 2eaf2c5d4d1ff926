/*
 * Declares the home screen loads: banner, recommendations and a DongYa token.
 */
package com.obdetra.health.presenter;

public interface HomePresenter {

    void loadBanner();

    void loadRecommend();

    void loadDongYaToken();

}
