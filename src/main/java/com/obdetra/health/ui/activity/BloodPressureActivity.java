/*
 * Shows one family member's blood-pressure data: the latest reading of a chosen day with its
 * report list in a pull-to-refresh scroll view, and a history list in a second tab. Worker threads
 * call the blood-pressure endpoint through app and post Messages to handlers that init creates on
 * the main thread: mmhandler (what 100 redraws the reading, 101 fills the report list, 102 the
 * history list), ccHandler for loadData and delete replies, and handler for a picked history row.
 * init must run before initViews and initData, because their listeners and requests post to
 * mmhandler. Day loaders save the server's prvdate and nextdate, which the arrow buttons step
 * through.
 */
package com.obdetra.health.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.adapter.XueyaHistoryItemAdapter;
import net.tortavia.app.adapter.XueyaItemAdapter;
import net.tortavia.app.myinterface.ListItemButtonClick;
import net.tortavia.app.ui.HistoryXueyaActivity;
import net.tortavia.app.ui.bean.BloodPressureBean;
import net.tortavia.app.ui.util.DateUtil;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.adapter.ListView_sports_Adapter;
import net.velsaro.app.api.AjaxDate;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.DrawChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * Implements ListItemButtonClick; the activity passes itself to XueyaItemAdapter when the report
 * list is built, and onClicUrl opens a given URL in WebActivity.
 */
@SuppressLint("NewApi")
public class BloodPressureActivity extends BaseActivity implements OnClickListener, ListItemButtonClick {
    /**
     * Extra keys a caller fills: the member's id as a long, which becomes foruserid in every
     * request, plus an optional head image URL and display name for the header.
     */
    public static final String INTENT_KEY_USER_ID = "intent_key_user_id";
    public static final String INTENT_KEY_USER_HEAD_IMG = "intent_key_user_head_img";
    public static final String INTENT_KEY_USER_NAME = "intent_key_user_name";

    /**
     * Thirty days in milliseconds, the widest span the range pickers accept. The trailing L makes
     * only the last multiply long: 30 × 24 × 60 × 60 = 2,592,000 fits in an int, and × 1000L gives
     * 2,592,000,000, which is past the int limit of 2,147,483,647.
     */
    private static final long DAY30 = 30 * 24 * 60 * 60 * 1000L;

    public static JSONObject fuwuJson;

    /**
     * Finishes the activity; the View parameter gives it the signature Android requires for a
     * layout onClick attribute.
     */
    public void back(View v) {
        finish();
    }
    /**
     * Member whose readings are shown; 0 when the intent lacks the extra. Sent as foruserid and
     * built into the cache keys passed to app.
     */
    private Long userId;
    /**
     * Report range fields. The text "----/--/--" counts as unset: both pickers and the report
     * button compare against it before using a date.
     */
    private TextView start_date, end_date;
    private Button btn_xueya_baobiao;
    /**
     * Day being browsed; set to today at start, then changed by the day picker and the arrow
     * buttons. viewxiayiri and nowdaysportDate read it.
     */
    private TextView now_date;
    /**
     * Ring chart that ccHandler redraws from am_data, pm_data and target.
     */
    private DrawChart drawChart;
    private TextView tvSbp; // 收缩压
    private TextView tvDbp; // 舒张压
    private TextView tvHr;
    private TextView tvxinlvstatus;
    private TextView tv_xueya_status;
    private TextView tvTime; // 时间
    private TextView tvDatatime;// 血压测试时间
    private TextView glucose_input_tv_date; // 日期
    private TextView glucose_input_et_glucose; // 血糖值

    private ImageView iv_xuetang_left;
    private ImageView iv_xuetang_right;
    private LinearLayout linearLayout;

    private LinearLayout tab1;
    private LinearLayout tab2;
    private LinearLayout tab4;
    private RadioButton radio_tab1;
    private RadioButton radio_tab4;
    private ListView tab2listview;
    private PullToRefreshListView tab2listviewRefresh;
    private ListView_sports_Adapter tab2_adapter;
    /**
     * Seconds, taken from the reply's refresh_time, or the current time in seconds when that key
     * is absent.
     */
    private long refreshTime;
    private Context context;
    private Handler handler;
    /**
     * Receives loadData replies and the delete reply; created in init.
     */
    public Handler ccHandler = null;
    /**
     * Target of every day loader, loadbpdatalist and refData; created at the end of init by
     * GroupTableOperte, so it is null before then.
     */
    public Handler mmhandler = null;
    /**
     * Last reply object seen by either ccHandler or mmhandler; each one overwrites it.
     */
    private JSONObject familyDataObject;
    /**
     * Neighbour days from the server's nextdate and prvdate. The day loaders write them on worker
     * threads and the arrow clicks read them on the main thread; null or empty makes an arrow show
     * a toast instead of loading.
     */
    private String nextPageTime;// 下一天的接口
    private String prvPageTime;// 前一天的接口
    /**
     * Today's "yyyy-MM-dd" text split into year, month and day parts; mMonth stays 1-based because
     * it is parsed from the MM field.
     */
    private String[] currentTime;
    private int mYear;
    private int mDay;
    private int mMonth;
    /**
     * From the "key_time" extra; loadxueyasaveData requests this day instead of today when it is
     * non-null and non-empty.
     */
    private String keytime = "";
    /**
     * Backs tab2_adapter; ccHandler refills it with clear and addAll, so the adapter keeps the
     * same list object.
     */
    private List<Doc> tab2listdata = new ArrayList<Doc>();
    private List<Doc> tab4listdata = new ArrayList<Doc>();
    /**
     * History rows from the last what-102 reply; showOnItemClick indexes it by list position and
     * the report button checks that it is non-empty.
     */
    private List<BloodPressureBean> bloodbeanList;// 血压数据列表
    private AppContext app;
    private NumberPicker mPicker = null;
    private AlertDialog mAlertDialog = null;
    private int mnBLEState = 0;
    boolean mbFound = false;
    private int timeSlot = 0;

    /**
     * Seconds counted by changetimeData and formatted by time().
     */
    private int times = 0;
    private int sbp = 0;
    private int dbp = 0;
    private int pulse = 0;
    /**
     * Passed as isnext by changeData, so its value chooses the ccHandler branch for that reply; 0
     * selects the full-list branch.
     */
    private int dangqian = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    /**
     * Row chosen by ccHandler from a full list; changeuserDate and changeData treat an empty one
     * as having no data.
     */
    private Doc xuetangdoc = new Doc();
    private PullToRefreshListView mRefreshListView;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private JSONArray familyArray;
    private ListView mListView;
    private ScrollView mScrollView;
    /**
     * Raw jsonarray of the last history load; the report button sends its text to
     * HistoryXueyaActivity under "data".
     */
    private JSONArray xueyahistoryarray;
  private  int  mhour;
  private  int mminite;
    /**
     * Values of the last picked history row, copied by showOnItemClick and shown by
     * showHistoryData when the what-156 message is handled.
     */
    String Bp;
    String Pulse;
    String Status;
    String Time;
    String Xinlvstatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_family_xueya);
        Intent intent = getIntent();
        // userId and keytime are read before init and initData, because initData starts a request
        // built from userId.
        userId = intent.getLongExtra(INTENT_KEY_USER_ID, 0L);
        keytime = intent.getStringExtra("key_time");
        // init must come first: it creates handler, ccHandler and mmhandler, and the listeners set
        // up in initViews and the request in initData post to them.
        init();
        initViews();
        initData();
        // Set after initData starts its thread, yet before any reply is handled: mmhandler runs on
        // this main thread, so it processes its first message only after onCreate returns.
        isguide_data = Util.isFirstRun(app, "config", "guide_data");
    }

    /**
     * Creates the three handlers with the no-argument constructor, which binds them to the calling
     * thread's looper. Because onCreate calls this on the main thread, worker threads can update
     * views by sending them messages.
     */
    @SuppressLint("HandlerLeak")
    public void init() {
        context = getApplication();
        app = (AppContext)context.getApplicationContext();
        // Handles what 131111, a save Result, and what 156, a picked history row; other codes are
        // ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 动作
                    case 131111:
                        // A null obj shows only the load-failed toast. Otherwise tab1 is shown and
                        // the Result's message is toasted, and on success a local broadcast
                        // "ACTION_INPUTHEALTHDATA_SUCCEED" reaches receivers in this process.
                        if (msg.obj != null) {
                            radio_tab1.setClickable(true);
                            setCurPoint(1);
                            Util.println("进来handler Constant.MSG_ADD_DATA");
                            Result res = (Result) msg.obj;
                            Util.toastS(BloodPressureActivity.this,res.getMessage());
                            if (res.OK()) {
                                LocalBroadcastManager
                                        .getInstance(
                                                BloodPressureActivity.this)
                                        .sendBroadcast(
                                                new Intent(
                                                        "ACTION_INPUTHEALTHDATA_SUCCEED"));
                                // Reloads with the network allowed (type 2); the reply reaches
                                // mmhandler as what 100 and 101.
                                loadxueyasaveData(2, mmhandler);
                            }
                        } else {
                            Util.toastS(BloodPressureActivity.this,
									R.string.load_failed);
                        }
                        break;
                    // Posted by showOnItemClick after it has copied the picked row's fields.
                    case 156:
                        showHistoryData();
                        break;
                    default:
                        break;
                }
            }
        };

        // Handles loadData replies (what 0 or -1) and the delete reply (what 1). arg1 holds the
        // getnettype given to loadData and arg2 its isnext value, which chooses a branch below: 0
        // for the full list, 1 for quick entries, 3 for a delete result whose message is shown.
        ccHandler = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                // Within this class only the delete thread sends what 1; a true type with a
                // datajson object redraws the chart.
                if (msg.what == 1) {
                    if (msg.obj != null) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        if (jsonObject.optBoolean("type", false)) {
                            JSONObject dataJsonObject = jsonObject
								.optJSONObject("datajson");
                            if (dataJsonObject != null) {
                            // Share of the target reached by both halves. Example: am_data 300,
                            // pm_data 200 and target 1000 give "已完成50.0%" and a position of 500 /
                            // 1000.001 × 360 ≈ 179.99, truncated to 179.
                            int synsport = dataJsonObject.optInt("am_data", 0)
								+ dataJsonObject.optInt("pm_data", 0);
                            int targetsport = dataJsonObject
								.optInt("target", 0);

                            if (synsport <= 0 || targetsport <= 0) {
                                drawChart.setTextT("已完成0%", false);

							} else {
                                drawChart.setTextT(String.format("已完成%1.1f%s",
                                        (synsport * 100.0) / (targetsport), "%"),
                                        false);
                            }
                            // The added 0.001 keeps the divisor above zero when target is 0.
                            drawChart
							.setPos((int) ((synsport / (targetsport + 0.001)) * 360));
                            drawChart.Animation(800L);
                            }
                            long now_time = new Date().getTime();
                            refreshTime = jsonObject.optLong("refresh_time",
                                    (now_time / 1000));
                        } else {
                            // 同步错误
                            Util.toastS(context, jsonObject.optString("msg", getString(R.string.unknow_error)));
                        }
                    } else {
                        Util.toastS(context, R.string.load_failed);
                    }
                }

                // Every message continues here after the what-1 block, so a delete reply is also
                // checked for its type and msg below.
                int what = msg.what;
                int arg2 = msg.arg2;
                viewxiayiri();

                // obj is null when the request threw or returned nothing, and that case only shows
                // the load-failed toast.
                if (msg.obj != null) {
                    familyDataObject = (JSONObject) msg.obj;
                    // 网络请求结束后，提示用户
                    if (!app.isNetworkConnected() && msg.arg1 == 2) {
                        Util.toastS(context,
								familyDataObject.optString("msg",
								getString(R.string.error_network)));
                    }
                    if (familyDataObject.optBoolean("type", false)) {
                        long now_time = new Date().getTime();
                        refreshTime = familyDataObject.optLong("refresh_time",
                                (now_time / 1000));
                        // 12 × 60 × 60 = 43,200 seconds since the server's refresh_time.
                        if (now_time / 1000 - refreshTime > 12 * 60 * 60) {
						// 距上次刷新已超过12小时
                            if (app.isNetworkConnected()) {
                                // 如果联网
                            }
                        }

                        // 全部数据
                        if (msg.arg2 == 0) {
                            // Full list for the day. For arg1 1, 2 or 4 the rows replace
                            // tab2listdata, and the first row whose sport_item is "步行" with
                            // am_data above 0 becomes xuetangdoc. Other arg1 values still reset
                            // xuetangdoc and refresh the adapter, but leave the list as it was.
                            JSONArray jsonArray = familyDataObject
								.optJSONArray("jsonarray");
                            Util.println(jsonArray.toString());
                            // Reset first, so a list with no matching row leaves xuetangdoc empty
                            // and changeuserDate returns early.
                            xuetangdoc = new Doc();
                            List<Doc> lists = Util.getlist(jsonArray);
                            switch (msg.arg1) {
                                case 1:
                                case 2:// 上啦和下拉
                                case 4:
                                    tab2listdata.clear();
                                    tab2listdata.addAll(lists);
                                    int hasStapData = 0;
                                    for (Doc doc : lists) {
                                        Util.println(doc + "");
                                        // 运动对应数据
                                        if (AjaxXml.getString(doc.get(
                                                "sport_item"))
                                                .equals("步行")
										&& doc.getIn("am_data") > 0) {
                                            // hasStapData stops later matches from replacing the
                                            // first one.
                                            if (hasStapData == 0) {
                                                xuetangdoc = doc;
                                                hasStapData++;
                                            }
                                        }
                                    }
                                    break;
                            }

                            int sysize = tab2listdata.size();
                            tab2_adapter.notifyDataSetChanged();

                            tab2listviewRefresh.onPullDownRefreshComplete();
                            tab2listviewRefresh.onPullUpRefreshComplete();
                            // Runs after xuetangdoc has been chosen, so it reads the new row.
                            changeuserDate();
                        }

                        // 快捷入口
                        if (msg.arg2 == 1) {
                            // Quick-entry list: arg1 1, 2 or 4 replaces tab4listdata; any other
                            // value leaves it as it was.
                            JSONArray jsonArray = familyDataObject
								.optJSONArray("jsonarray");
                            List<Doc> lists = Util.getlist(jsonArray);
                            switch (msg.arg1) {
                                case 1:
                                case 2:
                                    tab4listdata.clear();
                                    tab4listdata.addAll(lists);
                                    break;
                                case 4:
                                    tab4listdata.clear();
                                    tab4listdata.addAll(lists);
                                    break;
                            }
                        }

                        // A delete reply only reports its message; the list is not reloaded here.
                        if (msg.arg2 == 3) {
                            Util.toastS(context, familyDataObject.optString("msg",
									getString(R.string.unknow_error)));
                        }
                    } else {
                        Util.toastS(context,
								familyDataObject.optString("msg",
								getString(R.string.unknow_error)));
                    }
                } else {
                    Util.toastS(context, R.string.load_failed);
                }
            }
        };
        // Must follow the handlers above and run before initViews, since every day loader posts to
        // mmhandler.
        GroupTableOperte();
    }

    /**
     * what code of the day loaders' and refData's messages, matched by case 101 in mmhandler.
     */
    final int REF_BG = 101;
    /**
     * Binds views, mostly from linearLayout, which is inflated here and placed into the
     * pull-to-refresh scroll view by intiPullRefreshScrollView at the end. tab4, the radio
     * buttons, the range fields and the report button come from the activity layout.
     */
    public void initViews() {
        String userheadimg = getIntent().getStringExtra(INTENT_KEY_USER_HEAD_IMG);// 头像
        String username = getIntent().getStringExtra(INTENT_KEY_USER_NAME);// 姓名
        // The name and head image come from the caller's extras; when either is absent, its view
        // keeps its layout content.
        if (username != null) {
            ((TextView) findViewById(R.id.tvMyname)).setText(username + "的血压");// 从列表中取到的姓名设置姓名
        }
        if (userheadimg!=null) {
            ImageView iv_headpic = (ImageView) findViewById(R.id.iv_headpic);
            x.image().bind(iv_headpic, userheadimg);
        }

        // Inflated with no parent and added as a header of the list inside tab2.
        View scoller_header = LayoutInflater.from(context).inflate(
				R.layout.my_family_sports_header, null);

        linearLayout =(LinearLayout) getLayoutInflater()
		.inflate(R.layout.my_family_xueya_cout, null);
        start_date=(TextView) findViewById(R.id.tv_time_start);
        start_date.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // isCancel is cleared before each open so the listener accepts the next date; the
                // listener sets it again once a date is accepted. showDialog calls onCreateDialog
                // only the first time for each id and reuses that dialog afterwards.
                isCancel = false;
                showDialog(START_DATE_PICKER_ID);
            }
        });
        end_date=(TextView) findViewById(R.id.tv_time_end);
        end_date.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isCancel = false;
                showDialog(END_DATE_PICKER_ID);
            }
        });
        lv_xueya_baogao=(ListView) linearLayout.findViewById(R.id.lv_xueya_baogao);
        btn_xueya_baobiao=(Button) findViewById(R.id.btn_xueya_baobiao);
        btn_xueya_baobiao.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // isByHand is true after a range is picked and false after the history list loads.
                // A picked range needs both dates set and opens the report with start, end and the
                // member id. Otherwise the loaded history is sent as JSON text, or a toast says
                // there is no data.
                if(isByHand){
                    String now_start_date=start_date.getText().toString();
                    String now_end_date=end_date.getText().toString();
                    if(!now_start_date.equals("----/--/--")&&!now_end_date.equals("----/--/--")){
                        Intent intent=new Intent(context,HistoryXueyaActivity.class);
                        intent.putExtra("hand",true);
                        intent.putExtra("start",now_start_date);
                        intent.putExtra("end",now_end_date);
                        intent.putExtra("foruserid", userId);
                        startActivity(intent);
                    }
                }else{
                    if(bloodbeanList!=null&&bloodbeanList.size()>0){
                        Intent intent=new Intent(context,HistoryXueyaActivity.class);
                        intent.putExtra("hand",false);
                        intent.putExtra("data", xueyahistoryarray.toString()+"");
                        startActivity(intent);
                    }else{
                        Toast.makeText(BloodPressureActivity.this, "无数据，无法查看数据报表", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        glucose_input_et_glucose = (TextView) linearLayout
		.findViewById(R.id.glucose_input_et_glucose);
        // 血压值
        tvSbp = (TextView) linearLayout
		.findViewById(R.id.tv_xueya_gao_value);
        tvDbp = (TextView) linearLayout
		.findViewById(R.id.tv_xueya_di_value);
        tvHr = (TextView) linearLayout
		.findViewById(R.id.tv_xueya_xinlv_value);
        tvxinlvstatus = (TextView) linearLayout
		.findViewById(R.id.tv_xueya_xinlv_status);
        tv_xueya_status = (TextView) linearLayout
		.findViewById(R.id.tv_xueya_status);
        // 血压测试时间
        tvDatatime = (TextView)linearLayout. findViewById(R.id.tvDatatime);
        tvTime = (TextView)linearLayout. findViewById(R.id.glucose_input_tv_time);
        tab2listviewRefresh = (PullToRefreshListView) linearLayout
		.findViewById(R.id.tab2listviewRefresh);
        // Only pull-down is active on this list; it reloads today through loadData.
        tab2listviewRefresh.setPullLoadEnabled(false);
        tab2listviewRefresh.setScrollLoadEnabled(false);
        tab2listview = tab2listviewRefresh.getRefreshableView();
        tab2listview.addHeaderView(scoller_header);
        tab2listview.setAdapter(tab2_adapter);
        tab2listview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
            }
        });

        tab2listview.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
                // Rows that aren't a TextView keep their Doc on the child baogaoid, while a bare
                // TextView row holds it as its own tag. No Doc means there is nothing to delete.
                Doc doc = null;
                // 运动排行榜 单独处理
                if (!(view instanceof TextView)) {
                    TextView t = (TextView) view.findViewById(R.id.baogaoid);
                    doc = (Doc) t.getTag();
                } else {
                    doc = (Doc) view.getTag();
                }
                if (doc == null) {
                    return false;
                }

                // Row id sent as sportid; final so the dialog listener and the thread can capture
                // it.
                final int sportid = doc.getIn("id");
                new AlertDialog.Builder(context)
				.setTitle("确认删除(" + doc.get("sport_item") + ")？")
				.setMessage("此操作将解除当前记录")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
									int whichButton) {
                        // The request runs on a new thread, and its reply reaches ccHandler as
                        // what 1 with arg2 3, so the delete result is toasted on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            Message msg = new Message();
                            HashMap<String, Object> map = new HashMap<String, Object>() {
                                {
                                    put("action", "delsports");
                                    put("userid", user.getId());
                                    put("foruserid", userId);
                                    put("sportid", sportid);
                                }
                            };
                            try {
                                // These are set before the call, so a request that throws still
                                // sends what 1, now with a null obj that ccHandler reports as a
                                // load failure.
                                msg.arg1 = 0;
                                msg.arg2 = 3;
                                msg.what = 1;
                                msg.obj = app
										.getJSONObject(
										0,
										"",
										"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
										true, map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ccHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                })
				.setNegativeButton(R.string.cancel, null).show();
                return false;
            }
        });
        tab2listviewRefresh
		.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
                // getnettype 2 allows the network, and isnext 0 selects ccHandler's full-list
                // branch.
                loadData("getbpdaydata", 0, ccHandler, 2, 0);
            }
            @Override
            public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
                Util.println("上扬");
            }
        });

        // 血糖
        iv_xuetang_left = (ImageView) linearLayout
		.findViewById(R.id.iv_xuetang_left);
        iv_xuetang_right = (ImageView) linearLayout
		.findViewById(R.id.iv_xuetang_right);
        iv_xuetang_left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Steps to the server's previous day when one is known. The label changes at once,
                // before the reply arrives; with no previous day a toast is shown instead.
                if (prvPageTime != null && prvPageTime.length() > 0) {
                    String prvdata = AjaxXml.Get_Date(prvPageTime,
							"YY04-MM-DD");
                    now_date.setText(prvdata);

                    loadxuetangleftData(2, mmhandler, prvPageTime);
                } else {
                    Util.toastS(context,R.string.history_data);
                }
            }
        });
        iv_xuetang_right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same as the left arrow but with nextdate. Each reply replaces both neighbour
                // dates, so repeated taps keep following the server's next dates.
                if (nextPageTime != null && nextPageTime.length() > 0) {
                    String nextdata = AjaxXml.Get_Date(nextPageTime,
							"YY04-MM-DD");
                    now_date.setText(nextdata);
                    loadxuetangrightData(2, mmhandler, nextPageTime);
                } else {
                    Util.toastS(context,R.string.update_data);
                }
            }
        });

        // Today's date as text, split so that mMonth stays 1-based, unlike Calendar.MONTH.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStu = sdf.format(new Date(new Date().getTime()));
        currentTime = dateStu.split("-");
        mYear = Integer.parseInt(currentTime[0]);
        mMonth = Integer.parseInt(currentTime[1]);
        mDay = Integer.parseInt(currentTime[2]);
        Calendar c = Calendar.getInstance();
        // Hour and minute at the moment the views are built.
        mhour = c.get(Calendar.HOUR_OF_DAY);
        mminite = c.get(Calendar.MINUTE);
        now_date = (TextView) linearLayout.findViewById(R.id.now_date);

        now_date.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // DatePickerDialog takes a 0-based month, so the picker opens at month_1 - 1 and
                // onDateSet adds 1 back. The label gets unpadded parts, so month index 2 and day 7
                // end in "-3-7", and that text is sent as nowdate.
                int year_1 = AjaxDate.Getdate("Y", "now");
                int month_1 = AjaxDate.Getdate("M", "now");
                int day_1 = AjaxDate.Getdate("D", "now");
                DatePickerDialog datePickerDialog = new DatePickerDialog(
						context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
										  int month, int dayOfMonth) {
                        now_date.setText(year + "-" + (month + 1) + "-"
							+ dayOfMonth);
                        // loadxuetangleftData and loadxuetangrightData differ only in their log
                        // text, so either one loads the given day.
                        loadxuetangleftData(2, mmhandler, now_date.getText().toString());
                    }
                }, year_1, month_1 - 1, day_1);
                datePickerDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
                datePickerDialog.setCanceledOnTouchOutside(true);// 设置在点击Dialog外是否取消Dialog
                datePickerDialog.show();
            }
        });

        glucose_input_tv_date = (TextView) linearLayout
		.findViewById(R.id.glucose_input_tv_date);
        AjaxDate dateob = new AjaxDate();
        now_date.setText(AjaxXml.Get_Date("now", "YY04-MM-DD"));

        // Built over tab2listdata, so ccHandler's clear and addAll show up through
        // notifyDataSetChanged.
        tab2_adapter = new ListView_sports_Adapter(context, tab2listdata,
				R.layout.listview_sports_item);
        tab2listview.setAdapter(tab2_adapter);
        tab1 = (LinearLayout) linearLayout.findViewById(R.id.tab1);
        tab2 = (LinearLayout) linearLayout.findViewById(R.id.tab2);

        // tab4 is in the activity layout, while tab1 and tab2 live inside linearLayout.
        tab4 = (LinearLayout) findViewById(R.id.tab4);

        radio_tab1 = (RadioButton)findViewById(R.id.radio_tab1);
        radio_tab4 = (RadioButton)findViewById(R.id.radio_tab4);

        radio_tab1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurPoint(1);
            }
        });

        radio_tab4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Each tap re-binds the history list through initPull, requests the list into
                // mmhandler as what 102 and shows tab4. initPull must come first, because the 102
                // handling uses mListView and mRefreshListView.
                initPull();
                loadbpdatalist(2,mmhandler);
                setCurPoint(4);
                mRefreshListView.doPullRefreshing(true, 20L);
            }
        });
        // Called last so that linearLayout is fully bound before it is placed into the scroll
        // view; setCurPoint and mmhandler rely on the mPullRefreshScrollView bound there.
        intiPullRefreshScrollView();
    }

	/*
	 * 展示历史数据供家庭成員查看
	 */

    public void showHistoryData(){
        // Splits Bp, an "sbp/dbp" string, by its length: 5 means "dd/dd", 6 checks index 2 to tell
        // "dd/ddd" from "ddd/dd", and any other length is read as "ddd/ddd". Example: "120/80" has
        // length 6 with '0' at index 2, so it shows 120 and 80; "90/120" has '/' at index 2 and
        // shows 90 and 120.
        if(Bp.length()==5){
            tvSbp.setText(Bp.substring(0, 2));
            tvDbp.setText(Bp.substring(3, 5));

        }else if(Bp.length()==6){

            if(Bp.substring(2, 3).equals("/")){
                tvSbp.setText(Bp.substring(0, 2));
                tvDbp.setText(Bp.substring(3, 6));
            }else{
                tvSbp.setText(Bp.substring(0, 3));
                tvDbp.setText(Bp.substring(4, 6));
            }
        }else{
            tvSbp.setText(Bp.substring(0, 3));
            tvDbp.setText(Bp.substring(4, 7));
        }
        // Then fills the other fields and switches to tab1 with its radio button checked.
        tvHr.setText(Pulse);
        tvDatatime.setText(Time);
        tv_xueya_status.setText(Status);
        tvxinlvstatus.setText(Xinlvstatus);
        radio_tab1.setClickable(true);
        radio_tab1.setChecked(true);
        radio_tab1.isSelected();
        setCurPoint(1);
    }

    /**
     * Created on the first non-empty what-101 reply and reused after that through setBloodbeans.
     */
    private XueyaItemAdapter xueyaitemadapter = null;
    private ListView lv_xueya_baogao;

    /**
     * Gate for both date listeners: cleared when a range field is tapped and set after a date is
     * accepted, so further onDateSet calls before the next tap do nothing.
     */
    private boolean isCancel = false;//開關
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int START_DATE_PICKER_ID = 0;//设定时间间隔日历选择
    private static final int END_DATE_PICKER_ID = 1;
    /**
     * Chooses the report button's path: true after a date is picked, false after a history list
     * loads.
     */
    private boolean isByHand = false;

    /**
     * Binds the history list in tab4 and wires it: pull-down reloads it through loadbpdatalist,
     * pull-up loading is off, and a tapped row is passed to showOnItemClick by position. It runs
     * on every tap of radio_tab4 and replaces the listeners each time.
     */
    private void initPull() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.tab4listviewRefresh_xueya);
        mRefreshListView.setPullLoadEnabled(false);
        mRefreshListView.setPullRefreshEnabled(true);

        mRefreshListView
		.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
                loadbpdatalist(2,mmhandler);
            }

            @Override
            public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {

            }
        });
        mListView = mRefreshListView.getRefreshableView();
        mListView.smoothScrollToPosition(200);
        mListView.setDivider(getResources().getDrawable(
                android.R.color.transparent));
        mListView.setSelector(android.R.color.transparent);
        // 16 dp converted to pixels for this display; at density 2.0 the gap is 32 px.
        mListView.setDividerHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics()));
        mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
                // The position indexes bloodbeanList directly, since the adapter set in case 102
                // is built from that same list.
                showOnItemClick(position);
            }
        });
    }
    /**
     * Starts today's load into mmhandler. changeuserDate runs right away, before that reply
     * arrives, so it sees xuetangdoc as it was set at construction.
     */
    private void initData() {
        loadxueyaData(2, mmhandler);
        changeuserDate();
    }

    /**
     * Copies the row's values on the main thread, then posts what 156 so that showHistoryData runs
     * on a later pass of the message loop.
     */
    public void showOnItemClick(int position) {
        Message msg = new Message();
        msg.what = 156;

        Bp = bloodbeanList.get(position).getBp();
        Pulse = bloodbeanList.get(position).getPulse();
        Status = bloodbeanList.get(position).getStatus();
        Time = bloodbeanList.get(position).getTime();
        Xinlvstatus = bloodbeanList.get(position).getXinlvstatus();

        handler.sendMessage(msg);
    }

    /**
     * Hides all three tabs and turns off pull on the scroll view, then shows the chosen tab: 1 and
     * 4 turn pull back on, 2 leaves it off, and any other index leaves every tab hidden.
     */
    private void setCurPoint(int index) {
        tab1.setVisibility(View.GONE);
        tab2.setVisibility(View.GONE);
        tab4.setVisibility(View.GONE);
        mPullRefreshScrollView.setPullRefreshEnabled(false);
        switch (index) {
            case 1:
                tab1.setVisibility(View.VISIBLE);
                mPullRefreshScrollView.setPullRefreshEnabled(true);
                break;
            case 2:
                tab2.setVisibility(View.VISIBLE);
                break;
            case 4:
                tab4.setVisibility(View.VISIBLE);
                mPullRefreshScrollView.setPullRefreshEnabled(true);
                break;
            default:
                break;
        }
    }

    public void changesportData(int type) {

    }

    // 切换用户
    public void changeuserDate() {
        // Reads the current xuetangdoc. When quxian is 1 and all_data is non-empty, all_data is
        // split on commas and the first 24 × 60 / 2 = 720 items are read as "a:b" pairs into two
        // arrays, so the string must hold at least 720 items, each containing a colon.
        Util.println("changeuser");
        if (xuetangdoc.isEmpty()) {
            return;
        }
        int mam_data = xuetangdoc.getIn("am_data");// 早上
        int mtrarget = xuetangdoc.getIn("target");
        changesportData(xuetangdoc.getIn("am_data"));

        Util.println("quxian"+xuetangdoc.getIn("quxian"));
        if (xuetangdoc.getIn("quxian") == 1) {
            String qxstepstxt = AjaxXml
			.getString(xuetangdoc.get("all_data"));
            if (!qxstepstxt.equals("")) {
                String[] split = qxstepstxt.split(",");
                int l = 24 * 60 / 2;
                int[] stepsI = new int[l];
                int[] stepsJ = new int[l];
                for (int i = 0; i < l; i++) {
                    stepsI[i] = AjaxXml.getInt(split[i].split(":")[0], 0);
                    stepsJ[i] = AjaxXml.getInt(split[i].split(":")[1], 0);
                }
            }
        }
    }
    /**
     * Takes now_date's text, or today's date when the text is empty, and URL-encodes it as UTF-8
     * into a local; every Java platform supports UTF-8, so the catch is not reached.
     */
    public void viewxiayiri() {
        String now_time = now_date.getText().toString();
        String viewdata = "";
        if (now_time.equals("")) {
            now_time = AjaxXml.Get_Date("now", "YY04-MM-DD");
        }
        viewdata = now_time;// 获取当前日期
        try {
            viewdata = URLEncoder.encode(viewdata, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }




    /**
     * Latest reading. currDatyXueyaData writes it on a worker thread before posting the what-100
     * message, and UpViews reads it when mmhandler handles that message.
     */
    private String  m_tvxinlvstatus ="";
    private String  m_tv_xueya_status="";
    private int   m_nsbp=0 ; private int  m_ndbp=0;
    private int   m_nHeartRate=0; public String bp_measuretime ;
    /**
     * getInt and getString throw JSONException on a missing key. Fields read before that key keep
     * their new values, and the rest keep the previous reading.
     */
    private void   currDatyXueyaData( final JSONObject jsonobject){
        try {
            m_nsbp =jsonobject.getInt("bp_sbp");
            m_ndbp = jsonobject.getInt("bp_dbp");
            m_nHeartRate  = jsonobject.getInt("bp_pulse");
            m_tvxinlvstatus = jsonobject.getString("xinlv_zhuangtai");
            m_tv_xueya_status = jsonobject.getString("zhuangtai");
            bp_measuretime  = jsonobject.getString("bp_measuretime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 得到后一天的数据
    public void loadxuetangrightData(final int handallType,
									 final Handler handler, final String dateurl) {
        // Fetches the day in dateurl. The handler argument only supplies a what-101 message; every
        // send goes through mmhandler, whose sendMessage retargets the message to itself. The
        // getJSONArray result is parsed here, while the getJSONObject result rides in msg as the
        // report data.
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage(REF_BG);
                boolean getnet;
                // Type 2 allows the network; any other value passes getnet false to app.
                if (handallType == 2) {
                    getnet = true;
                } else {
                    getnet = false;
                }
                String url = "";
                // Cache key "getbpdaydata" + userId + "_", for example "getbpdaydata42_" for
                // member 42; the date is not part of it.
                url = "getbpdaydata" + String.valueOf(userId) + "_";
                Util.println("000000loadxuetangleftData=" + dateurl);
                HashMap<String, Object> map = new HashMap<String, Object>() {
                    {
                        put("action", "getbpdaydata");
                        put("userid", user.getId());
                        put("foruserid", userId);
                        put("nowdate", dateurl);
                    }
                };
                try {
                    JSONString jsonString = app
					.getJSONArray(
							0,
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);
                    msg.obj = app
					.getJSONObject(
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);

                    JSONObject mjson = jsonString.getObject();
                    String issuccess = mjson.getString("type");
                    // On a "true" type the neighbour dates are saved, the first reading (if any)
                    // is stored and announced as what 100, and what 101 is sent only when the
                    // reply has listArry. Any other type, or an exception, sends nothing.
                    if (issuccess.equals("true")) {
                        String mprvPageTime = mjson.getString("prvdate");
                        String mnextPageTime = mjson.getString("nextdate");
                        prvPageTime = mprvPageTime;
                        nextPageTime = mnextPageTime;
                        if (mjson.has("jsonarray")) {// 血压
                            String jsonarray = mjson
							.getString("jsonarray");
                            JSONArray mjsonarray = new JSONArray(
							jsonarray);
                            if (mjsonarray.length() > 0) {
                                JSONObject jsonobject = mjsonarray
								.optJSONObject(0);
                                currDatyXueyaData(jsonobject);
                                Message msgs = mmhandler.obtainMessage(100);
                                mmhandler.sendMessage(msgs);
                            }
                        }
                        if (mjson.has("listArry")) {
                            mmhandler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    // 得到前一天的数据
    public void loadxuetangleftData(final int handallType,
									final Handler handler, final String dateurl) {
        // Same steps as loadxuetangrightData; only the log text differs.
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage(REF_BG);
                boolean getnet;
                if (handallType == 2) {
                    getnet = true;
                } else {
                    getnet = false;
                }
                String url = "";
                url = "getbpdaydata" + String.valueOf(userId) + "_";

                Util.println("000000loadxuetangrightData=" + dateurl);
                HashMap<String, Object> map = new HashMap<String, Object>() {
                    {
                        put("action", "getbpdaydata");
                        put("userid", user.getId());
                        put("foruserid", userId);
                        put("nowdate", dateurl);
                    }
                };
                try {
                    JSONString jsonString = app
					.getJSONArray(
							0,
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);
                    msg.obj = app
					.getJSONObject(
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);

                    JSONObject mjson = jsonString.getObject();
                    String issuccess = mjson.getString("type");
                    if (issuccess.equals("true")) {
                        String mprvPageTime = mjson.getString("prvdate");
                        String mnextPageTime = mjson.getString("nextdate");
                        prvPageTime = mprvPageTime;
                        nextPageTime = mnextPageTime;
                        if (mjson.has("jsonarray")) {// 血压
                            String jsonarray = mjson
							.getString("jsonarray");
                            JSONArray mjsonarray = new JSONArray(
							jsonarray);
                            if (mjsonarray.length() > 0) {
                                JSONObject jsonobject = mjsonarray
								.optJSONObject(0);
                                currDatyXueyaData(jsonobject);
                                Message msgs = mmhandler.obtainMessage(100);
                                mmhandler.sendMessage(msgs);
                            }
                        }
                        if (mjson.has("listArry")) {
                            mmhandler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * General request into the given handler, always for today. getnettype 2 or 3 allows the
     * network. The date is URL-encoded and then passed through AjaxXml.escape for nowdate, and the
     * cache key is "JSON_" + action + "_" + date + "_for" + userId.
     */
    private void loadData(final String action, final int type,
						  final Handler handler, final int getnettype, final int isnext) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                boolean getnet;
                if (getnettype == 2 || getnettype == 3) {
                    getnet = true;
                } else {
                    getnet = false;
                }
                String viewdata = "";
                String now_time = AjaxXml.Get_Date("now", "YY04-MM-DD");
                viewdata = now_time;// 获取当前日期

                HashMap<String, Object> param = null;
                try {
                    viewdata = URLEncoder.encode(viewdata, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                try {
                    final String csnowdata = viewdata;
                    param = new HashMap<String, Object>() {
                        {
                            put("action", action);
                            put("userid", user.getId());
                            put("nowdate", AjaxXml.escape(csnowdata));
                            put("foruserid", userId);
                        }
                    };
                    String nocache = "JSON_" + action + "_" + viewdata + "_for"
					+ String.valueOf(userId);
                    msg.obj = app
					.getJSONObject(
							type,
							nocache,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, param);
                    // what is 0 on success and -1 when the call throws; ccHandler branches on
                    // arg1, arg2 and obj, not on these codes.
                    msg.what = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                msg.arg1 = getnettype;
                msg.arg2 = isnext;
                // Reached on every path, so the handler always gets exactly one reply carrying
                // getnettype and isnext back.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Places linearLayout into the scroll view and makes pull-down reload the shown reading's day
     * through loadxueyaData1. A ScrollView accepts only one direct child, so this must run only
     * once.
     */
    private void intiPullRefreshScrollView() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView_xueya);
        mPullRefreshScrollView.setPullRefreshEnabled(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        mScrollView.addView(linearLayout);
        mPullRefreshScrollView
		.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
                loadxueyaData1(2, mmhandler);
            }
            @Override
            public void onPullUpToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    /**
     * Like loadData, but reads through app.blegetJSONObject with an empty address. The key adds
     * both the member id and the user's id, for example "JSON_" + action + "_" + date + "_42_7",
     * and arg2 stays at 0.
     */
    private void bleloadData(final String action, final Handler handler,
							 final int handallType) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                String viewdata = "";
                String now_time = AjaxXml.Get_Date("now", "YY04-MM-DD");
                viewdata = now_time;
                boolean getnet;
                if (handallType == 2 || handallType == 3) {
                    getnet = true;
                } else {
                    getnet = false;
                }
                try {
                    viewdata = URLEncoder.encode(viewdata, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                try {
                    String nocache = "JSON_" + action + "_" + viewdata + "_" + String.valueOf(userId) +"_"+ user.getId();
                    msg.obj = app.blegetJSONObject(nocache, "", getnet);
                    msg.what = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                msg.arg1 = handallType;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Requests today's data only while xuetangdoc is empty, with getnet false (getnettype 1) and
     * dangqian as isnext.
     */
    public void changeData() {
        if (xuetangdoc.isEmpty()) {
            loadData("getbpdaydata", 0, ccHandler, 1, dangqian);
        }
    }

    /**
     * Acts only when the label equals today's text in the same format, so browsing another day
     * changes nothing.
     */
    public void nowdaysportDate(int num) {
        String nowtime = now_date.getText().toString();
        Util.i("nowdaysportDate", "nowdaysportDate"+num + "|||" +nowtime+"|||"+AjaxXml.Get_Date("now", "YY04-MM-DD"));
        if (nowtime.equals(AjaxXml.Get_Date("now", "YY04-MM-DD"))) {
            changesportData(num);
        }
    }

    /**
     * Advances the counter by one second and formats it; the formatted text is not stored.
     */
    public void changetimeData() {
        times++;
        time();
    }

    /**
     * Formats times as HH:MM:SS. Examples: 45 gives "00:00:45"; 125 gives m = 2 and s = 125 % 60 =
     * 5, so "00:02:05"; 3725 gives h = 1, m = (3725 % 3600) / 60 = 2 and s = 5, so "01:02:05".
     */
    private String time() {
        int h = 0;
        if (times > 3600) {
            h = times / 3600;
        }
        String h1 = String.valueOf(h);
        if (h < 10) {
            h1 = "0" + String.valueOf(h);
        }

        int m = 0;
        if (h > 0) {
            m = (times % 3600) / 60;
        } else {
            m = (times / 60);
        }
        String m1 = String.valueOf(m);
        if (m < 10) {
            m1 = "0" + String.valueOf(m);
        }

        int s = 0;
        if (m > 0 || h > 0) {
            s = times % 60;
        } else {
            s = times;
        }
        String s1 = String.valueOf(s);
        if (s < 10) {
            s1 = "0" + String.valueOf(s);
        }
        return h1 + ":" + m1 + ":" + s1;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    /*
	 * 血压列表
	 */
    public void loadbpdatalist(final int handallType, final Handler handler) {
        // History list fetch, answered as what 102 on mmhandler. Exactly one message is posted:
        // the report object when type is "true" and jsonarray exists, otherwise a null obj that
        // mmhandler reports as a load failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(102);
                boolean getnet;
                if (handallType == 2) {
                    getnet = true;
                } else {
                    getnet = false;
                }
                String url = "";
                // Cache key "getbpdatalist" + userId + "_"; no date is involved.
                url = "getbpdatalist" + String.valueOf(userId) + "_";
                HashMap<String, Object> map = new HashMap<String, Object>() {
                    {
                        put("action", "getbpdatalist");
                        put("userid", user.getId());
                        put("foruserid", userId);
                    }
                };
                try {
                    JSONString jsonString = app
					.getJSONArray(
							0,
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);
                    msg.obj = app
					.getJSONObject(
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);
                    JSONObject mjson = jsonString.getObject();
                    String issuccess = mjson.getString("type");
                    if (issuccess.equals("true")) {
                        if (mjson.has("jsonarray")) {// 血压
                            String jsonarray = mjson
							.getString("jsonarray");
                            JSONArray mjsonarray = new JSONArray(
							jsonarray);
                            if (mjsonarray.length() > 0) {
                                JSONObject jsonobject = mjsonarray
								.optJSONObject(0);
                            }
                            mmhandler.sendMessage(msg);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                msg.obj = null;
                mmhandler.sendMessage(msg);
            }
        }).start();
    }
    private Handler mHandler = null;
    /**
     * Loads today's reading and report into mmhandler with the shared day-loader steps, including
     * saving prvdate and nextdate for the arrows.
     */
    public void loadxueyaData(final int handallType, final Handler handler) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage(REF_BG);
                boolean getnet;
                if (handallType == 2) {
                    getnet = true;
                } else {
                    getnet = false;
                }
                String url = "";
                url = "getbpdaydata" + String.valueOf(userId) + "_";

                String nowdata = "";
                String now_time = AjaxXml.Get_Date("now", "YY04-MM-DD");
                nowdata = now_time;// 获取当前日期
                try {
                    nowdata = URLEncoder.encode(nowdata, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Util.println("000000loadxueyaData=" + nowdata);
                final String csnowdata = nowdata;
                HashMap<String, Object> map = new HashMap<String, Object>() {
                    {
                        put("action", "getbpdaydata");
                        put("userid", user.getId());
                        put("foruserid", userId);
                        put("nowdate", csnowdata);
                    }
                };
                try {
                    JSONString jsonString = app
					.getJSONArray(
							0,
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);
                    msg.obj = app
					.getJSONObject(
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);

                    JSONObject mjson = jsonString.getObject();
                    String issuccess = mjson.getString("type");
                    if (issuccess.equals("true")) {
                        String mprvPageTime = mjson.getString("prvdate");
                        String mnextPageTime = mjson.getString("nextdate");
                        prvPageTime = mprvPageTime;
                        nextPageTime = mnextPageTime;
                        if (mjson.has("jsonarray")) {// 血压
                            String jsonarray = mjson
							.getString("jsonarray");
                            JSONArray mjsonarray = new JSONArray(
							jsonarray);
                            if (mjsonarray.length() > 0) {
                                JSONObject jsonobject = mjsonarray
								.optJSONObject(0);
                                currDatyXueyaData(jsonobject);
                                Message msgs = mmhandler.obtainMessage(100);
                                mmhandler.sendMessage(msgs);
                            }
                        }
                        if (mjson.has("listArry")) {
                            mmhandler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reload after a save: requests keytime when it is given, else today, and unlike the browsing
     * loaders leaves prvPageTime and nextPageTime unchanged.
     */
    public void loadxueyasaveData(final int handallType,
								  final Handler handler) {
        new Thread(new Runnable() {// 进行添加数据的刷新
            public void run() {
                Message msg = handler.obtainMessage(REF_BG);
                boolean getnet;
                if (handallType == 2) {
                    getnet = true;
                } else {
                    getnet = false;
                }
                String url = "";
                url = "getbpdaydata" + String.valueOf(userId) + "_";
                String nowdata = "";
                String now_time = AjaxXml.Get_Date("now", "YY04-MM-DD");
                if (keytime == null || keytime.equals("")) {
                    nowdata = now_time;// 获取当前日期
                } else {
                    nowdata = keytime;
                }
                try {
                    nowdata = URLEncoder.encode(nowdata, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String csnowdata = nowdata;
                HashMap<String, Object> map = new HashMap<String, Object>() {
                    {
                        put("action", "getbpdaydata");
                        put("userid", user.getId());
                        put("foruserid", userId);
                        put("nowdate", csnowdata);
                    }
                };
                try {
                    JSONString jsonString = app
					.getJSONArray(
							0,
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);
                    msg.obj = app
					.getJSONObject(
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);

                    JSONObject mjson = jsonString.getObject();
                    String issuccess = mjson.getString("type");
                    if (issuccess.equals("true")) {
                        if (mjson.has("jsonarray")) {// 血压
                            String jsonarray = mjson
							.getString("jsonarray");
                            JSONArray mjsonarray = new JSONArray(
							jsonarray);
                            if (mjsonarray.length() > 0) {
                                JSONObject jsonobject = mjsonarray
								.optJSONObject(0);
                                currDatyXueyaData(jsonobject);
                                Message msgs = mmhandler.obtainMessage(100);
                                mmhandler.sendMessage(msgs);
                            }
                        }
                        if (mjson.has("listArry")) {
                            mmhandler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Pull-down reload for the shown reading's day: tvDatatime's text (bp_measuretime after
     * UpViews) is sent as nowdate, or today when it is empty; the neighbour dates are not updated.
     */
    public void loadxueyaData1(final int handallType, final Handler handler) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage(REF_BG);
                boolean getnet;
                if (handallType == 2) {
                    getnet = true;
                } else {
                    getnet = false;
                }
                String url = "";
                url = "getbpdaydata" + String.valueOf(userId) + "_";

                String nowdata = tvDatatime.getText().toString();
                Util.println("nowdata===="+nowdata);
                if (nowdata.equals("")) {
                    nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");// 获取当前日期
                }
                try {
                    nowdata = URLEncoder.encode(nowdata, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String csnowdata = nowdata;
                HashMap<String, Object> map = new HashMap<String, Object>() {
                    {
                        put("action", "getbpdaydata");
                        put("userid", user.getId());
                        put("foruserid", userId);
                        put("nowdate", csnowdata);
                    }
                };
                try {
                    JSONString jsonString = app
					.getJSONArray(
							0,
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);
                    msg.obj = app
					.getJSONObject(
							url,
							"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
							getnet, map);

                    JSONObject mjson = jsonString.getObject();
                    String issuccess = mjson.getString("type");
                    if (issuccess.equals("true")) {
                        if (mjson.has("jsonarray")) {// 血压
                            String jsonarray = mjson
							.getString("jsonarray");
                            JSONArray mjsonarray = new JSONArray(
							jsonarray);
                            if (mjsonarray.length() > 0) {
                                JSONObject jsonobject = mjsonarray
								.optJSONObject(0);
                                currDatyXueyaData(jsonobject);
                                Message msgs = mmhandler.obtainMessage(100);
                                mmhandler.sendMessage(msgs);
                            }
                        }
                        if (mjson.has("listArry")) {
                            mmhandler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Request code 5 with RESULT_OK triggers a fresh load; other codes and results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    refData();
                }
                break;
        }
    }

    /**
     * Posts the reply as what 101 to mmhandler; when getBGData throws, nothing is posted.
     */
    private void refData() {
        new Thread(new Runnable() {
            public void run() {

                Message msg = new Message();
                msg.what = REF_BG;
                try {
                    msg.obj = getBGData();
                    mmhandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Requests the member's day data without a nowdate, with both ids sent as strings. The cache
     * key is Util.MD5Lower16 of the push endpoint's address followed by the action, the user id
     * and userId, and the network is always allowed.
     */
    private JSONObject getBGData() throws Exception {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("action", "getbpdaydata");
        map.put("userid", user.getId() + "");
        map.put("foruserid", String.valueOf(userId));

        String md5 = Util.MD5Lower16("https://app.health.example/app_api/v2.4.1/json_201411/apppush.jsp"
				+ map.get("action")
				+ map.get("userid")
				+ userId);
        JSONObject jsonObject = app
		.getJSONObject(
				md5,
				"https://app.health.example/app_api/v2.4.1/json_201411/bloodpressure.jsp",
				true,
				map);
        return jsonObject;
    }

    /**
     * Removes only the plain space character; tabs and other whitespace stay.
     */
    public String removeAllSpace(String str) {
        return str.replace(" ", "");
    }

    private void bleSyn() {
        Util.println("<<<<<bleSyn()");
        byte cmds[] = { 0x67, 0x6C, 0x70, 0x6C, 0x6B, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00 };

    }

    /**
     * null data leaves tvTime unchanged, and a missing key shows "" through optString.
     */
    private void showData(JSONObject data) {
        if (data != null) {
            tvTime.setText(data.optString("bg_measure_time"));
        }
    }

    /**
     * Current time as "yyyy-MM-dd HH:mm:ss" in the default time zone; a new formatter is made per
     * call.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }
    /**
     * Parses both strings as "yyyy-MM-dd", ignoring any trailing text, and counts whole days
     * between them regardless of order. Truncating division means only 86,400,000 ms or more
     * returns true, so the same day gives 0 and false. A bad string throws ParseException to the
     * caller.
     */
    @SuppressLint("SimpleDateFormat")
    public Boolean DateCompare(String starttime, String endtime)
            throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date dateFrom = sdf.parse(starttime);
        java.util.Date dateTo = sdf.parse(endtime);
        long d = Math.abs((dateFrom.getTime() - dateTo.getTime())
				/ (24 * 60 * 60 * 1000));
        if (d >= 1) {
            Util.println("下一天");
            return true;
        } else {
            Util.println("不能超过今天的日期");
            return false;
        }
    }
    /**
     * Opens the URL in WebActivity, passed as the "http" extra, under a fixed title.
     */
    @Override
    public void onClicUrl(View v, String url) {
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("http", url);
        i.putExtra("title", "血压健康贴士");
        startActivity(i);
    }

    @Override
    public void onClicUrl(View v, String url, String title) {
    }

    /**
     * Creates mmhandler. Every message first ends both pull states on the scroll view and stamps
     * the label with "MM-dd HH:mm"; then 100 calls UpViews, 101 builds the report list and 102 the
     * history list.
     */
    @SuppressLint("HandlerLeak")
    private void GroupTableOperte() {
        mmhandler = new Handler() {
            @SuppressLint("SimpleDateFormat")
            public void handleMessage(Message msg) {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                mPullRefreshScrollView.onPullDownRefreshComplete();
                mPullRefreshScrollView.onPullUpRefreshComplete();
                mPullRefreshScrollView.setLastUpdatedLabel(format.format(new Date()));
                switch (msg.what) {
                    case 100:
                        UpViews();
                        break;
                    case 101:
                        // A non-null reply's listArry becomes the report list; an empty array
                        // redraws the reading and hides the list, and a null obj shows the
                        // load-failed toast.
                        if (msg.obj != null) {
                            familyDataObject = (JSONObject) msg.obj;
                            familyArray = familyDataObject.optJSONArray("listArry");
                            Util.println(familyArray.length() + ">>familyArray.length()");
                            if (familyArray.length() > 0) {
                                BloodPressureBean bloododbp = new BloodPressureBean();
                                List<BloodPressureBean> bloodbeans = bloododbp.getTsBloodPressures(familyArray);
                                if (bloodbeans != null && bloodbeans.size() > 0) {
                                    if (xueyaitemadapter == null) {
                                        xueyaitemadapter = new XueyaItemAdapter(app, bloodbeans, BloodPressureActivity.this);
                                        lv_xueya_baogao.setVisibility(View.VISIBLE);
                                        lv_xueya_baogao.setAdapter(xueyaitemadapter);
                                    } else {
                                        xueyaitemadapter.setBloodbeans(bloodbeans);
                                        xueyaitemadapter.notifyDataSetChanged();
                                    }
                                    // 按各项高度之和撑开列表
                                    int alltotalHeight = 0;
                                    // The list sits inside a ScrollView, so its height is set to
                                    // the sum of its rows: each row is measured with unspecified
                                    // size (0, 0) and one divider is added between rows. For
                                    // example, three 100 px rows with 2 px dividers give 300 + 2 ×
                                    // 2 = 304.
                                    for (int index = 0; index < xueyaitemadapter.getCount(); index++) {
                                        View listItem = xueyaitemadapter.getView(index, null, lv_xueya_baogao);
                                        listItem.measure(0, 0);
                                        alltotalHeight = alltotalHeight + listItem.getMeasuredHeight();
                                    }
                                    ViewGroup.LayoutParams params = lv_xueya_baogao.getLayoutParams();
                                    params.height = alltotalHeight + (lv_xueya_baogao.getDividerHeight() * (xueyaitemadapter.getCount() - 1));
                                    lv_xueya_baogao.getLayoutParams();
                                }
                            }else{
                               UpViews();
                                lv_xueya_baogao.setVisibility(View.GONE);
                            }
                        } else {
                            Util.toastS(BloodPressureActivity.this,R.string.load_failed);
                        }
                        mPullRefreshScrollView.onPullDownRefreshComplete();
                        // Shows the guide overlay once, after the first report reply, when
                        // Util.isFirstRun reported a first run.
                        if (isguide_data) {
                            Util.toTransparentActivity(
                                    BloodPressureActivity.this,
                                    2);
                            isguide_data = false;
                        }
                        break;
                    case 102:
                        SimpleDateFormat formataa = new SimpleDateFormat("MM-dd HH:mm");
                        // Ends the history list's pull states. A reply sets isByHand false and
                        // replaces bloodbeanList. When the list is non-empty, the range fields get
                        // the first ten characters of the last and first rows' time, so the rows
                        // are expected newest first, and a new adapter is shown.
                        mRefreshListView.onPullDownRefreshComplete();
                        mRefreshListView.onPullUpRefreshComplete();
                        mRefreshListView.setLastUpdatedLabel(formataa.format(new Date()));
                        if (msg.obj != null) {
                            isByHand = false;
                            JSONObject resultJson=(JSONObject)msg.obj;
                            xueyahistoryarray=resultJson.optJSONArray("jsonarray");
                            BloodPressureBean boodbp=new BloodPressureBean();
                            bloodbeanList=boodbp.getBloodPressures(xueyahistoryarray);
                            if (bloodbeanList!= null && bloodbeanList.size() > 0) {
                                XueyaHistoryItemAdapter bloodpressure = new XueyaHistoryItemAdapter(app, bloodbeanList);
                                start_date.setText(bloodbeanList.get(bloodbeanList.size() - 1).getTime().substring(0, 10));
                                end_date.setText(bloodbeanList.get(0).getTime().substring(0, 10));
                                mListView.setVisibility(View.VISIBLE);
                                mListView.setAdapter(bloodpressure);
                                bloodpressure.notifyDataSetChanged();
                            }
                        } else {
                            Util.toastS(BloodPressureActivity.this, R.string.load_failed);
                        }
                        mRefreshListView.onPullDownRefreshComplete();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
	/**
	 * Copies the m_ fields into the reading views; the ints become text by concatenation.
	 */
	private  void UpViews(){
		tvSbp.setText(m_nsbp+"");
		tvDbp.setText(m_ndbp+"");
		tvHr.setText(m_nHeartRate+"");// 脉率
		tvxinlvstatus.setText(m_tvxinlvstatus+"");
		tv_xueya_status.setText(m_tv_xueya_status+"");
		tvDatatime.setText(bp_measuretime+"");
	}
    /**
     * Set from Util.isFirstRun in onCreate and cleared after the guide is shown.
     */
    private boolean  isguide_data = false;
    @Override
    @SuppressLint({ "DefaultLocale", "DefaultLocale", "DefaultLocale",
            "DefaultLocale", "DefaultLocale" })
    protected Dialog onCreateDialog(int id) {
        // Creates a picker opened at today's date with the listener for the id. Because showDialog
        // caches the result per id, the starting date stays at the day of the first open.
        DatePickerDialog dp = null;
        Calendar c = Calendar.getInstance();

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        String title = "";
        switch (id) {
            case START_DATE_PICKER_ID:
                dp = new DatePickerDialog(this, this.startdatelistener, mYear,
						mMonth, mDay);
                title += "选择起始时间";
                break;
            case END_DATE_PICKER_ID:
                dp = new DatePickerDialog(this, this.enddatelistener, mYear,
						mMonth, mDay);
                title += "选择结束时间";
                break;
            default:
                break;
        }
        dp.setCancelable(true);
        dp.setTitle(title);
        dp.show();
        return dp;
    }
    /**
     * Accepts a start date when it isn't in the future and, if an end is set, isn't after the end
     * and lies at most DAY30 before it. The "%4d-%02d-%02d" format pads the 1-based month and the
     * day, so month index 2 and day 7 end in "-03-07".
     */
    private DatePickerDialog.OnDateSetListener startdatelistener = new OnDateSetListener() {
        @SuppressLint("DefaultLocale")
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (!isCancel) {
                String inputstra = String.format("%4d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			/*
			 * 起始时间不能大于结束时间
			 */
                String inputstrb = end_date.getText().toString();
                // Midnight timestamps compared with System.currentTimeMillis, so
                // DateUtil.getTimestamp's result is treated as milliseconds. A 31-day span is
                // 2,678,400,000 ms and is refused; exactly 30 days equals DAY30 and passes.
                long start = DateUtil.getTimestamp(inputstra + " 00:00:00");
                long end = System.currentTimeMillis();
                if (!inputstrb.equals("----/--/--")) {
                    end = DateUtil.getTimestamp(inputstrb + " 00:00:00");
                    if (start > end) {
                        Toast.makeText(BloodPressureActivity.this, "起始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                    } else if (start > System.currentTimeMillis()) {
                        Toast.makeText(BloodPressureActivity.this, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
                    } else if ((end - start) > DAY30) {
                        Toast.makeText(BloodPressureActivity.this, "时间间隔不能超过30天", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only an accepted date sets isByHand and isCancel and changes the field;
                        // a refusal leaves the field as it was.
                        isByHand = true;
                        isCancel = true;
                        start_date.setText(inputstra);
                    }
                } else {
                    if(inputstrb.equals("----/--/--")){
                        if (start > System.currentTimeMillis()) {
                            Toast.makeText(BloodPressureActivity.this, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
                        } else {
                            isByHand = true;
                            isCancel = true;
                            start_date.setText(inputstra);
                        }
                    }
                }
            }
        }
    };
    private DatePickerDialog.OnDateSetListener enddatelistener = new OnDateSetListener() {
        @SuppressLint("DefaultLocale")
        public void onDateSet(
				DatePicker view,
				int year,
				int monthOfYear,
				int dayOfMonth) {
            // Mirror of the start check. The end's midnight is compared with now, so today is
            // allowed and tomorrow is refused; with a start set, the end must not come before it
            // and the span must be at most DAY30.
            if (!isCancel) {
                String inputstra=start_date.getText().toString();
                String inputstrb=String.format("%4d-%02d-%02d", year,monthOfYear+1 , dayOfMonth);
			/*
			 * 结束时间不能小于开始时间
			 */
                long start;
                long end=DateUtil.getTimestamp(inputstrb+" 00:00:00");
                long now=System.currentTimeMillis();
                if(!inputstra.equals("----/--/--")){
                    start=DateUtil.getTimestamp(inputstra+" 00:00:00");
                    if(start>end){
                        Toast.makeText(BloodPressureActivity.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                    }else  if(end>now){
                        Toast.makeText(BloodPressureActivity.this, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
                    }else if((end-start)>DAY30){
                        Toast.makeText(BloodPressureActivity.this, "时间间隔不能超过30天", Toast.LENGTH_SHORT).show();
                    }else{
                        isByHand=true;
                        isCancel = true;
                        end_date.setText(inputstrb);
                    }
                }else{//如果起始时间为空
                    if(inputstra.equals("----/--/--")){
                        if(end>now){
                            Toast.makeText(BloodPressureActivity.this, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
                        }else{
                            isByHand=true;
                            isCancel = true;
                            end_date.setText(inputstrb);
                        }
                    }
                }
            }
        }
    };
}
