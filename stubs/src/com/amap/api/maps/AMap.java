// Stand-in for the AMap map SDK (old 2.x API), which can't be had here: the map of a MapView. It
// records the markers put on it and every camera move, tells the app's listeners as the real map
// does (on the main thread), and shows the my-location layer from its LocationSource.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;
	public static final int LOCATION_TYPE_MAP_ROTATE = 3;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<CameraPosition> cameraMoves = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapLoadedListener loadedListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean located;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private float myLocationRotateAngle;
	private Location myLocation;
	private boolean loaded;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	// --- markers ---

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers::remove, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/** The markers on the map now. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<>(markers);
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	// --- camera ---

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Every position the camera has moved to, oldest first. */
	public List<CameraPosition> getCameraMoves() {
		return new ArrayList<>(cameraMoves);
	}

	public void moveCamera(CameraUpdate update) {
		final CameraPosition to = update.change.apply(camera, view.getWidth(), view.getHeight());
		camera = to;
		cameraMoves.add(to);
		view.invalidate();
		main.post(() -> {
			if (cameraListener != null) {
				cameraListener.onCameraChange(to);
				cameraListener.onCameraChangeFinish(to);
			}
		});
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	// --- my location ---

	public void setLocationSource(LocationSource source) {
		if (locationSource != null && myLocationEnabled)
			locationSource.deactivate();
		locationSource = source;
		activate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (myLocationEnabled == enabled)
			return;
		myLocationEnabled = enabled;
		if (enabled)
			activate();
		else if (locationSource != null)
			locationSource.deactivate();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	private void activate() {
		if (locationSource == null || !myLocationEnabled)
			return;
		locationSource.activate(new LocationSource.OnLocationChangedListener() {
			@Override
			public void onLocationChanged(Location location) {
				myLocation = location;
				view.invalidate();
				// The locate type centres the map on the first fix; the follow types on every fix.
				if (myLocationType != LOCATION_TYPE_LOCATE || !located)
					moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));
				located = true;
			}
		});
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public float getMyLocationRotateAngle() {
		return myLocationRotateAngle;
	}

	public Location getMyLocation() {
		return myLocation;
	}

	// --- listeners ---

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
	}

	/**
	 * The MapView's onCreate loads the map: then (on the main thread, as the real map does once it
	 * has drawn) the map tells that it has loaded and, as a first camera change, where it looks.
	 */
	void loaded() {
		if (loaded)
			return;
		loaded = true;
		main.post(() -> {
			if (loadedListener != null)
				loadedListener.onMapLoaded();
			if (cameraListener != null)
				cameraListener.onCameraChangeFinish(camera);
		});
	}
}
