/*
 * Seven checkboxes, each bound by index to a boolean key. KEYS and IDS must stay the same length
 * and in the same order. Each toggle is written immediately.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import yx.nianjia.com.cn.R;

/**
 * 家人的消息设置：看这位家人（extra fsid 为其用户 id）的哪些页面（运动、睡眠、血压、血糖、体温、水分、体重），
 * 存在 SharedPreferences guanaisetting+用户id 里（默认都看）；返回后家人界面按它重排页面
 */
public class MyFamily_Msg extends Activity {
	private static final String[] KEYS = { "yundong", "shuimian", "xueya", "xuetang", "tiwen", "shuifen", "tizhong" };
	private static final int[] IDS = { R.id.msg_cb_yundong, R.id.msg_cb_shuimian, R.id.msg_cb_xueya, R.id.msg_cb_xuetang,
			R.id.msg_cb_tiwen, R.id.msg_cb_shuifen, R.id.msg_cb_tizhong };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_family_msg);
		// The file name is guanaisetting plus the fsid extra, or 0 if it is missing, so each
		// member has separate settings.
		final SharedPreferences settings = getSharedPreferences("guanaisetting" + getIntent().getIntExtra("fsid", 0),
				Activity.MODE_PRIVATE);
		for (int i = 0; i < KEYS.length; i++) {
			final String key = KEYS[i];
			CheckBox box = (CheckBox) findViewById(IDS[i]);
			// Missing keys read as true. setChecked runs before the listener is attached, so
			// loading neither writes back nor sets a result.
			box.setChecked(settings.getBoolean(key, true));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// commit writes synchronously. RESULT_OK is set only after a change, so an
					// untouched page returns the default RESULT_CANCELED.
					settings.edit().putBoolean(key, isChecked).commit();
					setResult(RESULT_OK);
				}
			});
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_tv_back:
			finish();
			break;
		}
	}
}
