/*
 * Binds a BLE bracelet to the user, given its name and MAC address.
 */
package com.obdetra.health.presenter;

public interface ChooseBindDeviceTypePresenter {
    void bindBleBracelet(String name,String macAddress);
}
