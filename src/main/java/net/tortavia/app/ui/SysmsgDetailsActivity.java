/*
 * Shows one system message, passed as the serializable "message" extra, in a title, a date and a
 * read-only body field. onCreate calls init, initView and initData in that order, because initData
 * needs both the message loaded by init and the views found by initView. The back key and the back
 * button both close the activity.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import net.velsaro.app.bean.Message2;

import yx.nianjia.com.cn.R;

public class SysmsgDetailsActivity extends BaseActivity {

	TextView tvTitle, tvDatetime;
	EditText editText;
	/**
	 * Set from the intent in init; it must be present, since init and initData call methods on it.
	 */
	Message2 msg = null;
	private ImageButton bt_fanhui;
	private AppContext app;
	private int fs_id = 0;
	private Handler mHandler = null;
	private Intent intentRet = new Intent();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sysmsg_details);
		init();
		initView();
		initData();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void init() {
		app = (AppContext) getApplication();
		msg = (Message2) getIntent().getSerializableExtra("message");
		// getExtension2 must hold an integer string, or parseInt throws NumberFormatException and
		// onCreate fails.
		fs_id = Integer.parseInt(msg.getExtension2());

		mHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				}
			};
		};
	}

	private void initView() {
		bt_fanhui = (ImageButton) findViewById(R.id.bt_fanhui);
		bt_fanhui.setOnClickListener(Gotherpage(bt_fanhui, 1));

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDatetime = (TextView) findViewById(R.id.tvDatetime);
		editText = (EditText) findViewById(R.id.editshowdetail);
		// Disabled so the body can be read but not edited.
		editText.setEnabled(false);
	}

	private void initData() {
		tvTitle.setText(msg.getTitle());
		tvDatetime.setText(msg.getFormatDatatime());
		editText.setText(msg.getBody());

	}

	/**
	 * Builds a click listener from an action code; with code 1, as initView passes, a click
	 * finishes the activity.
	 */
	private View.OnClickListener Gotherpage(final ImageButton btn, final int url) {
		return new View.OnClickListener() {

			public void onClick(View v) {
				if (url == 1) {
					SysmsgDetailsActivity.this.finish();
				} else if (url == 2) {
				}
			}

		};

	}

}
