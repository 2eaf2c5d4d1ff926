/*
 * Shows one care task fetched from a task JSON endpoint and lets the user claim it. onCreate reads
 * the task id from the intent and starts a background load. loadData posts the parsed JSON to
 * ccHandler, which takes the first bean from dataArray, fills or refreshes the child-task list and
 * calls upview to set the texts and the claim control by status. A claim runs Tasklingqu on a
 * thread, and its result reaches lingquhandler, which shows the server message and reloads with
 * refresh. onResume also reloads, so a first open issues two loads, one plain and one refreshed.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.ui.activity.CareHealthActivity;
import com.obdetra.health.ui.activity.WebActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppException;
import net.tortavia.app.adapter.TaskItemAdapter;
import net.tortavia.app.myinterface.ListItemButtonClick;
import net.tortavia.app.ui.bean.GuanAiTaskdetailBean;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * Passes itself to TaskItemAdapter as the ListItemButtonClick receiver, and is the click listener
 * of its own back button.
 */
public class GuanaiTaskDetail extends BaseActivity implements View.OnClickListener,
		ListItemButtonClick {
	private Context context;
	private AppContext app;
	private TextView taskTitle;
	private TextView taskTips;
	private TextView taskjieshao;
	private TextView taskdetailNum;
	private ImageButton bt_taskdetail_fanhui;
	private ImageView iv_guanaidetail_head;
	private TextView tv_guanai_lingqu;
	private ListView lv_guanai_task;
	/**
	 * Read from the "taskId" intent extra and used in both the request map and the cache key; if
	 * the extra is absent, the key contains the text null.
	 */
	private String taskId;
	/**
	 * An empty bean used only as a parser: its getGuanAiTaskdetails turns dataArray into beans.
	 */
	private GuanAiTaskdetailBean guanAiTaskBean = null;
	private TaskItemAdapter taskItemAdapter = null;
	/**
	 * The last response object received by ccHandler, written on the UI thread.
	 */
	private JSONObject jotask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanaitaskdetail);
		// init must run first, because the load thread reads taskId and ccHandler uses
		// guanAiTaskBean and the views that initview finds.
		init();
		initview();
		initdata();
	}

	/**
	 * Maps the task status onto the claim control. 0 shows the claim label on a clickable rounded
	 * background, 1 shows the progress percent as plain main-colored text, and 2 shows the
	 * finished label and disables the child list. Any other status leaves the control as it was.
	 * The header image is bound again on every call.
	 */
	private void upview(GuanAiTaskdetailBean guanAiTaskBean2) {
		taskTitle.setText(guanAiTaskBean2.getTaskTitle());
		taskjieshao.setText(guanAiTaskBean2.getTaskSummary());
		taskdetailNum.setText(String.valueOf(guanAiTaskBean2.getTaskNum()));
		taskTips.setText(guanAiTaskBean2.getTaskTips());
		if (guanAiTaskBean2.getTaskStatus() == 0) {
			tv_guanai_lingqu.setText("领取");
			tv_guanai_lingqu.setSelected(true);
			tv_guanai_lingqu
					.setBackgroundResource(R.drawable.pencil_corners_4radius);
			tv_guanai_lingqu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// gahandler is a static handler of CareHealthActivity and is skipped when
					// null; it gets message 3 before the claim request starts.
					if (CareHealthActivity.gahandler != null) {
						CareHealthActivity.gahandler.sendEmptyMessage(3);
					}

					Tasklingqu(lingquhandler, taskId);
				}
			});
		} else if (guanAiTaskBean2.getTaskStatus() == 1) {
			tv_guanai_lingqu.setText(guanAiTaskBean2.getTaskPercent());
			tv_guanai_lingqu.setBackgroundResource(android.R.color.transparent);
			tv_guanai_lingqu.setTextColor(this.getResources().getColor(
					R.color.main));
		} else if (guanAiTaskBean2.getTaskStatus() == 2) {
			tv_guanai_lingqu.setText("已完成");
			tv_guanai_lingqu.setSelected(false);
			lv_guanai_task.setEnabled(false);
		}
		x.image().bind(iv_guanaidetail_head, guanAiTaskBean2.getTaskPic());

	}

	private void initdata() {
		// Action 1 leaves isRefresh false in loadData; the page index and taskStatus are passed as
		// 0.
		loadData("getTaskDetails", 0, ccHandler, 1, 0);

	}

	private void initview() {
		taskTitle = (TextView) findViewById(R.id.taskTitle);
		taskTips = (TextView) findViewById(R.id.taskTips);
		taskjieshao = (TextView) findViewById(R.id.taskjieshao);
		taskdetailNum = (TextView) findViewById(R.id.taskdetailNum);
		tv_guanai_lingqu = (TextView) findViewById(R.id.tv_guanai_lingqu);
		iv_guanaidetail_head = (ImageView) findViewById(R.id.iv_guanaidetail_head);
		bt_taskdetail_fanhui = (ImageButton) findViewById(R.id.bt_taskdetail_fanhui);
		lv_guanai_task = (ListView) findViewById(R.id.lv_guanai_task);
		bt_taskdetail_fanhui.setOnClickListener(this);
	}

	private void init() {
		context = getApplication();
		app = (AppContext) context.getApplicationContext();
		taskId = getIntent().getStringExtra("taskId");
		guanAiTaskBean = new GuanAiTaskdetailBean();

	}

	/**
	 * Runs the request on a new thread and posts one message to handler. On success what is 0 and
	 * obj holds the JSON, which may be null; any exception gives what -1. arg1 carries action and
	 * arg2 carries taskStatus. Only actions 2 and 3 set isRefresh.
	 */
	private void loadData(final String tag, final int pageindex,
			final Handler handler, final int action, final int taskStatus) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3) {
					isRefresh = true;
				}
				try {
					JSONObject articlelist = null;
					HashMap<String, Object> map = new HashMap<String, Object>() {
						{
							put("action", tag);
							put("userid", user.getId());
							put("taskId", taskId);
						}
					};

					// Combines tag, user id and task id into one key; for example getTaskDetails,
					// 7 and 12 give JSON_getTaskDetails_7_12, so each user and task pair gets its
					// own key.
					String KEYS = "JSON_" + tag + "_" + user.getId()
							+ "_" + taskId;
					articlelist = app.getJSONObject(pageindex, KEYS,
							"https://app.health-service.example/act/json/task.jsp", isRefresh, map);
					msg.obj = articlelist;

					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				msg.arg1 = action;
				msg.arg2 = taskStatus;
				handler.sendMessage(msg);
			}

		}.start();
	}

	@SuppressLint("HandlerLeak")
	public Handler ccHandler = new Handler() {
		public void handleMessage(Message msg) {
			GuanAiTaskdetailBean guanAiTaskBean2 = null;
			if (msg.what == 0) {
				if (msg.obj != null) {
					jotask = (JSONObject) msg.obj;
					if (jotask.optBoolean("type", false)) {
						JSONArray resultArray;
						try {
							resultArray = new JSONArray(jotask
									.getString("dataArray"));
							Util.println("resultArray+++" + resultArray);
							List<GuanAiTaskdetailBean> guanAiTaskdetails = guanAiTaskBean.getGuanAiTaskdetails(resultArray);
							// Only the first bean of dataArray is shown. An empty array leaves
							// guanAiTaskBean2 null, so the list is hidden and upview is skipped.
							if (guanAiTaskdetails.size() > 0) {
								guanAiTaskBean2 = guanAiTaskdetails.get(0);
							}
							if (guanAiTaskBean2 != null
									&& guanAiTaskBean2.getChildTaskdetails()
											.size() > 0) {
								// The adapter is made once and reused; later loads swap its data
								// and call notifyDataSetChanged.
								if (taskItemAdapter == null) {
									taskItemAdapter = new TaskItemAdapter(app, guanAiTaskBean2.getChildTaskdetails(), GuanaiTaskDetail.this);
									lv_guanai_task.setAdapter(taskItemAdapter);
									lv_guanai_task.setVisibility(View.VISIBLE);
								} else {
									taskItemAdapter.setChildTaskdetailbeans(guanAiTaskBean2.getChildTaskdetails());
									taskItemAdapter.notifyDataSetChanged();
								}

								// Adds up each row's natural height, because measure(0, 0) passes
								// UNSPECIFIED specs. With three rows of 100 px and a 2 px divider,
								// the total is 300 + 2 × 2 = 304.
								int totalHeight = 0;
								for (int i = 0; i < taskItemAdapter.getCount(); i++) {
									View listItem = taskItemAdapter.getView(i,
											null, lv_guanai_task);
									listItem.measure(0, 0);
									totalHeight += listItem
											.getMeasuredHeight(); // 统计所有子项的总高度
								}

								ViewGroup.LayoutParams params = lv_guanai_task
										.getLayoutParams();
								// Dividers sit only between rows, which is why the count is
								// reduced by one.
								params.height = totalHeight
										+ (lv_guanai_task.getDividerHeight() * (taskItemAdapter
												.getCount() - 1));
								lv_guanai_task.getLayoutParams();
							} else {
								lv_guanai_task.setVisibility(View.GONE);
							}
							if (guanAiTaskBean2 != null) {
								upview(guanAiTaskBean2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	// 点击接口
	@SuppressLint("HandlerLeak")
	Handler lingquhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Handles only what 2, the only code Tasklingqu sends. Action 2 forces a refreshed
			// load so the new status shows.
			if (msg.what == 2) {
				Util.println("1111");
				Result obj = (Result) msg.obj;
				Util.showToastS(app, obj.getMessage());
				loadData("getTaskDetails", 0, ccHandler, 2, 0);
			}
		}
	};

	/**
	 * Only the back button is registered with this listener.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bt_taskdetail_fanhui:
			GuanaiTaskDetail.this.finish();
			break;

		
		}

	}

	@Override
	protected void onResume() {
		// Loads with refresh each time the screen comes back to the front, so status changes show
		// after the user returns.
		loadData("getTaskDetails", 0, ccHandler, 2, 0);
		super.onResume();
	}

	/**
	 * Posts a what 2 message only when the network is connected and the call returns. With no
	 * network, or on an AppException, nothing is posted, so lingquhandler never runs and the view
	 * is not reloaded.
	 */
	private void Tasklingqu(final Handler handler, final String taskId) {
		new Thread() {
			public void run() {
				try {
					Result rs = new Result();
					if (app.isNetworkConnected()) {
						rs = ApiClient.tasklingqu(app, user.getId(), taskId);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = rs;
						handler.sendMessage(msg);
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Opens WebActivity with the URL under the extra "http" and the name under "title".
	 */
	@Override
	public void onClicUrl(View v, String url, String name) {
		Intent intent = new Intent(this,WebActivity.class);
		intent.putExtra("http", url);
		intent.putExtra("title", name);
		startActivity(intent);
	}

	@Override
	public void onClicUrl(View v, String url) {
		
	}

	

}
