/*
 * Searches circles by name and shows a recommended list until the user submits a query. Both modes
 * share one list and the fields action, page, pageSize and input: code 131099 loads recommended
 * circles and code 131100 loads name search results. loadData builds the mode's key and parameters
 * on a new thread, then posts the reply, or null, to the handler with the mode as message code.
 * The handler fills or replaces the adapter, decides whether pull-up may load more, and ends the
 * refresh and progress indicators. Clicking a row opens FriendSterjieshao with that row's tag
 * string.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.SearchCircleAdapterNew;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 查询圈子
 *
 */
public class SearchCircle extends BaseActivity {
    private AppContext app;
    private ProgressBar progressBar;
    private View searchHead;
    private EditText editText;
    private Button btnSearch;
    private PullToRefreshListView pullListView;
    private ListView listFriendster;
    /**
     * Starts out empty with "[]" and is later either appended to or replaced, depending on mode
     * and page.
     */
    private SearchCircleAdapterNew searchCircleAdapter;

    /**
     * Current mode code. The pull listeners reuse it, so a pull pages through whichever list was
     * requested last.
     */
    private int action;
    private int page;
    /**
     * Page count from the last successful reply; pull-up stays enabled only while page is below
     * it.
     */
    private int pageSize;
    /**
     * Last submitted query, kept raw. It is compared with new input to skip repeat searches and is
     * URL-encoded before each pull request.
     */
    private String input = "";

    private JSONObject jsonObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        setContentView(R.layout.search_circle);
        progressBar = (ProgressBar) findViewById(R.id.search_circle_progress_loading);
        // The search box lives in a header view added to the list, so it scrolls together with the
        // results.
        searchHead = LayoutInflater.from(this).inflate(R.layout.search_head, null);
        editText = (EditText) searchHead.findViewById(R.id.search_edt);
        editText.setHint("公众服务号/圈子名称");
        btnSearch = (Button) searchHead.findViewById(R.id.search_btn_search);
        pullListView = (PullToRefreshListView) findViewById(R.id.search_circle_list);
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(true);
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 1;
                        try {
                            loadData(action, page, URLEncoder.encode(input, "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page++;
                        try {
                            loadData(action, page, URLEncoder.encode(input, "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
        listFriendster = pullListView.getRefreshableView();
        // With the header added, list positions are offset from adapter rows, so the click
        // listener reads each view's tag instead of using the position.
        listFriendster.addHeaderView(searchHead);
        searchCircleAdapter = new SearchCircleAdapterNew(this, "[]");
        listFriendster.setAdapter(searchCircleAdapter);
        listFriendster.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent;
                String fanhui;
                // A null tag ends the click without navigating.
                fanhui = (String) (view.getTag());
                if (fanhui == null)
                    return;
                intent = new Intent(SearchCircle.this, FriendSterjieshao.class);
                intent.putExtra("friendster", fanhui);
                startActivity(intent);
            }
        });
        // Initial state: recommended mode, first page and an empty query sent unencoded.
        action = 131099;
        page = 1;
        pageSize = 1;
        input = "";
        loadData(action, page, input);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn_search:
                String inputNew = editText.getText().toString();
                // Ignores empty input and input equal to the last query, so pressing search twice
                // with the same text sends only one request.
                if (inputNew != null && inputNew.length() > 0
                        && !inputNew.equals(input)) {
                    action = 131100;
                    page = 1;
                    pageSize = 1;
                    input = inputNew;
                    try {
                        String inputUTF8 = URLEncoder.encode(input, "utf-8");
                        loadData(action, page, inputUTF8);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The button stays unclickable and the progress bar stays visible until the
                    // handler processes the 131100 reply.
                    btnSearch.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the clicked button's window token.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }
                break;
            case R.id.search_circle_tv_title:
                finish();
                break;
        }
    }

    /**
     * Created during construction on the main thread, so both modes' replies are applied there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 131099:
                    if (msg.obj != null) {
                        jsonObject = (JSONObject) msg.obj;
                        if (jsonObject.optBoolean("type", false)) {
                            // In recommended mode a missing pagesize counts as 1; zero or a
                            // negative value means there is nothing to show.
                            pageSize = jsonObject.optInt("pagesize",
                                    1);
                            if (pageSize <= 0) {
                                Util.toastS(SearchCircle.this, "无推荐圈子");
                            } else {
                                // Recommended results are appended to the current adapter for
                                // every page, including page 1.
                                searchCircleAdapter.addData(jsonObject
                                        .optJSONArray("fsArr")
                                        .toString());
                                listFriendster
                                        .setAdapter(searchCircleAdapter);
                            }
                            // For example, with pageSize 3, pages 1 and 2 keep pull-up on and page
                            // 3 turns it off.
                            if (page >= pageSize) {
                                pullListView.setPullLoadEnabled(false);
                            } else {
                                pullListView.setPullLoadEnabled(true);
                            }
                        } else {
                            Util.toastS(SearchCircle.this,
                                    jsonObject.optString("msg"));
                        }
                    } else {
                        Util.toastS(SearchCircle.this, R.string.load_failed);
                    }
                    // Pull-up completion is signalled only past the first page, while pull-down
                    // completion is signalled on every reply.
                    if (page > 1) {
                        pullListView.onPullUpRefreshComplete();
                    }
                    pullListView.onPullDownRefreshComplete();
                    if (progressBar.isShown())
                        progressBar.setVisibility(View.INVISIBLE);
                    break;
                case 131100:
                    if (msg.obj != null) {
                        jsonObject = (JSONObject) msg.obj;
                        if (jsonObject.optBoolean("type", false)) {
                            // Unlike recommended mode, a missing pagesize defaults to 0 here and
                            // is treated as no results.
                            pageSize = jsonObject.optInt("pagesize",
                                    0);
                            if (pageSize <= 0) {
                                Util.toastS(SearchCircle.this, "没有找到");
                                // When there are no results, a fresh empty adapter is installed to
                                // clear the list.
                                searchCircleAdapter = new SearchCircleAdapterNew(SearchCircle.this, "[]");
                                listFriendster.setAdapter(searchCircleAdapter);
                            } else {
                                // Page 1 replaces the adapter so a new query drops the old rows;
                                // later pages are appended.
                                if (page > 1) {
                                    searchCircleAdapter.addData(jsonObject
                                            .optJSONArray("fsArr")
                                            .toString());
                                    listFriendster
                                            .setAdapter(searchCircleAdapter);
                                } else {
                                    searchCircleAdapter = new SearchCircleAdapterNew(
                                            SearchCircle.this, jsonObject
                                            .optJSONArray("fsArr")
                                            .toString());
                                    listFriendster
                                            .setAdapter(searchCircleAdapter);
                                }
                            }
                            if (page >= pageSize) {
                                pullListView.setPullLoadEnabled(false);
                            } else {
                                pullListView.setPullLoadEnabled(true);
                            }
                        } else {
                            Util.toastS(SearchCircle.this,
                                    jsonObject.optString("msg"));
                        }
                    } else {
                        Util.toastS(SearchCircle.this, R.string.load_failed);
                    }
                    if (page > 1) {
                        pullListView.onPullUpRefreshComplete();
                    }
                    pullListView.onPullDownRefreshComplete();
                    // Re-enables the search button that onClick disabled, after success and
                    // failure alike.
                    if (!btnSearch.isClickable()) {
                        btnSearch.setClickable(true);
                    }
                    if (progressBar.isShown())
                        progressBar.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs the request on a new thread. The final parameters fix action, page and keyword at call
     * time, so later field changes do not affect it. keyword arrives already URL-encoded, except
     * in the first call from onCreate, which passes the empty input.
     */
    private void loadData(final int action, final int page, final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(action);
                // obj stays null if getJSONObject throws, and the handler reports that as a load
                // failure.
                msg.obj = null;
                HashMap<String, Object> params = null;
                String key = null;
                switch (action) {
                    case 131099:
                        // Recommended key; for example, uid 42 and page 2 give getRecomSter42_2.
                        key = "getRecomSter"
                                + app.getLoginUid() + "_" + page;
                        params = new HashMap<String, Object>() {
                            {
                                put("action",
                                        "getRecomSter");
                                put("userid", app.getLoginUid());
                                put("pages", page);
                                put("pic", "all");
                            }
                        };
                        break;
                    case 131100:
                        // Search key made of the action name, the encoded keyword and the page,
                        // with no user id; for example, keyword abc on page 1 gives
                        // searchsterabc1.
                        key = "searchster" + keyword
                                + page;
                        params = new HashMap<String, Object>() {
                            {
                                put("action",
                                        "searchster");
                                put("fs_name", keyword);
                                put("userid", app.getLoginUid());
                                put("pages", page);
                                put("pic", "all");
                            }
                        };
                        break;
                }
                try {
                    // The refresh flag is true in both modes.
                    msg.obj = app.getJSONObject(key,
                            "https://app.vendor.example/app_api/v2.4.1/json_201411/jigou.jsp", true,
                            params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even after an exception so the handler can stop the indicators.
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
