/*
 * Declares the request for the newest app version.
 */
package com.obdetra.health.presenter;

public interface SettingPresenter {

    void getNewVersion();

}
