/*
 * Shows a pull-to-refresh list of entries below a header that holds an auto-rotating ad pager with
 * dot indicators and a grid of keyword tags. Two worker threads fetch data and post the result to
 * one main-thread handler. loadData fetches the tags and ads as REF. addListData fetches one list
 * page, as REFLIST for the first page or ADDMORE for later pages. The isLoad and isLoad2 flags
 * mark which fetch is in flight; tag taps are refused while either is set. A Timer posts a message
 * every five seconds to advance the ad pager.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.AdPagerAdapter2;
import net.velsaro.app.adapter.BaseAdapterHelper;
import net.velsaro.app.adapter.QuickAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HealthFame extends BaseActivity implements View.OnClickListener {

    /**
     * Application object that supplies the login user id and performs the JSON fetches; it is also
     * the context for some toasts.
     */
    private AppContext app;
    private ViewPager vpAd;
    private AdPagerAdapter2 pagerAdapter;
    private LinearLayout llIndicator;

    /**
     * One dot per ad page, rebuilt by initAD and indexed by currentPager.
     */
    private ImageView[] indicators;
    /**
     * Index of the ad page now shown; the timer tick wraps it back to 0 when it reaches the
     * adapter count.
     */
    private int currentPager;
    private LinearLayout llContainer;
    private Timer timer;
    PullToRefreshListView mRefreshListView;
    private ListView mListView;

    /**
     * Handler message codes: REF carries the tag and ad JSON, REFLIST the first list page, and
     * ADDMORE any later page.
     */
    static final int REF = 100;
    static final int REFLIST = 101;
    static final int ADDMORE = 202;

    private ArrayAdapter<String> mGvTagAdapter;
    private GridView mGvTag;
    ArrayList<String> mGvTagList;

    private QuickAdapter<HashMap<String, Object>> listAdapter;
    /**
     * Rows behind the list adapter. They are cleared when page 1 arrives and appended to
     * otherwise.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

    private int gTagH = 0;
    LinearLayout linearLayout;
    private ArrayList<TextView> textViewslist = new ArrayList<TextView>();
    /**
     * Tag view that is highlighted now, or null when no tag is selected.
     */
    TextView oldtTextView;
    /**
     * Number of the last list page loaded, set from the response in initDataList; addListData
     * requests this value plus one.
     */
    int page = 0;

    /**
     * Keyword taken from the selected tag. An empty string means the list is not filtered.
     */
    String keyString = "";
    /**
     * Set true on the worker thread when a fetch starts, and set false by the handler once its
     * result is handled (isLoad for the list, isLoad2 for the header).
     */
    boolean isLoad = false;
    boolean isLoad2 = false;

    /**
     * 读取数据
     *
     * @param isRef 是否刷新
     */
    private void loadData(final boolean isRef) {
        // The fetch runs off the main thread. On an exception, obj stays null and the code is
        // still REF, so the handler both reports the error and clears isLoad2.
        new Thread(new Runnable() {
            public void run() {
                isLoad2 = true;
                Message message = new Message();
                try {
                    message.obj = getData(isRef);
                    message.what = REF;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = REF;
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * pages is the number of the page already loaded, and the request asks for pages + 1. Example:
     * after two pages, a pull-up passes 2, page 3 is requested, and the message is ADDMORE;
     * passing 0 requests page 1 as REFLIST, which replaces the list.
     */
    private void addListData(final boolean isRef, final String key, final int pages) {
        new Thread(new Runnable() {
            public void run() {
                isLoad = true;
                Message message = new Message();
                try {
                    message.obj = getListData(isRef, key, pages + 1);
                    if (pages == 0) {
                        message.what = REFLIST;
                    } else {
                        message.what = ADDMORE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The same code is chosen on failure so that the handler still clears isLoad.
                    message.what = pages == 0 ? REFLIST : ADDMORE;
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 解析标签和广告数据
     */
    private void initData(JSONObject jsonObject) {
        // A null object means the fetch failed or threw an exception.
        if (jsonObject == null) {
            Util.showToastS(this, "发生未知错误");
            return;
        }
        // The server's boolean "type" marks success. When it is false, its "msg" text is shown, or
        // a generic text if "msg" is missing.
        if (!jsonObject.optBoolean("type")) {
            Util.showToastS(this, jsonObject.optString("msg", "发生未知错误"));
            return;
        }
        // 解析数据
        initDataGrid(jsonObject.optJSONObject("kyjson"));
        initAD(jsonObject.optJSONArray("adArray"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_fame);

        app = (AppContext) getApplication();

        // Views must exist before the fetches start, because the handler uses the list and the
        // header views.
        initView();
        loadData(false);
        // page is still 0 here, so page 1 is requested and arrives as REFLIST.
        addListData(false, "", page);
        mRefreshListView.doPullRefreshing(true, 15);

    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage may touch
     * views. Every message, including the ad timer tick, ends both refresh states and restamps the
     * last-updated label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The label is formatted as month-day and hour:minute.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
            mRefreshListView.onPullDownRefreshComplete();
            mRefreshListView.onPullUpRefreshComplete();
            mRefreshListView.setLastUpdatedLabel(mSimpleDateFormat.format(new Date()));
            switch (msg.what) {
                case REF:
                    initData((JSONObject) msg.obj);
                    isLoad2 = false;
                    break;
                case REFLIST:
                    // Only a response whose "type" is true is used. An empty array swaps in an
                    // empty adapter and shows a toast naming the keyword. Otherwise the rows are
                    // built, using the page number that getListData wrote into the response.
                    if (msg.obj != null && ((JSONObject) msg.obj).optBoolean("type")) {
                        if (((JSONObject) msg.obj).optJSONArray("mingyiArray").length() == 0) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.gv_tag_search_item, R.id.tv_tag_search, new ArrayList<String>());
                            mListView.setAdapter(adapter);
                            Util.showToastS(app, "亲!" + keyString + "没有信息哦");
                        } else {
                            initDataList(((JSONObject) msg.obj).optJSONArray("mingyiArray"), ((JSONObject) msg.obj).optInt("pages"));
                        }
                    }
                    isLoad = false;
                    break;
                case ADDMORE:
                    JSONObject json = (JSONObject) msg.obj;
                    if (json != null) {
                        // "pages" is the requested page number written by getListData, and
                        // "pagesize" comes from the server. Example: with pagesize 3, a request
                        // for page 4 shows the toast and leaves the list and page unchanged.
                        if (json.optInt("pages") > json.optInt("pagesize")) {
                            Util.showToastS(app, "没有更多内容了哦！");
                        } else {
                            // 刷新但保持位置
                            int pos = mListView.getFirstVisiblePosition();
                            // 获得第一个列表项的View
                            Point point = new Point();
                            if (mListView.getChildCount() > 0) {
                                View childView = mListView.getChildAt(0);
                                if (childView != null) {
                                    mListView.getChildVisibleRect(childView, new Rect(), point);
                                }
                            }
                            int fromTop = point.y;

                            initDataList(((JSONObject) msg.obj).optJSONArray("mingyiArray"), ((JSONObject) msg.obj).optInt("pages"));
                            // When the page had no rows, the list scrolls to its end; otherwise
                            // the saved position and offset are restored.
                            if (json.optJSONArray("mingyiArray").length() == 0) {
                                mListView.setSelection(arrayList.size());
                            } else {
                                mListView.setSelectionFromTop(pos - 1, fromTop);
                            }
                        }
                    }
                    isLoad = false;
                    break;

                // Timer tick: advances the ad page and wraps at the count. With 3 pages the index
                // goes 1, 2, then back to 0. All dots are then reset and only the current one is
                // marked.
                case 131090:
                    currentPager = currentPager + 1;
                    if (currentPager == pagerAdapter.getCount()) {
                        currentPager = 0;
                    }
                    vpAd.setCurrentItem(currentPager, true);

                    // 指示器
                    for (int i = 0; i < indicators.length; i++) {
                        indicators[i].setImageResource(R.drawable.dot_normal);
                    }
                    indicators[currentPager % pagerAdapter.getCount()].setImageResource(R.drawable.dot_focused);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Enables both pull directions. Pull-down reloads the header data and page 1 for the current
     * keyword; pull-up loads the next page.
     */
    private void initPullRefreshList() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);

        // 设置下拉刷新和上拉加载是否可用
        mRefreshListView.setPullLoadEnabled(true);
        mRefreshListView.setPullRefreshEnabled(true);

        // 设置刷新事件监听
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both fetches run at the same time, and each clears its own flag when its message
                // is handled.
                loadData(true);
                addListData(true, keyString, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page holds the last loaded page number, so this requests the next one.
                addListData(true, keyString, page);
            }
        });

        // 返回值实际上就是mListView
        mListView = mRefreshListView.getRefreshableView();

        // 关闭滚动条
        mListView.setVerticalScrollBarEnabled(false);
        // 取消分割线
        mListView.setDivider(getResources().getDrawable(android.R.color.transparent));
        mListView.setSelector(android.R.color.transparent);

        // The divider drawable is transparent, so the 1 dp divider height acts only as spacing
        // between rows.
        mListView.setDividerHeight(Util.dip2px(this, 1));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view occupies list position 0, so position - 1 indexes arrayList. The
                // row's fields are passed to HealthFameCout as extras.
                HashMap<String, Object> map = arrayList.get(position - 1);
                Intent intent = new Intent(HealthFame.this, HealthFameCout.class);
                intent.putExtra("content", (String) (map.get("content")));
                intent.putExtra("bigfile", (String) (map.get("bigfile")));
                intent.putExtra("jg_id", (String) (map.get("jg_id")));
                intent.putExtra("newstitle", (String) (map.get("newstitle")));
                startActivity(intent);
            }
        });

    }

    /**
     * 通过Action取数据
     */
    JSONObject getData(boolean isRef) throws Exception {
        // Builds the request params. The key is Util.MD5Lower16 of the endpoint, action and user
        // id, and app.getJSONObject receives it along with isRef and the params.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getMingyiIndex");
        params.put("userid", app.getLoginUid() + ""); // 用户id
        String key = Util.MD5Lower16("https://api.healthapp.example/app_api/v2.4.1/json_201411/healthserver.jsp" + params.get("action") + params.get("userid"));
        JSONObject jsonObject = app.getJSONObject(key, "https://api.healthapp.example/app_api/v2.4.1/json_201411/healthserver.jsp", isRef, params);
        return jsonObject;
    }

    /**
     * 通过Action取数据
     */
    JSONObject getListData(boolean isRef, String keyW, int pages) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getMingyiList");
        params.put("userid", app.getLoginUid() + ""); // 用户id
        params.put("pages", pages + "");
        // The keyword is URL-encoded as UTF-8 before it is sent; an empty keyword stays empty.
        params.put("keyword", URLEncoder.encode(keyW, "utf-8"));
        String key = Util.MD5Lower16("https://api.healthapp.example/app_api/v2.4.1/json_201411/healthserver.jsp" + params.get("action") + params.get("userid"));
        JSONObject jsonObject = app.getJSONObject(key, "https://api.healthapp.example/app_api/v2.4.1/json_201411/healthserver.jsp", isRef, params);
        if (jsonObject != null) {
            // Writes the requested page number into the response, overwriting any server value of
            // the same name. The handler and initDataList use it to tell the first page from later
            // ones.
            jsonObject.put("pages", pages);
        }
        return jsonObject;
    }

    /**
     * 广告栏
     */
    private void initAD(JSONArray ad) {
        // A null array leaves the current pager and dots as they are.
        if (ad == null) {
            return;
        }
        pagerAdapter = new AdPagerAdapter2(this, ad.toString());
        vpAd.setAdapter(pagerAdapter);

        indicators = new ImageView[pagerAdapter.getCount()];
        // One shared 10x10 px params object with 10 px side margins is used for every dot.
        LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(10, 10);
        params_linear.setMargins(10, 0, 10, 0);

        llIndicator.removeAllViewsInLayout();
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(this);
            indicators[i].setLayoutParams(params_linear);
            indicators[i].setImageResource(R.drawable.dot_normal);
            llIndicator.addView(indicators[i]);
        }

        // Resets to the first page. With zero pages, the old timer is stopped and the method
        // returns, because there is no indicators[0] to mark.
        currentPager = 0;
        if (indicators.length == 0) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            return;
        }
        indicators[currentPager].setImageResource(R.drawable.dot_focused);

        // 自动切换
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(131090);
            }
        }, 5000, 5000);
    }

    private void initView() {
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("名医名院");

        // The header is inflated and added before any adapter is set on the list, as older
        // ListView versions require.
        linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.health_fame_list_hand, null);
        initPullRefreshList();
        mListView.addHeaderView(linearLayout);

        vpAd = (ViewPager) linearLayout.findViewById(R.id.service_vp_ad);
        llIndicator = (LinearLayout) linearLayout.findViewById(R.id.service_ll_indicator);

        mGvTag = (GridView) linearLayout.findViewById(R.id.gv_tag_search);
        mGvTag.setVisibility(View.VISIBLE);
        mGvTag.setSelector(android.R.color.white);

    }

    /**
     * 初始化标签
     *
     * @param jsonObject
     */
    private void initDataGrid(JSONObject jsonObject) {
        // Builds the tags only when there are none yet or at most one, so later refreshes keep the
        // existing tags and their highlight. It reads keys ky1 to kyN, where N is the object's key
        // count, and a missing key gives "". Example: 3 keys read ky1, ky2 and ky3.
        if (jsonObject == null) {
            return;
        }

        if (mGvTagList == null || mGvTagList.size() <= 1) {
            mGvTagList = new ArrayList<String>();
            for (int i = 0; i < jsonObject.length(); i++) {
                mGvTagList.add(jsonObject.optString("ky" + (i + 1), ""));
            }
            mGvTagAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.gv_tag_search_item, R.id.tv_tag_search, mGvTagList);
            mGvTag.setAdapter(mGvTagAdapter);
            mGvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // While either fetch is running, the tap is refused and a toast is shown.
                    if (!isLoad && !isLoad2) {
                        TextView textView = (TextView) ((LinearLayout) view).findViewById(R.id.tv_tag_search);
                        // The old highlight is always cleared. Tapping the selected tag again
                        // deselects it and empties the keyword; tapping another tag highlights it
                        // and uses its text as the keyword.
                        if (oldtTextView != null) {
                            oldtTextView.setBackgroundResource(R.drawable.gv_tag_search_item_bg);
                        }
                        if (textView != oldtTextView) {
                            textView.setBackgroundColor(getResources().getColor(R.color.base));
                            keyString = textView.getText().toString();
                            oldtTextView = textView;
                        } else {
                            keyString = "";
                            oldtTextView = null;
                        }
                        // Starts a refresh so that the list reloads with the new keyword.
                        mRefreshListView.doPullRefreshing(true, 15);
                    } else {
                        Util.showToastS(getApplicationContext(), "亲！请等我忙完再操作吧");
                    }
                }
            });
        }
    }

    private void initDataList(JSONArray jsonArray, int pages) {
        // A null array changes neither the rows nor page.
        if (jsonArray == null) {
            return;
        }
        JSONObject jsonObject;
        // Page 1 means a new query, so the old rows are dropped; any other page is appended.
        if (pages == 1) {
            arrayList.clear();
            page = 0;
        }
        page = pages;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            // Each non-null object becomes a map of string fields, with missing fields set to "".
            if (jsonObject != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", jsonObject.optString("id", ""));
                map.put("newstitle", jsonObject.optString("newstitle", ""));
                map.put("bigfile", jsonObject.optString("bigfile", ""));
                map.put("jg_id", jsonObject.optString("jg_id", ""));
                map.put("smallfile", jsonObject.optString("smallfile", ""));
                map.put("classnavicontent", jsonObject.optString("classnavicontent", ""));
                map.put("content", jsonObject.optString("content", ""));
                arrayList.add(map);
            }
        }
        // A new adapter is built on every call, which is why the ADDMORE path saves and restores
        // the scroll position.
        listAdapter = new QuickAdapter<HashMap<String, Object>>(getApplicationContext(), R.layout.health_fame_list_cell, arrayList) {
            @Override
            protected void convert(BaseAdapterHelper helper, HashMap<String, Object> item) {

                helper.setText(R.id.item_title, (String) item.get("newstitle"));
                helper.setText(R.id.item_cout, (String) item.get("classnavicontent"));
                helper.setImageUrl(R.id.item_image, (String) item.get("smallfile"));

            }
        };
        mListView.setAdapter(listAdapter);

    }

    @Override
    protected void onDestroy() {
        // Stops the ticker and removes queued ticks so that the handler does not update the pager
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(131090);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A click on the title view closes the screen.
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;


        }
    }
}
