/*
 * Shows where an SOS sender is on an AMap map, how far they are from this device, and who their
 * contacts are, then plays and reports the SOS voice clip. Once the map loads, a background thread
 * fetches the SOS record and the Handler hands the JSON to the UI thread. The first record becomes
 * a marker, and its reverse-geocoded address drives the voice step: a download or an immediate
 * play, then a server update when the record's flag is 0. In parallel, AMap location fixes are
 * stored in myLocation and trigger a distance and address refresh through the same Handler.
 */
package net.tortavia.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.SosManageCheckActivity;
import com.obdetra.health.ui.fragment.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.app.download.factory.MultiThreadDownload;
import net.tortavia.app.ui.bean.SosEntitiy;
import net.tortavia.app.ui.util.AMapEx;
import net.tortavia.app.ui.util.SosPlayerVoice;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * The fragment registers itself as the map's location source and as the listener for geocode, POI,
 * camera, marker, map, radio and click events, so each of these callbacks runs on this one
 * instance and shares its fields.
 */
public class SosHealthPosition extends BaseFragment implements
		LocationSource, AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener,
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener,
		AMap.OnMapClickListener, AMap.OnMapLoadedListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Latest AMap fix from onLocationChanged; null until the first fix arrives, and the distance
	 * and zoom code read it.
	 */
	private AMapLocation myLocation;
	private AMap aMap;
	private AMapEx aMapEx;
	private MapView mapView;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	private GeocodeSearch geocoderSearch;
	/**
	 * Marker whose info window was last opened, kept so that a tap on the map can hide it.
	 */
	private Marker lastMarker;
	/**
	 * Markers that a reverse-geocode result may write an address snippet into; rebuilt on each
	 * addLocationMarker call.
	 */
	private List<Marker> markers;
	/**
	 * The SOS target marker list; LocationPositionShow measures distance to its first entry, and
	 * null here means no record has been shown yet.
	 */
	private List<Marker> itemMarkers;
	/**
	 * Target position of the current SOS record, set in addLocationMarker and used with myLocation
	 * to pick the zoom.
	 */
	private LatLng eLatLng;
	/**
	 * Camera state after the last finished move; the hospital search centres on its target.
	 */
	private CameraPosition lastCameraPosition;

	/**
	 * Continuous spin of two full turns every 1200 ms, restarting forever; addLocationMarker
	 * cancels it once it has started.
	 */
	private RotateAnimation mRotateAnimation;
	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	private static final int ROTATION_ANIMATION_DURATION = 1200;
	/**
	 * Created and registered in initview and unregistered in onDestroyView, so the two calls must
	 * stay paired.
	 */
	private BroadcastReceiver mReceiver;
	private Intent intent;
	// Location updates
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Callback AMap supplies in activate; the location dot moves only when a fix is passed to it,
	 * and deactivate sets it to null.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	private View view;
	private Activity activity;
	private TextView txt_SosPositon;
	private TextView txt_SosUpdateTime;
	private TextView txt_Sosmobile;
	private TextView txt_SosLianXiRen;
	private TextView txt_SosParentPhone;
	private TextView sos_ShowAudioTime;
	private TextView distanceView;
	private ImageView sos_ImgAudio;
	private LinearLayout sos_voice_layout;
	private AppContext app;
	// Animations
	private Animation animIn, animOut;
	private LayoutAnimationController lacIn, lacOut;

	/**
	 * Limits the voice step to one run per view: it is set on the first successful reverse geocode
	 * and cleared in onDestroyView.
	 */
	private boolean sosPostFlag = false;
	private SosPlayerVoice sosPlayVoice = null;
	/**
	 * Local path of the voice file, set before the download starts; the play button treats null as
	 * no clip.
	 */
	private String voicePathPath = null;

	private JSONArray sosItemArray;
	private List<SosEntitiy> listSosEntity;
	/**
	 * First record parsed from the server reply, or null before any reply; most later steps read
	 * it.
	 */
	private SosEntitiy getSosEntity;

	private static String FILENAME = "sosVoiceTmp";
	/**
	 * True once amapScale has moved the camera, which blocks further automatic zooms until a move
	 * keeps the zoom or a new record is shown.
	 */
	private boolean amapScaleFlag;
	/**
	 * Number of automatic zooms done; amapScale stops after three for this fragment instance.
	 */
	private int amapScaleCount = 0;
	private static final String TAG = "SosHealthPosition";
	/**
	 * Ground distances in metres, ascending, 16 steps; amapScale takes the index of the first step
	 * at or above the distance and turns it into zoom 18 minus that index.
	 */
	public static final int[] SCALE = { 1, 200, 500, 1000, 2000, 5000, 10000,
			20000, 50000, 100000, 200000, 250000, 500000, 1000000, 2000000,
			5000000, };

	/**
	 * Inflates the layout, keeps the activity and its application object for later calls, and
	 * resets the zoom flag before initview wires up the map and receiver; amapScaleCount is not
	 * reset here.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.soslocationviewshow, null);
		activity = getActivity();
		app = (AppContext) activity.getApplication();
		sosPlayVoice = new SosPlayerVoice();
		amapScaleFlag = false;
		initview(savedInstanceState);
		return view;
	}

	/**
	 * Tears down in reverse of setup: stops playback, clears sosPostFlag so a new view can run the
	 * voice step again, stops location updates, drops the receiver and destroys the map. Nulling
	 * aMap makes the Handler ignore any message that arrives afterwards.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (sosPlayVoice != null) {
			sosPlayVoice.stop();
		}
		sosPostFlag = false;
		deactivate();
		activity.unregisterReceiver(mReceiver);
		if (mapView != null) {
			mapView.onDestroy();
		}
		aMapEx = null;
		aMap = null;
	}

	@SuppressLint("HandlerLeak")
	private void initview(Bundle savedInstanceState) {
		sos_ShowAudioTime = (TextView) view.findViewById(R.id.sos_showaudiotime);
		txt_SosPositon = (TextView) view.findViewById(R.id.txt_sospositon);
		txt_SosUpdateTime = (TextView) view.findViewById(R.id.txt_sosupdatetime);
		txt_Sosmobile = (TextView) view.findViewById(R.id.txt_sosmobile);
		txt_SosParentPhone = (TextView) view.findViewById(R.id.txt_sosparentphone);
		txt_SosLianXiRen = (TextView) view.findViewById(R.id.txt_soslianxiren);
		sos_ImgAudio = (ImageView) view.findViewById(R.id.sos_imgaudio);
		distanceView = (TextView) view.findViewById(R.id.txt_sospositon_jidu);
		sos_voice_layout = (LinearLayout) view
				.findViewById(R.id.sos_voice_layout);

		animOut = AnimationUtils.loadAnimation(activity, R.anim.pop_out_to_top);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

			}
		});

		// Pivot at the view's centre (0.5, 0.5 relative to itself), so the view spins in place.
		mRotateAnimation = new RotateAnimation(0f, 720f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setFillAfter(true);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		// lacOut plays animOut on children in normal order with a 0.1 delay fraction; lacIn below
		// plays animIn in reverse order with 0.01.
		lacOut = new LayoutAnimationController(animOut);
		lacOut.setOrder(LayoutAnimationController.ORDER_NORMAL);
		lacOut.setDelay(0.1f);
		animIn = AnimationUtils
				.loadAnimation(activity, R.anim.pop_in_from_top);
		lacIn = new LayoutAnimationController(animIn);
		lacIn.setOrder(LayoutAnimationController.ORDER_REVERSE);
		lacIn.setDelay(0.01f);

		IntentFilter filter = new IntentFilter();
		filter.addAction("yx.nianjia.com.cn.PROFILE");
		// Only the int extra "action" is read; 131080 refetches the SOS record, and any other
		// value, or a missing extra (default 0), is ignored.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int action = intent.getIntExtra("action", 0);
				switch (action) {
				case 131080:
					getSosLocationData();
					break;
				default:
					break;
				}
			}
		};
		activity.registerReceiver(mReceiver, filter);


		mapView = (MapView) view.findViewById(R.id.location_map);
		// MapView needs each lifecycle event forwarded by hand; this call must come before getMap
		// in initAmap, and onResume, onPause, onSaveInstanceState and onDestroyView forward the
		// rest.
		mapView.onCreate(savedInstanceState);
		initAmap();


	}


	/**
	 * The null check lets setUpMap, with its listener wiring, run only while aMap has not yet been
	 * set.
	 */
	private void initAmap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	/**
	 * Drops any pending position refresh so LocationPositionShow cannot run after the fragment is
	 * gone.
	 */
	@Override
	public void onDestroy() {
		handler.removeMessages(131089);
		super.onDestroy();
	}

	/**
	 * Brings background results onto the UI thread, where views and the map may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// aMap is null before setup and after onDestroyView, so late messages from threads or
			// callbacks are dropped here.
			if (aMap == null) {
				return;
			}
			switch (msg.what) {
			case 131081:
				ResolveFromJSONObject((JSONObject) msg.obj);
				break;
			case 131089:
				LocationPositionShow();
				break;
			case 131124:
				// SOS voice file downloaded
				if (getSosEntity != null) {
					sosPlayVoice.playUrl(voicePathPath);
					// getVoiceTime is divided by 1000 with integer division, so 4500 becomes 4
					// seconds; that value is stored on the record and shown with a trailing quote
					// mark.
					int voiceTime = sosPlayVoice.getVoiceTime() / 1000;
					String voiceTimeStr = String.valueOf(voiceTime);
					getSosEntity.setVoicetime(voiceTimeStr);
					String sosAddress = "";
					String voiceTime2 = getSosEntity.getVoicetime();
					String easemob = getSosEntity.getAddress();
					String updateSosTime = txt_SosUpdateTime.getText()
							.toString();
					try {
						// The address is URL-encoded as UTF-8 before the post; if encoding throws,
						// the empty string is sent instead.
						sosAddress = URLEncoder.encode(easemob, "utf8");
					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					}
					sos_ShowAudioTime.setText(voiceTimeStr + " \"");
					// Only a record whose flag is 0 is reported back, so a record whose flag is
					// not 0 sends nothing.
					if (getSosEntity.getFlag() == 0) {
						postSosDistoryData(sosAddress, updateSosTime,
								voiceTime2);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the request off the UI thread and posts message 131081 whether or not the request
	 * succeeded.
	 */
	private void getSosLocationData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is taken first, so after an exception msg.obj stays null and
				// ResolveFromJSONObject shows the load-failed toast.
				Message msg = handler.obtainMessage(131081);
				String cacheKey = "getsoslocationdata" + user.getId();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getSOSInfo");
				params.put("userid", String.valueOf(user.getId()));
				// The sender id comes from the "userId" argument; Bundle.getLong returns 0 when
				// the key is absent.
				params.put("foruserid", getArguments().getLong("userId"));
				try {
					msg.obj = ((AppContext) app).getJSONObject(cacheKey,
							"https://app.example/app_api/v2.4.1/json_201411/sos.jsp",
							true, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Marks the SOS as handled on the server.
	 */
	private void postSosDistoryData(final String sosAddress,
			final String updateSosTime, final String voiceTime) {
		// Nothing is sent and no message is posted when the network is down; otherwise the reply
		// goes to the Handler as message 131123, with the response, or null after an AppException,
		// in obj.
		new Thread() {
			public void run() {
				Message msg = handler
						.obtainMessage(131123);
				if (((AppContext) app).isNetworkConnected()) {
					// The double-brace block builds an anonymous HashMap subclass; "id" is added
					// only when a record exists.
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "updateSOSFlag");
							if (getSosEntity != null) {
								put("id", getSosEntity.getUser_id());
							}
							put("userid", user.getId());
							put("sosaddress", sosAddress);
							put("voicetime", voiceTime);
						}
					};
					try {
						msg.obj = ApiClient.postsosdistory(
								(AppContext) app,
								"https://app.example/app_api/v2.4.1/json_201411/sos.jsp",
								params);
					} catch (AppException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Must run after aMap is set. It makes this fragment the location source, which leads AMap to
	 * call activate, and starts the camera at a fixed point at zoom 17 until a record moves it.
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// Set zoom level
		CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(25.15632, 113.121552), 17f);
		aMap.moveCamera(mCameraUpdate);
		// AMapEx wraps the map and rotates it with the device sensor.
		aMapEx = new AMapEx(activity, aMap);
		aMapEx.setRotateWithSensor(true);

		geocoderSearch = new GeocodeSearch(activity);
		geocoderSearch.setOnGeocodeSearchListener(this);

		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLoadedListener(this);
		txt_SosParentPhone.setOnClickListener(this);
		txt_Sosmobile.setOnClickListener(this);
		sos_ImgAudio.setOnClickListener(this);
	}

	/**
	 * ACTION_CALL places the call at once rather than opening the dialer; the number is the text
	 * of the tapped view, prefixed with "tel:".
	 */
	public void playPhone(String phobj) {
		intent = new Intent(Intent.ACTION_CALL, Uri.parse(new StringBuilder(
				"tel:").append(phobj).toString()));
		startActivity(intent);
	}


	/**
	 * Plain Android location callback; it only forwards to AMap's listener when one is active.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (mListener != null) {
			mListener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only logs the provider status; nothing else changes.
		switch (status) {
		case android.location.LocationProvider.OUT_OF_SERVICE:
			Util.i(TAG, "\u5f53\u524dGPS\u72b6\u6001\u4e3a\u670d\u52a1\u533a\u5916\u72b6\u6001");
			break;
		case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
			Util.i(TAG, "\u5f53\u524dGPS\u72b6\u6001\u4e3a\u6682\u505c\u670d\u52a1\u72b6\u6001");
			break;
		case android.location.LocationProvider.AVAILABLE:
			Util.i(TAG, "\u5f53\u524dGPS\u72b6\u6001\u4e3a\u53ef\u89c1\u72b6\u6001");
			break;
		default:
			break;
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Stores every non-null fix while a listener is active, but refreshes the screen only when the
	 * fix carries a non-empty address; the fix reaches AMap's dot later, from
	 * LocationPositionShow.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			myLocation = amapLocation;
			String errorText = myLocation.getAddress();
			if (errorText != null && !errorText.equals("")) {
				Message msg1 = handler
						.obtainMessage(131089);
				handler.sendMessage(msg1);
			}
		}
	}

	/**
	 * Searches a 1000 m radius around the last settled camera target, 16 results per page, so
	 * onCameraChangeFinish must have run at least once before this option is picked.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.location_rb_hospital:
			query = new PoiSearch.Query(null, null, "\u5168\u56fd");
			query.setPageSize(16);
			poiSearch = new PoiSearch(activity, query);
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
					lastCameraPosition.target.latitude,
					lastCameraPosition.target.longitude), 1000));
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		if (lastMarker != null) {
			lastMarker.hideInfoWindow();
		}
	}

	/**
	 * Returning true marks the tap as handled here, where the marker's info window is shown and
	 * the marker remembered.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {
			lastMarker = marker;
			lastMarker.showInfoWindow();
		}
		return true;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	/**
	 * A move that ends when no earlier camera state exists, or that keeps the zoom (such as a
	 * pan), clears amapScaleFlag and so allows another automatic zoom; a move that changes the
	 * zoom leaves the flag as it was.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if (lastCameraPosition == null
				|| cameraPosition.zoom == lastCameraPosition.zoom) {
			amapScaleFlag = false;
		}
		lastCameraPosition = cameraPosition;
	}

	/**
	 * If a target and a fix already exist, zooms to fit them first. enter_state 1 takes the empty
	 * enterMainSosHealth path; any other value blanks the address text and fetches the SOS record.
	 */
	@Override
	public void onMapLoaded() {
		if (eLatLng != null && myLocation != null) {
			amapScale(new LatLng(myLocation.getLatitude(),
					myLocation.getLongitude()), eLatLng);
		}
		if (SosManageCheckActivity.enter_state == 1) {
			enterMainSosHealth();
		} else {
			String quote_tv_sos_address = String.format(getResources()
					.getString(R.string.sos_address), "");
			txt_SosPositon.setText(quote_tv_sos_address);
			getSosLocationData();
		}
	}

	private void enterMainSosHealth() {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		Util.v(TAG, "========onPoiSearched=======>");

	}

	/**
	 * Result codes map to toasts: 0 with no detail shows no-result, 27 a network error, 32 a key
	 * error, and any other code is appended to the generic error text.
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail itemDetail, int rCode) {
		if (rCode == 0) {
			if (itemDetail == null) {
				Util.toastS(activity, R.string.no_result);
			}
		} else if (rCode == 27) {
			Util.toastS(activity, R.string.error_network);
		} else if (rCode == 32) {
			Util.toastS(activity, R.string.error_key);
		} else {
			Util.toastS(activity, getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		Util.v(TAG, "========onGeocodeSearched=======>");

	}

	/**
	 * Same result-code handling as the POI detail callback; on success it writes the address into
	 * the matching marker and, on the first success per view, starts the voice step.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// The query point was built from eLatLng in addLocationMarker, so exact double
				// comparison against marker positions finds the marker it came from.
				LatLng point = new LatLng(result.getRegeocodeQuery().getPoint()
						.getLatitude(), result.getRegeocodeQuery().getPoint()
						.getLongitude());
				String address = result.getRegeocodeAddress()
						.getFormatAddress();
				if ((markers != null) && (markers.size() > 0)) {
					for (Marker item : markers) {
						if (item.getPosition().latitude == point.latitude
								&& item.getPosition().longitude == point.longitude) {
							item.setSnippet(address);
						}
					}
					// With enter_state 1 only the zoom flag is cleared; no voice step or server
					// update happens.
					if (SosManageCheckActivity.enter_state == 1) {
						amapScaleFlag = false;
					} else {
						if (!sosPostFlag){
							getSosEntity.setAddress(address);
							sosPostFlag = true;
							// A record of data_type 3 goes straight to the 131124 handling without
							// a download; any other type shows the voice panel and downloads the
							// clip from getVoice.
							if (getSosEntity.getData_type() == 3) {
								Message msg3 = handler
										.obtainMessage(131124);
								handler.sendMessage(msg3);
							} else {
								sos_voice_layout.setVisibility(View.VISIBLE);
								downSosVoiceFile(getSosEntity.getVoice());
							}
						}
					}
				}
			} else {
				Util.toastS(activity, R.string.no_result);
			}
		} else if (rCode == 27) {
			Util.toastS(activity, R.string.error_network);
		} else if (rCode == 32) {
			Util.toastS(activity, R.string.error_key);
		} else {
			Util.toastS(activity, getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * AMap calls this when my-location is enabled; the manager is created once and requests fixes
	 * from the "lbs" provider at most every 5000 ms or 10 m, with this fragment as listener.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(activity);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
	}

	/**
	 * Clears the listener first so no fix is forwarded during teardown, then stops updates and
	 * releases the manager; a second call only clears the listener again, since the manager is
	 * nulled.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Tapping a shown number dials it; the audio icon replays the clip only once a download path
	 * has been set, otherwise it shows a toast.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.location_ib_back:
			activity.finish();
			break;
		case R.id.txt_sosparentphone:
			playPhone(txt_SosParentPhone.getText().toString());
			break;
		case R.id.txt_sosmobile:
			playPhone(txt_Sosmobile.getText().toString());
			break;
		case R.id.sos_imgaudio:
			if (voicePathPath != null) {
				sosPlayVoice.play();
			} else {
				Util.toastL(activity, "\u672a\u6709\u6c42\u6551\u58f0\u97f3\uff01");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Expects JSON with a boolean "type" and an array "sos", and uses only the first parsed
	 * record. A false type shows the server's "msg" text, a null object or an empty parse shows
	 * load-failed, and an empty or missing array does nothing.
	 */
	private void ResolveFromJSONObject(JSONObject objUserFollow) {
		if (objUserFollow != null) {
			if (objUserFollow.optBoolean("type", false)) {
				sosItemArray = objUserFollow.optJSONArray("sos");
				if (sosItemArray != null && sosItemArray.length() > 0) {
					listSosEntity = new SosEntitiy()
							.getSosEntitys(sosItemArray);
					if (listSosEntity != null && listSosEntity.size() > 0) {
						getSosEntity = listSosEntity.get(0);
						if (getSosEntity != null) {
							// clear is 0, so older on-screen markers are removed first; the city
							// becomes the marker title.
							addLocationMarker(getSosEntity.getLat(),
									getSosEntity.getLng(),
									getSosEntity.getCity(), 0);
							txt_SosParentPhone.setText(getSosEntity
									.getSosphone());
							txt_SosLianXiRen.setText(getSosEntity
									.getSoslinkman());
							txt_Sosmobile.setText(getSosEntity.getMobilephone());
							showPhoneIco();
						}
					} else {
						Util.toastL(activity, R.string.load_failed);
					}
				}
			} else {
				Util.toastL(activity,
						objUserFollow.optString("msg",
								getString(R.string.unknow_error)));
			}
		} else {
			Util.toastL(activity, R.string.load_failed);
		}
	}

	/**
	 * Reads myLocation, which onLocationChanged sets before it posts 131089. With a target marker
	 * it shows the straight-line distance and the marker's geocoded snippet; without one it shows
	 * 0 and the fix's own address.
	 */
	private void LocationPositionShow() {
		String jarry;
		String quote_tv_sos_distance = getResources().getString(
				R.string.sos_distance);
		if (itemMarkers != null && itemMarkers.size() > 0) {
			Marker item = itemMarkers.get(0);
			// Target position
			LatLng position = item.getPosition();
			int distance = (int) AMapUtils.calculateLineDistance(new LatLng(
					myLocation.getLatitude(), myLocation.getLongitude()),
					position);
			DecimalFormat df = new DecimalFormat("0.0");
			// Over 1000 m the distance is shown in kilometres with one decimal, so 2345 becomes
			// 2.3; up to 1000 it is whole metres, so 850 stays 850; each form gets its own unit
			// suffix.
			String distanceStr = String
					.format(quote_tv_sos_distance, distance > 1000 ? df
							.format((float) distance / 1000)
							+ "\u516c\u91cc" : String.valueOf(distance) + "\u7c73");
			distanceView.setText(distanceStr);

			// The snippet stays null until the reverse geocode for this marker has returned.
			jarry = item.getSnippet();
			if (SosManageCheckActivity.enter_state == 0) {
				String quote_tv_sos_time = String.format(getResources()
						.getString(R.string.sos_time), getSosEntity
						.getAddtime());
				txt_SosUpdateTime.setText(quote_tv_sos_time);
			}
		} else {
			String meter = new StringBuilder().append("").append("\u7c73")
					.toString();
			jarry = myLocation.getAddress();
			String distanceStr = String.format(quote_tv_sos_distance,
					String.valueOf(0) + meter);
			distanceView.setText(distanceStr);
		}
		if (SosManageCheckActivity.enter_state != 1) {
			String quote_tv_sos_address = getResources().getString(
					R.string.sos_address);
			// itemMarkers is non-null once any record has been shown, even if the list is empty.
			if (itemMarkers != null) {
				String comment = String.format(quote_tv_sos_address, jarry);
				txt_SosPositon.setText(comment);
			} else {
				String comment = String.format(quote_tv_sos_address, "");
				txt_SosPositon.setText(comment);
			}
		}

		// Both eLatLng and myLocation are needed to zoom; the fix is then handed to AMap's
		// listener so the location dot updates.
		if (eLatLng != null && myLocation != null) {
			amapScale(new LatLng(myLocation.getLatitude(),
					myLocation.getLongitude()), eLatLng);
			mListener.onLocationChanged(myLocation);
		}
	}

	/**
	 * Makes one SOS marker at lat and lng, resets both marker lists to hold only it, and starts an
	 * async reverse geocode within 200 m whose answer comes back in onRegeocodeSearched.
	 */
	private void addLocationMarker(double lat, double lng, String title,
			int clear) {
		if (markers == null) {
			markers = new ArrayList<Marker>();
		} else {
			markers.clear();
		}
		if (itemMarkers == null) {
			itemMarkers = new ArrayList<Marker>();
		} else {
			itemMarkers.clear();
		}
		eLatLng = new LatLng(lat, lng);
		// clear = 0 removes on-screen markers, but one at the user's own fix. clear = 1 keeps
		// every marker.
		amapClearMarker(clear);
		// Anchor 0.5, 0.91 puts the point near the icon's bottom centre, so the icon sits above
		// the position.
		Marker marker = aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.91f)
				.position(eLatLng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_person_orange))
				.title(title).perspective(true).visible(true));
		itemMarkers.add(marker);
		markers.add(marker);
		LatLonPoint latLonPoint = new LatLonPoint(eLatLng.latitude,
				eLatLng.longitude);
		RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(regeocodeQuery);
		if (mRotateAnimation.hasStarted()) {
			mRotateAnimation.cancel();
		}
	}

	/**
	 * Downloads the SOS voice file.
	 * 
	 * @param strUrl
	 */
	private void downSosVoiceFile(String strUrl) {
		// The local name is the last "/" segment of the URL, so ".../voice/a1.amr" is saved as
		// a1.amr under HealthApp/sosVoice on external storage.
		String sosVoiceUrl = strUrl;
		String parts[] = sosVoiceUrl.split("/");
		String vodiefile = parts[parts.length - 1];
		File currentVioceFolder = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/HealthApp/sosVoice/");
		File sosVoiceFile = new File(currentVioceFolder.getPath(), vodiefile);
		voicePathPath = sosVoiceFile.getPath();
		if (!currentVioceFolder.exists()) {
			currentVioceFolder.mkdirs();
		}
		// An empty file is created if none exists; the download is started either way, with the
		// Handler passed to the downloader.
		if (!sosVoiceFile.exists()) {
			try {
				sosVoiceFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		MultiThreadDownload mDownloader = new MultiThreadDownload(handler,
				sosVoiceUrl, sosVoiceFile);
		mDownloader.start();
	}

	/**
	 * Fills the panel directly from a given record. A latitude or longitude of -1 means no
	 * position, so no marker is placed; otherwise the zoom flag is cleared so the new marker can
	 * be framed.
	 */
	public void showSosHealthPosition(SosEntitiy sosEntity) {
		if (sosEntity != null) {
			String addtime = sosEntity.getAddtime();
			String address = sosEntity.getAddress();
			String linkman = sosEntity.getSoslinkman();
			String sosphone = sosEntity.getSosphone();
			String mobilephone = sosEntity.getMobilephone();
			double lat = sosEntity.getLat();
			double lng = sosEntity.getLng();
			String quote_tv_sos_time = String.format(getResources().getString(
					R.string.sos_time), addtime);
			txt_SosUpdateTime.setText(quote_tv_sos_time);
			String quote_tv_sos_address = String.format(getResources()
					.getString(R.string.sos_address), address);
			txt_SosPositon.setText(quote_tv_sos_address);
			txt_Sosmobile.setText(mobilephone);
			txt_SosParentPhone.setText(sosphone);
			txt_SosLianXiRen.setText(linkman);
			if (lat != -1 && lng != -1) {
				amapScaleFlag = false;
				addLocationMarker(lat, lng, "", 0);
			}
			showPhoneIco();
		}
	}

	private void showPhoneIco() {
		view.findViewById(R.id.mobile_ico).setVisibility(View.VISIBLE);
		view.findViewById(R.id.phone_ico).setVisibility(View.VISIBLE);
	}

	/**
	 * Zooms to frame the target, at most three times per instance and only while amapScaleFlag is
	 * clear. For 1500 m, integer division gives 0 for 1, 200, 500 and 1000, then 1 at 2000 (index
	 * 4), so zoom 18 − 4 = 14. A distance of 0 is treated as 1, giving index 0 and zoom 18; beyond
	 * 5000000 m no step matches, zoom stays 0 and is clamped to 4.
	 */
	private void amapScale(LatLng mlatlng, LatLng tlatlng) {
		if (!amapScaleFlag && amapScaleCount < 3) {
			int distance = (int) AMapUtils.calculateLineDistance(mlatlng,
					tlatlng);
			float basedata = 0;
			// Pick a zoom level from the first scale step that covers the distance
			for (int i = 0; i < SCALE.length; i++) {
				basedata = SCALE[i] / Math.max(distance, 1);
				if (basedata > 0) {
					basedata = SCALE.length - i + 2;
					break;
				}
			}
			// Clamps to zoom 4 through 20; index 15 would give 3 and becomes 4.
			if (basedata < 4) {
				basedata = 4f;
			}
			if (basedata > 20) {
				basedata = 20f;
			}
			// The camera centres on the target, not on the device.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(tlatlng));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(basedata));
			amapScaleFlag = true;
			amapScaleCount++;
		}
	}

	/**
	 * With clear other than 1, goes through the markers currently on screen; when myLocation is
	 * null every one of them is removed.
	 */
	private void amapClearMarker(int clear) {
		if (aMap != null) {
			if (clear != 1) {
				List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
				for (Marker mMarker : mapScreenMarkers) {
					// A marker is removed only when both its latitude and its longitude differ
					// from the fix; sharing either coordinate keeps it.
					if (myLocation == null || mMarker.getPosition().latitude != myLocation
							.getLatitude()
							&& mMarker.getPosition().longitude != myLocation
									.getLongitude()) {
						mMarker.remove();
					}
				}
			}
		}

	}
}
