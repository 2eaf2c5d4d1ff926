/*
 * Shows one family member's recorded positions for a chosen day on a map, lists them below it, and
 * offers nearby hospital, drugstore or keyword searches around the map centre. onCreate builds a
 * one-entry member list from Intent extras and requests history for that member and date.
 * UserLocationHistory parses the reply into the bean at currUserId. userLoctionSwitching then
 * clears map markers, adds one marker per position and sends a reverse-geocode query for each;
 * onRegeocodeSearched writes the address into the matching marker's snippet and refreshes the
 * list. userCircleBeans, currUserId and itemMarkers are shared by every history, marker and list
 * handler.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.obdetra.health.activity.IndexActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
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

import yx.nianjia.com.cn.R;

/**
 * 查看成员位置历史记录
 */
public class LocationView extends Activity implements LocationSource, AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener,
		AMap.OnMarkerClickListener,AMap.OnMapClickListener,RadioGroup.OnCheckedChangeListener, View.OnClickListener,AMap.OnMapLoadedListener {

	/**
	 * Used both as the search keyword in onCheckedChanged and as the value the POI overlay
	 * compares against to pick the hospital icon, so changing this text changes both.
	 */
	private static final String POI_HOSPITAL = "医院";
	private static final String POI_DRUGSTORE = "药房";
	/** log tag */
	private static final String TAG = "LocationView";
	/**
	 * Length in milliseconds of one rotation cycle; with the 0 to 720 degree animation this gives
	 * two turns every 1200 ms.
	 */
	private static final int ROTATION_ANIMATION_DURATION = 1200;
	/** 刷新按钮动画 */
	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	
	/**
	 * Supplies the login id, the cached HTTP calls and the Context used for toasts and adapters.
	 */
	private AppContext app;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Created in setUpMap with sensor rotation switched on, and set to null in onDestroy.
	 */
	private AMapEx aMapEx;
	/** 成员图标家庭列表 */
	private ListView familyListView;
	/** 位置历史记录列表 */
	private ListView positionListView;
	/**记录列表适配器*/
	private PositionItemAdapter positionlistAdapter;
	
	/**任务进度*/
	private ProgressBar progressBar;
	/** 查询按钮 */
	private ImageButton ibSearch;
	/**展开/收缩按钮*/
	private ImageButton ibSpread;
	/**刷新按钮*/
	private ImageButton ibRefresh;
	/** 底部布局 */
	private LinearLayout llBottom;
	/** 周边按钮显示组 */
	private RadioGroup radioGroup;
	/**
	 * Created in onCreate and replaced in ResolveFromJSONObject; its selected index decides
	 * whether a tap on the family list reloads history.
	 */
	private FamilyIconAdapter listAdapter;
	/**文本编辑域*/
	private EditText etSearch;
	/**信息标签点集*/
	private ArrayList<PoiItem> poiItems;
	/**
	 * Most recent fix from the location manager; amapClearMarker keeps any marker at exactly this
	 * position. Null until the first fix arrives.
	 */
	private AMapLocation myLocation;
	/** 地图底部触发按钮 */
	private ImageView pullButton;
	/**
	 * Given by the map in activate and cleared in deactivate, so onLocationChanged ignores fixes
	 * that arrive after deactivation.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**搜索结果*/
	private PoiResult poiResult;
	/**POI搜索*/
	private PoiSearch poiSearch;
	/** To search by keyword and 设置搜索条件 */
	private PoiSearch.Query query;
	/**
	 * The overlay of the last successful POI search; it is removed from the map before a new one
	 * is added.
	 */
	private PoiOverlay poiOverlay;
	/**
	 * Created lazily in activate and destroyed in deactivate; null means no updates are requested.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/** 历史日期显示 */
	private TextView dateHistory;
	/** 反地理编码 */
	private GeocodeSearch	geocoderSearch;
	/**头像图片加载 */
	private BitmapManager mBitmapManager;
	/** 用于实现旋转动画 */
	private RotateAnimation mRotateAnimation;
	private Animation animDisappear;
	private Animation animAppear;
	private Animation animOut;
	private LayoutAnimationController lacOut;
	private Animation animIn;
	private LayoutAnimationController lacIn;
	/**marker集*/
	private List<Marker> itemMarkers;
	/**在MAP中的历史信息*/
	private List<UserCircleBean> userCircleBeans; 
	/**Intent参数*/
	private String key_userid,key_headname,key_headpic,key_time;
	/**
	 * Camera position after the last finished move; serves as the POI search centre and as the
	 * baseline for spotting zoom changes.
	 */
	private CameraPosition lastCameraPosition;
	/**
	 * Index into userCircleBeans of the member whose history is shown. Every history, paging and
	 * refresh handler reads the bean at this index, so it must stay inside the list bounds.
	 */
	private int currUserId = 0;
	/**MAP是否加载完成*/
	private boolean mapLoadFinish;
	/**
	 * Marker whose info window was opened last, so a map tap can hide it.
	 */
	private Marker lastMarker;
	private int loginUserID;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Date as yyyy-MM-dd; starts as today, or as the key_time extra when one is given, and is used
	 * when a family icon is tapped.
	 */
	private String historyNowdate;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		loginUserID = app.getLoginUid();
		
		setContentView(R.layout.location_view);
		mapLoadFinish = false;
		
		// BitmapManager is built with the decoded user drawable and loads round head pictures into
		// marker views in getMarkerBitmap.
		mBitmapManager = new BitmapManager(BitmapFactory.decodeResource(this.app.getResources(),R.drawable.user));
		itemMarkers = new ArrayList<Marker>();
		//实例化UI组件
		progressBar = (ProgressBar)findViewById(R.id.location_progress);
		familyListView = (ListView)findViewById(R.id.location_lv_family);
		ibSpread = (ImageButton)findViewById(R.id.location_ib_spread);
		llBottom = (LinearLayout)findViewById(R.id.location_ll_bottom);
		radioGroup = (RadioGroup)findViewById(R.id.location_rg);
		etSearch = (EditText)findViewById(R.id.location_et_search);
		ibSearch = (ImageButton)findViewById(R.id.location_ib_search);
		
		pullButton = (ImageView) findViewById(R.id.location_pull);
		positionListView = (ListView) findViewById(R.id.location_history);
		dateHistory= (TextView) findViewById(R.id.date_history);
		dateHistory.setOnClickListener(this);
		pullButton.setOnClickListener(this);
		
		mapView = (MapView) findViewById(R.id.location_map);
		// The MapView must receive onCreate before initAmap calls getMap on it.
		mapView.onCreate(savedInstanceState);// 必须要写
		// setUpMap reads radioGroup, so this call has to stay after the findViewById calls above.
		initAmap();
		
		// Tapping the search field folds away the bottom history panel, the same way the collapse
		// branch of locationHistoryPull does.
		etSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (llBottom.isShown()) {
					llBottom.startAnimation(animDisappear);
					llBottom.setVisibility(View.GONE);
					pullButton.setBackgroundResource(R.drawable.location_pull);
				}
			}
		});
		
		familyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A reload happens only when a different icon is tapped and the list is non-empty;
				// tapping the selected icon sends no request.
				if(listAdapter.getSelected()!= position && (userCircleBeans != null && userCircleBeans.size() > 0)){
					currUserId=position;
					listAdapter.setSelected(position);
					listAdapter.notifyDataSetChanged();
					loadUserLocationHostoryData(userCircleBeans.get(currUserId).getUserid(), historyNowdate);
				}
			}
		});
		
    	// 家庭成员列表的显示折叠当前应用部分动画
  		animDisappear = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
  		animAppear = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
  		animOut = AnimationUtils.loadAnimation(this, R.anim.pop_out_to_top);
  		// animOut hides the family list when it ends, so the pop-out layout animation leaves the
  		// list GONE rather than merely invisible.
  		animOut.setAnimationListener(new Animation.AnimationListener() {
  			public void onAnimationStart(Animation animation) {
  			}

  			public void onAnimationRepeat(Animation animation) {
  			}

  			public void onAnimationEnd(Animation animation) {
  				familyListView.setVisibility(View.GONE);
  			}
  		});
    		
		// Two full turns around the button's centre per cycle, repeating until a parse method
		// cancels it.
		mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setFillAfter(true);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		
		ibRefresh=(ImageButton) findViewById(R.id.location_ib_refresh);
		
		// Collapsing animates children in normal order with a 0.1 delay; expanding uses
		// pop_in_from_top in reverse order with a 0.01 delay.
		lacOut = new LayoutAnimationController(animOut);
		lacOut.setOrder(LayoutAnimationController.ORDER_NORMAL);
		lacOut.setDelay(0.1f);
		animIn = AnimationUtils.loadAnimation(this, R.anim.pop_in_from_top);
		lacIn = new LayoutAnimationController(animIn);
		lacIn.setOrder(LayoutAnimationController.ORDER_REVERSE);
		lacIn.setDelay(0.01f);
		
		IntentFilter intentFilter = new IntentFilter();
		// Only a broadcast whose int extra "action" equals 131080 triggers loadData; any other
		// value, or a missing extra (read as 0), is ignored.
		intentFilter.addAction("yx.nianjia.com.cn.PROFILE");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getIntExtra("action", 0)) {
				case 131080:
					// 刷新数据
					loadData();
					break;
				}
			}
		};
		// The matching unregisterReceiver is in onDestroy.
		registerReceiver(mReceiver, intentFilter);

		//通过Date获取当前系统时间 
		historyNowdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 从Intent获取成员信息
		userCircleBeans = getUserCircles();
		// getUserCircles always returns a new list holding one bean, so this branch always runs
		// and index 0 is valid for the first request.
		if(userCircleBeans != null){
			listAdapter = new FamilyIconAdapter(this.app, userCircleBeans);
			familyListView.setAdapter(listAdapter);
			ibSpread.setImageResource(R.drawable.ic_spread_selector);
			dateHistory.setText(historyNowdate);
			loadUserLocationHostoryData(userCircleBeans.get(currUserId).getUserid(), historyNowdate);
		}
		
		//初始化自定义MAP标签历史记录下拉菜单
		locationHistoryPull();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Both radio options search nationwide by keyword around the map centre, 16 results per
		// page within 1000 m; a cleared check (-1) matches no case and does nothing.
		switch (checkedId) {
		case R.id.location_rb_drugstore:
			locationSearch(POI_DRUGSTORE, null, "全国", 16, 1000);
			break;
		case R.id.location_rb_hospital:
			locationSearch(POI_HOSPITAL, null, "全国", 16, 1000);
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.location_ib_back:
			this.finish();
			break;
		// 搜索按钮
		case R.id.location_ib_search:
			// An empty or blank entry is ignored. Otherwise the search covers a radius of 20000 m
			// with 64 results per page, and the button stays hidden behind the progress bar until
			// onPoiSearched restores it.
			String str = etSearch.getText().toString().trim();
			if (!StringUtils.isEmpty(str)) {
				// 周边信息搜索
				locationSearch(str, null, "全国", 64, 20000);// 第一个，poi搜索关键字,第二个，poi搜索类型或者组合,第三个poi搜索区域，第四个每页显示条数，第五个搜索半径
				
				ibSearch.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
			}
			break;
		case R.id.location_ib_spread:
			//家庭成员列表的显示与收缩
			if(userCircleBeans == null || userCircleBeans.size() <= 0){
				Intent intent = new Intent(this, AddFamilyMember.class);
				intent.putExtra("fsid", loginUserID);
				startActivity(intent);
				Util.toastL(this, "没有家庭成员，快去添加家庭成员吧");
			}else{
				// Collapsing only starts lacOut; the list becomes GONE in animOut's end callback.
				// Expanding sets it VISIBLE at once.
				if(familyListView.isShown()){
					familyListView.setLayoutAnimation(lacOut);
					familyListView.startLayoutAnimation();
					ibSpread.setImageResource(R.drawable.ic_pack_up_selector);
				} else {
					familyListView.setLayoutAnimation(lacIn);
					familyListView.startLayoutAnimation();
					familyListView.setVisibility(View.VISIBLE);
					ibSpread.setImageResource(R.drawable.ic_spread_selector);
				}
			}
			break;
		case R.id.location_ib_refresh:
			//启动动画
			ibRefresh.startAnimation(mRotateAnimation);
			// Reloads the history for the date currently shown in the date label.
			getChoiceUserLocationHistory(dateHistory.getText().toString());
			break;
		case R.id.location_pull:
			locationHistoryPull();
			break;
		// Previous and next use prvdate and nextdate stored on the bean by the last history
		// response.
		case R.id.pre_history:	//上一页
			getPreUserLocationHistory();
			break;
		case R.id.next_history:		 //下一页
			getNextUserLocationHistory();
			break;
			//获取条件时间
		case R.id.date_history:
			editDate(dateHistory);
			break;
		}
	}
	
	/**
	 * 如果AMap对象为空则从新创建
	 */
	private void initAmap() {
		// The null check makes setUpMap run only once, even if initAmap is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 设置定位监听
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);
		// 设置定位的类型为定位模式
		aMap.setMyLocationType(1);
		aMapEx = new AMapEx(this, aMap);
		aMapEx.setRotateWithSensor(true);
		
		geocoderSearch = new GeocodeSearch(this);
		// 设置各类地图监听
		geocoderSearch.setOnGeocodeSearchListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLoadedListener(this);
		
		// Set here rather than in onCreate, so radioGroup must already be assigned when initAmap
		// runs.
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Each accepted fix also makes the radio group visible, so the nearby-search buttons show
		// only after a location is known.
		if (mListener != null && aLocation != null) {
			myLocation = aLocation;
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			radioGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// The manager is created only when none exists; updates are asked from the "lbs"
			// provider at most every 5000 ms and 10 m.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}

	/**
	 * 停止定位销毁对象
	 */
	@Override
	public void deactivate() {
		// Also called from onPause. After this mListener is null, so late callbacks are dropped.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// A camera change at the same zoom as the last finished move (a pan) clears the radio
		// check; the resulting -1 id matches no case in onCheckedChanged, so no search starts.
		if (lastCameraPosition != null
				&& cameraPosition.zoom == lastCameraPosition.zoom) {
			radioGroup.clearCheck();
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if (lastCameraPosition != null
				&& cameraPosition.zoom != lastCameraPosition.zoom) {
		}
		// Stored after each finished move so the next onCameraChange compares against it and
		// locationSearch can centre on it.
		lastCameraPosition = cameraPosition;
	}
	
	/**
	 * 地理编码查询回调函数
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/**
	 * 根据条件进行周边搜索
	 */
	public void locationSearch(String keyword, String categary, String city, int pageSize, int accuracy) {
		//第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query = new PoiSearch.Query(keyword, categary, city);
		// Caps how many POI items come back per page; the callers pass 16 or 64.
		query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
		poiSearch = new PoiSearch(this, query);
		// Searches around the last finished camera position, or the current camera when no move
		// has finished yet.
		CameraPosition searchCenter = lastCameraPosition != null ? lastCameraPosition : aMap.getCameraPosition();
		// The accuracy argument is the radius in metres of the circular search area.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(searchCenter.target.latitude, searchCenter.target.longitude), accuracy));// 设置圆形范围
		poiSearch.setOnPoiSearchListener(this);
		// The result arrives in onPoiSearched. Because the query field is replaced here, replies
		// to earlier searches are dropped there.
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 反向地理编码查询地址回调函数
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A code of 0 is success; 27 and 32 map to the network and key error messages, and any
		// other code is shown after the generic error text.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				LatLng resultPoint = new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(),result.getRegeocodeQuery().getPoint().getLongitude());
				String addressName = result.getRegeocodeAddress().getFormatAddress();
				// Markers are matched by exact coordinate equality with the query point. Each
				// query is built from a marker's own LatLng, so every marker at that point gets
				// the address, and the adapter is refreshed so the list shows it.
				for (Marker marker : itemMarkers) {
					if (marker.getPosition().latitude == resultPoint.latitude && marker.getPosition().longitude == resultPoint.longitude ) {
						marker.setSnippet(addressName);
						if(positionlistAdapter != null){
							positionlistAdapter.notifyDataSetChanged();
						}
					}
				}
			} else {
				Util.toastS(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			Util.toastS(this, R.string.error_network);
		} else if (rCode == 32) {
			Util.toastS(this, R.string.error_key);
		} else {
			Util.toastS(this, getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * Poi查询回调函数
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Equality with the current query discards results of a superseded search, such as
				// a radio search overtaken by a keyword search.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					poiItems = poiResult.getPois();
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();
					if (poiItems != null && poiItems.size() > 0) {
						if (poiOverlay != null) {
							poiOverlay.removeFromMap();
						}

						// The icon is chosen from the current query's keyword: hospital and
						// drugstore searches get their own icons, and any other keyword gets the
						// plain position icon.
						poiOverlay = new PoiOverlay(aMap, poiItems) {
							@Override
							protected BitmapDescriptor getBitmapDescriptor(int index) {
								if (POI_HOSPITAL.equals(query.getQueryString())) {
									return BitmapDescriptorFactory.fromResource(R.drawable.ic_hospital_orange);
								}

								if (POI_DRUGSTORE.equals(query.getQueryString())) {
									return BitmapDescriptorFactory.fromResource(R.drawable.ic_drugstore_orange);
								}

								return BitmapDescriptorFactory.fromResource(R.drawable.ic_position_orange);
							}
						};
						poiOverlay.addToMap();
					} else if (suggestionCities != null && suggestionCities.size() > 0) {
						for (int i = 0; i < suggestionCities.size(); i++) {
							Util.i(TAG, suggestionCities.get(i).toString());
						}
					} else {
						Util.toastS(this, R.string.no_result);
					}
				}
			} else {
				Util.toastS(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			Util.toastS(this, R.string.error_network);
		} else if (rCode == 32) {
			Util.toastS(this, R.string.error_key);
		} else {
			Util.toastS(this, getString(R.string.error_other) + rCode);
		}
		
		// Runs after every outcome, errors included, so the search button returns in place of the
		// progress bar.
		if(!ibSearch.isShown()){
			progressBar.setVisibility(View.GONE);
			ibSearch.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItem, int rCode) {// 返回json结果
		// On success nothing is drawn; only a null detail produces a no-result message.
		if (rCode == 0) {
			if (poiItem == null) {
				Util.toastS(this, R.string.no_result);
			}
			return;
		}

		if (rCode == 27) {
			Util.toastS(this, R.string.error_network);
		} else if (rCode == 32) {
			Util.toastS(this, R.string.error_key);
		} else {
			Util.toastS(this, getString(R.string.error_other) + rCode);
		}
	}
	
	//直接创建一个下载完成的,并带有归属地的图标
	@SuppressLint("InflateParams")
	private Bitmap getMarkerBitmap(UserCircleBean circleBean){
		Bitmap bitmap = null;
		
		//首先处理marker的显示图片
		//1.1首先处理标记Bean的图片
		View v = LayoutInflater.from(this).inflate(R.layout.position_marker,null);
		ImageView imgIcon = (ImageView)v.findViewById(R.id.marker_img_photos);
		mBitmapManager.loadRoundBitmap(circleBean.getHeadpic(), imgIcon);
		
		// Measuring with UNSPECIFIED lets the marker layout take its natural size, and layout
		// gives it bounds so the drawing cache has content. The cache is then scaled to 80 by 97
		// px and discarded.
		v.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		  
		v.buildDrawingCache(); 
		bitmap  = Bitmap.createScaledBitmap(v.getDrawingCache(), 80,97,true); 
		v.destroyDrawingCache();   
		return bitmap;
	}
	
	/**
	 * 直接在Bean中创建一个下载完成的,并带有归属地的图标
	 * @param circleBeans
	 */
	@SuppressLint("InflateParams")
	private void getHttpMarkerBitmap(List<UserCircleBean> circleBeans){
		// Each bean gets one descriptor, which addLocationMarker reuses for every position marker
		// of that member.
		if(circleBeans != null && circleBeans.size() > 0){
			for(int i = 0;i < circleBeans.size(); i++){
				UserCircleBean circleBean = circleBeans.get(i);
				Bitmap bitmap = getMarkerBitmap(circleBean);
				//构建marker图标   
				BitmapDescriptor iocBitmap = BitmapDescriptorFactory  
				    .fromBitmap(bitmap);
				circleBean.setHeadbitmap(iocBitmap);
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true marks the click as handled; the info window is opened here, and
		// lastMarker is kept for onMapClick to hide.
		if (aMap != null) {
			lastMarker = marker;
			lastMarker.showInfoWindow();
		}
		return true;
	}
	
	@Override
	public void onMapClick(LatLng position) {
		if (lastMarker != null) {
			lastMarker.hideInfoWindow();
		}
		
	}
	
	
	/**
	 * 加载响应数据
	 */
	private void loadData() {
		// Requests page 1 of family positions for the member stored in
		// IndexActivity.currentMember. A successful reply replaces userCircleBeans entirely.
		String url = "https://app.health.example/app_api/v2.4.1/json_201411/userdata.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "GetFamWeizhi");
		params.put("userid", "" + app.getLoginUid());
		// 家人ID
		params.put("foruserid", "" + Integer.valueOf(IndexActivity.currentMember
				.get("key_userid")));
		params.put("pages", "1");
		//获取缓存数据
		final JSONObject cacheObject = app.httpGetCacheData(url, params);
		app.httpGetEx(url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// The progress bar shown here is hidden again at the end of ResolveFromJSONObject.
				ibSearch.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				ResolveFromJSONObject(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(cacheObject != null){
					ibSearch.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					ResolveFromJSONObject(cacheObject);
				}
				// The load-error toast appears even when cached data was displayed.
				Toast.makeText(LocationView.this.getParent(),
						getString(R.string.load_error), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	/**
	 * 加载相应数据
	 */
	private void loadUserLocationHostoryData(String foruserid,String nowdate) {
		// Asks for one member's positions on one date; the reply carries gpsarr, prvdate and
		// nextdate, which UserLocationHistory reads.
		String url = "https://app.health.example/app_api/v2.4.1/json_201411/userdata.jsp";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getMemberLocation");
		params.put("userid", "" + app.getLoginUid());
		// 家人ID
		params.put("foruserid",""+foruserid);
		params.put("nowdate", nowdate);

		//获取缓存数据
		final JSONObject cacheObject = app.httpGetCacheData(url, params);
		app.httpGetEx(url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				UserLocationHistory(json);
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure, cached data for the same member and date is shown when available.
				if(cacheObject != null){
					UserLocationHistory(cacheObject);
				}
				Toast.makeText(LocationView.this.getParent(),
						getString(R.string.load_error), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	/**
	 * 
	 * @Description 必须复写此方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs these lifecycle calls forwarded to it.
		mapView.onResume();
	}

	/**
	 * 
	 * @Description 必须复写此方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while the screen is paused.
		deactivate();
	}

	/**
	 * 
	 * @Description 必须复写此方法
	 * @param outState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 
	 * @Description 必须复写此方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
		mapView.onDestroy();
		aMapEx = null;
	}
	
	/**
	 * Fixes are handled by the AMapLocation overload; this Android Location variant does nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	@Override
	public void onProviderEnabled(String provider) {

	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * 从文本中获取信息，并且格式化后加入adapter
	 * 
	 * @param json
	 */
	private void ResolveFromJSONObject(JSONObject json) {
		// A "type" of true means success; otherwise the server's msg, or a generic text, is shown.
		if (json != null) {
			if (json.optBoolean("type", false)) {
				UserCircleBean circleBean = new UserCircleBean();
				userCircleBeans = circleBean.getUserCircleBeans(json);
				getHttpMarkerBitmap(userCircleBeans);
				if(userCircleBeans != null && userCircleBeans.size() > 0) {
					// Draws the first member's positions and rebuilds the family icon adapter over
					// the new list.
					userLoctionSwitching(0);
					listAdapter = new FamilyIconAdapter(this.app, userCircleBeans);
					familyListView.setAdapter(listAdapter);
					ibSpread.setImageResource(R.drawable.ic_spread_selector);
				}
			} else {
				Util.toastL(this.app, json.optString("msg", getString(R.string.unknow_error)));
			}
		} else {
			Util.toastL(this.app, R.string.load_failed);
		}

		// The spin and the progress bar are stopped on every path, success or not.
		if (mRotateAnimation.hasStarted()) {
			mRotateAnimation.cancel();
		}
		progressBar.setVisibility(View.GONE);
		ibSearch.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 解析位置历史记录
	 */
	private void UserLocationHistory(JSONObject json){
		if (json != null) {
			if (json.optBoolean("type", false)) {	
				// Reads the bean at currUserId, so the list must be non-empty. getString throws
				// when prvdate or nextdate is missing; the exception is only printed and the
				// markers stay as they were. For example, with nextdate missing, prvdate is stored
				// but no new positions are drawn.
				UserCircleBean userCircleBean = userCircleBeans.get(currUserId);
				UserLocationBean userLoctionBean = new UserLocationBean();
				JSONArray locationJsons = json.optJSONArray("gpsarr");
				try {
					userCircleBean.setPrvdate(json.getString("prvdate").toString());
					userCircleBean.setNextdate(json.getString("nextdate").toString());
					
					List<UserLocationBean> userLocationBeans = userLoctionBean.getUserLocationBeans(locationJsons);
					userCircleBean.setLocations(userLocationBeans);
					userLoctionSwitching(currUserId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Util.toastL(this.app, json.optString("msg", getString(R.string.unknow_error)));
			}
		} else {
			Util.toastL(this.app, R.string.load_failed);
		}

		if (mRotateAnimation.hasStarted()) {
			mRotateAnimation.cancel();
		}
		progressBar.setVisibility(View.GONE);
		ibSearch.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears only the itemMarkers list; markers on the map are removed separately by
	 * amapClearMarker. Each position gets a marker anchored at (0.5, 0.91) and titled with its
	 * city, plus an async reverse-geocode query within 200 m whose result becomes its snippet.
	 * Returns null when the bean is null.
	 */
	private LatLngBounds.Builder addLocationMarker(int id){
		LatLngBounds.Builder builder = null;
		UserCircleBean circleBean = userCircleBeans.get(id);
		itemMarkers.clear();
		if (circleBean != null) {
			builder = new LatLngBounds.Builder();
			BitmapDescriptor iocBitmap = circleBean.getHeadbitmap();
			List<UserLocationBean> userLoctionBeans = circleBean.getLocations();
			for (int j = 0; j < userLoctionBeans.size(); j++) {
				UserLocationBean userLoctionBean = userLoctionBeans.get(j);
				LatLng eLatLng = new LatLng(userLoctionBean.getLat(), userLoctionBean.getLng());
				builder.include(eLatLng);
				Marker mMarker = aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.91f).position(eLatLng)
				.icon(iocBitmap).title(userLoctionBean.getCity())
				.perspective(true).visible(true));
				
				itemMarkers.add(mMarker);
				RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(eLatLng.latitude, eLatLng.longitude), 200, "autonavi");// 第一个参数表示一个Latlng（经纬度），第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
				geocoderSearch.getFromLocationAsyn(query);
			}
		}
		return builder;
	}
	
	/**
	 * 创建轨迹列表
	 */
	private void CreatePositionListView(){
		// The first call wires the click listener and adapter; later calls hand the same
		// itemMarkers list to the existing adapter and refresh it.
		if(positionlistAdapter == null){
			positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// A row position equals its marker's index in itemMarkers, because the adapter
					// is built from that list.
					if(position >= 0 && position < itemMarkers.size()){
						lastMarker = itemMarkers.get(position);
						lastMarker.showInfoWindow();
						aMap.animateCamera(CameraUpdateFactory.changeLatLng(lastMarker.getPosition()));
					}
				}
			});
			positionlistAdapter = new PositionItemAdapter(this.app, itemMarkers);
			positionListView.setAdapter(positionlistAdapter);
		}else{
			positionlistAdapter.setItemMarkers(itemMarkers);
			positionlistAdapter.notifyDataSetChanged();
		}
	}
	
	private void locationHistoryPull(){
		// Shown collapses with slide-out-down and the pull icon; hidden expands with slide-in-up
		// and the shrink icon.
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
	 * 以AMAP为背景的切换用户轨迹
	 * @param id
	 */
	private void userLoctionSwitching(int id){
		// Flag 0 removes the old markers; nothing is removed before the map reports loaded.
		amapClearMarker(0);
		LatLngBounds.Builder builder = addLocationMarker(id);
		if(builder != null && itemMarkers.size() > 0){
			// Centres on the first position without changing the zoom.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(itemMarkers.get(0).getPosition()));
			CreatePositionListView();
		}else{
			// With no positions the adapter is still refreshed, so rows from the previous day
			// disappear.
			if(positionlistAdapter != null){
				positionlistAdapter.setItemMarkers(itemMarkers);
				positionlistAdapter.notifyDataSetChanged();
			}
			Util.toastL(this.app, "TA还没有当天的位置数据！");
		}
	
	}
	
	/**
	 * 清除AMAP以上的标记符
	 * @param flag flag == 1 时不清除，否则清除屏幕上除当前位置外的标记
	 */
	private void amapClearMarker(int flag){
		if (aMap != null) {
			// Removes every marker returned by getMapScreenMarkers, POI overlay markers included,
			// except one exactly at myLocation. Before the first fix, all of them are removed.
			if(flag != 1 && mapLoadFinish){
				List<Marker> markerList = aMap.getMapScreenMarkers();
				for(Marker marker:markerList){
					// 尚未定位时没有需要保留的当前位置标记
					if(myLocation == null
							|| (marker.getPosition().latitude != myLocation.getLatitude()
							|| marker.getPosition().longitude != myLocation.getLongitude())){
						marker.remove();
					}
				}
			}
		}
	}
	
	/**
	 * 编辑日期对话框
	 * 
	 * @param tiemTextView
	 */
	private void editDate(final TextView tiemTextView) {
		// The dialog opens at today's date, not at the date shown in the label.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(LocationView.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// The picker's month is zero-based, so 1 is added; month index 0 becomes month 1.
				String date = Util.getData(year, month + 1, day);

				long cur = System.currentTimeMillis();
				// Midnight of the chosen day is compared with now, so today passes (its midnight
				// is already past) and any later day is rejected.
				long setting = DateUtil.getTimestamp(date + " 00:00:00");
				if (setting > cur) {
					Util.toastS(app, "不能选择未来的时间");
				} else {
					tiemTextView.setText(date);
					getChoiceUserLocationHistory(date);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
	
	
	/**
	 * 获取Intent的参数并添加到MAP上
	 * @return
	 */
	private List<UserCircleBean> getUserCircles(){
		// Builds one bean from the Intent extras; a missing extra leaves that field null. Its
		// marker icon is made at once.
		Intent intent = getIntent();
		List<UserCircleBean> userCircleBeans = new ArrayList<UserCircleBean>();
		key_userid = intent.getStringExtra("key_userid");
		key_headname = intent.getStringExtra("key_headname");
		key_headpic = intent.getStringExtra("key_headpic");
		key_time = intent.getStringExtra("key_time");
		// A non-empty key_time replaces the default date set in onCreate.
		if(key_time != null && key_time.length() > 0){
			historyNowdate = key_time;
		}
		UserCircleBean userCircleBean = new UserCircleBean();
		userCircleBean.setUserid(key_userid);
		userCircleBean.setFs_name(key_headname);
		userCircleBean.setHeadpic(key_headpic);
		userCircleBeans.add(userCircleBean);
		getHttpMarkerBitmap(userCircleBeans);
		return userCircleBeans;
	}
	
	/**
	 * 获取上次一天的信息
	 */
	private void getPreUserLocationHistory(){
		// Before any history reply prvdate is not set, so the no-more-history message is shown; a
		// valid date reloads and updates the label.
		UserCircleBean userCircleBean = userCircleBeans.get(currUserId);
		String historyDate = userCircleBean.getPrvdate();
		String userid = userCircleBean.getUserid();
		if(historyDate != null && historyDate.length() > 0){
			loadUserLocationHostoryData(userid, historyDate);
			dateHistory.setText(historyDate);
		}else{
			Util.toastS(app, "未有更多历史记录");
		}
	}

	/**
	 * 获取下一天的信息
	 */
	private void getNextUserLocationHistory(){
		// Mirrors the previous-day handler but follows nextdate, showing the no-newer-records
		// message when it is empty.
		UserCircleBean userCircleBean = userCircleBeans.get(currUserId);
		String historyDate = userCircleBean.getNextdate();
		String userid = userCircleBean.getUserid();
		if(historyDate != null && historyDate.length() > 0){
			loadUserLocationHostoryData(userid, historyDate);
			dateHistory.setText(historyDate);
		}else{
			Util.toastS(app, "未有更多最新记录");
		}
	}
	
	/**
	 * 获取选中日期的信息
	 * @param date
	 */
	private void getChoiceUserLocationHistory(String date){
		// A null or empty date is ignored silently; the label is not changed here.
		UserCircleBean userCircleBean = userCircleBeans.get(currUserId);
		String userid = userCircleBean.getUserid();
		String historyDate = date;
		if(historyDate != null && historyDate.length() > 0){
			loadUserLocationHostoryData(userid, historyDate);
		}
	}

	@Override
	public void onMapLoaded() {
		// Lets amapClearMarker start removing markers; until this runs, old markers stay on the
		// map.
		mapLoadFinish = true;
	}
	
}
