/*
 * Applies a choice from the type dialog: which indexes both typeArray and typeNames, so the two
 * must list the types in the same order.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;

/**
 * 选中一种设备类型：记下类型号并显示类型名
 */
class DeviceTypeClickListener implements DialogInterface.OnClickListener {
	private final AddDevice activity;

	DeviceTypeClickListener(AddDevice activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deviceType = activity.typeArray.optJSONObject(which).optInt("sb_type");
		activity.typeView.setText(activity.typeNames[which]);
	}
}
