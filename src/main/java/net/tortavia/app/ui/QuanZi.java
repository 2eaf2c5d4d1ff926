/*
 * Shows one circle, chosen by the fsid extra, through a SterFragment, and handles joining the
 * circle and posting in it. Joining runs ApiClient.joinSter on a worker thread and hands the
 * Result to handler under ACTION_JOIN. On success the list reloads and a USER broadcast carries
 * ACTION_JOIN. Posting opens PostMoment with request code 1, and a RESULT_OK reply reloads the
 * list.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.quanzi.fragment.SterFragment;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 圈子：圈子的帖子列表（SterFragment，按成员身份显示“加入”或“发帖”），加入圈子，在圈子里发帖。
 * 启动参数 fsid（int）。
 */
public class QuanZi extends FragmentActivity {
	/**
	 * Serves both as the message code and as the action extra of the broadcast.
	 */
	private static final int ACTION_JOIN = 131075;
	private AppContext app;
	private int fsid;
	private SterFragment sterFragment;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_JOIN) {
				Result result = (Result) msg.obj;
				// Null when joinSter threw.
				if (result == null) {
					Util.showToastS(QuanZi.this, R.string.unknow_error);
					return;
				}
				Util.showToastS(QuanZi.this, result.getMessage());
				if (result.OK()) {
					sterFragment.refreshData();
					// 我的圈子重新加载
					Intent i = new Intent("yx.nianjia.com.cn.USER");
					i.putExtra("action", ACTION_JOIN);
					sendBroadcast(i);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		fsid = getIntent().getIntExtra("fsid", 0);
		setContentView(R.layout.quan_zi_frame);
		sterFragment = SterFragment.newInstance(fsid, 1);
		getSupportFragmentManager().beginTransaction().add(R.id.quan_fl_content, sterFragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发帖成功后重新加载帖子列表
		if (requestCode == 1 && resultCode == RESULT_OK)
			sterFragment.refreshData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quan_ib_back:
			finish();
			break;
		case R.id.quan_btn_join:
			// Without login a toast shows, the login screen opens and no request is sent.
			if (!app.isLogin()) {
				Util.showToastS(this, "登录后才能操作哦~");
				startActivity(new Intent(this, UserLogin.class));
				break;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage(ACTION_JOIN);
					try {
						msg.obj = ApiClient.joinSter(app, app.getLoginUid(), fsid);
					} catch (AppException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.quan_btn_post:
			// Null until the fragment has data; the name then falls back to empty, which
			// PostMoment replaces with its default title.
			JSONObject data = sterFragment.getData();
			Intent intent = new Intent(this, PostMoment.class);
			intent.putExtra("isShare", false);
			intent.putExtra("fsid", fsid);
			intent.putExtra("fsname", data == null ? "" : data.optString("fs_name"));
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
}
