/*
 * Runs the doctor consultation front page: it loads a paged "getIndex" list on worker threads and
 * applies each result through txHandler, loading once when created and then on pull-down refresh
 * or scroll-to-end. Responses also supply datestr, which is forwarded to the new-question screen,
 * and a yimai marker that is saved in SharedPreferences. Clicks route to the history, the doctor
 * list or the question screen. A question created there comes back through onActivityResult and
 * opens its conversation in DoctorChatContent.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.app.adapter.DoctorChatListAdapter;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.widget.LoadingDialog;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 医生咨询界面
 * 
 * 
 */

public class DoctorChatList extends BaseActivity {
	private AppContext app;
	private Context context = this;
	private TextView tvTitle;
	private ListView lvMsg;
	private PullToRefreshListView tixinglist;
	private List<Doc> tixinglistData = new ArrayList<Doc>();;
	private DoctorChatListAdapter tixinglistAdapter;
	private LoadingDialog loading;
	/**
	 * tixinglistSumData is set to the list size after every message; mnCurpage starts at 1 and a
	 * pull-down resets it to 0.
	 */
	private int tixinglistSumData, mnCurpage = 1, mnPageCount = 0;
	private Handler txHandler;
	private long refresh_time = 0;
	/**
	 * datestr is written by the worker thread from the latest response that has it and stays null
	 * until then.
	 */
	private String datestr;
	private TextView  tixinglist_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) this.getApplication();

		setContentView(R.layout.doctorchat_list);
		initview();
		initData();
	}

	public void init() {

	}

	public void initview() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setOnClickListener(UIHelper.finish(this));
	    
		// The adapter wraps tixinglistData from the start and is attached before any load, so the
		// handler only changes that list and calls notifyDataSetChanged.
		tixinglistAdapter = new DoctorChatListAdapter(this, tixinglistData, R.layout.doctorchat_list_item);
		tixinglist = (PullToRefreshListView) findViewById(R.id.listview);
		tixinglist.setPullLoadEnabled(false);
		tixinglist.setScrollLoadEnabled(true);
		
		
		lvMsg = tixinglist.getRefreshableView();
		lvMsg.setDivider(getResources().getDrawable(R.color.tweet_list_btn_down));
		lvMsg.setDividerHeight(1);
		lvMsg.setAdapter(tixinglistAdapter);
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Doc doc = tixinglistData.get(position);
				
				// The flag merge is the same as in DoctorChatHistory, but this screen sends
				// yi_statu 5 and no is_my.
				int problemid=AjaxXml.getInt(doc.get("problem_id"), 0);
				int yi_pinglun=readMode("ypl",problemid);
				if(yi_pinglun==0){
					yi_pinglun=AjaxXml.getInt(doc.get("yi_pinglun"), 0);
					if(yi_pinglun>0)saveMode("ypl",problemid, yi_pinglun);
				}
				int yi_huifu=readMode("yhf",problemid);
				if(yi_huifu==0){
					yi_huifu=AjaxXml.getInt(doc.get("yi_huifu"), 0);
					if(yi_huifu>0)saveMode("yhf",problemid, yi_huifu);
				}
				
				//启动新的窗口activity
				Intent intent = new Intent(context, DoctorChatContent.class);
	            intent.putExtra("id",problemid);
	            intent.putExtra("yi_pinglun",yi_pinglun );
	            intent.putExtra("yi_huifu", yi_huifu );
	            intent.putExtra("yi_statu", 5);
				context.startActivity(intent);
			}
		});
		// 设置刷新监听事件
		tixinglist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mnCurpage = 0;
				mnPageCount = 0;
				loadData(mnCurpage, txHandler, 2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mnCurpage < mnPageCount) {
					mnCurpage++;
					loadData(mnCurpage, txHandler, 3);
				}
			}
		});
	}

	public void onClick(View v) {
		// Choices are made by view id; the question screen is started with request code 3, which
		// onActivityResult matches.
		switch (v.getId()) {
		case R.id.img_history:
			Intent intent_history = new Intent(context, DoctorChatHistory.class);
			startActivity(intent_history);
			break;
		case R.id.ll_doctor_list:
			Intent intent_doctor_list = new Intent(context, DoctorList.class);
			startActivity(intent_doctor_list);
			break;
		case R.id.ll_tiwen:
			 Intent intent_question = new Intent(context, DoctorChatContentStart.class);
			 intent_question.putExtra("datestr", datestr);
			 startActivityForResult(intent_question, 3);
			 break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:
			// On success the returned id (0 if absent) opens that conversation with yi_pinglun 0
			// and is_my true.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent_in = new Intent(context, DoctorChatContent.class);
				intent_in.putExtra("id", data.getIntExtra("id", 0));
				intent_in.putExtra("yi_pinglun", 0);
				intent_in.putExtra("is_my", true);
				DoctorChatList.this.startActivity(intent_in);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("unused")
	private void initData() {
		// txHandler must be assigned before loadData runs, because the worker posts to it and its
		// 24-hour branch passes txHandler again.
		txHandler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				if (msg.what >= 0) {
					mnPageCount=(int) msg.what;
					List<Doc> lstData = (List<Doc>) msg.obj;
					switch (msg.arg1) {
					case 1:
					case 2:
						tixinglistData.clear();// 先清除原有数据
						tixinglistData.addAll(lstData);
						break;
					case 3:
						if (tixinglistData.size() > 0) {
							for (Doc em : lstData) {
								boolean b = false;
								for (Doc et : tixinglistData) {
									if (em.get("problem_id").equals(et.get("problem_id"))) {
										b = true;
										break;
									}
								}
								if (!b)
									tixinglistData.add(em);
							}
						} else {
							tixinglistData.addAll(lstData);
						}
						break;
					}

					tixinglistAdapter.notifyDataSetChanged();
					tixinglist.onPullDownRefreshComplete();
					tixinglist.onPullUpRefreshComplete();
					// More data is offered while mnCurpage < mnPageCount.
					tixinglist.setHasMoreData(mnCurpage < mnPageCount ? true : false);
					// 设置最后更新时间
					if (msg.arg1 == 1)
						tixinglist.setLastUpdatedLabel(refresh_time * 1000);
				} else if (msg.what == -1) {
					if (msg.obj instanceof AppException)
						((AppException) msg.obj).makeToast(context);
				}
				// Both -1 and -2 step a failed next-page index back, so the same page is asked for
				// again.
				if (msg.what < 0 && msg.arg1 == 3)
					mnCurpage--;
				tixinglistSumData = tixinglistData.size();
				// For actions 2 and 3 the indicators are stopped even on failure; a failed initial
				// load leaves them untouched.
				if (msg.arg1 == 2 || msg.arg1 == 3) {
					tixinglist.onPullDownRefreshComplete();
					tixinglist.onPullUpRefreshComplete();
				}
			}
		};

		// The first request is page 0 while mnCurpage is 1, so with pagesize 3 the first pull-up
		// asks for page 2.
		mnCurpage = 1;
		mnPageCount = 0;
		loadData(0, txHandler, 1);
	}

	// action: 1 = initial load, 2 = refresh, 3 = load next page
	@SuppressWarnings("unchecked")
	private void loadData(final int pageindex, final Handler handler, final int action) {

		// 线程加载数据
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;

				HashMap<String, Object> paramMap = new HashMap<String, Object>() {
					{
						put("action", "getIndex");
						put("pages", pageindex);
						put("userid", user.getId());
					}
				};
				if(pageindex==1)mnPageCount=0;
				// The key includes mnPageCount as it stands when the request is made; for example,
				// user 7, page 2 and a count of 3 give "JSON_CHUNYU_getIndex_7_2_3".
				String key = "JSON" + "_" + "CHUNYU" + "_" + "getIndex" + "_" + user.getId() + "_"+pageindex+"_"+mnPageCount;
				try {
					JSONString jstr = app.getJSONArray(pageindex, key, "https://app.healthservice.example/act/json/chunyu.jsp", isRefresh, paramMap);
					List<Doc> lstData = new ArrayList();
					JSONObject jo = jstr.getArrry().getJSONObject(0);
					if (jo.has("refresh_time")) {
						refresh_time = jo.getLong("refresh_time");
						// A result older than 86400 seconds on the first load is replaced by a
						// refresh of page 0, and this thread posts nothing.
						if (action == 1 && (System.currentTimeMillis() / 1000 - refresh_time) > 24 * 60 * 60) {
							loadData(0, txHandler, 2);
							return;
						}
					}

					if (jo.has("datestr")) {
						datestr = jo.getString("datestr");
					}

					if (jo.has("pagesize")) {
						msg.what = jo.getInt("pagesize");
					} else {
						msg.what = 1;
					}
					// Only the presence of "yimai" matters: "1" is saved under
					// "chunyu_<userid>_yimai_0".
					if (jo.has("yimai")) {
						saveMode("yimai", 0, 1);
					}
					if (jo.has("dataArr")) {
						lstData = JSONString.getlist(jo.getString("dataArr"));
						msg.obj = lstData;
					} else {
						// A missing dataArr posts -2 with no rows.
						msg.what = -2;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				}

				msg.arg1 = action;// 告知handler当前请求的方式
				handler.sendMessage(msg);
			}
		}.start();
	}


	public int readMode(String keyName, int defvalue) {
		SharedPreferences sp = getSharedPreferences("data", 0);
		// Entries are stored as strings and parsed back; a missing entry reads as 0.
		return Integer.parseInt(sp.getString("chunyu_" + user.getId() + "_" + keyName + "_" + defvalue, "0"));
	}

	public void saveMode(String keyName, int defvalue, int mode) {
		SharedPreferences sp = getSharedPreferences("data", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("chunyu_" + user.getId() + "_" + keyName + "_" + defvalue, "" + mode);
		edit.commit();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen directly, without passing the key on to the superclass.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
