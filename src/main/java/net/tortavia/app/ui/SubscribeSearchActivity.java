/*
 * Searches a remote list by the text in the search box and shows the results as tappable rows. The
 * search button, or a pull-down, starts a refresh whose listener runs getData on a worker thread.
 * The resulting JSON is posted to the main-thread handler as a REF message, which ends the refresh
 * indicator and hands the "fsArr" array to refData to rebuild the list. Tapping a row opens
 * SubscribeJiGouActivity with that row's full JSON text. arrayList is shared between refData and
 * the click listener, so a list position maps directly to an entry in it.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.BaseAdapterHelper;
import net.velsaro.app.adapter.QuickAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SubscribeSearchActivity extends BaseActivity {

	/**
	 * Message code that marks a finished search result sent from the worker thread to handler.
	 */
	static final int REF = 100;
	
	QuickAdapter<HashMap<String, Object>> listAdapter;
	
	PullToRefreshListView mRefreshListView;
	ListView mListView;
	
	/**
	 * Row data for the current result set; refData replaces its contents on each result, and the
	 * click listener indexes it by list position.
	 */
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
	AppContext mAppContext;
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there, where views may be touched.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REF) {
				
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				mRefreshListView.onPullDownRefreshComplete();
				mRefreshListView.onPullUpRefreshComplete();
				mRefreshListView.setLastUpdatedLabel(sdf.format(new Date()));

				JSONObject json =(JSONObject)msg.obj;
				// A null reply, or one where "fsArr" is missing or not an array, gives a null
				// array, which refData treats as empty, clearing the list.
				JSONArray arr = json == null ? null : json.optJSONArray("fsArr");
				refData(arr);
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.subscribe_search);
		
		mAppContext = (AppContext)getApplication();
		initView();
	}
	
	public void back(View v)
	{
		finish();
	}
	
	public void search(View v)
	{
		// Starts a refresh on the pull-to-refresh view rather than searching directly, so the
		// search runs through the same listener and indicator as a manual pull.
		mRefreshListView.doPullRefreshing(true, 2L);
	}
	
	private void initView()
	{
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		// Only pull-down is enabled; each search returns one full result set, so onPullUpToRefresh
		// has nothing to do.
		mRefreshListView.setPullLoadEnabled(false);
		mRefreshListView.setPullRefreshEnabled(true);
		
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The network call runs off the main thread; both results and failures return to
				// the main thread through handler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject json = getData(true);
							Message msg = new Message();
							msg.what = REF;
							msg.obj = json;
							handler.sendMessage(msg);
						} catch (Exception e) {
							// A failure is logged and the refresh indicator is completed; the
							// list is left as it was.
							e.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									mRefreshListView.onPullDownRefreshComplete();
									mRefreshListView.onPullUpRefreshComplete();
								}
							});
						}
					}
				}).start();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		mListView = mRefreshListView.getRefreshableView();
		
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider( getResources().getDrawable(android.R.color.transparent));
		mListView.setSelector(android.R.color.transparent);
		// Rows are separated by a transparent 1 dp gap, converted to pixels for the screen
		// density.
		mListView.setDividerHeight(Util.dip2px(this, 1.0F));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = arrayList.get(position);
				Intent intent = new Intent(SubscribeSearchActivity.this,SubscribeJiGouActivity.class);
				// Passes the row's whole JSON object as text, so the detail screen gets every
				// field, not only the ones shown in the row.
				intent.putExtra("jsono", (String)map.get("jsono"));
				startActivity(intent);
			}
		});
		
	}
	
	JSONObject getData(boolean isRefresh) throws Exception
	{
		
		String jstr = "https://app.example/app_api/v2.4.1/json_201411/jigou.jsp";
		
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("action","getRecomSter");
		hashmap.put("userid",user.getId()+"");
		// The box is read when the request is made, so the query is whatever is typed at the
		// moment the refresh runs.
		String str = ((EditText)findViewById(R.id.et_search)).getText().toString();
		// The query text is URL-encoded as UTF-8 before being sent as fs_name.
		hashmap.put("fs_name", URLEncoder.encode(str, "utf-8"));
		
		Util.MD5Lower16(jstr+(String)hashmap.get("action")+(String)hashmap.get("userid"));
		
		// The only call in this activity passes true for isRefresh.
		return mAppContext.getJSONObject(null, jstr, isRefresh, hashmap);
	}
	
	private void refData(JSONArray arr)
	{
		// Clearing first makes each result replace the previous list instead of being appended to
		// it.
		arrayList.clear();
		
		if (arr == null) arr = new JSONArray();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject json =arr.optJSONObject(i);
			// An entry that is not an object becomes an empty object, so it still yields a row
			// with blank fields instead of being skipped.
			if (json == null) {
				json = new JSONObject();
			}
			HashMap<String, Object> h = new HashMap<String, Object>();
			h.put("image", json.optString("fs_headpic",""));
			h.put("text1", json.optString("fs_name",""));
			h.put("text2", json.optString("company",""));
			h.put("text3", json.optString("fs_note",""));
			h.put("fs_id", json.optString("fs_id",""));
			h.put("jsono", json.toString());
			
			arrayList.add(h);
		}
		
		// A new adapter is built for each result set; image and text1 to text3 fill the first four
		// views, and the fourth text view is always hidden.
		listAdapter = new QuickAdapter<HashMap<String, Object>>(getApplicationContext(), R.layout.subscribe_cell, arrayList) {
			
			@Override
			protected void convert(BaseAdapterHelper helper,
					HashMap<String, Object> item) {
				helper.setImageUrl(R.id.imageView1, (String)item.get("image"));
				helper.setText(R.id.textView1, (String)item.get("text1"));
				helper.setText(R.id.textView2, (String)item.get("text2"));
				helper.setText(R.id.textView3, (String)item.get("text3"));
				helper.setVisible(R.id.textView4, false);
			}
		};
		
		mListView.setAdapter(listAdapter);
		
		
	}
}
