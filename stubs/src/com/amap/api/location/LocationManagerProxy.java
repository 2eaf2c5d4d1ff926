// Stand-in for the AMap location SDK (old 2.x API), which can't be had here. The device's position
// is a setting: the system property "amap.location" = "lat,lng,city,address" (for example
// -Damap.location=22.5431,114.0579,深圳市,广东省深圳市福田区福华路). A request for updates gets that
// fix at once and then again every minTime milliseconds (real time) until the updates are removed,
// each on the main thread; without the setting no fix arrives, as on a device without location.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationManagerProxy {
	public static final String KEY_LOCATION_CHANGED = "location";
	private static final Timer timer = new Timer("amap-location", true);
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<TimerTask> tasks = new CopyOnWriteArrayList<>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** The fix the setting gives, or null. */
	public static AMapLocation settingFix() {
		String setting = System.getProperty("amap.location");
		if (setting == null || setting.trim().isEmpty())
			return null;
		String[] parts = setting.split(",", 4);
		AMapLocation location = new AMapLocation("lbs");
		location.setLatitude(Double.parseDouble(parts[0].trim()));
		location.setLongitude(Double.parseDouble(parts[1].trim()));
		location.setTime(System.currentTimeMillis());
		location.setAccuracy(30);
		if (parts.length > 2)
			location.setCity(parts[2].trim());
		if (parts.length > 3)
			location.setAddress(parts[3].trim());
		return location;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (settingFix() == null)
			return;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				final AMapLocation fix = settingFix();
				main.post(() -> {
					if (tasks.contains(this) && fix != null)
						listener.onLocationChanged(fix);
				});
			}
		};
		tasks.add(task);
		timer.schedule(task, 0, Math.max(minTime, 1000));
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (TimerTask task : tasks)
			task.cancel();
		tasks.clear();
	}

	public void destory() {
		removeUpdates(null);
	}
}
