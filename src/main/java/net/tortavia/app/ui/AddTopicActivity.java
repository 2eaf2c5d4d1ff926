/*
 * Publishes a text-only post: publish checks the input, disables the publish button and sends the
 * form on a worker thread. The outcome is posted back to the main looper, where the button is
 * re-enabled and either an error toast is shown or a refresh broadcast goes out and the activity
 * closes with RESULT_OK.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdetra.health.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 发表关爱家人动态（首页的“发动态”）：文字发到家人动态，成功后返回 RESULT_OK，并通知首页刷新动态
 */
public class AddTopicActivity extends BaseActivity {
	private EditText etContent;
	private TextView tvPublish;
	/**
	 * Bound to the main looper so the worker thread can hand its result back to UI code.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_topic);
		etContent = (EditText) findViewById(R.id.add_topic_et_content);
		tvPublish = (TextView) findViewById(R.id.add_topic_tv_publish);
	}

	public void back(View view) {
		finish();
	}

	public void publish(View view) {
		final String content = etContent.getText().toString().trim();
		// Content is trimmed first, so input of only spaces counts as empty.
		if (content.length() == 0) {
			Util.showToastS(this, "请输入内容");
			return;
		}
		final AppContext app = (AppContext) getApplication();
		// Stays disabled until the reply arrives, which keeps repeated taps from sending the same
		// post twice.
		tvPublish.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				JSONObject result = null;
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("action", "setArticleAdd");
					params.put("userid", app.getLoginUid());
					params.put("content", content);
					params.put("fs_id", "0");
					params.put("fs_type", "4");
					// No files go with the post, matching the empty file map passed below.
					params.put("filenum", 0);
					result = app.postFormDataJSONObject("https://app.example/app_api/v2.4.1/json_201411/uppagepost.jsp", params,
							new HashMap<String, File>());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// result is reassigned in the try block and cannot be captured by the inner
				// Runnable, so a final copy is taken.
				final JSONObject answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						tvPublish.setEnabled(true);
						// answer is null when the request threw.
						if (answer == null) {
							Util.showToastS(AddTopicActivity.this, getString(R.string.load_error));
						} else if (!"true".equals(answer.optString("type"))) {
							Util.showToastS(AddTopicActivity.this, answer.optString("msg", getString(R.string.unknow_error)));
						} else {
							Util.showToastS(AddTopicActivity.this, answer.optString("msg"));
							Intent refresh = new Intent("yx.nianjia.com.cn.MOMENT");
							refresh.putExtra("action", 0x00020007);
							sendBroadcast(refresh);
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
		}.start();
	}
}
