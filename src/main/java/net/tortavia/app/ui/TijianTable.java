/*
 * Shows a list of rows in a pull-to-refresh list, filled by loadData on a background thread
 * without any network call. The first load posts ten Docs with an icon and a title, while a
 * pull-down or next-page load posts a single Doc. txHandler on the main thread replaces or appends
 * rows in tixinglistData, which the adapter reads by reference, and updates the list's refresh
 * state. Every row is inflated from the same item layout and shows no Doc field.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.LoadingDialog;

import yx.nianjia.com.cn.R;

public class TijianTable extends BaseActivity {
	private Context context = this;
	private TijianTableAdapter tixinglistAdapter;

	private ListView lvMsg;
	/**
	 * mnCurpage is the last page asked for; mnPageCount comes from msg.what, which loadData always
	 * sets to 0, so pull-up loading never starts and setHasMoreData gets false.
	 */
	int mnCurpage = 1;
	int mnPageCount = 0;
	private List<Doc> tixinglistData = new ArrayList<Doc>();

	private LoadingDialog loading;
	private PullToRefreshListView tixinglist;
	private Handler txHandler;
	private int tixinglistSumData;
	private ImageButton img_history;

	private AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) this.getApplication();
		this.setContentView(R.layout.tijian_table);

		initview();

		initData();

	}

	public void initview() {
		findViewById(R.id.tv_title).setOnClickListener(UIHelper.finish(this));
		this.tixinglistAdapter = new TijianTableAdapter(this, tixinglistData,
				R.layout.tijian_table_item);
		this.tixinglist = (PullToRefreshListView) findViewById(R.id.listview);
		// More rows load when the list is scrolled to its end; pull-down only refreshes.
		this.tixinglist.setPullLoadEnabled(false);
		this.tixinglist.setScrollLoadEnabled(true);

		this.lvMsg = this.tixinglist.getRefreshableView();
		this.lvMsg.setAdapter(this.tixinglistAdapter);

		this.tixinglist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down resets paging and uses action 2, which in loadData builds a one-row
				// list and in txHandler replaces all rows.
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
				if (msg.what >= 0) {
					mnPageCount = msg.what;
					List<Doc> lvData = (List<Doc>) msg.obj;
					// arg1 is the loadData action: 1 and 2 replace the rows, 3 adds the new rows
					// after the existing ones.
					switch (msg.arg1) {
					case 1:
					case 2:
						tixinglistData.clear();
						tixinglistData.addAll(lvData);
						break;
					case 3:
						if (tixinglistData.size() > 0) {
							for (Doc c : lvData) {
								for (Doc d : tixinglistData) {

								}
								tixinglistData.add(c);
							}
							break;
						}
						tixinglistData.addAll(lvData);
						break;
					default:
						break;
					}
					tixinglistAdapter.notifyDataSetChanged();
					tixinglist.onPullDownRefreshComplete();
					tixinglist.onPullUpRefreshComplete();
					tixinglist.setHasMoreData(mnCurpage < mnPageCount);
					tixinglist.setLastUpdatedLabel(System.currentTimeMillis());
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(context);
				}
				tixinglistData.size();
				// Ends a pull-down even when the load failed, so the header leaves its refreshing
				// state.
				if (msg.arg1 == 2) {
					tixinglist.onPullDownRefreshComplete();
					tixinglist.onPullUpRefreshComplete();
				}
			}
		};

		// Paging starts at page 1 before the first load, although that load is passed page 0.
		mnCurpage = 1;
		mnPageCount = 0;
		loadData(0, txHandler, 1);
	}

	/**
	 * action 1 gives isRefresh false and ten rows; actions 2 and 3 give one row with user and type
	 * both "0". The result always goes to the given handler with what 0.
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
						put("action", "getfoodByID");
						put("pageIndex", pageIndex);
						put("userid", user.getId());
					}
				};
				// For page 1, mnPageCount is reset on this background thread before it is joined
				// into the cache key.
				if (pageIndex == 1)
					mnPageCount = 0;
				// User id and page are joined without a separator, e.g. user 7, page 1 and count 0
				// give JSON_getfoodByID_71_0.
				String cachekey = "JSON_getfoodByID_"
						+ user.getId()
						+ pageIndex
						+ "_"
						+ mnPageCount;
				// the list is filled with placeholder rows, no request is made
				if (!isRefresh) {
					app.isExistDatafile(cachekey);
					List<Doc> newsList = new ArrayList<Doc>();
					for (int i = 0; i < 10; i++) {
						Doc c1 = new Doc();
						c1.put("icon", "0");
						c1.put("title", "入园离园");
						newsList.add(c1);
					}
					msg.obj = newsList;
					msg.what = 0;
				} else {
					List<Doc> newsList = new ArrayList<Doc>();
					Doc c1 = new Doc();
					c1.put("user", "0");
					c1.put("type", "0");
					newsList.add(c1);

					msg.obj = newsList;
					msg.what = 0;
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back just finishes the activity and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every row inflates tijian_table_item again and binds no Doc field, so only the number of
	 * rows in tixinglistData shows.
	 */
	public class TijianTableAdapter extends BaseAdapter {
		private AppContext app;
		private int itemViewResource;
		private Context mContext;
		private LayoutInflater listContainer;
		private List<Doc> listItems;
		private String nowtext = "";

		public TijianTableAdapter(Context context, List<Doc> data,
				int resource) {
			mContext = context;
			this.listContainer = LayoutInflater.from(context);
			this.itemViewResource = resource;
			this.listItems = data;

		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself instead of the Doc.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Doc map = listItems.get(position);
			View itemView = null;
			itemView = LayoutInflater.from(context).inflate(
					R.layout.tijian_table_item, null);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			return itemView;
		}
	}

	public void init() {
	}
}
