/*
 * Shows a pull-to-refresh list of reports for the member held in IndexActivity.currentMember. A
 * pull-down, also requested from code at the end of initView, starts a background thread that
 * calls getData and posts the JSON reply to the handler as a REF message. The handler runs on the
 * main thread: it ends the refresh animation, then either passes the reply's jsonArray to refData
 * or shows the reply's msg as a toast. refData rebuilds the shared arrayList and a new
 * QuickAdapter from it. Item clicks read the same arrayList by position and open PhoneCareService
 * with that entry's link and title.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.health.activity.IndexActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.BaseAdapterHelper;
import net.velsaro.app.adapter.QuickAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class ReportListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mRefreshListView ;
    private ListView mListView ;
    /**
     * Replaced by a new instance on each successful load rather than updated in place; the
     * ListView receives each new one through setAdapter.
     */
    private QuickAdapter<HashMap<String, Object>> listAdapter;

    private AppContext mAppContext;
    /**
     * Message code used both by the worker thread when posting and by the handler's switch, so the
     * two uses must stay equal.
     */
    private static final int REF = 100;
    /**
     * Rows behind the list, one map per reply entry. It is created in onCreate, cleared and
     * refilled only in refData, and indexed by list position in the click listener, so its order
     * must match the adapter's.
     */
    private ArrayList<HashMap<String, Object>> arrayList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_list_activity);

        mAppContext = (AppContext) getApplication();
        // Created before initView so that neither the click listener nor refData ever sees null.
        arrayList = new ArrayList<HashMap<String, Object>>();

        initView();

    }

    /**
     * The Handler is created during construction on the main thread, so handleMessage runs there
     * and may touch views. An empty REF message from a failed request still stops the refresh, but
     * it leaves the list unchanged because obj is null.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SimpleDateFormat")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case REF: {

                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
                            "MM-dd HH:mm");

                    // Refresh state ends before the reply is checked, so the spinner stops even
                    // when the reply is null or reports failure.
                    mRefreshListView.onPullDownRefreshComplete();
                    mRefreshListView.onPullUpRefreshComplete();
                    // The label shows the refresh time as month-day hour:minute, for example 03-07
                    // 14:05.
                    mRefreshListView.setLastUpdatedLabel(mSimpleDateFormat.format(new Date()));

                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject != null) {
                        // A true type flag marks success. A missing flag counts as failure and
                        // shows the server's msg, or the default error text when msg is absent.
                        if (jsonObject.optBoolean("type")) {

                            refData(jsonObject.optJSONArray("jsonArray"));

                        } else {
                            Util.showToastS(mAppContext, jsonObject.optString("msg", "发生未知错误"));
                        }
                    }
                    break;
                }
            }
        }
    };

    private void initView() {

        ((TextView) findViewById(R.id.tv_title)).setText("健康建议");

        mRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        // Only pull-down is enabled, which is why onPullUpToRefresh below is empty.
        mRefreshListView.setPullLoadEnabled(false);
        mRefreshListView.setPullRefreshEnabled(true);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // The network call runs off the main thread, and its result returns only through
                // handler.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObject = getData(true);
                            Message message = new Message();
                            message.what = REF;
                            message.obj = jsonObject;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception still produces an empty REF message, so the handler
                            // can end the pull-down state.
                            handler.sendEmptyMessage(REF);
                        }
                    }
                }).start();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }
        });
        mListView = mRefreshListView.getRefreshableView();
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDivider(getResources().getDrawable(
                android.R.color.transparent));
        mListView.setSelector(android.R.color.transparent);
        mListView.setDividerHeight(Util.dip2px(this, 1));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position is used directly as the arrayList index; this holds only while no
                // header view is added to the list.
                HashMap<String, Object> map = arrayList.get(position);
                Intent intent = new Intent(ReportListActivity.this, PhoneCareService.class);
                // These extras are the report_url and title values stored by refData.
                intent.putExtra("http", (String)map.get("http"));
                intent.putExtra("title", (String)map.get("title"));
                startActivity(intent);


            }
        });

        // Requests a pull-down refresh from code. The first load depends on this call, because
        // nothing else in onCreate fetches data.
        mRefreshListView.doPullRefreshing(true, 15);
    }

    /**
     * Runs on the worker thread and blocks while AppContext.getJSONObject fetches the report list,
     * with isRef forwarded unchanged. The request carries action getReport, the login uid as
     * userid and the selected member's key_userid as foruserid. Exceptions propagate to the
     * caller, which turns them into an empty REF message.
     */
    JSONObject getData(boolean isRef) throws Exception {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getReport");
        // Appending "" converts the login uid to a String for the String-typed map.
        params.put("userid", mAppContext.getLoginUid() + "");
        params.put("foruserid", IndexActivity.currentMember.get("key_userid"));

        Util.MD5Lower16("https://app.vendor.example/app_api/v2.4.1/json_201411/guanai.jsp"
                + params.get("action")
                + params.get("userid")
                + params.get("foruserid"));

        JSONObject jsonObject = mAppContext.getJSONObject(null,
                "https://app.vendor.example/app_api/v2.4.1/json_201411/guanai.jsp",
                isRef, params);

        return jsonObject;
    }

    /**
     * Called only from the handler, on the main thread. A null array leaves the current rows
     * untouched. An empty array shows a toast and then still clears and rebinds the list, so old
     * rows disappear.
     */
    private void refData(JSONArray jsonArray) {

        if (jsonArray == null)
            return;
        if(jsonArray.length() == 0){
            Util.showToastS(mAppContext, "暂时未有健康贴士!");
        }
        arrayList.clear();

        for (int counter = 0; counter < jsonArray.length(); counter++) {
            // 遍历JSONArray
            JSONObject jsonObject = jsonArray.optJSONObject(counter);

            // An element that is not an object becomes an empty object, so its row still appears,
            // with empty strings and report_type 0.
            if (jsonObject == null)
                jsonObject = new JSONObject();

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", jsonObject.optString("title", ""));
            map.put("http", jsonObject.optString("report_url", ""));
            // Stored as an Integer because convert casts it back, so this value must stay numeric.
            map.put("report_type", jsonObject.optInt("report_type", 0));
            map.put("title", jsonObject.optString("title", ""));
            map.put("report_time", jsonObject.optString("addtime", ""));
            map.put("laiyuan", jsonObject.optString("laiyuan", ""));
            map.put("data", jsonObject.optString("data", ""));
            map.put("status", jsonObject.optString("status", ""));
            map.put("jsono", jsonObject.toString());
            arrayList.add(map);
        }

        // A new adapter is built on every successful load and set on the ListView at the end of
        // this method.
        listAdapter = new QuickAdapter<HashMap<String, Object>>(
                getApplicationContext(), R.layout.report_list_cell, arrayList) {
            @Override
            protected void convert(BaseAdapterHelper helper, HashMap<String, Object> item) {

                // report_type selects the row icon. Codes 5 and 8 share one image, and any other
                // code, including the default 0, sets no image in this call.
                switch ((Integer)item.get("report_type")){
                    case 1:
                        //血压
                        helper.setImageResource(R.id.imageView1, R.drawable.blood_pressure);
                        break;
                    case 2:
                        //运动
                        helper.setImageResource(R.id.imageView1, R.drawable.sports);
                        break;
                    case 3:
                        //睡眠
                        helper.setImageResource(R.id.imageView1, R.drawable.sleep);
                        break;
                    case 4:
                        //血糖
                        helper.setImageResource(R.id.imageView1, R.drawable.blood_sugar);
                        break;
                    case 5:
                        helper.setImageResource(R.id.imageView1, R.drawable.slimming);
                        break;
                    case 6:
                        //体温
                        helper.setImageResource(R.id.imageView1, R.drawable.body_temperature);
                        break;
                    case 7:
                        //胎心
                        helper.setImageResource(R.id.imageView1, R.drawable.fetal_heart);
                        break;
                    case 8:
                        helper.setImageResource(R.id.imageView1, R.drawable.slimming);
                        break;
                }
                String sFormatStr = getResources().getString(R.string.report_infostatu);
                // Status and title are joined into one string and passed as the single argument to
                // the report_infostatu format; for example, status "A" and title "B" give the
                // argument "AB".
                String status = String.format(sFormatStr, (String)item.get("status") + (String)item.get("title"));
                helper.setText(R.id.info_status, status);

                helper.setText(R.id.info_data, (String)item.get("data"));
                helper.setText(R.id.info_time, (String)item.get("report_time"));

            }
        };
        mListView.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
        // Finishes the activity when the clicked view is tv_title; other ids are ignored.
        switch (v.getId()){
            case R.id.tv_title:
                finish();
                break;
        }
    }
}
