/*
 * Shows the logged-in user's health examination reports. showListView runs from onCreate and again
 * after the upload screen returns, and it requests the record list with Volley. The healthJson
 * array is parsed into examList, the first report's URL is loaded into the web view, and one list
 * row per report is built with its date and a status icon. Tapping the date text switches between
 * that list and the web view, with tagForClick tracking which one is showing, and picking a row
 * loads that report's URL. Rows are built in examList order, so a row position indexes examList
 * directly.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdetra.health.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obdetra.health.AppContext;
import net.tortavia.app.MySingleton;
import net.tortavia.app.ui.bean.ExamItem;
import net.tortavia.app.ui.util.MyUtils;
import net.tortavia.app.ui.util.Utils;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class ExamActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the upload screen. onActivityResult reloads the list when that screen comes
     * back.
     */
    private static final int TO_UPLOAD = 1;
    /**
     * Serves both as the log tag and as the Volley request tag.
     */
    private static final String TAG = ExamActivity.class.getName();
    private ProgressWebView webView;
    private ListView lv;
    private TextView tv_back;
    private TextView tv_query;
    private TextView tv_upload;
    private TextView tv_time;
    /**
     * Row maps for the SimpleAdapter, keyed by date text and icon resource id.
     */
    private List<Map<String, Object>> items;
    private User mUser;

    /**
     * True while the report date list is showing in place of the web view.
     */
    private boolean tagForClick = false;
    /**
     * Replaced in full by each response, and row clicks index into it.
     */
    private List<ExamItem> examList = new ArrayList<ExamItem>();
    private AppContext app;
    private AppContext mAppContext;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            default:
                break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        init();
        showListView();
    }

    /**
     * Fills the date label with today's date in year-month-day form.
     */
    public void showTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String targetString = sf.format(date);
        tv_time.setText(targetString);
    }

    public void init() {
        app = (AppContext) this.getApplication();
        mUser = app.getLoginInfo();
        // app and mAppContext both hold the application's AppContext. mUser is read once here and
        // used by showListView.
        mAppContext = (AppContext) getApplicationContext();
        webView = (ProgressWebView) findViewById(R.id.webView);
        lv = (ListView) findViewById(R.id.lv);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_query = (TextView) findViewById(R.id.tv_query);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_back.setOnClickListener(this);
        tv_query.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        // Lets the report pages loaded by URL run JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // 给listView设置监听事件，点击选择对应的而页面进行加载
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the previous report, loads the chosen one and hides the list, so the
                // toggle flag is reset to match.
                webView.clearView();
                tagForClick = false;
                String mUrl = examList.get(position).getUrl();
                tv_time.setText(examList.get(position).getUpTime());
                webView.loadUrl(mUrl);
                lv.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_back:
            finish();
            break;
        case R.id.tv_query:
            Toast.makeText(this, "正在建设中...", Toast.LENGTH_SHORT).show();
            break;
        case R.id.tv_upload:
            Intent intent = new Intent();
            intent.setClass(this, HealthExamActivity.class);
            startActivityForResult(intent, TO_UPLOAD);
            break;
        case R.id.tv_time:
            // The first tap shows the date list, and the next tap returns to the web view.
            if (!tagForClick) {

                // 显示时间列表
                showAllDate();
                tagForClick = true;
            } else {
                lv.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // 点击状态重置
                tagForClick = false;
            }
            break;
        }
    }

    // 显示ListView
    public void showListView() {
        Map<String, String> map = new HashMap<String, String>();
        String account = "";
        // Only an account of exactly 11 characters is sent as mobile. Any other length sends an
        // empty string.
        if (mUser.getAccount().length() == 11) {
            account = mUser.getAccount();
        }
        // The card id comes from the stored preference shengfenzheng, and the sign comes from the
        // config data_token.
        map.put("cardId", MyUtils.getPreferences(this, "shengfenzheng"));
        map.put("mobile", account);
        map.put("action", "getHealthRecord");
        map.put("userid", mAppContext.getLoginUid() + "");
        map.put("sign", Util.getDataToken(this, "config", "data_token"));

        // All parameters are serialized into the GET query string. Volley delivers the response on
        // the main thread, so views are updated directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://app.healthapp.example/app_api/v2.4.1/json_201411/health_mer.jsp?" + Utils.serializeParam(map), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // 获取到有体检报告数据的显示
                    String targetString = jsonObject.optString("healthJson");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<ExamItem>>() {
                    }.getType();
                    // The has, null and emptiness checks below route a missing or empty healthJson
                    // array to the no-records toast.
                    examList = gson.fromJson(targetString, type);
                    if (jsonObject.has("healthJson") && examList != null && !examList.isEmpty()) {
                        webView.setVisibility(View.VISIBLE);
                        tv_time.setText(examList.get(0).getUpTime());
                        String url = examList.get(0).getUrl();
                        // The client only overrides onPageStarted, with no body, which keeps page
                        // navigation inside this web view.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            }
                        });
                        webView.loadUrl(url);
                        items = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < examList.size(); i++) {
                            Map<String, Object> listem = new HashMap<String, Object>();
                            listem.put("date", "体检日期：" + examList.get(i).getUpTime());
                            // 获取不同状态的体检报告的图片显示
                            String typeString = examList.get(i).getType();
                            // A blank type shows the same icon as type 1. Types 0 to 3 each map to
                            // one icon, and any other value adds no icon entry.
                            if (TextUtils.isEmpty(typeString)) {
                                listem.put("icon", R.drawable.exam1);
                            } else {
                                if (typeString.equals("0")) {
                                    listem.put("icon", R.drawable.exam4);
                                } else if (typeString.equals("1")) {
                                    listem.put("icon", R.drawable.exam1);
                                } else if (typeString.equals("2")) {
                                    listem.put("icon", R.drawable.exam3);
                                } else if (typeString.equals("3")) {
                                    listem.put("icon", R.drawable.exam2);
                                } 
                            }

                            items.add(listem);
                        }

                        SimpleAdapter simpleAdapter = new SimpleAdapter(ExamActivity.this, items, R.layout.listitem_exam, new String[] { "date", "icon" }, new int[] { R.id.tv, R.id.iv });
                        // The binder handles only Bitmap data. The icons here are resource ids, so
                        // it returns false and SimpleAdapter's own binding sets them.
                        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                            @Override
                            public boolean setViewValue(View view, Object data, String textRepresentation) {
                                if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                                    ImageView iv = (ImageView) view;
                                    iv.setImageBitmap((Bitmap) data);
                                    return true;
                                }
                                return false;
                            }
                        });
                        lv.setAdapter(simpleAdapter);
                    } else {
                        // With no records, the web view is hidden and the list keeps its earlier
                        // adapter.
                        webView.setVisibility(View.GONE);
                        Toast.makeText(ExamActivity.this, "没有体检报告记录信息数据", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the screen keeps its previous content.
                LogUtil.e(TAG, error.getMessage());
            }
        }) {
        };
        stringRequest.setTag(TAG);
        // Sets a timeout of 500000 ms, a little over eight minutes, with Volley's default retry
        // count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    // 显示所有时间的listView，单击后显示已选项时间的体检报告单
    public void showAllDate() {
        // Swaps the web view out for the date list. Callers update tagForClick themselves.
        lv.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after the upload screen closes, whatever its result code.
        if (requestCode == TO_UPLOAD) {
            showListView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tagForClick = false; // 点击状态重置
    }
}
