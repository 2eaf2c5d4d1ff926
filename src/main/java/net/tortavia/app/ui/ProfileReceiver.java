package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.velsaro.app.bean.User;

/**
 * 资料修改的广播（EditMyProfile 发出）：131080 换了头像（url），131079 资料已保存，“更多”界面随之更新
 */
public class ProfileReceiver extends BroadcastReceiver {
	private final More more;

	public ProfileReceiver(More more) {
		this.more = more;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getIntExtra("action", 0)) {
		case 131080:
			String url = intent.getStringExtra("url");
			if (url != null && url.startsWith("http://")) {
				more.imageLoader.loadBitmap(url, more.iconView);
			}
			break;
		case 131079:
			User user = more.app.getLoginUser();
			more.nickView.setText(user.getName());
			break;
		default:
			break;
		}
	}
}
