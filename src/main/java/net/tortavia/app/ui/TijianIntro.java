/*
 * Shows the details of one booking, identified by the "yuyueid" extra, as a chat-like list and
 * lets the user cancel it. onCreate reads the extras, initview wires the title, the action button
 * and the pull-to-refresh list, and initData builds two main-thread handlers before starting the
 * first load. Each load runs on a background thread, asks app.getJSONArray for the booking detail,
 * turns it into Doc rows and posts them to txHandler, which replaces or appends rows in listData,
 * the list the adapter also reads. A cancel goes through a confirm dialog, then SendMsg on a
 * background thread, then canalHandler, which returns the row position to the caller and closes
 * the screen.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class TijianIntro extends BaseActivity implements View.OnClickListener {
	/**
	 * Row index passed in by the caller; it is only handed back unchanged in the result intent
	 * after a cancel succeeds.
	 */
	int position;
	/**
	 * Booking state codes; they are not compared anywhere in this class, where initview and
	 * onClick test yuyue_state against the literals 0 and 2, the values of STATE_yitijiao and
	 * STATE_yitijian.
	 */
	public static final int STATE_weikaitong = -1;// 未开通

	public static final int STATE_yikaitong = -2;// 已开通

	public static final int STATE_yiyongwan = -3;// 已用完

	public static final int STATE_yitijiao = 0;// 已提交

	public static final int STATE_yiyuyue = 1;// 已预约

	public static final int STATE_yitijian = 2;// 已体检

	public static final int STATE_yibaogao = 3;// 已报告

	public static final int STATE_weiqu = 4;// 未取

	public static final int STATE_yiquxiao = 5;// 已取消

	private ImageButton set;
	private Context context = this;
	private TijianIntroAdapter tixinglistAdapter;
	private ListView lvMsg;
	/**
	 * Paging cursor: mnCurpage is the last page asked for and mnPageCount is taken from msg.what
	 * of each successful load. Since every successful detail load sets what to 0, mnPageCount
	 * stays 0 and a pull-up never requests another page.
	 */
	int mnCurpage = 1;
	int mnPageCount = 0;
	/**
	 * Shared with the adapter by reference: txHandler mutates this list and then calls
	 * notifyDataSetChanged, on the main thread where the handler was created.
	 */
	private List<Doc> listData = new ArrayList<Doc>();
	private Doc doc = new Doc();
	private LoadingDialog loading;
	private PullToRefreshListView tixinglist;
	/**
	 * txHandler receives load results and canalHandler receives the cancel result; both are
	 * assigned in initData, before any load or cancel can post to them.
	 */
	private Handler txHandler, canalHandler = null;
	private AppContext app;
	private Button btn_cancel;
	String yuyueid;
	Intent intent;
	private TextView tv_title, tv_title2;
	private LinearLayout ll_btn;
	private RelativeLayout rl_intro;
	/**
	 * Booking state from the caller, 0 when the extra is missing: 0 shows the button as cancel, 2
	 * shows it as book again, any other value hides the button row.
	 */
	int yuyue_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) this.getApplication();
		this.setContentView(R.layout.tijian_intro);
		intent = getIntent();
		yuyueid = intent.getStringExtra("yuyueid");
		yuyue_state = intent.getIntExtra("yuyue_state", 0);
		position = intent.getIntExtra("position", 0);

		init();

		initview();

		// initData must follow initview: the load it starts posts to txHandler, which touches
		// tixinglist, the title views and the adapter created in initview.
		initData();

	}

	public void initview() {
		this.tv_title = (TextView) findViewById(R.id.tv_title);
		this.tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setOnClickListener(UIHelper.finish(this));
		this.btn_cancel = (Button) findViewById(R.id.btn_cancel);
		rl_intro = (RelativeLayout) findViewById(R.id.rl_intro);
		this.btn_cancel.setOnClickListener(this);
		ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
		if (yuyue_state == 0 || yuyue_state == 2) {
			ll_btn.setVisibility(View.VISIBLE);
			if (yuyue_state == 0)
				btn_cancel.setText("取消预约");
			else if (yuyue_state == 2)
				btn_cancel.setText("我要再次服务");
		} else {
			ll_btn.setVisibility(View.GONE);
		}
		this.tixinglistAdapter = new TijianIntroAdapter(this, listData);
		this.tixinglist = (PullToRefreshListView) findViewById(R.id.listview);
		// More rows load when the list is scrolled to its end rather than by a pull-up gesture;
		// pull-down still refreshes.
		this.tixinglist.setPullLoadEnabled(false);
		this.tixinglist.setScrollLoadEnabled(true);

		this.lvMsg = this.tixinglist.getRefreshableView();
		this.lvMsg.setAdapter(this.tixinglistAdapter);

		this.tixinglist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// A pull-down resets paging and reloads with action 2, which passes isRefresh =
				// true to app.getJSONArray and makes txHandler replace all rows.
				mnCurpage = 0;
				mnPageCount = 0;
				loadData(0, txHandler, 2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mnCurpage < mnPageCount) {
					Util.i(
							"",
							String.format("mnCurpage = %d mnPageCount = %d",
									mnCurpage, mnPageCount));
					mnCurpage++;

					loadData(mnCurpage, txHandler, 3);
				}
			}
		});
	}

	private void initData() {
		txHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				// msg.what >= 0 means success and carries the page count; -1 carries an
				// AppException and -2 a message text. taocan_name is assigned on the load thread
				// just before the message is posted, so the titles get the new name.
				if (msg.what >= 0) {
					tv_title2.setText(taocan_name);
					tv_title.setText(taocan_name);
					mnPageCount = msg.what;
					List<Doc> lvData = (List<Doc>) msg.obj;
					// arg1 is the action given to loadData: 1 (first load) and 2 (pull-down)
					// replace the rows, 3 (next page) adds the new rows after the existing ones.
					switch (msg.arg1) {
					case 1:
					case 2:
						listData.clear();
						listData.addAll(lvData);
						break;
					case 3:
						if (listData.size() > 0) {
							for (Doc c : lvData) {
								for (Doc d : listData) {

								}
								listData.add(c);
							}
							break;
						}
						listData.addAll(lvData);
						break;
					default:
						break;
					}
					tixinglistAdapter.notifyDataSetChanged();
					tixinglist.onPullDownRefreshComplete();
					tixinglist.onPullUpRefreshComplete();
					// The footer reports more data only while mnCurpage < mnPageCount; with
					// mnCurpage 1 and mnPageCount 0 it gets false.
					tixinglist.setHasMoreData(mnCurpage < mnPageCount);
					tixinglist.setLastUpdatedLabel(System.currentTimeMillis());
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(context);
				} else if (msg.what == -2) {
					Toast.makeText(context, String.valueOf(msg.obj),
							Toast.LENGTH_SHORT).show();
				}
				// Pull-down completion is also signalled when the refresh failed, so the header
				// leaves its refreshing state after an error.
				if (msg.arg1 == 2) {
					tixinglist.onPullDownRefreshComplete();
					tixinglist.onPullUpRefreshComplete();
				}
			}
		};
		// The first load uses action 1, so app.getJSONArray gets isRefresh = false; a reply with
		// type false then triggers the retry inside loadData.
		this.loadData(0, txHandler, 1);

		canalHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Re-enables the button disabled in onClick whatever the outcome, so a failed
				// cancel can be tried again.
				btn_cancel.setEnabled(true);
				// On success the caller receives RESULT_OK with the original position, then this
				// screen closes.
				if (msg.what >= 0) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("position", position);
					setResult(RESULT_OK, returnIntent);
					finish();
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(TijianIntro.this);
				} else if (msg.what == -2) {
					Toast.makeText(TijianIntro.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Package name shown in both title views; starts empty, written by the load thread and read by
	 * txHandler.
	 */
	String taocan_name = "";

	/**
	 * pageIndex is not sent: the request carries only the action name, yuyueid and user id, so
	 * every action fetches the same detail. action decides isRefresh and, in txHandler, how the
	 * rows are merged.
	 */
	private void loadData(final int pageIndex, final Handler handler,
			final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getYuyueDetail");
						put("yuyue_id", yuyueid);
						put("userid", user.getId());
					}
				};
				// The key joins user id and booking id, e.g. user 7 and booking 42 give
				// JSON_TIJIAN_getYuyueDetail_7_42_miao.
				String cachekey = "JSON_TIJIAN_getYuyueDetail_"
						+ user.getId()
						+ "_"
						+ yuyueid + "_miao";
				try {
					// Only the first object of the returned array is read; an empty array or a
					// missing field throws JSONException, which is posted as "JSON error".
					JSONObject json = app.getJSONArray(
							1, cachekey, "https://app.health.example/act/json/tijian.jsp",
							isRefresh, params).getArrry().getJSONObject(0);
					List<Doc> newsList = new ArrayList<Doc>();
					// Only a type flag that is present and false counts as a refusal; a reply
					// without the flag is handled as success.
					if (json.has("type") && !json.getBoolean("type")) {
						if (action == 1) {
							// retry once from the network instead of the cache
							loadData(0, txHandler, 2);
							return;
						} else {
							msg.what = -2;
							msg.obj = "";
							if (json.has("msg"))
								msg.obj = json.get("msg");
						}
					} else {
						// Rows are built in display order: the user's submission (user 0), then
						// the first reply (user 1), then the second reply only when huifu2 is not
						// empty; the user value picks the adapter layout.
						Doc c1 = new Doc();
						c1.put("user", "0");
						c1.put("title", "提交体检预约成功，等待医院确认！");
						c1.put(
								"content",
								"体 检 人 ："
										+ json.getString("tijian_name")
										+ "\n身 份 证 ："
										+ json.getString("tijian_idcard")
										+ "\n联系电话："
										+ json.getString("tijian_mobile")
										+ "\n预约时间："
										+ json.getString("tijian_date")
										+ "\n机　　构："
										+ json.getString("yiyuan_name"));
						c1.put("datatime", json.getString("add_time"));
						newsList.add(c1);
						Doc c5 = new Doc();
						c5.put("user", "1");
						c5.put("content", json.getString("huifu1"));
						c5.put("datatime", json.getString("huifu1_time"));
						newsList.add(c5);
						if (!json.getString("huifu2").equals("")) {
							Doc c6 = new Doc();
							c6.put("user", "1");
							c6.put("content", json.getString("huifu2"));
							c6.put("datatime", json.getString("huifu2_time"));
							newsList.add(c6);
						}
						taocan_name = AjaxXml.getString(json
								.getString("taocan_name"));
						msg.obj = newsList;
						msg.what = 0;
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = "JSON error";
				}
				// arg1 is set for every outcome so txHandler can still end a pull-down after an
				// error.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_cancel:
			// Only a booking in state 0 starts a cancel; disabling the button first stops a second
			// tap from opening another dialog while one is open.
			if (yuyue_state == 0) {
				btn_cancel.setEnabled(false);
				Choice(this);
			}

			break;
		case R.id.rl_intro:
			startActivity(new Intent(context, TijianTable.class));
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the cancel request with the refresh flag set and posts to canalHandler: what is 0 only
	 * when type is present and true, otherwise -2, with the server's msg or an empty string as
	 * obj.
	 */
	public void SendMsg() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				JSONObject json;
				try {
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "quxiaoYuyue");
							put("userid", user.getId());
							put("yuyue_id", yuyueid);

						}
					};
					String cachekey = "JSON_TIJIAN_quxiaoYuyue_"
							+ user.getId() + "_" + yuyueid;
					json = app.getJSONArray(0,
							cachekey, "https://app.health.example/act/json/tijian.jsp", true, params)
							.getArrry().getJSONObject(0);
					msg.what = -2;
					if (json.has("type") && json.getBoolean("type")) {
						msg.what = 0;
					}
					msg.obj = "";
					if (json.has("msg"))
						msg.obj = json.get("msg");
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				} catch (JSONException e) {
					msg.what = -2;
					msg.obj = "JSON error";
					e.printStackTrace();
				}
				canalHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Asks for confirmation: the negative button re-enables btn_cancel, while the positive path
	 * leaves it disabled until canalHandler answers.
	 */
	public void Choice(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_menu_surecanal);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						SendMsg();
					}
				});

		builder.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						btn_cancel.setEnabled(true);
					}
				});
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result, so the caller gets RESULT_CANCELED
		// unless a cancel already succeeded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds each row from a Doc whose user value indexes layoutRes: 0 and 1 fill text views, 2
	 * makes a button that opens TijianTable.
	 */
	public class TijianIntroAdapter extends BaseAdapter {
		private AppContext app;
		private int[] layoutRes;
		private Context mContext;
		private LayoutInflater listContainer;
		private List<Doc> listItems;
		private String nowtext = "";

		public TijianIntroAdapter(Context context, List<Doc> data) {
			mContext = context;
			this.listContainer = LayoutInflater.from(context);
			listItems = data;
			layoutRes = new int[] { R.layout.tijian_intro_item_wo,
					R.layout.tijian_intro_item_jigou,
					R.layout.tijian_intro_item_table };
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns an index counted from the end instead of the Doc; with 3 rows, position 0
			// gives 2.
			return listItems.size() - arg0 - 1;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Doc doc = listItems.get(position);
			// When the user value falls outside 0..2, getView returns null for that row.
			int idx = (doc.getIn("user"));
			if (idx < 0 || idx >= layoutRes.length)
				return null;
			View itemView = null;
			// A new view is inflated on every call; convertView is not reused.
			itemView = listContainer.inflate(layoutRes[idx], null);

			switch (idx) {
			case 0:
				((TextView) itemView.findViewById(R.id.tv_sendtime))
						.setText((AjaxXml.getString(doc.get("datatime"))));
				((TextView) itemView.findViewById(R.id.tv_title))
						.setText((AjaxXml.getString((doc.get("title")))));
				((TextView) itemView.findViewById(R.id.tv_content))
						.setText((AjaxXml.getString((doc.get("content")))));
				break;
			case 1:
				((TextView) itemView.findViewById(R.id.tv_sendtime))
						.setText((AjaxXml.getString(doc.get("datatime"))));
				((TextView) itemView.findViewById(R.id.tv_jigou))
						.setText((AjaxXml.getString((doc.get("jigou")))));
				((TextView) itemView.findViewById(R.id.tv_content))
						.setText((AjaxXml.getString((doc.get("content")))));
				break;
			case 2:

				Button btn = ((Button) itemView.findViewById(R.id.btn_table));
				btn.setText((AjaxXml.getString((doc.get("content")))));
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent mIntent = new Intent(context, TijianTable.class);
						startActivity(mIntent);
					}
				});
				break;
			default:
				break;

			}
			return itemView;
		}
	}

	public void init() {
	}
}
