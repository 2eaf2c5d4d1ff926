/*
 * Lists the user's friends and then fans in one paged pull-up list, and lets the user search other
 * users by phone number or nickname. loadData runs each request on a new thread and posts the JSON
 * result to handler, with the request code as the message's what. handler then appends or replaces
 * list rows, moves the paging forward, and may chain the next request. The fields action, page,
 * pageSize and keyword carry the current mode and paging between the pull-up listener, the search
 * button and the handler, all of which run on the main thread.
 */
package net.tortavia.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.InviteFriendAdapterNew;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class InviteFriend extends BaseActivity {
    private PullToRefreshListView pullListView;
    private ListView listView;
    private InviteFriendAdapterNew listAdapter;
    private JSONObject jsonObject;
    /**
     * Current page, counted from 1. It is raised before a pull-up load and lowered again when that
     * load fails.
     */
    private int page;
    /**
     * Total pages reported by the last response. It is compared with page to decide whether more
     * rows can be pulled.
     */
    private int pageSize;
    private int fsid;
    /**
     * Request code for the mode on screen. Friends and fans responses whose code no longer matches
     * it are dropped.
     */
    private int action;
    /**
     * Last searched text. A search with the same text is ignored, and friends or fans loads use an
     * empty string.
     */
    private String keyword;
    private AppContext app;
    private SharedPreferences sp;

    private View searchHead;
    private TextView edtSearch;
    private Button btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext)getApplication();
        fsid = getIntent().getIntExtra("friendsterId", 0);
        setContentView(R.layout.invite_friend);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        pullListView = (PullToRefreshListView) findViewById(R.id.invite_friend_list);
        pullListView.setPullLoadEnabled(true);
        // Only pull-up paging is used; pull-down refresh is turned off and its callback does
        // nothing.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the load so the handler sees the new number. The
                // keyword is encoded again each time; for friends or fans it is empty.
                page++;
                try {
                    String encoded = URLEncoder.encode(keyword, "utf-8");
                    loadData(action, page, encoded);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        listView = pullListView.getRefreshableView();
        searchHead = LayoutInflater.from(this).inflate(R.layout.search_head, null);
        edtSearch = (EditText) searchHead.findViewById(R.id.search_edt);
        btnSearch = (Button) searchHead.findViewById(R.id.search_btn_search);
        edtSearch.setHint("请输入手机号码或昵称进行搜索");
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyWord = edtSearch.getText().toString();
                // Empty input and a repeat of the current keyword do nothing, so pressing search
                // twice does not reload the same results.
                if (keyWord.length() > 0 && !keyWord.equals(keyword)) {
                    // search users
                    action = 131101;
                    page = 1;
                    // pageSize is reset to 1 until the response reports the real page count.
                    pageSize = 1;
                    keyword = keyWord;
                    try {
                        String encoded = URLEncoder.encode(keyword, "utf-8");
                        loadData(action, page, encoded);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The button stays disabled until the search response arrives, when the
                    // handler enables it again. This keeps searches from overlapping.
                    btnSearch.setClickable(false);
                }
            }
        });
        listView.addHeaderView(searchHead);
        // The adapter starts from an empty JSON array; rows arrive later through addData.
        listAdapter = new InviteFriendAdapterNew(this, "[]", fsid);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        page = 1;
        pageSize = 1;
        // load friends first
        action = 131102;
        keyword = "";
        // Friends load first with an empty keyword; the handler switches to fans once the friends
        // pages run out.
        loadData(action, page, keyword);
    }

    /**
     * Finishes the screen when the view with id tv_title is clicked; other views are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
        }
    }

    // 131101: search, 131102: friends, 131103: fans, 131106: SMS invite result
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 131102:
                    // The action check drops a friends response that arrives after the mode
                    // changed to search or fans. A null msg.obj means the request failed. The page
                    // is then stepped back so the next pull-up asks for the same page again.
                    if (action != 131102) break;
                    if (page > 1) pullListView.onPullUpRefreshComplete();
                    if (msg.obj != null) {
                        jsonObject = (JSONObject)msg.obj;
                        if (jsonObject.optBoolean("type")) {
                            pageSize = jsonObject.optInt("pagesize");
                            // A page count of zero or less means there are no friends, so the list
                            // moves straight on to fans at page 1.
                            if (pageSize <= 0) {
                                page = 1;
                                action = 131103;
                                loadData(action, page, keyword);
                            } else {
                                listAdapter.addData(jsonObject.optJSONArray("friArr").toString());
                                listAdapter.notifyDataSetChanged();
                            }
                            // after the last page of friends, continue with fans
                            if (pageSize > 0 && page >= pageSize) {
                                page = 1;
                                action = 131103;
                                loadData(action, page, keyword);
                            }
                        } else {
                            Util.toastS(InviteFriend.this, jsonObject.optString("msg"));
                        }
                    } else {
                        Util.toastS(InviteFriend.this, R.string.load_failed);
                        if (page > 1) page--;
                    }
                    break;
                case 131101:
                    if (msg.obj != null) {
                        jsonObject = (JSONObject) msg.obj;
                        if (jsonObject.optBoolean("type")) {
                            pageSize = jsonObject.optInt("pagesize");
                            // An empty result clears the list. Otherwise page 1 replaces the list
                            // and later pages append to it.
                            if (pageSize <= 0) {
                                Util.toastS(InviteFriend.this, "没有找到");
                                listAdapter.clearData();
                                listAdapter.notifyDataSetChanged();
                            } else {
                                if (page == 1) listAdapter.clearData();
                                listAdapter.addData(jsonObject.optJSONArray("userArr").toString());
                                listAdapter.notifyDataSetChanged();
                            }
                            // Pull-up stays enabled only while page is below pageSize. With
                            // pagesize 3, pages 1 and 2 allow another pull and page 3 stops it.
                            if (page >= pageSize) {
                                pullListView.setPullLoadEnabled(false);
                            } else {
                                pullListView.setPullLoadEnabled(true);
                            }
                        } else {
                            Util.toastS(InviteFriend.this, jsonObject.optString("msg"));
                        }
                    } else {
                        Util.toastS(InviteFriend.this, R.string.load_failed);
                    }
                    // For pull-up pages the refresh indicator is closed, and a failed page is
                    // stepped back. The search button is enabled again in every outcome.
                    if (page > 1) {
                        pullListView.onPullUpRefreshComplete();
                        if (msg.obj == null) page--;
                    }
                    if (!btnSearch.isClickable()) btnSearch.setClickable(true);
                    break;
                case 131106:
                    // Shows the message of the Result object and closes the screen.
                    Result result = (Result)msg.obj;
                    Util.toastS(InviteFriend.this, result.getMessage());
                    finish();
                    break;
                case 131103:
                    // Dropped unless fans is still the mode. With no fans, the notice appears only
                    // when the list also holds no friends. The refresh indicator is closed on
                    // every path through this case.
                    if (action != 131103) break;
                    if (msg.obj != null) {
                        jsonObject = (JSONObject)msg.obj;
                        if (jsonObject.optBoolean("type")) {
                            pageSize = jsonObject.optInt("pagesize");
                            if (pageSize <= 0) {
                                if (listAdapter.getCount() < 1) {
                                    Util.toastS(InviteFriend.this, "没有好友");
                                }
                            } else {
                                listAdapter.addData(jsonObject.optJSONArray("friArr").toString());
                                listAdapter.notifyDataSetChanged();
                            }
                            if (page >= pageSize) {
                                pullListView.setPullLoadEnabled(false);
                            } else {
                                pullListView.setPullLoadEnabled(true);
                            }
                        } else {
                            Util.toastS(InviteFriend.this, jsonObject.optString("msg"));
                        }
                    } else {
                        Util.toastS(InviteFriend.this, R.string.load_failed);
                        if (page > 1) page--;
                    }
                    pullListView.onPullUpRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The arguments are captured by the thread, so later changes to the fields of the same names
     * do not affect a request already started. The message's what is the action code, which is how
     * handler picks its case.
     */
    private void loadData(final int action, final int page, final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(action);
                msg.obj = null;
                // api_name joins the action name with the user id, or with the keyword for a
                // search, and then the page. For example, user 7 and page 2 give "userfriend72".
                String api_name = null;
                ArrayList<NameValuePair> params = null;
                switch (action) {
                    case 131102:
                        api_name = "userfriend";
                        api_name += user.getId();
                        api_name += page;
                        params = new ArrayList<NameValuePair>();
                        params.add(new NameValuePair("action", "userfriend"));
                        params.add(new NameValuePair("userid", user.getId() + ""));
                        params.add(new NameValuePair("pages", page + ""));
                        params.add(new NameValuePair("pic", "all"));
                        break;
                    case 131103:
                        api_name = "userfriendfans";
                        api_name += user.getId();
                        api_name += page;
                        params = new ArrayList<NameValuePair>();
                        params.add(new NameValuePair("action", "userfriendfans"));
                        params.add(new NameValuePair("userid", user.getId() + ""));
                        params.add(new NameValuePair("pages", page + ""));
                        params.add(new NameValuePair("pic", "all"));
                        break;
                    case 131101:
                        api_name = "searchuserlist";
                        api_name += keyword;
                        api_name += page;
                        params = new ArrayList<NameValuePair>();
                        params.add(new NameValuePair("action", "searchuserlist"));
                        params.add(new NameValuePair("keyword", keyword));
                        params.add(new NameValuePair("userid", user.getId() + ""));
                        params.add(new NameValuePair("pages", page + ""));
                        params.add(new NameValuePair("pic", "all"));
                        break;
                }
                // Any exception leaves msg.obj null, which the handler cases treat as a failed
                // load. The message is sent either way, so the handler always hears back.
                try {
                    msg.obj = app.getJSONObject(app, api_name,
                            "https://api.healthapp.example/app_api/v2.4.1/json_201411/userdata.jsp", true,
                            params);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closes the screen. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both lifecycle overrides only call the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
