/*
 * Lists the current user's subscriptions in a pull-to-refresh list and opens the detail screens.
 * onCreate starts a fetch with isRefresh false; a pull-down starts one with true. Both send the
 * reply to the handler as REF, which ends the refresh indicator and calls refData. refData
 * rebuilds arrayList and a new adapter from the "dingyuArr" array. The list's tap and long-press
 * handlers read arrayList by position: a tap opens SubscribeActivity, and a long press opens
 * SubscribeJiGouActivity in load mode. The scan icon opens the QR scanner with type "scribe".
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.ui.activity.ScanQRCodeActivity;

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

public class SubscribeListActivity extends BaseActivity implements View.OnClickListener {

    QuickAdapter<HashMap<String, Object>> listAdapter;
    /**
     * Backs the adapter and the item click handlers; it is only modified on the main thread inside
     * refData.
     */
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    ListView mListView;
    PullToRefreshListView mRefreshListView;
    AppContext mAppContext;
    Dialog noticeDialog;
    private ImageView iv_subscribe_saomiao;
    final static int REF = 100;

    Dialog stickDialog;

    /**
     * Runs on the main thread. It ends both pull directions, then stamps the last-updated label
     * with the current time in MM-dd HH:mm form.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == REF) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                mRefreshListView.onPullDownRefreshComplete();
                mRefreshListView.onPullUpRefreshComplete();
                mRefreshListView.setLastUpdatedLabel(sdf.format(new Date()));
                JSONObject jsonObject = (JSONObject) msg.obj;
                // A null reply or a missing "dingyuArr" becomes an empty array, so the list is
                // emptied instead of the call failing.
                JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("dingyuArr");
                if (jsonArray == null) jsonArray = new JSONArray();
                refData(jsonArray);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_list);
        iv_subscribe_saomiao = (ImageView) findViewById(R.id.iv_subscribe_saomiao);
        iv_subscribe_saomiao.setVisibility(View.VISIBLE);
        iv_subscribe_saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(SubscribeListActivity.this, ScanQRCodeActivity.class);
                intent1.putExtra("type", "scribe");
                startActivity(intent1);
            }
        });

        ((ImageButton) findViewById(R.id.ib_share)).setVisibility(View.VISIBLE);
        mAppContext = (AppContext) getApplication();
        initView();
        init();
        // The first fetch passes false for isRefresh; if it throws, the error is only logged and
        // no message is sent.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject jsonObject;
                try {
                    jsonObject = getData(false);
                    Message msg = new Message();
                    msg.what = REF;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
        mRefreshListView.doPullRefreshing(true, 2);
    }

    /**
     * Runs on a worker thread and blocks on the network. The key passed along is the 16-character
     * lowercase MD5 of url, action and user id, so it is the same for every call by one user.
     * isRefresh is forwarded unchanged.
     */
    JSONObject getData(boolean isRefresh) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = "https://app.service.example/app_api/v2.4.1/json_201411/apppush.jsp";
        params.put("action", "getDingyuList");
        params.put("userid", user.getId() + "");
        String mdkey = Util.MD5Lower16(url + params.get("action") + params.get("userid"));
        JSONObject jsonObject = mAppContext.getJSONObject(mdkey, url, isRefresh, params);
        return jsonObject;
    }

    private void refData(JSONArray jsonArray) {
        // Clearing before refilling means each reply replaces the whole list rather than appending
        // to it.
        arrayList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.optJSONObject(i);
            // A null element becomes an empty object, giving a row with empty texts, time 0 and a
            // message count of 0.
            if (null == jsonObject) jsonObject = new JSONObject();
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("image", jsonObject.optString("fs_headpic", ""));
            hashMap.put("text1", jsonObject.optString("fs_name", ""));
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            // refresh_time is read as milliseconds since the epoch; when it is missing it is 0 and
            // formats as the epoch in the device's time zone.
            hashMap.put("text2", sdf.format(new Date(jsonObject.optLong("refresh_time"))));
            hashMap.put("text3", jsonObject.optString("last_post", ""));
            hashMap.put("fs_id", jsonObject.optString("fs_id", ""));
            // Stored as a boxed Integer so convert can unbox it; the cast in convert relies on
            // this type.
            hashMap.put("xiaoxi_size", jsonObject.optInt("xiaoxi_size", 0));
            arrayList.add(hashMap);
        }

        // A fresh adapter is built on each refresh over the same arrayList instance.
        listAdapter = new QuickAdapter<HashMap<String, Object>>(getApplicationContext(), R.layout.subscribe_cell, arrayList) {
            @Override
            protected void convert(BaseAdapterHelper helper, HashMap<String, Object> mData) {
                helper.setImageUrl(R.id.imageView1, (String) mData.get("image"));
                helper.setText(R.id.textView1, (String) mData.get("text1"));
                helper.setText(R.id.textView2, (String) mData.get("text2"));
                helper.setText(R.id.textView3, (String) mData.get("text3"));
                // The count badge textView4 is hidden at 0 and otherwise shows the number, e.g. 3
                // shows "3".
                if ((Integer) mData.get("xiaoxi_size") == 0) {
                    helper.setVisible(R.id.textView4, false);
                } else {
                    helper.setVisible(R.id.textView4, true);
                    helper.setText(R.id.textView4, mData.get("xiaoxi_size") + "");
                }

            }
        };
        mListView.setAdapter(listAdapter);

    }

    private void init() {

        // A cancelable, half-transparent dialog sized to full width and centered; its button
        // dismisses it.
        stickDialog = new Dialog(this, R.style.halfTransparentDialog);
        stickDialog.setContentView(R.layout.subscribe_list_add);
        stickDialog.setCancelable(true);
        stickDialog.setCanceledOnTouchOutside(true);
        Window window = stickDialog.getWindow();
        LayoutParams lp = window.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;// 横向顶格
        window.setGravity(Gravity.CENTER);// 居中显示
        Button btn = (Button) stickDialog.findViewById(R.id.button1);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                stickDialog.dismiss();
                EditText e = (EditText) stickDialog.findViewById(R.id.editText1);
                e.getText().toString();
            }
        });

    }

    private void initView() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        // Only pull-down is enabled, so onPullUpToRefresh is left empty.
        mRefreshListView.setPullLoadEnabled(false);
        mRefreshListView.setPullRefreshEnabled(true);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        JSONObject jsonObject;
                        try {
                            jsonObject = getData(true);
                            Message msg = new Message();
                            msg.what = REF;
                            msg.obj = jsonObject;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure only the pull-down indicator is ended, on the main thread
                            // through the handler, because no REF message will arrive to end it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRefreshListView.onPullDownRefreshComplete();
                                }
                            });
                        }

                    }
                });
                thread.start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });

        mListView = mRefreshListView.getRefreshableView();
        // 取消listview的滚动条
        mListView.setVerticalScrollBarEnabled(false);
        // 取消listview分隔线
        mListView.setDivider(getResources().getDrawable(android.R.color.transparent));
        // 去除listview触摸的背景色为透明
        mListView.setSelector(android.R.color.transparent);
        // 设置间隔高度
        mListView.setDividerHeight(Util.dip2px(this, 1));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The click position is used directly as an index into arrayList, which is the
                // adapter's data.
                final HashMap<String, Object> hashMap = arrayList.get(arg2);
                Intent intent = new Intent(SubscribeListActivity.this, SubscribeActivity.class);
                intent.putExtra("id", (String) hashMap.get("fs_id"));
                startActivity(intent);

            }
        });

        // Returning true consumes the long press, so no normal click fires after it.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                final HashMap<String, Object> hashMap = arrayList.get(arg2);

                Intent intent = new Intent(SubscribeListActivity.this, SubscribeJiGouActivity.class);
                intent.putExtra("id", (String) hashMap.get("fs_id"));
                // isload true makes SubscribeJiGouActivity fetch the profile by this fs_id instead
                // of expecting a "jsono" extra.
                intent.putExtra("isload", true);
                startActivity(intent);

                return true;
            }
        });
    }

    /**
     * Both buttons only dismiss the dialog. noticeDialog is assigned before show(), so the
     * listeners find it set.
     */
    private void showRemoveDialog(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("确定要取消订阅吗？");
        builder.setPositiveButton("取消订阅", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {
                noticeDialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {
                noticeDialog.dismiss();

            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    @Override
    public void onClick(View arg0) {
        // The title view closes the screen, and ib_share, made visible in onCreate, opens the
        // subscription search.
        switch (arg0.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.ib_share:
                startActivity(new Intent(this, SubscribeSearchActivity.class));
                break;
        }

    }
}
