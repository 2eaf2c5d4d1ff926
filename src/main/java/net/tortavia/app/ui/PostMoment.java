/*
 * Sends a new post in a circle, or a share of an existing post, through ApiClient.shareTweet on a
 * worker thread. onCreate builds the Tweet: in share mode it is the serialized "tweet" extra, with
 * its body shown; otherwise it is a new Tweet carrying the fsid extra. onClick checks the content
 * and login, fills in author and body, and disables the send button. The worker hands the Result
 * to handler, which re-enables send, shows the server message and finishes with RESULT_OK on
 * success.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

/**
 * 发动态：在圈子 fsid（fsname）里发一条动态，或分享一条帖子（isShare=true，tweet 为被分享的帖子）。
 * 成功时返回 RESULT_OK。
 */
public class PostMoment extends BaseActivity {
	private AppContext app;
	private boolean isShare;
	private Tweet tweet;
	private int fsid;
	private EditText edtContent;
	private Button btnSend;

	/**
	 * Runs on the main thread; a null Result means shareTweet threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btnSend.setEnabled(true);
			Result result = (Result) msg.obj;
			if (result == null) {
				Util.showToastS(PostMoment.this, R.string.unknow_error);
				return;
			}
			Util.showToastS(PostMoment.this, result.getMessage());
			if (result.OK()) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.post_moment);
		isShare = getIntent().getBooleanExtra("isShare", false);
		edtContent = (EditText) findViewById(R.id.moment_et_content);
		btnSend = (Button) findViewById(R.id.moment_btn_send);
		TextView title = (TextView) findViewById(R.id.moment_tv_title);
		TextView shared = (TextView) findViewById(R.id.moment_tv_share);
		if (isShare) {
			tweet = (Tweet) getIntent().getSerializableExtra("tweet");
			title.setText("分享");
			shared.setText(tweet.getBody());
			shared.setVisibility(View.VISIBLE);
		} else {
			tweet = new Tweet();
			fsid = getIntent().getIntExtra("fsid", 0);
			tweet.setFsid(fsid);
			String fsname = getIntent().getStringExtra("fsname");
			title.setText(StringUtils.isEmpty(fsname) ? "发动态" : fsname);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moment_ib_back:
			finish();
			break;
		case R.id.moment_btn_send:
			final String content = edtContent.getText().toString().trim();
			// Empty text is accepted only when sharing.
			if (content.length() == 0 && !isShare) {
				Util.showToastS(this, "内容不能为空");
				return;
			}
			if (!app.isLogin()) {
				Util.showToastS(this, "登录后才能操作哦~");
				return;
			}
			tweet.setAuthorId(app.getLoginUid());
			// In share mode this overwrites the shared tweet's body with the text typed here,
			// which may be empty.
			tweet.setBody(content);
			// Kept disabled until handler gets the result, so a second tap cannot send again
			// meanwhile.
			btnSend.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage(1);
					try {
						// If the call throws, msg.obj stays null and handler shows the
						// unknown-error toast.
						msg.obj = ApiClient.shareTweet(app, tweet);
					} catch (AppException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
