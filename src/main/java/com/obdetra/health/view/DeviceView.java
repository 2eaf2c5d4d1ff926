/*
 * Callbacks a device screen implements to show loaded devices and to handle unbind and settings
 * actions by list position.
 */
package com.obdetra.health.view;

import com.obdetra.health.model.DeviceModel;

import java.util.List;

/**
 * <p>
 * 类功能描述: 设备界面共用接口
 * </p>
 */
public interface DeviceView
{
	void loadDeviceSuccess(List<DeviceModel> models);
	void clickUnbind(int position);
	void unbindDeviceSuccess(int position);
	void clickSetting(int position);
}
