// Stand-in for the AMap location SDK (old 2.x API): the listener LocationManagerProxy calls with a fix.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
