// Stand-in for the AMap map SDK (old 2.x API), which can't be had here: makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate changeLatLng(final LatLng target) {
		return new CameraUpdate((from, w, h) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return changeLatLng(target);
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate((from, w, h) -> new CameraPosition(from.target, zoom, from.tilt, from.bearing));
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate((from, w, h) -> new CameraPosition(from.target, from.zoom + 1, from.tilt, from.bearing));
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate((from, w, h) -> new CameraPosition(from.target, from.zoom - 1, from.tilt, from.bearing));
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate((from, w, h) -> position);
	}

	/** Centres the box and takes the largest zoom (3..19) at which it fits the view less the padding. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate((from, w, h) -> {
			LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
			double spanLng = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
			double spanLat = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
			double room = Math.max(Math.min(w, h) - 2 * padding, 1);
			float zoom = 19;
			// Latitude is scaled like longitude and zoom drops in whole steps, unlike AMap's
			// Mercator fit; e.g. a 0.1° box with 700 pixels of room stops at zoom 13, where it
			// takes about 583 pixels.
			while (zoom > 3 && Math.max(spanLng, spanLat) * MapView.pixelsPerDegree(zoom) > room)
				zoom--;
			return new CameraPosition(centre, zoom, from.tilt, from.bearing);
		});
	}
}
