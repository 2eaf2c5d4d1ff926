/*
 * Device list actions: load the devices, or unbind one device given its list position and id.
 */
package com.obdetra.health.presenter;

public interface DevicePresenter {
    void loadDevice();

    void unbindDevice(int position, long id);
}
