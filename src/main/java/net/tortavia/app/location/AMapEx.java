/*
 * Turns orientation-sensor headings into the rotation of the my-location marker on an AMap map.
 * After setRotateWithSensor(true), the listener corrects each reading for screen rotation, stores
 * it in angle and, when it has moved more than half a degree, signals the handler, which combines
 * angle with the camera bearing.
 */
package net.tortavia.app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;

public class AMapEx {

	private AMap aMap;

	private float angle;

	private Context context;

	private SensorManager mSensorManager;
	private Sensor mOrientationSensor;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CameraPosition cameraPosition = aMap.getCameraPosition();
			// Uses the angle field, not msg.obj. Example: angle 30 and bearing 10 give (360 - 30 +
			// 10) % 360 = 340.
			aMap.setMyLocationRotateAngle((360 - angle + cameraPosition.bearing) % 360);
		}
	};

	public AMapEx(Context c, AMap map) {
		this.context = c;
		this.aMap = map;
		// Get an instance of the SensorManager
		mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		// initialize the orientation sensor
		mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		angle = aMap.getCameraPosition().bearing;
	}

	/**
	 * 启用传感器
	 * 
	 * @param rotate
	 */
	public void setRotateWithSensor(boolean rotate) {

		// Without an orientation sensor, enabling and disabling both do nothing.
		if (mOrientationSensor == null) {
			return;
		}

		if (rotate) {
			mSensorManager.registerListener(mSensorEventListener, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
		} else {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
	}

	private SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float de = event.values[0];
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int anglez = display.getRotation();
			// Only MEDIUM and HIGH accuracy readings pass; LOW and UNRELIABLE ones are dropped.
			if (event.accuracy > SensorManager.SENSOR_STATUS_ACCURACY_LOW) {

				// Adds the display rotation, e.g. a reading of 300 at ROTATION_90 becomes (300 +
				// 90) % 360 = 30.
				if (anglez == Surface.ROTATION_0) {
				} else if (anglez == Surface.ROTATION_90) {
					de = (de + 90) % 360;
				} else if (anglez == Surface.ROTATION_180) {
					de = (de + 180) % 360;
				} else if (anglez == Surface.ROTATION_270) {
					de = (de + 270) % 360;
				}

				// Half-degree dead band; the difference is not wrapped, so 359.8 against 0.1 still
				// counts as a change.
				if (Math.abs(angle - de) > 0.5) {
					angle = de;
					handler.obtainMessage(1, de).sendToTarget();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
