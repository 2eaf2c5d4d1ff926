package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain stand-in for ShareSDK's WeChat callback screen, which WeChat (an outside app) opens after a
 * share. With no WeChat here there is no answer to hand on: it closes at once, as the real one does
 * after handing the answer on.
 */
public class WechatHandlerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
