/*
 * Shows a health dashboard for one family member: a list of health categories built from resource
 * arrays, plus a weather panel. onCreate builds placeholder rows, copies the member from
 * IndexActivity.currentMember, wires the views and, on first load, shows a spinner and asks
 * AppContext for the health index. The reply, or a cached copy if the request fails, fills each
 * row's count, value and time, rebuilds the adapter and starts a background weather lookup. The
 * "enterstate" extra decides the mode. With 0 the screen is hosted by MainActivity, takes its
 * sliding menu and location, and can pick another member. Any other value makes it a standalone
 * screen that has a back button and takes coordinates from the intent. The static key_userid and
 * getHeadName fields, together with MainActivity.enter_create, are shared with other screens, and
 * onResume reloads only when enter_create has been cleared.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.activity.IndexActivity;
import com.obdetra.health.ui.activity.BloodGlucoseActivity;
import com.obdetra.health.ui.activity.CareHealthActivity;
import com.obdetra.health.ui.activity.LocationView;
import com.obdetra.health.ui.activity.SosManageCheckActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.bean.WeatherBean;
import com.jeremyfeinstein.slidingmenu.SlidingMenu;
import net.velsaro.app.adapter.BaseAdapterHelper;
import net.velsaro.app.adapter.QuickAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Weather;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 全家健康指数详细信息
 *
 */
public class MyFamilyHealthActivity extends BaseActivity {
    /**
     * Only set when enterstate is 0. It is taken from the parent MainActivity and used by
     * openMenu.
     */
    private SlidingMenu mSlidingMenu;
    private TextView mtvMsgCount;
    private DisplayMetrics displayMetrics;

    /**
     * 进入类型
     * 0：主界面
     */
    private int enterstate;
    private ScrollView mScrollView;
    private RelativeLayout choiceUserClik;
    public static int isResultId;
    private BitmapManager mBitmapManager;
    private ImageView mIVHeadpic;
    // 用户顶部信息
    private TextView mTVHeadName;
    /**
     * Static copies of the selected member's id and name, filled by getUserInfo. key_userid is
     * sent as "foruserid" and parsed as a long for some detail screens, so it must hold a numeric
     * string when those rows are tapped.
     */
    public static String key_userid, getHeadName;
    private String getHeadPic;
    private ImageView ivLeftMenu, ivchoice;
    private AppContext appcontext;
    /**
     * One map per list row, with keys key_icon (a drawable id as text), key_name, key_num (a count
     * as text, parsed by the adapters), key_data and key_time. GetJsonLatestNewsData writes rows
     * by position 0 to 8, so the resource arrays must keep that order.
     */
    private ArrayList<HashMap<String, String>> mData;

    private QuickAdapter<HashMap<String, String>> mAdapter;
    private ListView mListView;
    /**
     * Come from the intent in standalone mode. In hosted mode the weather task refreshes them from
     * the parent's location manager. Both being 0 is treated as "no position".
     */
    private double lng, lat;

    // 天气信息
    private TextView tvTemperature, tvWeather, tvWind, tvCity;
    private ImageView ivWeather;
    private Weather weather;
    /**
     * Rebuilt on every health reply with exactly four link fields, in a fixed order.
     */
    private ArrayList<String> url_list;
    /**
     * Built from the member's province, city and area fields in GetJsonWeatherAddress.
     */
    private int cityCode;
    private String cityName = null;
    /**
     * Stays true until the first successful health reply; loadData only shows the spinner and
     * requests data while it is true.
     */
    private boolean is_init = true;
    /**
     * Request code used when the member chooser is started through the parent activity.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Created in loadData and dismissed after a reply or a failed request.
     */
    private ProgressDialog dialog;
    private LinearLayout ll_health_exam;
    // 当前是否是第一次启动，是否需要显示引导界面
    private boolean isguide_health = false;


    // 获取健康数据
    @SuppressLint("Recycle")
    private void initHealthItemData() {
        // Titles and icons are paired by index; getResourceId gives 0 for a missing icon entry.
        // Each row starts with its own index as key_num and a loading text as its value and time,
        // until the server reply replaces them.
        String[] sTitle = getResources().getStringArray(R.array.health_itemdata);
        TypedArray sImage = getResources().obtainTypedArray(
                R.array.health_itempicture);
        if (sTitle != null) {
            mData = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < sTitle.length; i++) {

                int sIconRid = sImage.getResourceId(i, 0);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("key_icon", "" + sIconRid);
                map.put("key_name", sTitle[i]);
                map.put("key_num", "" + (i));
                map.put("key_data", "加载中...");
                map.put("key_time", "加载中...");
                mData.add(map);
            }
        }
        // Runs before initView, which reads getHeadName and getHeadPic to fill the header.
        getUserInfo();
    }

    /**
     * Overwrites the fields only when a member is selected; otherwise the previous static values
     * stay, even if they came from an earlier screen.
     */
    private void getUserInfo() {
        if (IndexActivity.currentMember != null) {
            key_userid = IndexActivity.currentMember.get("key_userid");
            getHeadName = IndexActivity.currentMember.get("key_name");
            getHeadPic = IndexActivity.currentMember.get("key_headpic");
        }
    }

    /**
     * 加载健康数据
     */
    private void loadData() {
        // Scrolls to the top and shows a spinner that healthInfoResolve or the error callback
        // dismisses.
        if (is_init) {
            mScrollView.smoothScrollTo(0, 0);// 显示到顶部
            dialog = new ProgressDialog(this);
            dialog.setMessage("加载中...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            // 获取健康数据
            loadGetHttpData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_family_health);
        // 初始化数据
        initHealthItemData();
        // Order matters: initView needs mData for the adapter and list height, and it sets
        // appcontext and enterstate, which loadData and the guide check below depend on.
        initView();
        loadData();
        // Set to true so that the onResume that follows creation does not request the data a
        // second time.
        MainActivity.enter_create = true;

        if (enterstate == 0) {
            // The first-run guide flag is only read in hosted mode; healthInfoResolve shows the
            // guide once after the first reply.
            isguide_health = Util.isFirstRun(appcontext, "config", "guide_health");
        }
    }

    private void initView() {
        mBitmapManager = new BitmapManager(BitmapFactory.decodeResource(
                getResources(), R.drawable.user));
        appcontext = (AppContext) getApplicationContext();// 全局变量
        url_list = new ArrayList<String>();
        // 天气
        tvTemperature = (TextView) findViewById(R.id.family_tv_temperature);
        tvWeather = (TextView) findViewById(R.id.family_tv_weather);
        tvWind = (TextView) findViewById(R.id.family_tv_wind);
        tvCity = (TextView) findViewById(R.id.family_tv_city);
        ivWeather = (ImageView) findViewById(R.id.family_iv_weather);

        // 头部用户信息
        mTVHeadName = (TextView) findViewById(R.id.tv_head_name);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mIVHeadpic = (ImageView) findViewById(R.id.iv_headpic);
        ivchoice = (ImageView) findViewById(R.id.ivchoice);
        choiceUserClik = (RelativeLayout) findViewById(R.id.choiceUser);
        ll_health_exam = (LinearLayout) findViewById(R.id.ll_health_exam);
        TextView jiankang_report = (TextView) findViewById(R.id.jiankangbaogao);
        // The report and care links are hidden, but their click listeners are still attached
        // below.
        jiankang_report.setVisibility(View.GONE);
        TextView jiankang_care = (TextView) findViewById(R.id.jiankangguanai);
        jiankang_care.setVisibility(View.GONE);
        choiceUserClik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                choiceUser();
            }
        });
        ((TextView) findViewById(R.id.jiankangbaogao))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(MyFamilyHealthActivity.this,
                                ReportListActivity.class));
                    }
                });
        ((TextView) findViewById(R.id.jiankangguanai))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(MyFamilyHealthActivity.this,
                                CareHealthActivity.class));
                    }
                });
        // 首先获取传入的状态码
        Intent intent = getIntent();
        // A missing extra counts as 0, which is hosted mode.
        enterstate = intent.getIntExtra("enterstate", 0);
        if (enterstate == 0) {
            // 判断是否是顶级界面,
            mSlidingMenu = ((MainActivity) getParent()).getSlidingMenu();
            mtvMsgCount = (TextView) findViewById(R.id.tvMsgCount);
            // Hosted mode shows a fixed icon in the header; only standalone mode loads the
            // member's round head picture.
            mIVHeadpic.setImageResource(R.drawable.indexerwei);
            ivchoice.setVisibility(View.VISIBLE);
        } else {
            lng = intent.getDoubleExtra("lng", 0.0);
            lat = intent.getDoubleExtra("lat", 0.0);
            ivLeftMenu = (ImageView) findViewById(R.id.ivLeftMenu);
            ivLeftMenu.setImageResource(R.drawable.back);
            // 判断head_pic是否存在,使用默认头像
            if (getHeadPic != null && mIVHeadpic != null) {
                mBitmapManager.loadRoundBitmap(getHeadPic, mIVHeadpic);
            }
        }
        mTVHeadName.setText(getHeadName);
        // 健康数据
        mListView = (ListView) findViewById(R.id.lv_steward);
        mListView.setSelector(android.R.color.transparent);
        // Binds each row. The first and last rows get rounded top and bottom selectors, middle
        // rows keep the layout default, and the icon id and count are parsed from the stored
        // strings.
        mAdapter = new QuickAdapter<HashMap<String, String>>(this,
                R.layout.steward_list_item, mData) {

            @Override
            protected void convert(BaseAdapterHelper helper,
                                   HashMap<String, String> item) {
                if (helper.getPosition() == 0) {
                    helper.getView().setBackgroundResource(
                            R.drawable.transparent_dark10_selector_top);
                } else if (helper.getPosition() == mData.size() - 1) {
                    helper.getView().setBackgroundResource(
                            R.drawable.transparent_dark10_selector_bottom);
                }
                helper.setImageResource(R.id.iv_steward_icon,
                        Integer.parseInt(item.get("key_icon")));
                helper.setText(R.id.tv_steward_name, item.get("key_name"));
                // 设置数量 key_num
                int num = Integer.parseInt(item.get("key_num"));
                // The count badge is hidden first; the branches below only change its text.
                helper.setVisible(R.id.tv_steward_num, false);
                if (num <= 0) {
                    helper.setVisible(R.id.tv_steward_num, false);
                } else if (num > 99) {
                    helper.setText(R.id.tv_steward_num, "99+");
                    ((TextView) helper.getView(R.id.tv_steward_num))
                            .setTextSize(10.0f);
                } else {
                    helper.setText(R.id.tv_steward_num, "" + num);
                }
                // 设置数据和时间
                helper.setText(R.id.tv_family_health, item.get("key_data"));
                helper.setText(R.id.tv_family_time, item.get("key_time"));
            }
        };
        // 手动设置ListView高度（使用系统显示大小）
        displayMetrics = getResources().getDisplayMetrics();
        // Android编写程序时需要处理各种屏幕的兼容性问题，
        // 可以使用TypedValue进行dip与px之间的转换
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, displayMetrics)
                * mData.size()
                + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mData.size() - 1, displayMetrics);
        // The list sits inside a ScrollView, so it is given its full height: 60dp per row plus 1dp
        // per divider. For example, at density 2.0 with 9 rows that is 120 × 9 + 16 = 1096 px.
        mListView.getLayoutParams().height = h;
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AlertDialog.Builder myDialog = new AlertDialog.Builder(
                        MyFamilyHealthActivity.this);
                myDialog.setMessage("暂未开通该功能！");
                myDialog.setNegativeButton("返回", null);
                // 获取位置的额设备名称
                String name = mData.get(position).get("key_name");
                String sTitle[] = getResources().getStringArray(
                        R.array.health_itemdata);
                Intent intent = new Intent();
                // With no member selected yet, a tap only shows a "please wait" toast.
                if (IndexActivity.currentMember == null) {
                    Toast.makeText(MyFamilyHealthActivity.this, "数据正在加载中，请稍等。",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 将时间添加至map中
                    IndexActivity.currentMember.put("key_time",
                            mData.get(position).get("key_time"));
                    // 动态定向
                    if (name.equals(sTitle[0])) {
                        // 血压
                        intent.setClass(MyFamilyHealthActivity.this,
                                HealthXueyaActivity.class);
                        // Every branch passes the row's last measurement time; the shared member
                        // map also receives it above.
                        intent.putExtra("key_time",
                                mData.get(position).get("key_time"));
                        startActivity(intent);
                    } else if (name.equals(sTitle[1])) {
                        // 血糖
                        intent.setClass(MyFamilyHealthActivity.this,
                                BloodGlucoseActivity.class);
                        // Long.parseLong throws NumberFormatException if key_userid is null or not
                        // numeric; the same holds for the location and SOS rows.
                        intent.putExtra("intent_key_user_id", Long.parseLong(key_userid));
                        intent.putExtra("intent_key_user_name", getHeadName);
                        intent.putExtra("intent_key_user_head_img", getHeadPic);
                        intent.putExtra("key_time",
                                mData.get(position).get("key_time"));
                        startActivity(intent);
                    } else if (name.equals(sTitle[2])) {
                        // 血氧(点检)
                        intent.setClass(MyFamilyHealthActivity.this,
                                MyFamilyOxygenActivity.class);
                        intent.putExtra("key_time",
                                mData.get(position).get("key_time"));
                        // 0表示点检
                        intent.putExtra("enterFlag", 0);
                        startActivity(intent);
                    } else if (name.equals(sTitle[3])) {
                        // 血氧(连续)
                        intent.setClass(MyFamilyHealthActivity.this,
                                MyFamilyOxygenActivity.class);
                        intent.putExtra("key_time",
                                mData.get(position).get("key_time"));
                        // 1表示连续
                        intent.putExtra("enterFlag", 1);
                        startActivity(intent);
                    } else if (name.equals(sTitle[4])) {
                        // 运动
                        intent.setClass(MyFamilyHealthActivity.this,
                                HealthSports.class);
                        intent.putExtra("key_time",
                                mData.get(position).get("key_time"));
                        startActivity(intent);
                    } else if (name.equals(sTitle[5])) {
                        // 睡眠
                        intent.putExtra("key_time",
                                mData.get(position).get("key_time"));
                        intent.setClass(MyFamilyHealthActivity.this,
                                MyFamilySleepActivity.class);
                        startActivity(intent);
                    } else if (name.equals(sTitle[6])) {
                        // 定位
                        intent.setClass(MyFamilyHealthActivity.this,
                                LocationView.class);
                        intent.putExtra("intent_key_user_id", Long.parseLong(key_userid));
                        intent.putExtra("intent_key_user_name", getHeadName);
                        intent.putExtra("intent_key_user_head_img", getHeadPic);
                        intent.putExtra("key_time",
                                mData.get(position).get("key_time"));
                        startActivity(intent);
                    } else if (name.equals(sTitle[7])) {
                        // SOS
                        intent.setClass(MyFamilyHealthActivity.this,
                                SosManageCheckActivity.class);
                        intent.putExtra("intent_key_user_id", Long.parseLong(key_userid));
                        intent.putExtra("intent_key_user_name", getHeadName);
                        intent.putExtra("intent_key_user_head_img", getHeadPic);
                        intent.putExtra("key_time",
                                mData.get(position).get("key_time"));
                        startActivity(intent);
                    } else if (name.equals(sTitle[8])) {
                        // 心率
                        intent.setClass(MyFamilyHealthActivity.this,
                                CardiographManageCheck.class);
                        intent.putExtra("key_time",
                                mData.get(position).get("key_time"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    // 体检报告
    public void health_exam_click(View v) {
        // 只能查看本人的体检报告
        if (IndexActivity.currentMember != null
                && !IndexActivity.currentMember.get("key_userid").equals("" + appcontext.getLoginUid())) {
            // Opens the exam list only when no member is selected or the selected member is the
            // logged-in user. The duration 1 equals Toast.LENGTH_LONG.
            Toast.makeText(MyFamilyHealthActivity.this, "抱歉,只能查看本人体检报告.",
                    1).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(MyFamilyHealthActivity.this, ExamActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Click handler referenced from the layout; it closes this screen.
     */
    public void back(View v) {
        finish();
    }

    public void healthReport(View v) {
    }

    /**
     * Shows a "not yet available" dialog with only a back button.
     */
    public void evaluate(View v) {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
        myDialog.setMessage("暂未开通该功能！");
        myDialog.setNegativeButton("返回", null);
        myDialog.create().show();
    }

    // 解析资讯信息
    @SuppressLint("SimpleDateFormat")
    private void GetJsonLatestNewsData(final JSONObject jsonObject) {
        // Today's date in yyyy-MM-dd form is the fallback time for rows that have no measurement
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String measureDefauTime = sdf.format(new Date()).toString();
        // The counts must be integer strings, because both adapters run Integer.parseInt on
        // key_num; a missing field gives "0".
        mData.get(0).put("key_num", jsonObject.optString("xueya", "0"));
        mData.get(1).put("key_num", jsonObject.optString("xuetang", "0"));
        mData.get(2).put("key_num", jsonObject.optString("shuimian", "0"));
        mData.get(3).put("key_num", jsonObject.optString("tiwen", "0"));
        mData.get(4).put("key_num", jsonObject.optString("yundong", "0"));
        mData.get(5).put("key_num", jsonObject.optString("shuimian", "0"));
        mData.get(6).put("key_num", jsonObject.optString("shuimian", "0"));
        mData.get(7).put("key_num", jsonObject.optString("shuimian", "0"));
        mData.get(8).put("key_num", jsonObject.optString("xinlv", "0"));
        // 设置文本框显示数据
        mData.get(0).put(
                "key_data",
                jsonObject.optJSONObject("xueyajson").optString("bp_sbp", "0")
                        + " / "
                        + jsonObject.optJSONObject("xueyajson").optString(
                        "bp_dbp", "0") + " mmHg");
        // The time type defaults to an empty string, so a missing type leaves a leading space, as
        // in " 5.6 mmol/L".
        mData.get(1).put(
                "key_data",
                jsonObject.optJSONObject("xuetangjson").optString(
                        "bg_timetype", "")
                        + " "
                        + jsonObject.optJSONObject("xuetangjson").optString(
                        "bloodglucose", "0") + " mmol/L");
        // optString without a fallback gives an empty string, so missing oxygen data shows as the
        // label followed directly by "%".
        mData.get(2).put("key_data", "血氧" + jsonObject.optString("xueyang") + "%");
        mData.get(3).put("key_data",
                "体温" + jsonObject.optString("temperature") + "℃");
        mData.get(4).put(
                "key_data",
                "已完成 "
                        + jsonObject.optJSONObject("yundongjson").optString(
                        "bushu", "0") + " 步");
        mData.get(5).put(
                "key_data",
                "有效睡眠 "
                        + jsonObject.optJSONObject("shuimianjson").optString(
                        "shuimian", "0") + " 小时");
        // The location and SOS rows show fixed labels, and their times are always today's date.
        mData.get(6).put("key_data", "最新监测时间");
        mData.get(7).put("key_data", "SOS呼救时间");
        mData.get(8).put(
                "key_data",
                "心率 "
                        + jsonObject.optJSONObject("xinlvjson").optString(
                        "heart_rate", "0"));
        // 设置时间
        mData.get(0).put("key_time",
                jsonObject.optJSONObject("xueyajson").optString("bp_measuretime", "0"));
        mData.get(1).put("key_time",
                jsonObject.optJSONObject("xuetangjson").optString("bg_measure_time", "0"));

        // An empty measurement time falls back to today's date, so the row never shows a blank
        // time.
        String oxygentTime = jsonObject.optJSONObject("xueyangjson").optString("xy_measure_time").toString();
        if (oxygentTime != null && oxygentTime.length() > 0)
            mData.get(2).put("key_time", oxygentTime);
        else
            mData.get(2).put("key_time", measureDefauTime);

        String wenduTime = jsonObject.optJSONObject("tiwenjson").optString("tw_measure_time");
        if (wenduTime != null && wenduTime.length() > 0)
            mData.get(3).put("key_time", wenduTime);
        else
            mData.get(3).put("key_time", measureDefauTime);

        mData.get(4).put("key_time", jsonObject.optJSONObject("yundongjson").optString("bushu_time", "0"));
        mData.get(5).put("key_time", jsonObject.optJSONObject("shuimianjson").optString("shuimian_time", "0"));
        mData.get(6).put("key_time", measureDefauTime);
        mData.get(7).put("key_time", measureDefauTime);
        // The heart-rate time falls back to today's date rather than "0", unlike the pressure,
        // glucose, sports and sleep rows.
        mData.get(8).put("key_time", jsonObject.optJSONObject("xinlvjson").optString("addtime", measureDefauTime));
        // 获取链接地址
        url_list.clear();
        url_list.add(jsonObject.optString("jkda_url", ""));
        url_list.add(jsonObject.optString("shfs_url", ""));
        url_list.add(jsonObject.optString("txpg_url", ""));
        url_list.add(jsonObject.optString("jbfxpg_url", ""));
    }

    // 解析处理天气的json数据
    private void GetJsonWeatherAddress(final JSONObject jsonObject) {
        // The fields are packed as province × 10000 + city × 100 + area. For example, province
        // 10101, city 2 and area 3 give 101010203, and missing fields give 10101 × 10000 + 100 + 0
        // = 101010100.
        cityCode = jsonObject.optInt("mem_province", 10101) * 10000
                + jsonObject.optInt("mem_city", 1) * 100
                + jsonObject.optInt("mem_area", 0);
        // A null result means the code is unknown, and the fallback code is used instead.
        cityName = Weather.containsCityCode(cityCode);
        if (cityName == null) {
            // 找不到城市时使用默认code 101010100
            cityCode = 101010100;
            cityName = Weather.containsCityCode(cityCode);
        }
        // 加载天气数据
        new LoadWeatherAsynctask().execute(cityCode);
    }

    // 打开菜单
    public void openMenu(View v) {
        // In hosted mode it hides the message badge and opens the sliding menu; in standalone mode
        // it acts as back.
        if (enterstate == 0) {
            mtvMsgCount.setVisibility(View.GONE);
            mSlidingMenu.showMenu();
        } else {
            finish();
        }
    }

    public void publish(View v) {
        Intent intent = new Intent().setClass(this, MyFamilyActivity.class);
        // Opens the family screen with enterstate 2.
        intent.putExtra("enterstate", 2);
        startActivity(intent);
    }

    // 选择监护对象
    public void choiceUser() {
        // Only hosted mode can switch members. Clearing enter_create makes onResume reload for the
        // new member, and launching through the parent sends the result to MainActivity.
        if (enterstate == 0) {
            MainActivity.enter_create = false;
            Intent intent = new Intent();
            intent.setClass(this, MyFamilyActivity.class);
            intent.putExtra("enterstate", 1);
            getParent().startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * 重写onResume方法 
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only in hosted mode after choiceUser cleared the flag. It reads the member again
        // and requests fresh data without a new spinner, then sets the flag so later resumes do
        // not reload.
        if (enterstate == 0) {
            if (!MainActivity.enter_create) {
                getUserInfo();
                mTVHeadName.setText(getHeadName);
                loadGetHttpData();
                MainActivity.enter_create = true;
            }
        }
    }

    /**
     * doInBackground stores the weather result in the weather field, and onPostExecute reads it on
     * the UI thread.
     */
    private class LoadWeatherAsynctask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected void onPostExecute(Boolean flag) {
            // flag is true only when the weather call returned without an AppException; a missing
            // result or missing day data also counts as a failure.
            if (flag && weather.getBaiduWeather() != null
                    && !weather.isNoDayData()) {
                List<WeatherBean> list = weather.getBaiduWeather()
                        .getWeather_data();
                if (list != null) {
                    // Only the first day in the list is shown.
                    WeatherBean weatherBean = list.get(0);
                    if (weatherBean != null) {
                        String weatehrStr = weatherBean.getWeather();
                        // The icon is looked up in steps: split the text on one separator, then
                        // the other, and then try the whole text. For example, "A转B" tries A, then
                        // B.
                        int iconId = getWeatherPicId(weatehrStr, "转");
                        if (iconId == -1) {
                            iconId = getWeatherPicId(weatehrStr, "到");
                            if (iconId == -1) {
                                // 直接获取全部字符串的id
                                iconId = weather.GetWeatherPic(weatehrStr);
                            }
                        }
                        tvCity.setText(weather.getBaiduWeather()
                                .getCurrentCity());
                        tvTemperature
                                .setText(weatherBean.getTemperature());
                        tvWeather.setText(weatherBean.getWeather());
                        tvWind.setText(weatherBean.getWind());
                        // An icon id of 0 means no local drawable, so the day picture URL is
                        // loaded instead.
                        if (iconId != 0) {
                            ivWeather.setImageResource(iconId);
                        } else {
                            mBitmapManager.loadRoundBitmap(
                                    weatherBean.getDayPictureUrl(), ivWeather);
                        }
                    }
                }
            } else {
                Util.showToastS(MyFamilyHealthActivity.this, "天气加载失败");
            }
            super.onPostExecute(flag);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean flag = false;
            try {
                // 获取登录用户信息
                int uid = appcontext.getLoginUid();
                String uid_j = String.valueOf(uid);
                // In hosted mode, latitude and longitude are refreshed from the parent's location
                // manager on this background thread.
                if (enterstate == 0) {
                    //获取当前经纬度
                    lat = ((MainActivity) getParent()).myLoManager.getLat();
                    lng = ((MainActivity) getParent()).myLoManager.getLng();
                }

                String address = null;
                //获取地址信息
                if (key_userid != null && !key_userid.equals(uid_j) && cityName != null) {
                    // The one-argument URLEncoder.encode uses the platform's default charset.
                    address = URLEncoder.encode(cityName);
                } else if (lng == 0 && lat == 0) {
                    address = URLEncoder.encode(cityName);
                } else {
                    address = String.valueOf(lng) + ","
                            + String.valueOf(lat);
                }
                weather = ApiClient.getBaiDuWeather(appcontext, address);
                flag = true;
            } catch (AppException e) {
                e.printStackTrace();
            }
            return flag;
        }
    }

    // 按分隔符拆分天气描述查找图标，找不到时返回 -1
    private int getWeatherPicId(String weatehr, String strSplit) {
        // Returns -1 when the separator is missing. Otherwise it tries the part before the
        // separator and, if that lookup gives -1, the part after it.
        int weatherPicId;
        int weatehrSplit = weatehr.indexOf(strSplit);
        if (weatehrSplit != -1) {
            String[] weatehrs = weatehr.split(strSplit);
            String weatherStr = weatehrs[0];
            weatherPicId = weather.GetWeatherPic(weatherStr);
            if (weatherPicId == -1) {
                weatherPicId = weather.GetWeatherPic(weatehrs[1]);
            }
        } else {
            weatherPicId = -1;
        }
        return weatherPicId;
    }

    // 解析健康信息
    private void healthInfoResolve(JSONObject json) {
        // A reply counts as a success only when it is non-null and its "type" is true; the payload
        // is read from "jsondata".
        boolean boothealth = json != null && json.optBoolean("type", false);
        if (boothealth) {
            JSONObject jsonDate = json.optJSONObject("jsondata");
            // 刷新天气
            GetJsonWeatherAddress(jsonDate);
            // 刷新资讯（提醒）
            GetJsonLatestNewsData(jsonDate);
            // 申请适配器
            mAdapter = new QuickAdapter<HashMap<String, String>>(this,
                    R.layout.steward_list_item, mData) {

                @Override
                protected void convert(BaseAdapterHelper helper,
                                       HashMap<String, String> item) {
                    if (helper.getPosition() == 0) {
                        helper.getView().setBackgroundResource(
                                R.drawable.transparent_dark10_selector_top);
                    } else if (helper.getPosition() == mData.size() - 1) {
                        helper.getView()
                                .setBackgroundResource(
                                        R.drawable.transparent_dark10_selector_bottom);
                    }
                    helper.setImageResource(R.id.iv_steward_icon,
                            Integer.parseInt(item.get("key_icon")));
                    helper.setText(R.id.tv_steward_name, item.get("key_name"));
                    // 设置数量 key_num
                    String mun = item.get("key_num");
                    int num = Integer.parseInt(mun);
                    if (num <= 0) {
                        helper.setVisible(R.id.tv_steward_num, false);
                    } else if (num > 99) {
                        helper.setText(R.id.tv_steward_num, "99+");
                        ((TextView) helper.getView(R.id.tv_steward_num))
                                .setTextSize(10.0f);
                    } else {
                        helper.setText(R.id.tv_steward_num, "" + num);
                    }
                    // 设置数据和时间
                    helper.setText(R.id.tv_family_health,
                            item.get("key_data"));
                    helper.setText(R.id.tv_family_time,
                            item.get("key_time"));
                }
            };
            mListView.setAdapter(mAdapter);
            // 手动设置ListView高度
            int h = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics)
                    * mData.size()
                    + (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, mData.size() - 1,
                    displayMetrics);
            // Same height rule as in initView: 60dp per row plus 1dp per divider.
            mListView.getLayoutParams().height = h;
        } else {
            Toast.makeText(appcontext,
                    json.optString("msg", "未知错误"), Toast.LENGTH_SHORT).show();
        }
        // Dismissed in both the success and error branches; after an onResume reload the spinner
        // is already dismissed.
        dialog.dismiss();
        if (enterstate == 0) {
            // The guide overlay is shown at most once per screen instance, after the first reply
            // in hosted mode.
            if (isguide_health) {
                Util.toTransparentActivity(MyFamilyHealthActivity.this, 1);
                isguide_health = false;
            }
        }
    }

    // 加载健康信息
    private void loadGetHttpData() {
        // The request asks for the health index of key_userid, on behalf of the logged-in user.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "gethealthindex");
        map.put("userid", "" + appcontext.getLoginUid());
        map.put("foruserid", key_userid);
        // The cache is read before the request, so the error callback can fall back to the last
        // stored reply.
        final JSONObject cacheObject = appcontext.httpGetCacheData(
                "https://api.health.example/app_api/v2.4.1/json_201411/userdata.jsp", map);
        appcontext.httpGetEx("https://api.health.example/app_api/v2.4.1/json_201411/userdata.jsp", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        healthInfoResolve(json);
                        // Set after a server reply has been handled; a cache fallback leaves it
                        // true.
                        is_init = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // 请求失败时使用缓存数据
                        if (cacheObject != null)
                            healthInfoResolve(cacheObject);
                        else if (dialog != null)
                            dialog.dismiss();
                        Toast.makeText(appcontext, "获取数据失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
