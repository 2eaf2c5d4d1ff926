/*
 * The constructor and onReceive are both empty, so the Guanai argument is unused and every
 * broadcast is ignored.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 关爱健康页接收的新鲜事广播（yx.nianjia.com.cn.MOMENT）：本页对其中的动作都不需要处理
 */
public class MomentReceiver extends BroadcastReceiver {

	public MomentReceiver(Guanai guanai) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
