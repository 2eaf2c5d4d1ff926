/*
 * Shows a paged list of Doc entries for the current user, with pull-down to reload and scrolling
 * to the bottom to load the next page. Each load runs loadTaskListData on a new thread, which
 * fetches one page and posts a Message to mHandler: what carries the total page count or a
 * negative error code, obj the parsed list, and arg1 the action, 1 for the first load, 2 for a
 * reload, 3 for an append. The handler, on the main thread, updates mListDoc, which the adapter
 * shows directly, then ends the refresh indicators. initData must run after initListView, because
 * the handler uses the adapter and list view built there.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.TaskAdapter;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.JSONString;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class TasksList extends BaseActivity {
	
	// 数据列表
	private List<Doc> mListDoc = new ArrayList<Doc>();
	
	// 布局文件中的控件
	private RelativeLayout layoutListview;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private TaskAdapter mAdapter;
	// 公用应用程序类
	private AppContext app;
	// 消息处理
	private Handler mHandler = null;
	/**
	 * mnPageSize：数据总页数
	 * mnCurPage：当前加载数据页
	 */
	private int mnPageSize = 0, mnCurPage = 1;

	private TextView tvTitle;
	
	// 用于数据最后刷新时间显示
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasklist);
		
		init();
		initViews();
		initData();
	}
	
	// 初始化数据
	private void init() {
		app = (AppContext) getApplicationContext();
	}
	
	// 初始化视图
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 添加listview部分
		layoutListview = (RelativeLayout)findViewById(R.id.layoutListview);
		initListView();
	}

	private void initData(){
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				//发送消息时由工作线程执行，处理消息在主线程执行
				if(msg.what >= 0){//数据已返回，what为总页数
					List<Doc> list = (List<Doc>)msg.obj;
					mnPageSize = msg.what;
					// First load and reload both replace the rows; a null list, meaning the reply
					// had no articles, keeps the current rows.
					switch(msg.arg1){
					case 1: // 首次加载
					case 2: // 刷新
						if(list != null){
							mListDoc.clear();//先清空在添加，避免数据有交集
							mListDoc.addAll(list);
						}
						break;
					case 3: // 追加，按message_id去重
						if(list != null){
							/**
							 * 如果内存list长度大于0并且满足id相同（更新数据），则不加入内存list。
							 */
							if (mListDoc.size() > 0) {
								// Each incoming Doc is compared with every stored one by
								// message_id and added only if none matches; repeats within the
								// incoming page are not checked against each other.
								for(Doc d : list){ // 服务拉取的数据
									boolean b = false; 
									for(Doc d2 : mListDoc){ // 内存中的数据
										if(d.getI("message_id") == d2.getI("message_id")){
											b = true;
											break;
										}
									}
									if(!b) mListDoc.add(d);
								} 
							}
							else {
								mListDoc.addAll(list);
							}
						}
						break;
					}
					
					mAdapter.notifyDataSetChanged();
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					// More data is offered while pages remain: page 2 of 3 allows another scroll
					// load, page 3 of 3 does not.
					mPullListView.setHasMoreData(mnCurPage<mnPageSize?true:false);
					
					setLastUpdateTime();
					
					// The first load is requested with isRefresh false; when online, a second
					// request for the same page follows as action 2 and replaces its rows.
					if (msg.arg1 == 1 && app.isNetworkConnected()) {
						// 如果是第一次加载数据并且存在网络，则自动提取网络数据
						loadTaskListData(mnCurPage, mHandler, 2);
					}
				}
				else if(msg.what == -1){
					// 有异常出现
					((AppException)msg.obj).makeToast(TasksList.this);
				}
				else if(msg.what == -2){
					// 数据解析失败
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					Toast.makeText(TasksList.this, "数据解析失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// The first load asks for page 1 as action 1.
		this.loadTaskListData(mnCurPage, mHandler, 1);
	}

	
	// 初始化列表（实现下拉、上滑刷新）
	private void initListView() {
		// 自定义的可下拉的list
		mPullListView = new PullToRefreshListView(this);
		// 禁止上拉加载
		mPullListView.setPullLoadEnabled(false);
		// 启用滚动到底部加载更多
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A reload always restarts at page 1 and, as action 2, replaces the whole list.
				mnCurPage = 1;
				loadTaskListData(mnCurPage, mHandler, 2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No request is made once the last known page has been reached.
				if(mnCurPage < mnPageSize) {
					mnCurPage++;
					loadTaskListData(mnCurPage, mHandler, 3);
				}
			}
		});
		// 设置布局位置
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		mPullListView.setLayoutParams(lp);
		// 将pulllistview添加到layoutListview
		layoutListview.addView(mPullListView);

		mListView = mPullListView.getRefreshableView();
		mAdapter = new TaskAdapter(this, mListDoc, R.layout.task_list_item);
		// 设置adapter
		mListView.setAdapter(mAdapter);
		
		//注册点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Doc doc = (Doc)mAdapter.getItem(position);	
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return true;
			}
		});

	}

	/**
	 * 线程加载方法
	 */
	private void loadTaskListData(final int curPage,final Handler handler,final int action){
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				// Only action 2 asks for a refreshed fetch; actions 1 and 3 pass false.
				boolean isRefresh = false;
				// A reply without pagesize leaves what at 0, which the handler takes as zero
				// pages, so no further scroll loads are offered.
				msg.what = 0;
				if (action == 2) {
					isRefresh = true;
				}
				
		    	HashMap<String, Object> params = new HashMap<String, Object>(){
		    		{
		    			put("action","sterfamilyindexself");
		    			put("pages", curPage);
		    			put("userid", user.getId());
		    		}
		    	};
				// The key differs for each page and user, so their results are kept apart.
				String cacheKey = "JSON_getcaretask_pages_" + curPage + "_userid_"+user.getId();
				try {
					JSONString ms = null;
					JSONObject json = null;
					ms = app.getJSONArray(curPage, cacheKey, "https://app.example/app_api/v2.4.1/json_201411/friendster.jsp", isRefresh, params);
					// When a non-refresh fetch returns the text "[]", the page is requested again
					// from a second endpoint with isRefresh true.
					if (!isRefresh && ms.getfanhui().equals("[]")) {
						ms = app.getJSONArray(curPage, cacheKey, "https://app.example/app_api/v2.4.1/json_201411/care.jsp", true, params);					
					} 
					json = ms.getObject();
					if (json.has("pagesize")) msg.what = json.getInt("pagesize");
					msg.obj = null;
					// obj stays null unless the reply's type is "true" and it has an artArr; the
					// handler then keeps the current rows.
					if (json.getString("type").equals("true") && json.has("artArr"))
					{
						msg.obj = JSONString.getlist(json.getString("artArr"));
					}
				} catch (AppException e) {
					msg.what = -1;
					e.printStackTrace();
					msg.obj = e;
				} catch (JSONException e) {
					// The handler reports -2 to the user and ends the refresh state.
					msg.what = -2;
					e.printStackTrace();
				}

				// arg1 carries the action so the handler knows whether to replace the list or
				// append to it.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	// 设置刷新时间
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A zero time yields an empty label; setLastUpdateTime always passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

}
