/*
 * Declares the callback for a bracelet notification switch change.
 */
package com.obdetra.health.ui.view;

public interface BraceletNotifySettingView {
    void changeSwitch(int type, boolean openFlag);
}
