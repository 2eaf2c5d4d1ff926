// Stand-in for the AMap map SDK (old 2.x API), which can't be had here: a change of where the map looks.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
	interface Change {
		CameraPosition apply(CameraPosition from, int width, int height);
	}

	final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}
}
