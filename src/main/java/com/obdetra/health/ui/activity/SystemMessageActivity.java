/*
 * Shows the user's system messages in a pull-to-refresh list, with paging, mark-read,
 * mark-all-read and agree/disagree replies to join requests. Every network call runs on a new
 * background thread and reports back through one of two Handlers, so list changes happen on the
 * main thread. mHandler takes page results: what is the page count, obj is the message list and
 * arg1 is the action (1 first load, 2 replace with page 1, 3 append the next page). mHandler2
 * takes results of the mark-read, agree and mark-all-read requests. onCreate must call init,
 * initData and initView in that order; the first page requested in initData reaches mHandler only
 * after onCreate returns, by which time initView has built the adapter.
 */
package com.obdetra.health.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.app.myinterface.ListItemClickVoice;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Message2;
import net.velsaro.app.bean.MessageDBAdapter;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.activity_system_message)
public class SystemMessageActivity extends BaseActivity implements ListItemClickVoice {

    /**
     * Code of the mark-all-read result; confirmRead obtains it from mHandler but sends it through
     * mHandler2, so mHandler2 handles it.
     */
    private final static int DATA_ALL_MESSAGE = 101;
    private String TAG = "SystemMessage";

    private ImageButton bt_fanhui;
    private AppContext app;

    private PullToRefreshListView mPullListView;
    private ListView listviewMsg;
    private MessageListAdapter lvMsgAdapter;
    /**
     * The list the adapter displays; the handlers replace, append to or remove from it, then call
     * notifyDataSetChanged.
     */
    private List<Message2> lvMsgData = new ArrayList<Message2>();

    private MessageDBAdapter mdbMsg;

    private Handler mHandler = null;
    private Handler mHandler2 = null;

    /**
     * Formats the last-updated label, for example 14:05 on 7 March becomes "03-07 14:05".
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private LinearLayout linerlist;
    /**
     * mnCurpage is the 1-based page last requested and mnPageCount comes from the "pagesize" of
     * the last load; scroll paging goes on while mnCurpage < mnPageCount.
     */
    int mnCurpage = 1;
    int mnPageCount = 0;

    Message2 msgCur = null;
    /**
     * Row index that the 131073 case removes on success, then resets to -1.
     */
    int mnDeletePos = -1;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        init();
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in init and unregisters the receiver registered there.
        mdbMsg.close();
        unregisterReceiver(mJPushReceiver);
    }

    private void init() {
        app = (AppContext) getApplication();
        mdbMsg = new MessageDBAdapter(this);
        mdbMsg.open();
        mdbMsg.getRecordList(mnCurpage, 20);

        IntentFilter myIntentFilter2 = new IntentFilter();
        // mJPushReceiver reloads page 1 whenever this broadcast arrives while the activity exists.
        myIntentFilter2.addAction("ACTION_SYSMSG");
        registerReceiver(mJPushReceiver, myIntentFilter2);

    }

    private void initView() {
        setTitle("我的消息");
        bt_fanhui = (ImageButton) findViewById(R.id.bt_fanhui);
        bt_fanhui.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                finish();
            }
        });
        linerlist = (LinearLayout) findViewById(R.id.messagelayoutList);
        mPullListView = new PullToRefreshListView(this);
        // Pull-up loading is off and scroll loading is on, so reaching the list end calls
        // onPullUpToRefresh.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        // Weight 1 with MATCH_PARENT lets the list fill the space left in linerlist.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        mPullListView.setLayoutParams(params);
        linerlist.addView(mPullListView);
        listviewMsg = mPullListView.getRefreshableView();
        listviewMsg.setSelector(android.R.color.transparent);
        initMsgListView();
    }

    @SuppressLint("HandlerLeak")
    private void initData() {

        mHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // On success removes the row at mnDeletePos and starts a pull refresh after
                    // 100 ms to reload from the server; otherwise shows the response's msg as a
                    // toast.
                    case 131073:
                        Result object = (Result) msg.obj;
                        JSONObject o = (JSONObject) msg.obj;
                        if (object.OK()) {
                            lvMsgData.remove(mnDeletePos);
                            mnDeletePos = -1;
                            lvMsgAdapter.notifyDataSetChanged();
                            mPullListView.doPullRefreshing(true, 100);
                        } else {
                            Util.showToastS(SystemMessageActivity.this, o.optString("msg"));
                        }
                        break;
                    // Posted by agree with arg1 set to the message type; a successful reply to a
                    // type 103 message deletes the data file named "sterloveindex" plus the user
                    // id.
                    case 268632074:
                        Result objcetNoT = (Result) msg.obj;
                        if (objcetNoT.OK()) {
                            if (msg.arg1 == 103) {
                                app.deleteDatafile("sterloveindex"
                                        + user.getId());
                            }
                        }
                        break;
                    // Posted by setMsgRead with arg1 as the message id and arg2 as the API result;
                    // when arg2 is 0 and the row has type 104, the same data file is deleted.
                    case 131081://设置已读
                        if (msg.arg2 == 0) {
                            Message2 m = lvMsgAdapter.getItemFromID(msg.arg1);
                            if (m != null) {
                                if (m.getType() == 104) {
                                    app.deleteDatafile("sterloveindex"
                                            + user.getId());
                                }
                            }
                        }
                        break;
                    // Result of confirmRead: shows the server msg and reloads page 1 with action
                    // 2; a null obj, left when the request threw, changes nothing.
                    case DATA_ALL_MESSAGE:{
                        if (msg.obj != null) {
                            JSONObject jb = (JSONObject) msg.obj;
                            try {
                                Util.showToastS(app,jb.getString("msg"));
                                //获取数据
                                mnCurpage = 1;
                                loadMsgListData(mnCurpage, mHandler, 2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };


        // loadMsgListData always leaves what at 0 or above, so this branch runs for each load; a
        // failed load brings what 0 and a null list, leaving the rows as they were and turning off
        // more-data.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what >= 0) {
                    List<Message2> list = (List<Message2>) msg.obj;
                    mnPageCount = msg.what;

                    // Actions 1 and 2 replace the rows when a list came back; action 3 appends
                    // only messages whose id is not already shown, e.g. rows 1,2,3 plus incoming
                    // 3,4 adds only 4, and nothing is appended while the list is empty.
                    switch (msg.arg1) {
                        case 1:
                        case 2:
                            if (list != null) {
                                lvMsgData.clear();// 先清除原有数据
                                lvMsgData.addAll(list);
                            }
                            break;
                        case 3:
                            boolean bValid = true;
                            if (lvMsgData.size() > 0 && list != null) {
                                for (Message2 msgT : list) {
                                    bValid = true;
                                    for (Message2 msg1 : lvMsgData) {
                                        if (msgT.getId() == msg1.getId()) {
                                            bValid = false;
                                            break;
                                        }
                                    }
                                    if (bValid)
                                        lvMsgData.add(msgT);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    lvMsgAdapter.notifyDataSetChanged();
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    // Page 1 of 3 keeps scroll loading on; page 3 of 3 turns it off.
                    mPullListView.setHasMoreData(mnCurpage < mnPageCount);

                    setLastUpdateTime();
                    // Action 1 loads with isRefresh false; when online it is followed at once by
                    // action 2, which passes the network state as isRefresh.
                    if (msg.arg1 == 1) {
                        if (app.isNetworkConnected())
                            loadMsgListData(mnCurpage, mHandler,
                                    2);
                    }
                }
            }
        };

        loadMsgListData(mnCurpage, mHandler, 1);
    }

    @SuppressLint("HandlerLeak")
    @SuppressWarnings("deprecation")
    private void initMsgListView() {

        // Passing this as the ListItemClickVoice makes row taps call onClickVoic.
        lvMsgAdapter = new MessageListAdapter(this, lvMsgData, this);
        lvMsgAdapter
                .setOnClickListener(new MessageListAdapter.OnClickListener() {
                    // The button code doubles as the read action sent to the server and the local
                    // read state; type 300 replies go through setJoinMemberMessage, other types
                    // through agree or disagree, which post a redraw to mHandler.
                    public void onBtnClick(int position, int btn, int type) {
                        msgCur = lvMsgAdapter.getItem(position);
                        setMsgRead(msgCur.getId(), btn);
                        msgCur.setRead(btn);
                        switch (btn) {
                            case 2://同意
                                if (type == 300) {//同意加入
                                    setJoinMemberMessage(msgCur.getId(), "yes");
                                } else {
                                    agree(mHandler, msgCur);
                                }
                                break;
                            case 3://不同意
                                if (type == 300) {//不同意加入
                                    setJoinMemberMessage(msgCur.getId(), "no");
                                } else {
                                    disagree(mHandler, msgCur);
                                }
                                break;
                            default:
                                break;
                        }
                        lvMsgAdapter.notifyDataSetChanged();
                    }
                });
        listviewMsg.setAdapter(lvMsgAdapter);
        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down restarts at page 1; action 2 replaces the rows.
                        mnCurpage = 1;
                        loadMsgListData(mnCurpage, mHandler, 2);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pages past mnPageCount are never requested; the counter is raised before
                        // the request so action 3 appends the new page.
                        if (mnCurpage < mnPageCount) {
                            Util.i("",
                                    String.format(
                                            "mnCurpage = %d mnPageCount = %d",
                                            mnCurpage, mnPageCount
                                    )
                            );
                            mnCurpage++;
                            loadMsgListData(mnCurpage, mHandler,
                                    3);
                        }
                    }
                });
        listviewMsg
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> paramAdapterView,
                                                   View paramView, int paramInt, long paramLong) {
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }
                });
    }

    private void setLastUpdateTime() {

        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // Time 0 gives an empty label.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));

    }

    /**
     * Fetches one page on a new thread and posts to handler: what = "pagesize", obj = the page's
     * messages when present, arg1 = action, arg2 = 5. Only actions 2 and 3 pass the network state
     * as isRefresh. On AppException what stays 0 and obj null, which mHandler treats as zero
     * pages.
     */
    private void loadMsgListData(final int pageIndex, final Handler handler,
                                 final int action) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                boolean isRefresh = false;
                if (action == 2
                        || action == 3)
                    isRefresh = app.isNetworkConnected();
                try {

                    Bundle b = ApiClient.getSystemMsgList(app, user.getId(),
                            pageIndex, isRefresh);

                    // The first entry of "list" holds the page's messages
                    ArrayList notelist = b
                            .getParcelableArrayList("list");
                    msg.what = b.getInt("pagesize");
                    if (notelist.size() > 0)
                        msg.obj = (List) notelist.get(0);

                } catch (AppException e) {
                    e.printStackTrace();
                }
                msg.arg1 = action;
                msg.arg2 = 5;

                // The handler was created on the main thread, so its handleMessage runs there and
                // not on this worker thread.
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from onClickVoic opening the details screen; result 1 sets the
        // current message's read state to 2, and msgCur is cleared either way.
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (msgCur != null) {
                    msgCur.setRead(2);
                }

            }
            msgCur = null;
        }
    }

    /**
     * Runs only when online; posts code 131081 to mHandler2 with the message id and the API
     * result.
     */
    private void setMsgRead(final int msgid, final int action) {
        new Thread() {
            public void run() {
                try {
                    boolean isRefresh = app.isNetworkConnected();
                    if (isRefresh) {
                        Message msg = mHandler2.obtainMessage(
                            131081);
                        msg.arg1 = msgid;
                        msg.arg2 = ApiClient.setSystemMsgRead(app,
                            user.getId(), msgid, action);
                        mHandler2.sendMessage(msg);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * The agree API call runs before either send, so an AppException sends neither; extension2 is
     * parsed as an int, falling back to 0.
     */
    private void agree(final Handler handler, final Message2 msg) {
        new Thread() {
            public void run() {
                try {
                    boolean isRefresh = app.isNetworkConnected();
                    if (isRefresh) {
                        Message msgPost = new Message();
                        // mHandler takes what as the page count, so this passes the current
                        // mnPageCount and refreshes without new list data.
                        msgPost.what = mnPageCount;

                        Message msgNoT = mHandler2.obtainMessage(
                                268632074);
                        msgNoT.arg1 = msg.getType();
                        msgNoT.obj = ApiClient.agreeJoinSter(app, user.getId(),
                                msg.getId(), StringUtils.toInt(msg.getExtension2(), 0)
                        );

                        handler.sendMessage(msgPost);
                        mHandler2.sendMessage(msgNoT);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same as agree but only redraws through handler and posts nothing to mHandler2.
     */
    private void disagree(final Handler handler, final Message2 msg) {
        new Thread() {
            public void run() {
                try {
                    boolean isRefresh = app.isNetworkConnected();
                    if (isRefresh) {
                        Message msgPost = new Message();
                        msgPost.what = mnPageCount;

                        ApiClient.disagreeJoinSter(app, user.getId(), msg.getId(),
                                StringUtils.toInt(msg.getExtension2(), 0));

                        handler.sendMessage(msgPost);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    public void confirmRead(View v) {
        final Message msg = mHandler.obtainMessage(DATA_ALL_MESSAGE);
        new Thread() {
            public void run() {
                super.run();
                HashMap params = null;
                try {
                    params = new HashMap();
                    params.put("action", "updateAllMsgStatus");
                    params.put("userid", user.getId());
                    // The sign is Util.MD5Lower16 of a fixed string followed by the user id.
                    String sign = Util.MD5Lower16("https://app.vendor.example/app_api/v2.4.1/json_201411/deveice.jspupdateAllMsgStatus" + user.getId());
                    JSONObject jsonobject = app.getJSONObject(sign,
                            "https://app.vendor.example/app_api/v2.4.1/json_201411/userdata.jsp", true,
                            params);
                    msg.obj = jsonobject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when the request failed; obj then stays null and the DATA_ALL_MESSAGE
                // case does nothing.
                mHandler2.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClickVoic(View view, int position, int action) {
        msgCur = lvMsgAdapter.getItem(position);

        // Type 100 messages whose read state is not 1, and all type 103 messages, do not open on
        // tap.
        if (msgCur.getType() == 100 && msgCur.getRead() != 1 ||
                msgCur.getType() == 103) {
            return;
        }

        if (msgCur == null)
            return;
        Util.i("", "msg.getRead()" + msgCur.getRead());
        // An unread message (0) is set to 1 locally and on the server.
        if (msgCur.getRead() == 0) {
            msgCur.setRead(1);
            setMsgRead(msgCur.getId(), 1);
        }

        lvMsgAdapter.notifyDataSetChanged();
        // Type 1000 opens a web page for the message id through a chooser; other types open
        // SysMessageDetailsActivity with request code 1, which onActivityResult handles.
        if (msgCur.getType() == 1000) {
            Intent actionIntent = new Intent(Intent.ACTION_VIEW);
            String url = "https://app.vendor.example/action/ajax/apppush.jsp?id="
                    + msgCur.getId();
            Uri uri = Uri.parse(url);
            actionIntent.setData(uri);

            startActivity(Intent.createChooser(actionIntent, null));
        } else {
            Intent i = new Intent(this, SysMessageDetailsActivity.class);
            i.putExtra("message",msgCur);
            startActivityForResult(i, 1);
        }
    }

    /**
     * Registered in init and unregistered in onDestroy.
     */
    private final BroadcastReceiver mJPushReceiver = new
            BroadcastReceiver() {
                public void onReceive(Context paramAnonymousContext
                        , Intent intent) {

                    // A system message push reloads the list from page 1.
                    if ("ACTION_SYSMSG".equals(intent.getAction())) {
                        mnCurpage = 1;
                        loadMsgListData(mnCurpage, mHandler,
                                2
                        );
                    }
                }
            };

    /**
     * 家人加入群
     */
    public void setJoinMemberMessage(int id, String isAgree) {
        // Sends the dealJoinApply request through httpGetEx; a response shows its msg and reloads
        // page 1 with action 1, and a failure shows a retry toast.
        HashMap map = new HashMap();
        map.put("action", "dealJoinApply");
        map.put("userid", user.getId() + "");
        map.put("mid", id + "");
        map.put("isagree", isAgree);
        String url = "https://app.vendor.example/app_api/v2.4.1/json_201411/family.jsp";
        app.httpGetEx(url, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The network check runs after the response has arrived; when offline only the
                    // connect-to-network toast shows.
                    if (!app.isNetworkConnected()) {
                        Util.toastS(app, "请连接网络!");
                    } else {
                        Util.toastS(app, jsonObject.getString("msg"));
                        mnCurpage = 1;
                        loadMsgListData(mnCurpage, mHandler, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Util.toastS(app, "操作失败，请稍后重试");
            }
        });
    }
}
