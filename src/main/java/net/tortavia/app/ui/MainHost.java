package net.tortavia.app.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 旧版家人主界面的宿主：里面放家人界面（MyFamily，其 getParent() 即本界面），并定位。
 * 家人界面的侧滑菜单打开时 needBackKey 为 true，返回键交给它关菜单；否则返回键退出本界面。
 */
public class MainHost extends ActivityGroup implements AMapLocationListener {
	/** 高德定位的最新位置（未定位到时为 null），家人界面的消息页按它取本地消息 */
	public static AMapLocation aMapLocation;
	/** 家人界面要自己处理返回键（侧滑菜单打开时） */
	public static boolean needBackKey;

	private LocationManagerProxy mAMapLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needBackKey = false;
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.requestLocationUpdates("lbs", 60 * 1000, 10, this);
		View family = getLocalActivityManager().startActivity("family", new Intent(this, MyFamily.class)).getDecorView();
		setContentView(family);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !needBackKey) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null)
			aMapLocation = location;
	}

	@Override
	public void onLocationChanged(android.location.Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	protected void onDestroy() {
		mAMapLocationManager.removeUpdates(this);
		super.onDestroy();
	}
}
