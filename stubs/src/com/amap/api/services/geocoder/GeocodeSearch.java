// Stand-in for the AMap search SDK, which can't be had here: reverse geocoding over the
// stand-in's list of places (services.core.Places): a position gets the address of the nearest
// listed place; with no place listed the answer holds no address. Answers come on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
		PoiItem nearest = null;
		for (PoiItem place : Places.all())
			if (nearest == null || Places.distance(place.getLatLonPoint(), query.getPoint()) < Places.distance(nearest.getLatLonPoint(), query.getPoint()))
				nearest = place;
		return nearest == null ? new RegeocodeAddress(null, null) : new RegeocodeAddress(nearest.getSnippet(), nearest.getCityName());
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(query, getFromLocation(query));
		main.post(() -> {
			if (listener != null)
				listener.onRegeocodeSearched(result, 0);
		});
	}
}
