// Stand-in for the AMap map SDK's PoiOverlay, which can't be had here: puts one marker per place
// found on the map (icon from getBitmapDescriptor), takes them off again, and finds a marker's place.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;
	private final List<Marker> markers = new ArrayList<>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois;
	}

	public void addToMap() {
		for (int i = 0; i < pois.size(); i++) {
			Marker marker = map.addMarker(getMarkerOptions(i));
			marker.setObject(i);
			markers.add(marker);
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers)
			marker.remove();
		markers.clear();
	}

	public void zoomToSpan() {
		if (pois.isEmpty())
			return;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (PoiItem poi : pois)
			builder.include(position(poi));
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
	}

	public int getPoiIndex(Marker marker) {
		return markers.indexOf(marker);
	}

	public PoiItem getPoiItem(int index) {
		return index < 0 || index >= pois.size() ? null : pois.get(index);
	}

	private static LatLng position(PoiItem poi) {
		return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
	}

	private MarkerOptions getMarkerOptions(int index) {
		return new MarkerOptions().position(position(pois.get(index))).title(getTitle(index)).snippet(getSnippet(index))
				.icon(getBitmapDescriptor(index));
	}

	protected BitmapDescriptor getBitmapDescriptor(int index) {
		return null;
	}

	protected String getTitle(int index) {
		return pois.get(index).getTitle();
	}

	protected String getSnippet(int index) {
		return pois.get(index).getSnippet();
	}
}
