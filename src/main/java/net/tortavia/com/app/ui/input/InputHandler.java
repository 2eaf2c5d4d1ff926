package net.tortavia.com.app.ui.input;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

/**
 * 提交的结果：提示服务器的话，成功则带 RESULT_OK 返回；失败可再提交
 */
public class InputHandler extends Handler {
	private final InputRecord activity;

	public InputHandler(InputRecord activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 131111) {
			if (msg.obj != null) {
				Result res = (Result) msg.obj;
				Util.toastS(activity, res.getMessage());
				if (res.OK()) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			} else {
				Util.toastS(activity, R.string.load_failed);
			}
			activity.progressBar.setVisibility(View.GONE);
			activity.submitView.setClickable(true);
		}
	}
}
