/*
 * Shows a pull-to-refresh feed of posts for circle 419, fetched one page at a time from a JSON
 * endpoint. The first load in onCreate and every pull go through loadData, which fetches on a
 * worker thread and posts the result to handler. Each pull sets the shared page, pageSize,
 * pageCount and action fields before calling loadData, and handler reads those fields to decide
 * how the result is merged into listAdapter. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, refreshes or patches the list when other screens report changes. onDestroy
 * writes the merged list back to the disk cache under the first-page key.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.PlazaListAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class EventsNearby extends BaseActivity {
    
    private AppContext app;
    private TextView tvTitle;
    private View emptyProgressView;
    private View emptyRefreshView;
    private ListView listView;
    private PullToRefreshListView pullListView;
    private PlazaListAdapter listAdapter;
    private BroadcastReceiver myRecever;
    /**
     * Month, day and 24-hour time for the pull header's last-updated label.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    /**
     * Current 1-based page. Pull-down resets it to 1, pull-up increments it, and a failed pull-up
     * steps it back.
     */
    private int page;
    /**
     * Total page count that the server reports as pagesize. Load-more stays enabled only while
     * page is below it.
     */
    private int pageSize;
    /**
     * Chooses how handler merges a response: 131081 puts it at the head of the list and 131107
     * appends it.
     */
    private int action;
    /**
     * Counts head-path responses since the last reset. putTempToData runs once this count reaches
     * page.
     */
    private int pageCount;
    private int userid;
    /**
     * Server refresh time, in seconds since the epoch, taken from the latest successful response.
     */
    private long refreshTime;
    /**
     * Latest response object. onDestroy reuses it as the envelope for the cached first page.
     */
    private JSONObject jsonObject;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (AppContext) getApplication();
        // Uses the logged-in user's id when the launching intent carries no userid.
        userid = getIntent().getIntExtra("userid", app.getLoginUid());
        
        setContentView(R.layout.actionbar_pulltorefreshlist);
        
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("附近新鲜事");
        findViewById(R.id.ib1).setVisibility(View.VISIBLE);
        
        emptyProgressView = findViewById(R.id.empty_progress_view);
        emptyRefreshView = findViewById(R.id.empty_refresh_view);
        
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        pullListView.setBackgroundResource(R.color.background);
        // Load-more stays off until a response shows more pages than the current one.
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts paging over, so the merge counters go back to their starting
                // values.
                page = 1;
                pageSize = 1;
                pageCount = 0;
                action = 131081;
                loadData(page, true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request. Handler steps it back if this request
                // returns no object.
                page++;
                action = 131107;
                loadData(page, true);
            }
        });
        listView = pullListView.getRefreshableView();
        listView.setEmptyView(emptyProgressView);
        listAdapter = new PlazaListAdapter(this, "[]");  
        listView.setDividerHeight(Util.dip2px(this, 12));
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only rows whose view carries a tag open the detail screen, and the tag is passed
                // on as the tweet string.
                if (view.getTag() != null) {
                    Intent intent = new Intent(EventsNearby.this, TweetDetailsNew.class);
                    intent.putExtra("tweet", (String) view.getTag());
                    startActivity(intent);
                }
            }
        });
        
        // Sets the same starting state as a pull-down, before the receiver is registered and the
        // first load begins.
        page = 1;
        pageSize = 1;
        pageCount=0;
        action = 131081;
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("yx.nianjia.com.cn.MOMENT");
        
        myRecever = new BroadcastReceiver() {
            
            @Override public void onReceive(Context context, Intent intent) {                                      
                // Each case acts only when the fsid extra is 419. Cases 131082 and 131093 run a
                // pull-down, while 131083 and 131084 parse the tweet extra and merge it in.
                switch(intent.getIntExtra("action", 0)){
                case 131082:
                    if(intent.getIntExtra("fsid", 0)==419 && pullListView != null){
                        pullListView.doPullRefreshing(true, 0);
                    }
                    
                    break;
                case 131083:
                    if(intent.getIntExtra("fsid", 0) == 419 && listAdapter != null){
                        try {
                            // putObject's return value decides whether the list redraws. A tweet
                            // extra that is not valid JSON is logged and ignored.
                            JSONObject jsonObject =  new JSONObject(intent.getStringExtra("tweet"));
                            if(listAdapter.putObject(jsonObject)){
                                listAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 131084:
                    if(intent.getIntExtra("fsid", 0) == 419 && listAdapter != null){
                        try {
                            JSONObject jsonObject =  new JSONObject(intent.getStringExtra("tweet"));
                            if(listAdapter.putObject(jsonObject)){
                                listAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    
                case 131093:
                    if(intent.getIntExtra("fsid", 0) == 419 && pullListView != null){
                        pullListView.doPullRefreshing(true, 0);
                    }
                    break;
            }
            }
        };  
        registerReceiver(myRecever, intentFilter);
        // This first load passes isRefresh false, whereas both pull handlers pass true.
        loadData(page, false);
    }

    /** The moments of the 新鲜事 circle (419), one page; the answer goes to the handler as 131081. */
    private void loadData(final int page, final boolean isRefresh) {
        new Thread() {
            public void run() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("action", "getFriendSter");
                params.put("userid", userid);
                params.put("fs_id", 419);
                params.put("pages", page);
                params.put("pic", "all");
                // The message is always sent. If the request throws, obj stays null and handler
                // shows the load-failed toast.
                Message msg = handler.obtainMessage(131081);
                try {
                    // The cache key joins the user id and the page, so page 1 uses the same key
                    // that onDestroy writes.
                    msg.obj = app.getJSONObject("getFriendSter" + userid + "_" + page,
                            "https://app.example/app_api/v2.4.1/json_201411/jigou.jsp", isRefresh, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.empty_refresh_view:
            pullListView.doPullRefreshing(true, 0);
            break;
        case R.id.ib1:
            Intent intent = new Intent(this, PostMoment.class);
            intent.putExtra("isShare", false);
            intent.putExtra("fsname", "新鲜事");
            intent.putExtra("fsid", 419);
            startActivity(intent);
            break;
        case R.id.tv_title:
            this.finish();
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myRecever);
        
        super.onDestroy();
        
        try {
            // Replaces artArr in the last response with whatever the adapter holds now, then
            // stores the result as the first page.
            if(listAdapter != null && listAdapter.getData() != null && jsonObject != null){
                jsonObject.put("artArr", listAdapter.getData());
                
                String key = "getFriendSter"+userid+"_1";
                app.setDiskCache(key, jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 131081:
                    if(msg.obj != null){
                        jsonObject = (JSONObject) msg.obj;
                        // A type of false marks a server-side failure. The toast shows the
                        // response's msg, or a generic error when msg is absent.
                        if(jsonObject.optBoolean("type", false)){
                            pageSize = jsonObject.optInt("pagesize", 1);
                            
                            long currentTime =  new Date().getTime();
                            // Falls back to the current time, in seconds, when the response has no
                            // refresh_time.
                            refreshTime = jsonObject.optLong("refresh_time", currentTime / 1000);
                            
                            // While online, a response more than an hour old takes the head path.
                            // For example, a refresh_time 4000 s before now gives 4000 > 3600, so
                            // action becomes 131081 even after a pull-up.
                            if(currentTime/1000 - refreshTime > 3600 && app.isNetworkConnected()){
                                action = 131081;
                            }
                            
                            if(action == 131107){
                                listAdapter.addData(jsonObject.optJSONArray("artArr").toString());
                            }else{
                                listAdapter.addDataToHead(jsonObject.optJSONArray("artArr").toString());
                                
                                pageCount ++;
                                // After a pull-down page is 1, so the first head response raises
                                // pageCount to 1 and calls putTempToData.
                                if(pageCount >= page){
                                    listAdapter.putTempToData();
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                            
                            // For example, page 2 with pagesize 5 keeps load-more on, while page 5
                            // turns it off.
                            if(page >= pageSize){
                                pullListView.setPullLoadEnabled(false);
                            }else{
                                pullListView.setPullLoadEnabled(true);
                            }
                        }else{
                            Util.toastS(EventsNearby.this, jsonObject.optString("msg",getString(R.string.unknow_error)));
                        }
                    }else{
                        Util.toastS(EventsNearby.this, R.string.load_failed);
                    }
                    // refreshTime is in seconds, hence the multiplication. After a failed load,
                    // the previous time is shown.
                    pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(refreshTime*1000)));
                    // A page above 1 means the request came from a pull-up, so the matching
                    // indicator is closed.
                    if (page > 1) {
                        pullListView.onPullUpRefreshComplete();
                    } else {
                        pullListView.onPullDownRefreshComplete();
                    }
                    // A pull-up that returned no object undoes its increment. If page 3 fails,
                    // page drops back to 2, so the next pull-up asks for page 3 again.
                    if (msg.obj == null && action == 131107 && page > 1) {
                        page--;
                    }
                    
                    // After the first response, the spinner empty view is swapped for the
                    // tap-to-refresh view, whose click starts a pull-down.
                    if (emptyProgressView.isShown()) {
                        emptyProgressView.setVisibility(View.GONE);
                        listView.setEmptyView(emptyRefreshView);
                    }
                    break;
            }
        }
    };
}
