/*
 * Shows the list of value-gaining operations for the current user, fetched through AppContext
 * under an MD5-derived cache key. onResume starts a background load that posts its JSON to the
 * main-thread handler. The handler rebuilds the rows in ll_detail_values and hides the progress
 * dialog. If a cache file existed at the first load, is_init stays true, so the handler issues one
 * more load after showing that data.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 价值来源
 * */
public class ValueFromActivity extends BaseActivity {
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == LOAD) {
				if (msg.obj != null) {
					JSONObject data = (JSONObject) msg.obj;
					// Rows are rebuilt only when the server's type flag is true; otherwise its
					// msg, or a default text, is toasted and the old rows stay.
					if (data.optBoolean("type", false)) {
						JSONArray datearr = data.optJSONArray("dateArr");

						if (add_view_list == null) {
							add_view_list = new ArrayList<LinearLayout>();
						}
						// Rows added by the previous reply are removed first, so repeated loads do
						// not stack duplicates.
						if (add_view_list.size() > 0) {
							for (int i = 0; i < add_view_list.size(); i++) {
								linearLayout.removeView(add_view_list.get(i));
							}
						}
						if (datearr != null && datearr.length() > 0) {
							add_view_list.clear();
							for (int i = 0; i < datearr.length(); i++) {
								JSONObject j_value = datearr.optJSONObject(i);
								if (j_value != null) {
									LinearLayout c_view = (LinearLayout) getLayoutInflater().inflate(R.layout.care_piety_item, null);
									add_view_list.add(c_view);
									TextView tv1 = (TextView) c_view.findViewById(R.id.tv_describtion);
									TextView tv2 = (TextView) c_view.findViewById(R.id.tv_get_value);
									tv1.setText(j_value.optString("operating_name", ""));
									int in_or_de = j_value.optInt("in_or_de", -1);
									// Any in_or_de other than 1, including a missing field read as
									// -1, gets a minus sign; in_or_de 1 with operating_value "5"
									// shows "+5".
									tv2.setText((in_or_de == 1 ? "+" : "-" ) + j_value.optString("operating_value", ""));
									linearLayout.addView(c_view, linearLayout.getChildCount());
								}
							}
						}

						// Clearing the flag before the follow-up load ends the chain after one
						// extra request, since that load runs with is_init false.
						if (is_init) {
							is_init = false;
							loadData(LOAD);
						}
					} else {
						Toast.makeText(appcontext, data.optString("msg", "未知错误"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(appcontext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed for every LOAD reply, including the follow-up one, which
				// starts without showing the dialog again.
				dialog.dismiss();
			}
		}
	};
	private ProgressDialog dialog;
	private static final int LOAD = 1;
	private AppContext appcontext;

	private boolean is_init = true;
	private LinearLayout linearLayout;

	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(what);
				Map<String, Object> map = new HashMap<String, Object>();
				switch (what) {
				// 价值来源操作体验
				case LOAD:
					map.put("action", "getSystemExperience");
					map.put("userid", user.getId());
					map.put("operating_type", 2);
					break;

				default:
					break;
				}
				String url = "https://app.vitals.example/app_api/v2.4.1/json_201411/guanai.jsp";
				try {
					switch (what) {
					case LOAD:
						// 要保存的数据标识
						String cache_str = "https://app.vitals.example/app_api/v2.4.1/json_201411/guanai.jsp" + "getSystemExperience" + user.getId() + 2;
						String md5Cache = Util.MD5Lower16(cache_str);
						// is_init stays true only when the first load finds an existing cache
						// file; every other path sets it false.
						if (is_init) {
							if (appcontext.isExistDatafile(md5Cache)) {
								message.obj = appcontext.getJSONObject(md5Cache, url, map);
								is_init = true;
							} else {
								message.obj = appcontext.getJSONObject(md5Cache, url, map);
								is_init = false;
							}
						} else {
							message.obj = appcontext.getJSONObject(md5Cache, url, map);
							is_init = false;
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even after an exception, leaving obj null so the handler
				// shows its failure toast.
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_value_from);
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("加载中...");
		appcontext = (AppContext) getApplicationContext();
		linearLayout = (LinearLayout) findViewById(R.id.ll_detail_values);
	}

	public void back(View v) {
		finish();
	}

	private ArrayList<LinearLayout> add_view_list;

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while is_init is true, so once the first load chain has finished, returning
		// to the screen keeps the rows already built.
		if (is_init) {
			dialog.show();
			loadData(LOAD);
		}
	}
}
