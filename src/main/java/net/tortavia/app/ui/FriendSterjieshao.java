/*
 * Shows one circle's name, note, company and logo from the JSON passed in, and sends a join
 * request on a worker thread when the join button is tapped. The handler reports the result and
 * either locks the button as applied or makes it tappable again.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.AppContext;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 圈子介绍: the circle found by SearchCircle (extra "friendster", the row's JSON text); the join
 * button asks to join it.
 */
public class FriendSterjieshao extends BaseActivity {
	private AppContext app;
	private JSONObject friendster;
	private Button btnJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.friend_ster_jieshao);
		try {
			// A missing or malformed extra closes the page at once, before any view is filled.
			friendster = new JSONObject(getIntent().getStringExtra("friendster"));
		} catch (JSONException | NullPointerException e) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.jieshao_txt_name)).setText(friendster.optString("fs_name"));
		((TextView) findViewById(R.id.jieshao_txt_note)).setText(friendster.optString("fs_note"));
		((TextView) findViewById(R.id.jieshao_txt_company)).setText(friendster.optString("company"));
		ImageView logo = (ImageView) findViewById(R.id.jieshao_img_logo);
		String logoUrl = friendster.optString("fs_headpic");
		if (logoUrl.startsWith("http://")) {
			x.image().bind(logo, logoUrl);
		} else {
			logo.setImageResource(R.drawable.user);
		}
		btnJoin = (Button) findViewById(R.id.jieshao_btn_join);
		btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Made unclickable while the request runs, so only one join goes out at a time.
				btnJoin.setClickable(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage(131101);
						try {
							// On AppException obj stays null, which the handler shows as a load
							// failure.
							msg.obj = ApiClient.joinSter(app, app.getLoginUid(), friendster.optInt("fs_id"));
						} catch (AppException e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler does not check what; every message is read as a join result.
			Result result = (Result) msg.obj;
			if (result == null) {
				Util.toastS(FriendSterjieshao.this, R.string.load_failed);
				btnJoin.setClickable(true);
				return;
			}
			Util.toastS(FriendSterjieshao.this, result.getMessage());
			if (result.OK()) {
				btnJoin.setText("已申请加入");
				// After a successful request the button stays disabled, so the same circle cannot
				// be asked twice from this page.
				btnJoin.setEnabled(false);
			} else {
				btnJoin.setClickable(true);
			}
		}
	};
}
