/*
 * Shows a map on which one family member's recorded positions for a chosen day appear as
 * head-picture markers, with a bottom list of those positions and nearby place searches by
 * category tab or typed text. onCreate builds a one-entry member list from intent extras and
 * requests that member's history for a date. The reply goes through UserLocationHistory and
 * userLoctionSwitching, which redraw the markers, move the camera and refill the list, while each
 * marker's address arrives later through onRegeocodeSearched. A broadcast can trigger loadData,
 * which replaces the whole member list from the server. userCircleBeans, currUserId, itemMarkers,
 * query and lastCameraPosition are shared between these callbacks, and the device's own position
 * comes through the map's activate/deactivate location-source calls.
 */
package com.obdetra.health.ui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.adapter.FamilyIconAdapter;
import net.tortavia.app.adapter.PositionItemAdapter;
import net.tortavia.app.ui.bean.UserCircleBean;
import net.tortavia.app.ui.bean.UserLocationBean;
import net.tortavia.app.ui.util.AMapEx;
import net.tortavia.app.ui.util.DateUtil;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * The activity is the single listener for location, geocode, place-search, camera, marker,
 * map-click, tab, button and map-loaded events; setUpMap and onCreate register it.
 */
public class LocationView extends BaseActivity implements LocationSource, AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener, RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, AMap.OnMapLoadedListener {
   
    /**
     * Read in getUserCircles as the head picture of the only member built at start-up.
     */
    public static final String INTENT_KEY_USER_HEAD_IMG = "intent_key_user_head_img";
    public static final String INTENT_KEY_USER_NAME = "intent_key_user_name";
    /**
     * Read as a long in onCreate; it becomes the id of the initial member and the "foruserid" sent
     * by loadData.
     */
    public static final String INTENT_KEY_USER_ID = "intent_key_user_id";
    private static final String TAG = "LocationView";
    /**
     * Category keyword passed to locationSearch by the hospital tab and compared in the place
     * overlay to pick the hospital icon.
     */
    private static final String POI_HOSPITAL = "医院";
    /**
     * Category keyword for the drugstore tab, also used by the overlay to pick the drugstore icon.
     */
    private static final String POI_DRUGSTORE = "药房";
    /**
     * A linear interpolator keeps the refresh icon turning at constant speed.
     */
    private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator(); // 动画片插补器
    /**
     * Length of one cycle of the refresh spin in milliseconds; each cycle turns 720 degrees, so
     * the icon makes a full turn every 600 ms.
     */
    private static final int ROTATION_ANIMATION_DURATION = 1200;// 旋转动画持续时间
    private AppContext app;// 系统应用
    private AMap aMap;// 地图对象
    private AMapEx aMapEx;
    /**
     * The latest place query sent; onPoiSearched drops any result whose query is not equal to this
     * one, so replies from older searches are ignored.
     */
    private PoiSearch.Query query;
    private MapView mapView;//地图
    private GeocodeSearch geocoderSearch;//地理搜索
    private PoiSearch poiSearch;//兴趣点搜索
    private RadioGroup radioGroup;//搜索兴趣点,选项卡
    private ProgressBar progressBar;//搜索进度条
    private ImageButton ibRefresh;//刷新
    private ImageButton ibSpread;//下拉
    private ImageButton ibSearch;//搜索按钮
    private EditText etSearch;//搜索输入框
    private ImageView pullButton;//历史列表拉扯按钮
    private ListView positionListView;//位置列表
    private TextView dateHistory;//历史时间
    /**
     * Set at the end of each camera move; it is the centre for place searches and the reference
     * for telling a pan from a zoom.
     */
    private CameraPosition lastCameraPosition;//最后相机位置
    private LocationManagerProxy mAMapLocationManager;//高德地图定位管理类
    private RotateAnimation mRotateAnimation;//旋转动画
    private ListView familyListView;//家庭成员列表
    private Animation animDisappear;//底列表消失动画
    private Animation animAppear;//底列表出现动画
    private Animation animOut;//淡出
    private Animation animIn;//淡入
    private LinearLayout llBottom;//底布局
    private LayoutAnimationController lacOut;//淡出控制器
    private LayoutAnimationController lacIn;//淡入控制器
    private PoiResult poiResult; // 兴趣点结果
    /**
     * Last device fix; amapClearMarker uses it to decide which markers to keep.
     */
    private AMapLocation myLocation;//我的位置
    /**
     * amapClearMarker does nothing until onMapLoaded sets this to true.
     */
    private boolean mapLoadFinish;//加载地图完成
    private ArrayList<PoiItem> poiItems;//兴趣点集合
    /**
     * Markers for the current member's history, in the same order as that member's locations; the
     * position list, list clicks (by index) and reverse-geocode results all read this one list.
     */
    private List<Marker> itemMarkers;//显示位置的标记集合
    /**
     * The marker whose info window was last opened, so a click on empty map can close it.
     */
    private Marker lastMarker;//点击的标记
    /**
     * Set by activate and cleared by deactivate; fixes are forwarded to the map only while it is
     * non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;//当位置变化监听器
    private PoiOverlay poiOverlay;//兴趣点覆盖物marker 汇总类 
    private PositionItemAdapter positionlistAdapter;//位置定位adapter
    private FamilyIconAdapter listAdapter;//用户列表adapter
    /**
     * Date string in yyyy-MM-dd form used for the first history request and for requests after
     * switching member.
     */
    private String historyNowdate;//历史时期
    private List<UserCircleBean> userCircleBeans; //存放用户Circles 对象的列表
    private BroadcastReceiver mReceiver;// 状态广播
    /**
     * Defaults to 0 when the intent carries no user id.
     */
    private long userId;
    private String key_time;
    /**
     * Index into userCircleBeans, not a user id; it starts at the first member.
     */
    private int currUserId = 0; // 默认选中第一个用户

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else because getUserCircles, called later in this method, uses it.
        userId = getIntent().getLongExtra(INTENT_KEY_USER_ID, 0);
        app = ((AppContext) getApplication());
        setContentView(R.layout.location_view);
        mapLoadFinish = false;
        itemMarkers = new ArrayList<Marker>();
        progressBar = (ProgressBar) findViewById(R.id.location_progress);
        familyListView = (ListView) findViewById(R.id.location_lv_family);
        ibSpread = (ImageButton) findViewById(R.id.location_ib_spread);
        llBottom = (LinearLayout) findViewById(R.id.location_ll_bottom);
        radioGroup = (RadioGroup) findViewById(R.id.location_rg);
        etSearch = (EditText) findViewById(R.id.location_et_search);
        ibSearch = (ImageButton) findViewById(R.id.location_ib_search);
        pullButton = (ImageView) findViewById(R.id.location_pull);
        positionListView = (ListView) findViewById(R.id.location_history);
        dateHistory = (TextView) findViewById(R.id.date_history);
        dateHistory.setOnClickListener(this);
        pullButton.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.location_map);
        // The MapView gets its lifecycle call before initAmap fetches its map object.
        mapView.onCreate(savedInstanceState);
        // Must run after radioGroup is looked up above, because setUpMap registers the tab
        // listener on it.
        initAmap();
        etSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the search field folds the bottom history list out of the way, using the
                // same steps as the folding branch of locationHistoryPull.
                if (llBottom.isShown()) {
                    llBottom.startAnimation(animDisappear);
                    llBottom.setVisibility(View.GONE);
                    pullButton.setBackgroundResource(R.drawable.location_pull);
                }
            }
        });
        familyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Tapping the member already selected does nothing; any other row becomes the
                // current index and that member's history for historyNowdate is requested.
                if (listAdapter.getSelected() != position) {
                    if (userCircleBeans != null && userCircleBeans.size() > 0) {
                        currUserId = position;
                        listAdapter.setSelected(position);
                        listAdapter.notifyDataSetChanged();
                        loadUserLocationHostoryData(userCircleBeans
                                .get(currUserId).getUserid(), historyNowdate);
                    }
                }
            }
        });
        // The animations are loaded after the item listener is set, which works because they are
        // only used later, on clicks.
        animDisappear = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_down);
        animAppear = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        animOut = AnimationUtils.loadAnimation(this, R.anim.pop_out_to_top);
        // The family list is hidden only when the fade-out ends, so its rows stay visible while
        // the layout animation plays.
        animOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                familyListView.setVisibility(View.GONE);

            }
        });
        // Rotates twice around the icon centre per cycle and repeats until cancelled in
        // ResolveFromJSONObject or UserLocationHistory.
        mRotateAnimation = new RotateAnimation(0, 360 * 2, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        ibRefresh = (ImageButton) findViewById(R.id.location_ib_refresh);
        // On hide, rows animate top to bottom, each starting 0.1 of the animation length after the
        // previous one.
        lacOut = new LayoutAnimationController(animOut);
        lacOut.setOrder(LayoutAnimationController.ORDER_NORMAL);
        lacOut.setDelay(0.1f);
        animIn = AnimationUtils.loadAnimation(this, R.anim.pop_in_from_top);
        // On show, rows animate in reverse order with a much shorter stagger of 0.01.
        lacIn = new LayoutAnimationController(animIn);
        lacIn.setOrder(LayoutAnimationController.ORDER_REVERSE);
        lacIn.setDelay(0.01f);
        // 注册广播实现动态更改userCirlcle
        IntentFilter filter = new IntentFilter();
        filter.addAction("yx.nianjia.com.cn.PROFILE");
        mReceiver = new BroadcastReceiver() {
            public void onReceive(android.content.Context context,
                    android.content.Intent intent) {
                // A missing extra yields 0, so only a broadcast whose int "action" equals 131080
                // triggers a reload of the family list.
                int action = intent.getIntExtra("action", 0);
                if (action == 131080) {
                    loadData();
                }
            };
        };
        registerReceiver(mReceiver, filter);
        // Today's date is set first; getUserCircles, called next, may replace it with the intent's
        // "key_time".
        historyNowdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());// 设置当前时间
        // getUserCircles never returns null and always holds one entry, so this block runs and
        // index 0 exists.
        userCircleBeans = getUserCircles(); // 数据加载
        if (userCircleBeans != null) {
            listAdapter = new FamilyIconAdapter(app, userCircleBeans);
            familyListView.setAdapter(listAdapter);
            ibSpread.setImageResource(R.drawable.ic_spread_selector); // 设置下拉按钮背景
            dateHistory.setText(historyNowdate); // 设置时间
            // The first history request uses historyNowdate, which is also shown in the date
            // label.
            loadUserLocationHostoryData(userCircleBeans.get(currUserId).getUserid(), historyNowdate); // 根据要查看的用户Id
                                                        // 进行定位
        }
        // Toggles the bottom list once from its layout state, which sets the matching pull-button
        // icon.
        locationHistoryPull();
    }

    /**
     * Required by the listener interface; fixes are handled in the AMapLocation overload further
     * down.
     */
    @Override
    public void onLocationChanged(Location location) {
        
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * 搜索列表折叠
     */
    private void locationHistoryPull() {
        // isShown is also false when a parent view is hidden, in which case the list is shown and
        // the shrink icon set.
        if (llBottom.isShown()) {
            llBottom.startAnimation(animDisappear);
            llBottom.setVisibility(View.GONE);
            pullButton.setBackgroundResource(R.drawable.location_pull);
        } else {
            llBottom.startAnimation(animAppear);
            llBottom.setVisibility(View.VISIBLE);
            pullButton.setBackgroundResource(R.drawable.location_shrink);
        }
    }

    /**
     * Inflates the marker layout, binds the member's head picture, measures with UNSPECIFIED so
     * the view takes its natural size, lays it out, captures its drawing cache and scales that to
     * 80 by 97 pixels.
     */
    @SuppressLint("InflateParams")
    private Bitmap getMarkerBitmap(UserCircleBean mUserCircleBean) {
        // 自定义一个布局，为Marker图标
        View view = LayoutInflater.from(this).inflate(R.layout.position_marker, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.marker_img_photos);
        x.image().bind(imageView, mUserCircleBean.getHeadpic());
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), 80,
                97, true);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 获取远程Marker bitmap
     * 
     * @param list
     */
    @SuppressLint("InflateParams")
    private void getHttpMarkerBitmap(List<UserCircleBean> list) {
        // Null or empty lists are skipped; each bean stores a descriptor built from its own head
        // picture, which addLocationMarker later uses as the marker icon.
        if (list != null && list.size() > 0) {
            UserCircleBean mUserCircle;
            for (int i = 0; i < list.size(); i++) {
                mUserCircle = list.get(i);
                mUserCircle.setHeadbitmap(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(mUserCircle)));
            }
        }
    }

    /**
     * Marker点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Remembers the marker so onMapClick can close its window; returning true tells the map
        // the click has been handled here.
        if (aMap != null) {
            lastMarker = marker;
            lastMarker.showInfoWindow();
        }
        return true;
    }

    /**
     * 地图空白处点击事件
     */
    @Override
    public void onMapClick(LatLng point) {
        // Only the last opened window is closed; windows opened earlier stay open.
        if (lastMarker != null) {
            lastMarker.hideInfoWindow();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab searches its category within 1000 m of the camera centre, 16 results per page;
        // clearCheck from onCameraChange arrives here as -1 and falls to default.
        switch (checkedId) {
        case R.id.location_rb_hospital:
            locationSearch(POI_HOSPITAL, null, "全国", 16, 1000);
            break;
        case R.id.location_rb_drugstore:
            locationSearch(POI_DRUGSTORE, null, "全国", 16, 1000);
            break;
        default:
            break;
        }
    }

    /**
     * 按钮监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.location_ib_back:// 返回
            finish();
            break;
        case R.id.location_ib_refresh:// 刷新
            // The spin is stopped when the history reply is handled in UserLocationHistory.
            ibRefresh.startAnimation(mRotateAnimation);
            // Uses the date now shown, so a date picked or stepped to is kept on refresh.
            getChoiceUserLocationHistory(dateHistory.getText().toString());
            break;
        case R.id.location_ib_spread:// 下拉展开图标
            // With members, the list is toggled: hiding runs lacOut and the animOut listener sets
            // GONE when it ends, while showing sets VISIBLE straight away.
            if (userCircleBeans != null && userCircleBeans.size() > 0) {
                if (familyListView.isShown()) {
                    familyListView.setLayoutAnimation(lacOut);
                    familyListView.startLayoutAnimation();
                    ibSpread.setImageResource(R.drawable.ic_pack_up_selector);
                } else {
                    familyListView.setLayoutAnimation(lacIn);
                    familyListView.startLayoutAnimation();
                    familyListView.setVisibility(View.VISIBLE);
                    ibSpread.setImageResource(R.drawable.ic_spread_selector);
                }
            } else {
                // Reached only when the member list is null or empty; the add-member screen gets
                // the logged-in user's id as "fsid".
                Intent intent = new Intent(this, AddFamilyMember.class);
                intent.putExtra("fsid", user.getId());
                startActivity(intent);
                Util.toastL(LocationView.this, "没有家庭成员，快去添加家庭成员吧");
            }
            break;
        case R.id.location_ib_search://搜索按钮
            // A typed search asks for up to 64 results within 20000 m; the search button is
            // swapped for the progress bar until onPoiSearched swaps it back, and the keyboard is
            // hidden.
            String poiname = etSearch.getText().toString().trim();
            if (!StringUtils.isEmpty(poiname)) {
                locationSearch(poiname, null, "全国", 64, 20000);
                ibSearch.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
            break;
        case R.id.pre_history:
            getPreUserLocationHistory();
            break;
        case R.id.next_history:
            getNextUserLocationHistory();
            break;
        case R.id.date_history:// 时间设置
            editDate(dateHistory);
            break;
        case R.id.location_pull:// 历史列表拉扯
            locationHistoryPull();
            break;
        }
    }

    private void initAmap() {
        // Guarded so the map is fetched and configured once, even if called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();// 设置地图
        }
    }

    private void setUpMap() {
        // With this activity as location source and my-location enabled, the map calls activate to
        // start updates and deactivate to stop them.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置地图定位时的位置展现模式
        aMapEx = new AMapEx(this, aMap);
        aMapEx.setRotateWithSensor(true);// 地图跟随手机旋转
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Camera, marker, click and load callbacks all route to this activity.
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMapLoadedListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Updates with no active listener are dropped; the first accepted fix makes the category
        // tabs visible.
        if (mListener != null && location != null) {
            myLocation = location;
            mListener.onLocationChanged(location);// 显示系统小蓝点
            radioGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is always replaced, but a new manager is created only when none exists.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 5000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        // Also called from onPause; the manager is set to null so the next activate builds a fresh
        // one.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    /**
     * 地理编码搜索回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * 返回用户所在地址回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 0 means success; 27 and 32 are mapped to the network and key error messages, and any
        // other code is appended to a generic error.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                LatLng pos = new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(), 
                        result.getRegeocodeQuery().getPoint().getLongitude());//查询的经纬度
                String addressName = result.getRegeocodeAddress().getFormatAddress();//经纬度对应的地址
                // Replies come back asynchronously and in any order, so each one is matched to
                // markers by exact equality with its query point; every marker at that point gets
                // the address as snippet, and the list is refreshed so the address shows.
                for (Marker marker : itemMarkers) {
                    if (marker.getPosition().latitude == pos.latitude && marker.getPosition().longitude == pos.longitude) {
                        marker.setSnippet(addressName);
                        if (positionlistAdapter != null) {
                            positionlistAdapter.notifyDataSetChanged();
                        }
                    }
                }
                
            } else {
                Util.toastS(LocationView.this, R.string.no_result);
            }
        } else if (rCode == 27) {
            Util.toastS(LocationView.this, R.string.error_network);
        } else if (rCode == 32) {
            Util.toastS(LocationView.this, R.string.error_key);
        } else {
            Util.toastS(LocationView.this, getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Same zoom as the last finished move means a pan or rotate, which clears the tab
        // selection; a zoom keeps it.
        if (lastCameraPosition != null
                && cameraPosition.zoom == lastCameraPosition.zoom) {
            // 相机平移时，清除兴趣点选择
            radioGroup.clearCheck();
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (lastCameraPosition != null) {
            if (cameraPosition.zoom > lastCameraPosition.zoom) {
                // 放大事件，可以去掉聚合

            } else if (cameraPosition.zoom < lastCameraPosition.zoom) {
                // 缩小事件，可以重新调用触发聚合

            }
        }
        // Updated after the comparison above, so the next move is compared with this finished
        // position.
        lastCameraPosition = cameraPosition;
    }

    /**
     * POI信息查询
     * 
     * @param poiName
     * @param poiType
     * @param district
     * @param pageSize
     * @param distance
     */
    public void locationSearch(String poiName, String poiType, String district, int pageSize,
            int distance) {
        // The field is replaced before the request so onPoiSearched accepts only this search's
        // reply; no type is given and the district is passed through.
        query = new PoiSearch.Query(poiName, poiType, district);
        query.setPageSize(pageSize);
        poiSearch = new PoiSearch(this, query);
        // The centre is the last finished camera position, or the current one before any move has
        // finished; the bound is a circle of "distance" metres.
        CameraPosition position = lastCameraPosition != null ? lastCameraPosition : aMap.getCameraPosition();
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(position.target.latitude, 
                position.target.longitude), distance));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 0) { // 返回成功
            if (result != null && result.getQuery() != null) {
                // A reply for an older query is skipped entirely, with no toast, though the button
                // swap at the end still runs.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();
                    if (poiItems != null && poiItems.size() > 0) {
                        // The previous overlay is removed so only one set of place markers is on
                        // the map.
                        if (poiOverlay != null) {
                            poiOverlay.removeFromMap();
                        }
                        poiOverlay = new PoiOverlay(aMap, poiItems) {
                            @Override
                            protected BitmapDescriptor getBitmapDescriptor(
                                    int index) {
                                // The icon follows the category of the query field when the
                                // overlay is drawn; free-text searches get the generic position
                                // icon.
                                if (POI_HOSPITAL.equals(query.getCategory())) {
                                    return BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_hospital_orange);
                                }
                                if (POI_DRUGSTORE.equals(query.getCategory())) {
                                    return BitmapDescriptorFactory
                                            .fromResource(R.drawable.ic_drugstore_orange);
                                }
                                return BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_position_orange);
                            }
                        };
                        poiOverlay.addToMap();
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        for (int i = 0; i < suggestionCities.size(); i++) {
                            Util.i(TAG, suggestionCities.get(i).toString());
                        }
                    } else {
                        Util.toastS(LocationView.this, R.string.no_result);
                    }
                }
            } else {
                Util.toastS(LocationView.this, R.string.no_result);
            }
        } else if (rCode == 27) {
            Util.toastS(LocationView.this, R.string.error_network);
        } else if (rCode == 32) {
            Util.toastS(LocationView.this, R.string.error_key);
        } else {
            Util.toastS(LocationView.this, getString(R.string.error_other) + rCode);
        }
        // The search button is hidden only after a typed search or a loadData reply, so tab
        // searches leave this swap alone.
        if (!ibSearch.isShown()) { // 搜索未完成
            progressBar.setVisibility(View.GONE);
            ibSearch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail item, int rCode) {
        // Success with a null item and every error code only produce a toast.
        if (rCode == 0) {
            if (item == null) {
                Util.toastS(LocationView.this, R.string.no_result);
            }
        } else if (rCode == 27) {
            Util.toastS(LocationView.this, R.string.error_network);
        } else if (rCode == 32) {
            Util.toastS(LocationView.this, R.string.error_key);
        } else {
            Util.toastS(LocationView.this, getString(R.string.error_other) + rCode);
        }
    }

    /**
     * 获取家庭成员位置数据
     */
    private void loadData() {
        // "userid" is the logged-in user, "foruserid" is the id from the intent, and only page 1
        // is requested.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "GetFamWeizhi");
        params.put("userid", user.getId() + "");
        params.put("foruserid", String.valueOf(userId));
        params.put("pages", "1");
        // The cached reply is read before the request so the error handler can fall back to it.
        final JSONObject cacheObject = app.httpGetCacheData("https://app.example/app_api/v2.4.1/json_201411/userdata.jsp",
                params);
        app.httpGetEx("https://app.example/app_api/v2.4.1/json_201411/userdata.jsp", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress bar is shown while parsing; ResolveFromJSONObject hides it
                        // again.
                        ibSearch.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        ResolveFromJSONObject(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, cached data is parsed if present and the load-error toast is
                        // shown either way.
                        if (cacheObject != null) {
                            ibSearch.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            ResolveFromJSONObject(cacheObject);
                        }
                        Toast.makeText(LocationView.this, getString(R.string.load_error),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 加载用户位置历史数据
     * @param userId
     * @param nowdate
     */
    private void loadUserLocationHostoryData(String userId,String nowdate) {
        // The userId parameter shadows the field; it is the member whose history is fetched, and
        // nowdate selects the day.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getMemberLocation");
        params.put("userid", user.getId() + "");
        params.put("foruserid", userId+"");
        params.put("nowdate", nowdate);
        final JSONObject cacheObject = app.httpGetCacheData("https://app.example/app_api/v2.4.1/json_201411/userdata.jsp",
                params);
        app.httpGetEx("https://app.example/app_api/v2.4.1/json_201411/userdata.jsp", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UserLocationHistory(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same cache fallback as loadData; the toast appears even when cached
                        // history is shown.
                        if (cacheObject != null) {
                            UserLocationHistory(cacheObject);
                        }
                        Toast.makeText(LocationView.this, getString(R.string.load_error),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // deactivate stops location updates while the screen is paused.
        mapView.onPause();
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
        mapView.onDestroy();
        aMapEx = null;
    }

    /**
     * 解析远程获取到的数据
     * @param obj
     */
    private void ResolveFromJSONObject(JSONObject obj) {
        if (obj != null) { // 连接成功
            // "type" true marks success; otherwise the server's "msg" is shown, or a generic error
            // when it is absent.
            boolean type = obj.optBoolean("type", false);
            if (type) {
                UserCircleBean mUserCircleBean = new UserCircleBean();
                // The parsed list replaces the old one, and each member gets a marker icon before
                // the first member is drawn.
                userCircleBeans = mUserCircleBean.getUserCircleBeans(obj);
                getHttpMarkerBitmap(userCircleBeans); // 远程获取图片
                if (userCircleBeans != null && userCircleBeans.size() > 0) {
                    userLoctionSwitching(0); // 默认定位第一个
                    listAdapter = new FamilyIconAdapter(app, userCircleBeans);
                    familyListView.setAdapter(listAdapter);
                    ibSpread.setImageResource(R.drawable.ic_spread_selector);
                }
            } else {
                Util.toastL(app,
                        obj.optString("msg", getString(R.string.unknow_error)));
            }
        } else {
            Util.toastL(app, R.string.load_failed);
        }
        // The spin and progress bar are reset whatever the outcome.
        if (mRotateAnimation.hasStarted()) {
            mRotateAnimation.cancel();
        }
        progressBar.setVisibility(View.GONE);
        ibSearch.setVisibility(View.VISIBLE);
    }

    /**
     * 添加位置Marker
     * 
     * @param userCirclesId
     */
    private LatLngBounds.Builder addLocationMarker(int userCirclesId) {
        // Returns null only when the bean at that index is null; otherwise a builder holding every
        // history point.
        LatLngBounds.Builder bounds = null;
        UserCircleBean mUserCircleBean = userCircleBeans.get(userCirclesId);
        // Only the list is cleared here; markers are removed from the map by amapClearMarker,
        // which userLoctionSwitching calls first.
        itemMarkers.clear();
        if (mUserCircleBean != null) {
            bounds = new LatLngBounds.Builder();
            // 查找该用户的所有Location history
            BitmapDescriptor userBD = mUserCircleBean.getHeadbitmap();
            List<UserLocationBean> locationList = mUserCircleBean.getLocations();
            LatLng latlng;
            UserLocationBean mUserLocationBean;
            Marker marker;
            for (int i = 0; i < locationList.size(); i++) {
                mUserLocationBean = locationList.get(i);
                latlng = new LatLng(mUserLocationBean.getLat(),
                        mUserLocationBean.getLng());
                bounds.include(latlng);
                // Anchor (0.5, 0.91) puts the point of the head-picture icon near its bottom
                // centre; the title is the recorded city.
                marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.91f)
                        .position(latlng).icon(userBD)
                        .title(mUserLocationBean.getCity()).perspective(true)
                        .visible(true));
                itemMarkers.add(marker);
                // 当前经纬度
                LatLonPoint position = new LatLonPoint(latlng.latitude,
                        latlng.longitude);
                // Each point starts its own asynchronous reverse geocode with a 200 m radius,
                // answered in onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(position, 200,
                        GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
            }
        }
        return bounds;
    }

    /**
     * 创建定位点列表
     */
    private void CreatePositionListView() {
        // The first call sets the adapter and click handler; later calls hand the adapter the
        // current marker list.
        if (positionlistAdapter == null) {
            positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // List row positions map directly to itemMarkers indices because the adapter
                    // is built from that list.
                    if (position >= 0 && position < itemMarkers.size()) {
                        lastMarker = itemMarkers.get(position);
                        lastMarker.showInfoWindow();
                        aMap.animateCamera(CameraUpdateFactory
                                .changeLatLng(lastMarker.getPosition()));
                    }

                }
            });
            positionlistAdapter = new PositionItemAdapter(app,itemMarkers);
            positionListView.setAdapter(positionlistAdapter);
        } else {
            positionlistAdapter.setItemMarkers(itemMarkers);
            positionlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 用户定位切换
     */
    private void userLoctionSwitching(int userCirclesId) {
        // 清除所有覆盖物
        amapClearMarker(0);
        // Old markers are cleared before the member's history markers are added.
        LatLngBounds.Builder bounds = addLocationMarker(userCirclesId);
        if (bounds != null && itemMarkers.size() > 0) {
            // The camera centres on the first history point at the current zoom; the bounds are
            // not used to fit all points.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(itemMarkers.get(0)
                    .getPosition()));
            CreatePositionListView();
        } else {
            // With no points, the adapter gets the now-empty list so old rows disappear, then a
            // no-data toast is shown.
            if (positionlistAdapter != null) {
                positionlistAdapter.setItemMarkers(itemMarkers);
                positionlistAdapter.notifyDataSetChanged();
            }
            Util.toastL(app, "TA还没有当天的位置数据！");
        }
    }

    /**
     * 清除AMap覆盖物，保留自己位置的标记
     * 
     * @param type
     *            为1时不清除
     */
    private void amapClearMarker(int type) {
        // Type 1 skips clearing, and nothing is cleared before the map has loaded.
        if (aMap != null && type != 1 && mapLoadFinish) {
            List<Marker> lists = aMap.getMapScreenMarkers();
            for (Marker marker : lists) {
                // Each marker the map reports as on screen is removed, unless a fix exists and the
                // marker's latitude or longitude equals it.
                if (myLocation == null || (marker.getPosition().latitude != myLocation.getLatitude()
                        && marker.getPosition().longitude != myLocation.getLongitude())) {
                    marker.remove();
                }
            }
        }
    }

    /**
     * 日期获取&时间设置
     * 
     * @param tiemTextView
     */
    private void editDate(final TextView tiemTextView) {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(LocationView.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year,
                            int month, int day) {
                        // The picker's month is 0-based, hence +1: choosing March 5 gives month 2,
                        // which becomes 3.
                        String dateStr = Util.getData(year, month + 1, day);
                        long time = System.currentTimeMillis();
                        long chooseTime = DateUtil.getTimestamp(dateStr + " 00:00:00");
                        // The chosen day's midnight is compared with now, so today passes and any
                        // later day is refused with a toast.
                        if (chooseTime > time) {
                            Util.toastS(app, "不能选择未来的时间");
                        } else {
                            // The label and request both take the new date; historyNowdate keeps
                            // its old value.
                            tiemTextView.setText(dateStr);
                            getChoiceUserLocationHistory(dateStr);
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 根据Intent中传过来的用户信息构建列表
     * 
     * @return
     */
    private List<UserCircleBean> getUserCircles() {
        Intent intent = getIntent();
        List<UserCircleBean> mUserCircleList = new ArrayList<UserCircleBean>();
        String fs_name = getIntent().getStringExtra(INTENT_KEY_USER_NAME);
        String headpic = getIntent().getStringExtra(INTENT_KEY_USER_HEAD_IMG);
        key_time = intent.getStringExtra("key_time");
        // A non-empty "key_time" extra replaces today's date as the first day shown.
        if (key_time != null && key_time.length() > 0) {
            historyNowdate = key_time;
        }
        UserCircleBean mUserCircleBean = new UserCircleBean();
        mUserCircleBean.setUserid(String.valueOf(userId));
        mUserCircleBean.setFs_name(fs_name);
        mUserCircleBean.setHeadpic(headpic);
        mUserCircleList.add(mUserCircleBean);
        // The only member's marker icon is built right away, before any history arrives.
        getHttpMarkerBitmap(mUserCircleList); // 远程获取图片
        return mUserCircleList;
    }
    
    /**
     * 获取上一个历史
     */
    private void getPreUserLocationHistory() {
        // prvdate comes from the last history reply, so before one arrives it is empty and the
        // toast is shown.
        UserCircleBean mUserCircleBean = userCircleBeans.get(currUserId);
        String prevdate = mUserCircleBean.getPrvdate();
        String userId = mUserCircleBean.getUserid();
        if (prevdate!=null && prevdate.length() > 0) {
            loadUserLocationHostoryData(userId, prevdate);
            // The label changes at request time, before the reply arrives.
            dateHistory.setText(prevdate);
        }else {
            Util.toastS(app, "未有更多历史记录");
        }
    }
    
    /**
     * 获取下一个历史
     */
    private void getNextUserLocationHistory() {
        // Mirrors the previous-day step using nextdate from the last reply.
        UserCircleBean mUserCircleBean = userCircleBeans.get(currUserId);
        String nextdate = mUserCircleBean.getNextdate();
        String userId = mUserCircleBean.getUserid();
        if (nextdate != null && nextdate.length() > 0) {
            loadUserLocationHostoryData(userId, nextdate);
            dateHistory.setText(nextdate);
        }else {
            Util.toastS(app, "未有更多最新记录");
        }
    }
    
    /**
     * 获取用户历史列表
     * @param nowdate 当前日期
     */
    private void getChoiceUserLocationHistory(String nowdate) {
        UserCircleBean mUserCircleBean = userCircleBeans.get(currUserId);
        String userId = mUserCircleBean.getUserid();
        // A null or empty date sends no request.
        if (nowdate != null && nowdate.length() > 0) {
            loadUserLocationHostoryData(userId, nowdate);
        }
    }
    
    /**
     * 加载用户历史记录
     * @param obj
     */
    private void UserLocationHistory(JSONObject obj) {
        if (obj != null) { // 连接成功
            boolean type = obj.optBoolean("type", false);
            if (type) {
                // The reply is applied to whichever member is current when it arrives.
                UserCircleBean mUserCircleBean = userCircleBeans.get(currUserId) ;
                UserLocationBean mUserLocationBean = new UserLocationBean();
                JSONArray jsonArr = obj.optJSONArray("gpsarr");
                try {
                    // getString throws when "prvdate" or "nextdate" is missing, leaving the bean's
                    // dates and locations as they were and the map unchanged.
                    mUserCircleBean.setPrvdate(obj.getString("prvdate").toString());
                    mUserCircleBean.setNextdate(obj.getString("nextdate").toString());
                    mUserCircleBean.setLocations(mUserLocationBean.getUserLocationBeans(jsonArr));
                    userLoctionSwitching(currUserId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Util.toastL(app, obj.optString("msg", getString(R.string.unknow_error)));
            }
        } else {
            Util.toastL(app, R.string.load_failed);
        }
        // The spin and progress bar are reset whether parsing succeeded or not.
        if (mRotateAnimation.hasStarted()) {
            mRotateAnimation.cancel();
        }
        progressBar.setVisibility(View.GONE);
        ibSearch.setVisibility(View.VISIBLE);
    }

    
    @Override
    public void onMapLoaded() {
        // From now on amapClearMarker may remove markers.
        mapLoadFinish = true;
    }
}
