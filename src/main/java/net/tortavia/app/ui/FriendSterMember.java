/*
 * Lists the members of the group whose id arrives as the "fsid" extra, one page per request, with
 * pull-down to reload and pull-up to fetch the next page. Each loadData call runs on a worker
 * thread and posts its page number and refresh flag to the main-thread handler. The handler merges
 * the "memArray" rows into SearchUserAdapterNew, updates the last-updated label and turns pull-up
 * on or off against the server's page count. The field page is the highest page requested so far,
 * and the handler lowers it again when a pull-up load fails.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.SearchUserAdapterNew;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class FriendSterMember extends BaseActivity {
	
	private int                  fsid;
	/**
	 * page is the highest page requested; pageSize is the server's "pagesize", compared with page
	 * to decide whether more pages exist.
	 */
	private int                  page,pageSize;
	/**
	 * Counts automatic refreshes of stale data over the activity's life, capping them at three.
	 */
	private int                  retryTime=0;
	private long                 refreshTime;
	private SearchUserAdapterNew listAdapter;
	private AppContext           app;
	private ProgressBar          progressBar;
	private PullToRefreshListView pullListView;
	private ListView             listUser;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private JSONObject jsonObject;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = (AppContext) getApplication();
        fsid = getIntent().getIntExtra("fsid", 0);
        setContentView(R.layout.ster_member);
        
        progressBar = (ProgressBar) findViewById(R.id.ster_member_progress_loading);
        pullListView = (PullToRefreshListView) findViewById(R.id.ster_member_list);
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Re-requests every page loaded so far with refresh forced. Example: with page 3,
				// pages 1, 2 and 3 are fetched again, each posting its own message.
				for(int i=1;i<=page;i++){
					loadData(i,true);
				}
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page is raised before the request; the handler lowers it again if this load
				// fails.
				page++;
				loadData(page,false);
			}
		});
        listUser = pullListView.getRefreshableView();
        listAdapter = new SearchUserAdapterNew(FriendSterMember.this, "[]");
        listUser.setAdapter(listAdapter);
        listUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row's tag, when set, is parsed as a member JSON object whose mem_userid opens
				// MyProfile; a parse failure is only logged.
				if(view.getTag()!=null){
					try {
						JSONObject userObject = new JSONObject((String)view.getTag());
						Intent user = new Intent(FriendSterMember.this, MyProfile.class);
						user.putExtra("userid", userObject.optInt("mem_userid"));
						startActivity(user);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
        page=1;
        loadData(page,false);
    }
	
	/**
	 * Closes the screen for the ster_member_btn_back view; other ids are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ster_member_btn_back:
			finish();
			break;
		
		default:
			break;
		}
	}
	

	/**
	 * The parameter page shadows the field, so the request and cache key use the value passed in,
	 * caching each group and page separately. arg1 carries that page and arg2 is 1 for a forced
	 * refresh, which lets the handler tell a failed pull-up apart.
	 */
	private void loadData(int page,boolean isRefresh) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getstermember");
						put("fs_id", fsid);
						put("pages", page);
						put("pic", "all");
					}
				};
				String key="getstermember"+fsid+"_"+page;
				Message msg = handler.obtainMessage(131081, page, isRefresh ? 1 : 0);
				try {
					msg.obj = app.getJSONObject(key, "https://app.host.example/app_api/v2.4.1/json_201411/jigou.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				handler.sendMessage(msg);
			}
		}).start();;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 131081:
				pullListView.onPullDownRefreshComplete();
				if (msg.obj != null) {
					jsonObject=(JSONObject)(msg.obj);
					if (jsonObject.optBoolean("type", false)) {
						// A missing pagesize counts as one page, which turns pull-up off below.
						pageSize=jsonObject.optInt("pagesize",1);
						long currentTime = new Date().getTime();
						refreshTime = jsonObject.optLong("refresh_time", currentTime / 1000);
						pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(refreshTime * 1000)));
						// refresh data older than a day, at most three times
						if (currentTime / 1000 - refreshTime > 86400L) {
							// Each retry asks the list to run a pull-down refresh, which reloads
							// all pages; the three-try cap stops data that stays old from
							// refreshing endlessly.
							if (app.isNetworkConnected() && retryTime < 3) {
								pullListView.doPullRefreshing(true, 0);
								retryTime++;
							}
						}
						// addData receives the JSON text of memArray, and notifyDataSetChanged
						// redraws the list.
						listAdapter.addData(jsonObject.optJSONArray("memArray").toString());
						listAdapter.notifyDataSetChanged();
						// Example: pagesize 3 with page 3 turns pull-up off; with page 2 it stays
						// on.
						if(page>=pageSize){
							pullListView.setPullLoadEnabled(false);
						}else {
							pullListView.setPullLoadEnabled(true);
						}
					} else {
						Util.showToastS(FriendSterMember.this, jsonObject.optString("msg"));
					}

				} else {
					Util.showToastS(FriendSterMember.this, R.string.load_failed);
				}
				if (page > 1)
					pullListView.onPullUpRefreshComplete();
				// Undoes the pull-up increment only when the failed message was a non-refresh load
				// for the current page beyond page 1. Example: a pull-up from 2 to 3 fails, page
				// returns to 2, and the next pull-up asks for page 3 again.
				if (msg.obj == null && msg.arg2 == 0 && msg.arg1 == page && page > 1)
					page--;
				pullListView.onPullDownRefreshComplete();
				// Hides the loading bar on every outcome of this message.
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	//异步加载数据
	private class LoadDataAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

		/**
		 * onPreExecute shows the progress bar and onPostExecute hides it, resetting the list
		 * adapter on true or showing a failure toast on false.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				listUser.setAdapter(listAdapter);
			} else {
				Util.showToastS(FriendSterMember.this, "加载失败");
			}
			if (progressBar.isShown()) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!progressBar.isShown()) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			return false;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back closes the screen directly and is consumed; other keys go to default handling.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
          return true;
       }
       return super.onKeyDown(keyCode, event);
    }

}
