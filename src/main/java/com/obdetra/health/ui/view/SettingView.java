/*
 * Declares the callback that delivers a found app version.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.AppVersionModel;

public interface SettingView {
    void getNewVersionSuccess(AppVersionModel appVersionModel);
}
