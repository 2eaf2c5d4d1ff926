/*
 * Shows a family circle's members on a map and searches for nearby places. Member locations are
 * fetched from a server on a worker thread and passed through handler to ResolveFromJSONObject on
 * the main thread. That method renders each member's head picture into a marker icon, places
 * markers and builds a row of tappable member tiles. markers holds every member marker and
 * itemMarkers holds the visible ones. Tapping a tile shows only that member's markers. The device
 * location flows through the LocationSource hooks, while reverse geocoding fills marker snippets.
 * Keyword or category POI searches centred on lastCameraPosition are drawn through a PoiOverlay,
 * and tapping a result fetches its detail.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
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
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.AddFamilyMember;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.adapter.FamilyIconAdapter;
import net.tortavia.app.adapter.PositionItemAdapter;
import net.tortavia.app.ui.util.AMapEx;
import net.tortavia.app.ui.bean.UserCircleBean;
import net.tortavia.app.ui.bean.UserLocationBean;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * The activity is itself the location source, the location, geocode, POI, camera, marker,
 * map-click, radio-group and info-window listener, so every listener registered in setUpMap and
 * activate is this object.
 */
public class CircleLocationView extends BaseActivity implements
		LocationSource, AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener,
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener,
		AMap.OnMapClickListener, RadioGroup.OnCheckedChangeListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {

	private MapView mapView;
	private AMap aMap;
	private AMapEx aMapEx;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
	 * non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private EditText etSearch;
	private ImageButton ibSearch, ibRefresh, ibSpread;
	private LinearLayout familyHeadpic;
	private HorizontalScrollView familyListView;
	private ProgressBar progressBar;
	private FamilyIconAdapter listAdapter;
	/**
	 * Every marker from the latest member load, hidden ones included; addLocationMarker removes
	 * them from the map before rebuilding, and the geocode callback and UserHistoryLocation find
	 * markers here by exact coordinates.
	 */
	private List<Marker> markers;
	private GeocodeSearch geocoderSearch;

	private RadioGroup radioGroup;
	private PoiResult poiResult;
	private ArrayList<PoiItem> poiItems;
	private PositionItemAdapter positionlistAdapter;
	/**
	 * The most recent POI query; onPoiSearched ignores any result whose query does not equal it,
	 * so only the latest search is drawn.
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private PoiOverlay poiOverlay;
	/**
	 * Replaced each time camera movement finishes; its target is the centre of every POI search,
	 * so it has to be set before locationSearch runs.
	 */
	private CameraPosition lastCameraPosition;

	private AppContext app;
	private static final String POI_HOSPITAL = "医院";
	private static final String POI_DRUGSTORE = "药房";
	private List<UserCircleBean> userCircleBeans;

	private float mHeadpicLeftRightMargin;
	private float mHeadpicCellWidth;
	/**
	 * Gap between head tiles so that five 60dp cells plus 40dp of edge margin fill the screen
	 * width. For a 1080px screen at density 3, that is (1080 - (900 + 120)) / 4 = 15px.
	 */
	private int mHeadpicMargin;
	/**
	 * Background views of the member tiles in display order, with the add tile's background last;
	 * index i matches userCircleBeans index i, which defaultChooiceUser relies on.
	 */
	private ArrayList<TextView> mTextViewBg = new ArrayList<TextView>();
	private BroadcastReceiver mReceiver;
	private RotateAnimation mRotateAnimation;

	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	private static final int ROTATION_ANIMATION_DURATION = 1200;
	private LayoutAnimationController lacOut, lacIn;
	private Animation animOut, animIn;
	private Marker lastMarker;// 选择中的
	private static final String TAG = "LocationView";
	private List<Marker> itemMarkers;// 可见的marker

	/**
	 * Builds the animations once from onCreate. animOut hides familyListView when it ends, and the
	 * refresh spinner keeps turning until ResolveFromJSONObject cancels it.
	 */
	private void createAnimation() {
		animIn = AnimationUtils.loadAnimation(this, R.anim.pop_in_from_top);

		animOut = AnimationUtils.loadAnimation(this, R.anim.pop_out_to_top);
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

		// Two full turns about the view's centre every 1200 ms, repeated without end and holding
		// its final angle.
		mRotateAnimation = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setFillAfter(true);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation
				.setRepeatCount(RotateAnimation.INFINITE);
		mRotateAnimation.setRepeatMode(RotateAnimation.RESTART);

		// The layout controllers stagger children: outgoing in normal order with a 0.1 delay
		// fraction, incoming in reverse order with 0.01.
		lacOut = new LayoutAnimationController(animOut);
		lacOut.setOrder(LayoutAnimationController.ORDER_NORMAL);
		lacOut.setDelay(0.1f);

		lacIn = new LayoutAnimationController(animIn);
		lacIn.setOrder(LayoutAnimationController.ORDER_REVERSE);
		lacIn.setDelay(0.01f);
	}

	/**
	 * Reloads member data when a broadcast on this action carries an int extra "action" equal to
	 * 131080; a missing extra reads as 0 and is ignored. The receiver is unregistered in
	 * onDestroy.
	 */
	private void myBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("yx.nianjia.com.cn.PROFILE");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int action = intent.getIntExtra("action", 0);
				if (action == 131080) {
					loadGetHttpData();// 刷新头像
				}
			}
		};
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.circlelocation_view);
		mHeadpicCellWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
						.getDisplayMetrics());
		mHeadpicLeftRightMargin = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		mHeadpicMargin = (getResources().getDisplayMetrics().widthPixels - (int) (5 * mHeadpicCellWidth + mHeadpicLeftRightMargin)) / 4;

		progressBar = (ProgressBar) findViewById(R.id.location_progress);

		familyListView = (HorizontalScrollView) findViewById(R.id.location_lv_family);
		radioGroup = (RadioGroup) findViewById(R.id.location_rg);
		etSearch = (EditText) findViewById(R.id.location_et_search);
		ibSearch = (ImageButton) findViewById(R.id.location_ib_search);
		ibRefresh = (ImageButton) findViewById(R.id.location_ib_refresh);
		familyHeadpic = (LinearLayout) findViewById(R.id.ll_family_headpic);
		mapView = (MapView) findViewById(R.id.location_map);

		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// 初始化地图
		initMap();
		// 加载获取服务器数据
		loadGetHttpData();
		// mRotateAnimation is only touched by ResolveFromJSONObject, which runs from a handler
		// message; that message cannot be handled before onCreate returns, so creating the
		// animation after loadGetHttpData is still in time.
		createAnimation();
		myBroadcastReceiver();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.location_rb_hospital:
			locationSearch(POI_HOSPITAL, null, "全国", 16,
					1000);// 设置周边搜索的中心点以及半径
			break;
		case R.id.location_rb_drugstore:
			locationSearch(POI_DRUGSTORE, null, "全国", 16,
					1000);// 设置周边搜索的中心点以及半径
			break;
		default:
			break;
		}

	}

	/**
	 * A blank or whitespace-only search key does nothing. Otherwise, up to 64 items within 20000 m
	 * are searched, the search button is swapped for the progress bar until onPoiSearched swaps it
	 * back, and the keyboard is hidden.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_ib_back:
			finish();
			break;
		case R.id.location_ib_search:// 搜索
			String searchKey = etSearch.getText().toString().trim();
			if (!StringUtils.isEmpty(searchKey)) {
				locationSearch(searchKey, null, "全国", 64,
						20000);
				ibSearch.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.location_ib_refresh:// 地图刷新
			// The spin runs until the reload's result is handled in ResolveFromJSONObject.
			ibRefresh.startAnimation(mRotateAnimation);
			loadGetHttpData();
			break;
		default:
			break;
		}
	}

	private void initMap() {
		// The null check makes setUpMap run only once per activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false则隐藏定位蓝点并不进行定位
		aMap.setMyLocationType(1);
		// 自定义系统定位蓝点
		aMapEx = new AMapEx(this, aMap);
		aMapEx.setRotateWithSensor(true);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		radioGroup.setOnCheckedChangeListener(this);

	}

	// 定位成功后回调函数
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);// 显示系统蓝点
			radioGroup.setVisibility(View.VISIBLE);
		}
	}

	// 激活定位
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 定位provider、最短时间间隔（毫秒）、距离间隔（米）、定位监听者
			mAMapLocationManager.requestLocationUpdates(
					"lbs",
					5000L, 10.0F,
					this);
		}
	}

	// 停止定位
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (lastCameraPosition != null) {
			if (position.zoom == lastCameraPosition.zoom) {
				radioGroup.clearCheck();
			}
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		if (lastCameraPosition != null) {
			float oldZoom = position.zoom;
			float currentZoom = lastCameraPosition.zoom;
		}
		lastCameraPosition = position;
	}

	// Poi查询数据
	public void locationSearch(String keyWord, String type, String city,
			int pageSize, int radius) {
		query = new PoiSearch.Query(keyWord, type, city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
		poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
				lastCameraPosition.target.latitude,
				lastCameraPosition.target.longitude), radius));// 设置搜索区域为点附近radius米范围
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * 开始进行poi详情搜索
	 */
	public void doSearchPoiDetail(String poiId) {
		if (poiSearch != null && poiId != null) {
			poiSearch.searchPOIDetailAsyn(poiId);
		}
	}

	// 逆向地理编码回调
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				LatLng point = new LatLng(result.getRegeocodeQuery().getPoint()
						.getLatitude(),
						result.getRegeocodeQuery().getPoint().getLongitude());
				String regeoAddr = result.getRegeocodeAddress()
						.getFormatAddress();
				for (Marker marker : markers) {
					if (marker.getPosition().latitude == point.latitude
							&& marker.getPosition().longitude == point.longitude) {
						marker.setSnippet(regeoAddr);
						if (positionlistAdapter != null) {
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

	// 地理编码回调
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					// 取得第一页的poiitem数据，页数从数字0开始
					poiItems = poiResult.getPois();
					// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();

					if (poiItems != null && poiItems.size() > 0) {
						if (poiOverlay != null) {
							poiOverlay.removeFromMap();
						}
						// The icon is chosen from the category of the query field at the moment
						// the overlay asks for it: hospital, drugstore, or a generic position icon
						// otherwise.
						poiOverlay = new PoiOverlay(aMap, poiItems) {

							@Override
							protected BitmapDescriptor getBitmapDescriptor(
									int index) {
								if (POI_HOSPITAL.equals(query.getCategory())) {
									return BitmapDescriptorFactory
											.fromResource(R.drawable.ic_hospital_orange);
								} else if (POI_DRUGSTORE.equals(query
										.getCategory())) {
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
							Util.i(TAG, suggestionCities
									.get(i).toString());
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
		// The button is hidden only while a search or reload is in progress, so this restores the
		// idle state.
		if (!ibSearch.isShown()) {
			progressBar.setVisibility(View.GONE);
			ibSearch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * POI详情查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
		if (rCode == 0) {
			if (poiItemDetail != null) {
				Log.v(TAG, "=============>返回详细信息");
				if (lastMarker != null) {
					StringBuffer sb = new StringBuffer(
							poiItemDetail.getSnippet());
					if ((poiItemDetail.getGroupbuys() != null && poiItemDetail
							.getGroupbuys().size() > 0)
							|| (poiItemDetail.getDiscounts() != null && poiItemDetail
									.getDiscounts().size() > 0)) {
						if ((poiItemDetail.getGroupbuys() != null && poiItemDetail
								.getGroupbuys().size() > 0)) {
							sb.append("\n团购："
									+ poiItemDetail.getGroupbuys().get(0)
											.getDetail());
						}
						if (poiItemDetail.getDiscounts() != null
								&& poiItemDetail.getDiscounts().size() > 0) {
							sb.append("\n优惠："
									+ poiItemDetail.getDiscounts().get(0)
											.getDetail());
						}
					} else {
						sb = new StringBuffer("名称：" + poiItemDetail.getTitle()
								+ "\n地址：" + poiItemDetail.getSnippet()
								+ "\n电话：" + poiItemDetail.getTel() + "\n类型："
								+ poiItemDetail.getTypeDes());
					}
					if (poiItemDetail.getDeepType() != null) {
						lastMarker.setSnippet(sb.toString());
					} else {
						lastMarker.setSnippet(sb.toString());
						Util.toastS(this, "此Poi点没有深度信息");
					}
					lastMarker.showInfoWindow();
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
	 * 把View转变成Bitmap
	 * */
	@SuppressLint("InflateParams")
	private Bitmap getMarkerBitmap(UserCircleBean userCircleBean) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.position_marker, null);
		ImageView imgPhoto = (ImageView) view
				.findViewById(R.id.marker_img_photos);
		x.image().bind(imgPhoto, userCircleBean.getHeadpic());
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap sb = Bitmap.createScaledBitmap(view.getDrawingCache(), 80, 97, true);

		view.destroyDrawingCache();
		return sb;
	}

	/**
	 * 更新头像和marker
	 * */
	@SuppressLint("InflateParams")
	private void getHttpMarkerBitmap(List<UserCircleBean> listbean) {
		if (listbean != null && listbean.size() > 0) {
			for (int i = 0; i < listbean.size(); i++) {
				UserCircleBean userCircleBean = listbean.get(i);
				userCircleBean.setHeadbitmap(BitmapDescriptorFactory
						.fromBitmap(getMarkerBitmap(userCircleBean)));
			}
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {
			lastMarker = marker;
			ArrayList<PoiItem> poiItems = CircleLocationView.this.poiItems;
			PoiOverlay poiOverlay = CircleLocationView.this.poiOverlay;
			// 只有POI搜索结果的marker才查询详情
			if (poiOverlay != null && poiItems != null) {
				int index = poiOverlay.getPoiIndex(marker);
				if (index >= 0 && index < poiItems.size()) {
					PoiItem poiItem = poiItems.get(index);
					doSearchPoiDetail(poiItem.getPoiId());
				}
			}
		}
		return true;
	}

	@Override
	public void onMapClick(LatLng latlng) {
		if (lastMarker != null) {
			lastMarker.hideInfoWindow();
		}
	}

	/**
	 * The request runs on a worker thread and the message always reaches handler, even if the
	 * request throws. In that case msg.obj stays null and ResolveFromJSONObject shows the
	 * load-failed toast. The cache key is per user, and the progress bar is shown at once on the
	 * calling thread.
	 */
	private void loadGetHttpData() {
		// 加载服务器对应数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler
						.obtainMessage(131081);

				String CacheKey = "getsportgpsfamily"
						+ user.getId();

				HashMap<String, Object> paramMap = new HashMap<String, Object>() {
					{
						put("action", "GetFamWeizhi");
						put("userid", user.getId());
						put("pages", 1);
					}
				};
				try {
					msg.obj = app.getJSONObject(CacheKey,
							"https://app.healthapp.example/app_api/v2.4.1/json_201411/userdata.jsp", true, paramMap);

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
		ibSearch.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 131081) {
				ResolveFromJSONObject((JSONObject) msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * Location updates stop whenever the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();// 停止定位
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		/* 防止MapView被回收需要加上此方法 */
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除注册的广播
		unregisterReceiver(mReceiver);
		/* 防止MapView被回收需要加上此方法 */
		mapView.onDestroy();
		aMapEx = null;
	}

	/**
	 * 从json对象中解析数据
	 */
	private void ResolveFromJSONObject(JSONObject json) {
		if (json != null) {
			boolean type = json.optBoolean("type", false);
			if (type) {
				// 解析头像
				userCircleBeans = new UserCircleBean().getUserCircleBeans(json);
				getHttpMarkerBitmap(userCircleBeans);

				if (userCircleBeans != null && userCircleBeans.size() > 0) {
					LatLngBounds.Builder builder = addLocationMarker(userCircleBeans);
					// itemMarkers gains an entry exactly when builder includes a point, so this
					// check keeps build from running on empty bounds.
					if (itemMarkers != null && itemMarkers.size() > 0) {
						LatLngBounds bounds = builder.build();
						CameraUpdate cu = CameraUpdateFactory
								.newLatLngBounds(bounds, (int) mHeadpicCellWidth);
						aMap.animateCamera(cu);
					} else {
						Util.toastL(app,
								"TA还没有位置数据，快去给TA绑定设备吧");
					}
					HeadFamilyCreateLayout();
				}
			} else {
				Util.toastL(app, json
						.optString("msg", getString(R.string.unknow_error)));
			}
		} else {
			Util.toastL(app, R.string.load_failed);
		}
		if (mRotateAnimation.hasStarted()) {
			mRotateAnimation.cancel();
		}
		progressBar.setVisibility(View.GONE);
		ibSearch.setVisibility(View.VISIBLE);
	}

	/**
	 * Every location of every member becomes a marker, but only the first member's markers are
	 * visible, counted in itemMarkers and included in the bounds. The anchor places the point near
	 * the icon's bottom centre. Each position also queues a reverse-geocode query with a 200 m
	 * radius, answered in onRegeocodeSearched.
	 */
	private LatLngBounds.Builder addLocationMarker(List<UserCircleBean> listbean) {
		if (markers == null) {
			markers = new ArrayList<Marker>();
		} else {
			for (Marker oldMarker : markers) {
				oldMarker.remove();
			}
			markers.clear();
		}
		if (itemMarkers == null) {
			itemMarkers = new ArrayList<Marker>();
		} else {
			itemMarkers.clear();
		}
		LatLng position;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		UserCircleBean userCircleBean;
		UserLocationBean userLocationBean;
		List<UserLocationBean> userLocationBeans;
		Marker marker = null;
		for (int i = 0; i < listbean.size(); i++) {
			userCircleBean = listbean.get(i);
			BitmapDescriptor fromBitmap = userCircleBean.getHeadbitmap();
			userLocationBeans = userCircleBean.getLocations();
			for (int j = 0; j < userLocationBeans.size(); j++) {
				userLocationBean = userLocationBeans.get(j);
				position = new LatLng(userLocationBean.getLat(),
						userLocationBean.getLng());// 赋值经纬度
				if (i == 0) {
					builder.include(position);
					marker = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.91f)
							.position(position)
							.icon(fromBitmap)
							.title(userLocationBean.getCity()).perspective(true)
							.visible(true));
					itemMarkers.add(marker);
				} else {
					marker = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.91f).position(position)
							.icon(fromBitmap)
							.title(userLocationBean.getCity()).perspective(true)
							.visible(false));
				}
				markers.add(marker);
				RegeocodeQuery regeocodeQuery = new RegeocodeQuery(
						new LatLonPoint(position.latitude, position.longitude),
						200.0F, GeocodeSearch.AMAP);
				geocoderSearch.getFromLocationAsyn(regeocodeQuery);
			}
		}

		return builder;
	}

	@SuppressLint("InflateParams")
	private void HeadFamilyCreateLayout() {
		TextView tv_background;
		TextView tv_redpoint;
		UserCircleBean userCircleBean;
		familyHeadpic.removeAllViews();
		mTextViewBg.clear();
		if (userCircleBeans != null && userCircleBeans.size() <= 1) {
			RelativeLayout item = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.my_location_headpic_item, null);
			final ImageView iv_headpic = (ImageView) item
					.findViewById(R.id.iv_my_family_headpic);
			tv_redpoint = (TextView) item.findViewById(R.id.tv_red_point);
			tv_background = (TextView) item.findViewById(R.id.tv_background);
			tv_redpoint.setVisibility(View.GONE);
			iv_headpic.setImageResource(R.drawable.add_big);
			tv_background.setVisibility(View.INVISIBLE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CircleLocationView.this,
							AddFamilyMember.class);
					intent.putExtra("fsid", user.getId());
					startActivity(intent);
				}
			});
			familyHeadpic.addView(item);
		} else {
			// One head for each member, then the add-member entry after them (i == size).
			for (int i = 0; i <= userCircleBeans.size(); i++) {
				userCircleBean = i < userCircleBeans.size() ? userCircleBeans.get(i) : null;
				RelativeLayout item = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.my_location_headpic_item, null);
				TextView tv_margin = (TextView) item
						.findViewById(R.id.tv_margin);
				// Every tile's spacer takes the width computed in onCreate, so five tiles fit
				// across the screen.
				tv_margin.getLayoutParams().width = mHeadpicMargin;
				tv_background = (TextView) item
						.findViewById(R.id.tv_background);
				if (!mTextViewBg.contains(tv_background)) {
					mTextViewBg.add(tv_background);
				}
				final ImageView iv_headpic = (ImageView) item
						.findViewById(R.id.iv_my_family_headpic);
				tv_redpoint = (TextView) item.findViewById(R.id.tv_red_point);
				tv_background = (TextView) item.findViewById(R.id.tv_background);
				TextView username = (TextView) item.findViewById(R.id.username);
				if (i == userCircleBeans.size()) {
					tv_redpoint.setVisibility(View.GONE);
					iv_headpic.setImageResource(R.drawable.add_big);
					tv_background.setVisibility(View.INVISIBLE);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									CircleLocationView.this,
									AddFamilyMember.class);
							intent.putExtra("fsid", user.getId());
							startActivity(intent);

						}
					});
				} else {
					if (i == userCircleBeans.size()) {
						iv_headpic.setImageResource(R.drawable.add_big);
						tv_background.setVisibility(View.INVISIBLE);
						tv_redpoint.setVisibility(View.GONE);
					} else {
						if (userCircleBean.getKey_msgnum() == 0) {
							tv_redpoint.setVisibility(View.GONE);
						} else {
							tv_redpoint.setVisibility(View.VISIBLE);
						}
						x.image().bind(iv_headpic, userCircleBean.getHeadpic());
						username.setText(userCircleBean.getFs_name());
					}
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							defaultChooiceUser((TextView) v
									.findViewById(R.id.tv_background));
						}
					});
				}

				familyHeadpic.addView(item);
			}
			// The first tile starts selected, matching addLocationMarker, which shows only the
			// first member's markers.
			mTextViewBg.get(0).setSelected(true);
		}
	}

	/**
	 * Finds the tapped tile by reference identity in mTextViewBg, selects only that tile, and
	 * shows the matching member's markers.
	 */
	private void defaultChooiceUser(TextView textView) {
		int position = -1;
		for (int i = 0; i < mTextViewBg.size(); i++) {
			TextView tv = mTextViewBg.get(i);
			if (tv == textView) {
				position = i;
				tv.setSelected(true);
			} else {
				tv.setSelected(false);
			}
		}
		if (position != -1) {
			UserHistoryLocation(position);
		}

	}

	/**
	 * Rebuilds itemMarkers with the markers whose exact coordinates match one of the chosen
	 * member's locations and hides all others. A marker of another member at identical coordinates
	 * is shown too. The camera is not moved.
	 */
	private void UserHistoryLocation(int position) {
		if (userCircleBeans != null && userCircleBeans.size() > 0) {
			if (itemMarkers == null) {
				itemMarkers = new ArrayList<Marker>();
			} else {
				itemMarkers.clear();
			}
			UserCircleBean userCircleBean = userCircleBeans.get(position);
			UserLocationBean locationBean;
			List<UserLocationBean> locations;
			for (Marker marker : markers) {
				locations = userCircleBean.getLocations();
				marker.setVisible(false);
				for (int i = 0; i < locations.size(); i++) {
					locationBean = locations.get(i);
					if (marker.getPosition().latitude == locationBean.getLat()
							&& marker.getPosition().longitude == locationBean
									.getLng()) {
						marker.setVisible(true);
						itemMarkers.add(marker);
						break;
					} else {
						marker.setVisible(false);
					}
				}
			}
			if (itemMarkers.size() < 1) {
				Util.toastL(this, "TA还没有位置数据，快去给TA绑定设备吧");
			}
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		double latitude = marker.getPosition().latitude;
		double longitude = marker.getPosition().longitude;
		View infoWindow = getLayoutInflater().inflate(
				R.layout.activity_marker_info, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * An empty snippet, which a marker has before reverse geocoding or detail search fills it, is
	 * replaced with a placeholder.
	 */
	private void render(Marker marker, View view) {

		TextView username = (TextView) view.findViewById(R.id.username);
		TextView location_info = (TextView) view
				.findViewById(R.id.location_info);
		TextView location_address = (TextView) view
				.findViewById(R.id.location_address);
		ImageView tools1 = (ImageView) view.findViewById(R.id.tools1);
		ImageView tools2 = (ImageView) view.findViewById(R.id.tools2);
		ImageView tools3 = (ImageView) view.findViewById(R.id.tools3);
		String title = marker.getTitle();
		boolean empty = title.isEmpty();

		String snippet = marker.getSnippet();
		if (snippet.isEmpty())
			snippet = "no snippet";
		username.setText("张三");
		location_info.setText("（50米精度， 5分钟前上传）");
		location_address.setText(snippet);
		tools1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		tools2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		tools3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow always supplies a whole view, so no separate contents view is given.
		return null;
	}

	/**
	 * Fixes are handled by the AMapLocation overload; this and the provider callbacks below are
	 * needed only to satisfy the listener interface.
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
}
