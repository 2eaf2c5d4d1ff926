/*
 * Declares the callback fired when a BLE bracelet binds successfully.
 */
package com.obdetra.health.ui.view;

public interface ChooseBindDeviceTypeView {
	void bindBleBraceletSuccess();
}
