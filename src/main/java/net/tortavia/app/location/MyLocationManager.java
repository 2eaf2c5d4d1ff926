/*
 * Tracks the device's latitude and longitude from the GPS provider. ActionLocation seeds the
 * coordinates from the last known fix, then ActionLocationUpdates registers a listener that
 * overwrites them on each new fix. ActionLocationUpdates relies on ActionLocation having set the
 * provider name first. The getters read the stored values, and unLocationManager removes the
 * listener.
 */
package net.tortavia.app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocationManager{
	private LocationManager locationManager;
	private boolean isRunning = false;
	private Location location;
	private String provider;
	private String mProviderName;
	private double lng;// y
	private double lat;// x

	private LocationListener locationListener = null;
	public Thread locationThread;
	public MyLocationManager(Context context) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


		locationListener = new LocationListener() {
		    public void onLocationChanged(Location location) {
		          updateWithNewLocation(location);
		    }
		    public void onProviderDisabled(String provider) {
		    	// Passing null leaves the stored coordinates unchanged.
		    	updateWithNewLocation(null);
		    }
		    public void onProviderEnabled(String provider) {
		    }
		    public void onStatusChanged(String provider, int status, Bundle extras) {
		    }
		};

	}

	public void ActionLocation() {
			// 尝试使用“GPS”进行定位（另外还有“NETWORK”网络定位这种方式，另行参考相关api）
	          location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	          mProviderName = LocationManager.GPS_PROVIDER;
	          ActionLocationUpdates();
	          updateWithNewLocation(location);
	}

	public void ActionLocationUpdates() 
	{
    	if(!mProviderName.isEmpty())
    	{
    		// The minimum interval is 60*2*60*1000 = 7,200,000 ms (two hours), and the minimum
    		// distance is 10 metres between updates.
    		locationManager.requestLocationUpdates(mProviderName, 60*2*60*1000, 10, locationListener);//2 hours
    	}
	}

	/**
	 * 停止监听
	 */
	public void unLocationManager() {
		if (locationManager != null) {
			// 请求对象存在则移除
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * 用新的位置更新经纬度
	 *
	 * @param onlocation
	 */
	private void updateWithNewLocation(Location onlocation) {

		// A null fix keeps the previous values, so before any fix both coordinates read 0.0.
		if (onlocation != null) {
			double lat = onlocation.getLatitude();
			double lng = onlocation.getLongitude();
			this.lat = lat;
			this.lng = lng;

    	}
		}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}




	/**
	 * Returns the last-known fix taken in ActionLocation; listener updates change only lat and
	 * lng, not this field.
	 */
	public Location getLocation() {
		return location;
	}
}
