/*
 * Applies a choice from the family dialog: which indexes both memberArray and memberNames, so
 * their order must match; mem_userid becomes addUserId.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;

/**
 * 选中一位家人：记下其用户ID并显示其名字
 */
class FamilyMemberClickListener implements DialogInterface.OnClickListener {
	private final AddDevice activity;

	FamilyMemberClickListener(AddDevice activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.addUserId = activity.memberArray.optJSONObject(which).optInt("mem_userid");
		activity.memberView.setText(activity.memberNames[which]);
	}
}
