/*
 * A user search screen whose search box is a header row of the result list, with results loaded
 * page by page from a server on background threads. A search tap stores the query, resets paging
 * to page 1 and calls loadData, while a pull-up increments page and calls loadData again. Each
 * load thread posts message 131101 to the handler, which on the UI thread replaces the list on
 * page 1 or appends on later pages, and turns pull-up loading on only while page is below the
 * server's page count. Tapping a result opens MyProfile for that user.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.SearchUserAdapterNew;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SearchUser extends BaseActivity {

	private Button btnSearch;
	private EditText editText;
	private PullToRefreshListView pullListView;
	private ProgressBar progressBar;
	private ListView listUser;

	private View searchHead;

	private SearchUserAdapterNew searchAdapter;
	private JSONObject jsonObject;
	private AppContext app;

	/**
	 * Last submitted raw query; a search tap with the same text does nothing, and pull-up reloads
	 * encode this value again.
	 */
	private String input = "";
	/**
	 * Current page number, read by the handler to choose between replacing and appending the rows.
	 */
	private int page;
	/**
	 * Total page count from the server's "pagesize" field, compared with page to decide whether
	 * pull-up loading stays on.
	 */
	private int pageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_user);

		app = (AppContext) getApplication();

		progressBar = (ProgressBar) findViewById(R.id.search_user_progress_loading);

		// The header is inflated with no parent and added to the list, so the search box scrolls
		// with the results.
		searchHead = LayoutInflater.from(this).inflate(R.layout.search_head,
				null);
		editText = (EditText) searchHead.findViewById(R.id.search_edt);
		btnSearch = (Button) searchHead
				.findViewById(R.id.search_btn_search);
		editText.setHint("手机号码/昵称");

		pullListView = (PullToRefreshListView) findViewById(R.id.search_user_list);
		// Both pull gestures start off; only the handler turns pull-up on, once a response shows
		// more pages remain.
		pullListView.setPullLoadEnabled(false);
		pullListView.setPullRefreshEnabled(false);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// page goes up before the request, so the handler sees the new value:
							// from page 1 this loads page 2, and the handler appends it.
							page++;
							String inputUTF8 = URLEncoder
									.encode(input, "utf-8");

							loadData(inputUTF8, page);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
		listUser = pullListView.getRefreshableView();
		listUser.addHeaderView(searchHead);
		// The list starts from an empty JSON array until the first response arrives.
		searchAdapter = new SearchUserAdapterNew(this, "[]");
		listUser.setAdapter(searchAdapter);
		listUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row's tag is parsed as a JSON string; rows with no tag are ignored.
				if (view.getTag() != null) {
					try {
						JSONObject user = new JSONObject(
								(String) view.getTag());
						Intent intent = new Intent(SearchUser.this,
								MyProfile.class);
						// Uses mem_userid when present, otherwise id, and 0 if neither field
						// exists.
						intent.putExtra("userid",
								user.optInt("mem_userid", user.optInt("id")));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn_search:
			String inputString = editText.getText().toString();

			// An empty box or a repeat of the previous query is ignored, so repeated taps don't
			// start duplicate loads.
			if (inputString != null && inputString.length() > 0
					&& !inputString.equals(input)) {
				progressBar.setVisibility(View.VISIBLE);
				// The button stays disabled until the handler re-enables it after the response,
				// blocking overlapping searches.
				btnSearch.setClickable(false);
				input = inputString;
				page = 1;
				pageSize = 1;
				try {

					String inputUTF8 = URLEncoder.encode(input, "utf-8");

					loadData(inputUTF8, page);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.tv_title:
			finish();
			break;
		}
	}

	/**
	 * Created during construction of the activity, so messages posted from load threads are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 131101:

				// obj is null when the request threw, which shows the load-failed toast.
				if (msg.obj != null) {
					jsonObject = (JSONObject) msg.obj;
					if (jsonObject.optBoolean("type", false)) {
						pageSize = jsonObject.optInt("pagesize", 0);
						// A page count of zero or less means no matches, so the list is reset to
						// empty.
						if (pageSize <= 0) {
							Util.toastS(SearchUser.this, "没有找到");
							searchAdapter = new SearchUserAdapterNew(SearchUser.this, "[]");
							listUser.setAdapter(searchAdapter);
						} else {
							if (page > 1) {
								searchAdapter.addData(jsonObject.optJSONArray(
										"userArr").toString());
								searchAdapter.notifyDataSetChanged();
							} else {
								searchAdapter = new SearchUserAdapterNew(
										SearchUser.this,
										jsonObject.optJSONArray("userArr")
												.toString());
								listUser.setAdapter(searchAdapter);
							}
						}
						// With pageSize 3, page 2 leaves pull-up on and page 3 turns it off; when
						// nothing is found, page 1 >= 0 turns it off.
						if (page >= pageSize) {
							pullListView.setPullLoadEnabled(false);
						} else {
							pullListView.setPullLoadEnabled(true);
						}
					} else {
						Util.toastS(SearchUser.this, jsonObject.optString("msg"));
					}
				} else {
					Util.toastS(SearchUser.this, R.string.load_failed);
				}

				// This cleanup runs after success and failure alike; only pages after the first
				// come from a pull-up, so only those end the pull-up animation.
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (page > 1) {
					pullListView.onPullUpRefreshComplete();
				}
				if (!btnSearch.isClickable()) {
					btnSearch.setClickable(true);
				}

				break;
			}
		}
	};

	/**
	 * keyword arrives already URL-encoded; each call runs on its own new thread.
	 */
	private void loadData(final String keyword, final int page) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage(131101);

				// The key joins action, keyword and page, so each page of each query gets its own
				// key.
				String key = "searchuserlist" + keyword + page;
				HashMap<String, Object> params = new HashMap<String, Object>() {

					{
						put("action", "searchuserlist");
						put("keyword", keyword);
						put("userid", app.getLoginUid());
						put("pages", page);
						put("pic", "all");
					}
				};

				try {
					msg.obj = app.getJSONObject(key,
							"https://app.example/app_api/v2.4.1/json_201411/userdata.jsp", true,
							params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even when the request failed, so the handler always restores
				// the button and progress bar.
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
