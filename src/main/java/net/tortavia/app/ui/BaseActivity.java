package net.tortavia.app.ui;

import android.app.Activity;

import java.util.Map;

/**
 * 旧版界面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 当前查看的家人资料（key_userid、key_name、key_headpic）
	 */
	public static Map<String, Object> userInfo;
}
