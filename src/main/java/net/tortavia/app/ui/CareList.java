/*
 * Shows four tabbed, pull-to-refresh lists of care articles, one per category in mstrType, and
 * fetches them page by page on background threads. Each tab owns one slot in the parallel arrays:
 * its document list, adapter, list view, page counters and init flag, all reached by the same
 * index. loadCareListData runs the request off the UI thread and posts a Message to mHandler,
 * carrying the page count or error code in what, the action (1 first load, 2 replace, 3 append) in
 * arg1 and the tab index in arg2. The handler then updates that tab's list and refresh state. Tab
 * 0 loads in onCreate, and every other tab loads on its first selection.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.GuanaiAdapter;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class CareList extends BaseActivity {
	/**
	 * Each array has one slot per tab, in the same order as mstrType, so index 2 always means the
	 * "careman" list, its adapter and its views.
	 */
	private List<Doc>[] mListDoc = new List[4];
	private GuanaiAdapter[] mAdapter = new GuanaiAdapter[4];
	private ListView[] mListView = new ListView[4];
	private PullToRefreshListView[] mPullListView = new PullToRefreshListView[4];
	private Handler mHandler = null;
	private AppContext app;
	private TextView tvTitle;
	/**
	 * mnPageSize holds the page count the server last reported for each tab, and stays 0 until a
	 * response arrives; mnCurPage is the 1-based page most recently requested.
	 */
	private int[] mnPageSize = {0,0,0,0,};
	private int[] mnCurPage = {1,1,1,1,};
	private RadioButton radio_tab1,radio_tab2,radio_tab3,radio_tab4;
	private String[] mstrType = { "careoldman", "carewoman", "careman",
			"carechild", };
	private int mnType = 0;
	LinearLayout[] tab = new LinearLayout[4];
	/**
	 * Set once a tab's first load has been started, so setCurPage does not reload a tab on later
	 * visits.
	 */
	boolean[] mbInit = {false,false,false,false,};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carelist);	
		// init must run before initViews because each adapter is built around mListDoc[i];
		// initViews must run before initData because the first response touches mPullListView and
		// mAdapter.
		init();	
		initViews();
		initData();		
	}
	
	private void init(){
		app = (AppContext) getApplicationContext();
		mListDoc[0] = new ArrayList<Doc>();
		mListDoc[1] = new ArrayList<Doc>();
		mListDoc[2] = new ArrayList<Doc>();
		mListDoc[3] = new ArrayList<Doc>();		
	}
	
	private void initViews(){
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {				
				finish();
			}
		});
		
		radio_tab1 = (RadioButton) findViewById(R.id.radio_tab1);
		radio_tab2 = (RadioButton) findViewById(R.id.radio_tab2);
		radio_tab3 = (RadioButton) findViewById(R.id.radio_tab3);
		radio_tab4 = (RadioButton) findViewById(R.id.radio_tab4);
		radio_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPage(0);
			}
		});	
		radio_tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPage(1);
			}
		});	
		radio_tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPage(2);
			}
		});	
		radio_tab4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPage(3);
			}
		});			
		
		tab[0] = (LinearLayout)findViewById(R.id.tab1);
		tab[1] = (LinearLayout)findViewById(R.id.tab2);
		tab[2] = (LinearLayout)findViewById(R.id.tab3);
		tab[3] = (LinearLayout)findViewById(R.id.tab4);
		initListView(0);
		initListView(1);
		initListView(2);
		initListView(3);
	}
		
	private void initData(){
		mHandler = new Handler(){
			@Override
            public void handleMessage(Message msg) {				
				if (msg.what >= 0) {					
					List<Doc> list = (List<Doc>) msg.obj;
					// Responses are applied to the tab they were requested for, not to the tab
					// currently shown, so a slow reply still lands in the right list after the
					// user switches tabs.
					final int mnType = msg.arg2; // tab this response belongs to
					mnPageSize[mnType] = msg.what;
					switch(msg.arg1) {
					case 1:
						if(list != null){
							Util.i("handleMessage", "handleMessage mnType:" +mnType);
							mListDoc[mnType].clear();
							mListDoc[mnType].addAll(list);
						}
						break;
					case 2:
						if(list != null) {
							mListDoc[mnType].clear();
							mListDoc[mnType].addAll(list);
						}
						break;	
					case 3:
						if(list != null) {
							// Example: the list holds ids 1 and 2 and page 2 returns ids 2 and 3;
							// only the document with id 3 is appended.
							if(mListDoc[mnType].size() > 0) {
								// append only documents whose id is not yet in the list
								for(Doc docnew : list) {
									int i = 0;
									for(Doc doc : mListDoc[mnType]){
										if(docnew.getI("id") == doc.getI("id")) {
											i = 1;
											break;
										}
									}
									if(i == 0) {
										mListDoc[mnType].add(docnew);
									}									
								}
							}else {
								mListDoc[mnType].addAll(list);
							}							
						}
						break;
					default:
						break;
					}					
					mAdapter[mnType].notifyDataSetChanged();					
					
					// Call onRefreshComplete when the list has been refreshed.
					mPullListView[mnType].onPullDownRefreshComplete();
					mPullListView[mnType].onPullUpRefreshComplete();
					// More data is offered only while the current page is below the reported
					// count, e.g. page 2 of 5 gives true and page 5 of 5 gives false; a response
					// without pagesize leaves the count at 0, so it gives false.
					mPullListView[mnType].setHasMoreData(mnCurPage[mnType] < mnPageSize[mnType]);
					mPullListView[mnType].setLastUpdatedLabel(formatDateTime(System.currentTimeMillis()));
					
					// A first load (action 1) is followed by a refresh load (action 2) of the same
					// page while the network is up, which replaces whatever the first, non-refresh
					// read returned.
					if(msg.arg1 == 1 && app.isNetworkConnected() == true){
						loadCareListData(mstrType[mnType], mnCurPage[mnType], mHandler, 2);		
					}
					
		        } else {
		            // what is -1 for an AppException, which carries the exception to toast, and -2
		            // for a JSON error, which only stops the refresh indicators.
		            mPullListView[msg.arg2].onPullDownRefreshComplete();
		            mPullListView[msg.arg2].onPullUpRefreshComplete();
		            if (msg.what == -1) {
		                ((AppException)msg.obj).makeToast(CareList.this);
		            }
		        }			
				
			}
		};
		
		loadCareListData(mstrType[mnType], mnCurPage[mnType], mHandler, 1);
		mbInit[mnType] = true;
	}
	
	private void initListView(int i) {
		// Set a listener to be invoked when the list should be refreshed.
		mPullListView[i] = new PullToRefreshListView(this);
		// The tab index is stored as the view's tag so the listener, shared in shape across tabs,
		// can find its tab's arrays.
		mPullListView[i].setTag(i);
		mPullListView[i].setPullLoadEnabled(false);
		mPullListView[i].setScrollLoadEnabled(true);
		mPullListView[i].setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {			
				int index = (Integer) refreshView.getTag();
				mnCurPage[index] = 1;
				loadCareListData(mstrType[index],mnCurPage[index], mHandler, 2);				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				int index = (Integer) refreshView.getTag();
				// Example: with a page count of 3 and page 3 already loaded, no further request is
				// made.
				if(mnCurPage[index] < mnPageSize[index]) {
					mnCurPage[index]++;
					loadCareListData(mstrType[index],mnCurPage[index], mHandler, 3);
				}				
			}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f);
		mPullListView[i].setLayoutParams(lp);
		// tab[i] must already be looked up, which initViews does before calling this.
		tab[i].addView(mPullListView[i]);
		mListView[i] = mPullListView[i].getRefreshableView();
		mAdapter[i] = new GuanaiAdapter(CareList.this, mListDoc[i], R.layout.guanai_list_item);
		mListView[i].setAdapter(mAdapter[i]);		
		mListView[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Doc doc = (Doc) mAdapter[mnType].getItem(position);
			}
		});		
		mListView[i].setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {				
				return true;
			}
		});
	}
	
	private void setCurPage(int type) {
		Util.i("index","setCurPoint"+ type);
		// Indices outside 0..3 are ignored and leave the current tab unchanged.
		if(type >= 0 && type < 4) {
			mnType = type;
			tab[0].setVisibility(type == 0 ? View.VISIBLE : View.GONE);
			tab[1].setVisibility(type == 1 ? View.VISIBLE : View.GONE);
			tab[2].setVisibility(type == 2 ? View.VISIBLE : View.GONE);
			tab[3].setVisibility(type == 3 ? View.VISIBLE : View.GONE);
			if(!mbInit[mnType]) {
				loadCareListData(mstrType[mnType], mnCurPage[mnType], mHandler, 1);
				mbInit[mnType] = true;
			}
		}	
	}	
	
	private void loadCareListData(final String type, final int pageIndex, final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				// The type string always comes from mstrType, so its position there gives back the
				// tab index.
				msg.arg2 = Arrays.asList(mstrType).indexOf(type);
		        boolean isRefresh = false;
		        // Only action 2 forces a refresh read; actions 1 and 3 pass false.
		        if(action == 2) //下拉刷新
		        {
		        	isRefresh = true;
		        }
		        HashMap<String, Object> params = new HashMap<String, Object>() {
					private static final long serialVersionUID = 1L;
					{	
						put("action", "getcarenews");
						put("pages", pageIndex);
						put("userid", user.getId());
						put("classename", type);
					}};
				// Key that app.getJSONArray receives together with the URL; it combines category,
				// page and user id, so each page of each category for each user has its own key.
				String data = "JSON_getcaretask"+type+"_pages_"+pageIndex+"_userid_"+ user.getId();
		        try {
		        	JSONString mjobj = app.getJSONArray(pageIndex, data, "https://api.health.example/app_api/v2.4.1/json_201411/care.jsp", isRefresh, params);
		        	if(!isRefresh) { // 非下拉刷新
							// A non-refresh read that returns an empty array is retried once with
							// refresh forced.
							if(mjobj.getfanhui().equals("[]")) {	
								mjobj = app.getJSONArray(pageIndex, data, "https://api.health.example/app_api/v2.4.1/json_201411/care.jsp", true, params);
							}
						}		
					List<Doc> ns = null;
					JSONObject jsObject = mjobj.getObject();
					if(jsObject.has("pagesize")) {
						msg.what = jsObject.getInt("pagesize");
					}
					// The list is taken only from the first element of artArr, from its "guanai"
					// field; otherwise ns stays null and the handler leaves the tab's list as it
					// was.
					if(jsObject.getString("type").equals("true") && jsObject.has("artArr")){
						JSONArray jsonarr = new JSONArray(jsObject.getString("artArr"));
						if(jsonarr.length()>0){
							ns = JSONString.getlist(jsonarr.getJSONObject(0).getString("guanai"));
						}
					}
					msg.obj = ns;
		        } catch (AppException e) {
		            msg.what = -1;
		            e.printStackTrace();
		            msg.obj = e;
				} catch (JSONException e) {					
					msg.what = -2;
					e.printStackTrace();
				}		        
		        // arg1 is set after the try block so success and both error paths report their
		        // action.
		        msg.arg1 = action;
		        handler.sendMessage(msg);
			}
			
		}.start();       
    }	
		
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView[mnType].setLastUpdatedLabel(text);		
	}
	
	/**
	 * A time of 0 gives an empty label instead of a formatted date.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

}
