/*
 * Rotates the map's my-location icon to follow the device's compass heading. An orientation-sensor
 * listener, switched on and off through setRotateWithSensor, turns each reading into a
 * screen-relative heading and stores it in angle. It then posts a message to a handler, which
 * combines angle with the current camera bearing to set the icon's rotation.
 */
package net.tortavia.app.ui.util;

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
	private Context context;
	private AMap aMap;
	/**
	 * Last heading in degrees that was passed on. It starts at the camera bearing and is written
	 * by the sensor callback and read by the handler.
	 */
	private float angle;
	private SensorManager mSensorManager;
	private Sensor mOrientationSensor;

	public AMapEx(Context context, AMap aMap) {
		this.context = context;
		this.aMap = aMap;
		mSensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
		// The device may have no TYPE_ORIENTATION sensor, leaving this null; setRotateWithSensor
		// then does nothing.
		mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		angle = aMap.getCameraPosition().bearing;
	}

	// 定义接受方向变化消息的handler，按相机方位更新定位图标的旋转角度
	private Handler handler = new Handler() {
		// Uses the angle field, not msg.obj. Example: angle 30 and bearing 0 give (360 - 30 + 0) %
		// 360 = 330; angle 30 and bearing 90 give 420 % 360 = 60.
		public void handleMessage(Message msg) {
			CameraPosition cp = aMap.getCameraPosition();
			aMap.setMyLocationRotateAngle((360.0f - angle + cp.bearing) % 360);
		};
	};// end of handler

	private SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			// values[0] is the azimuth in degrees from north, 0 to 360.
			float _angle = event.values[0];
			Display display = ((WindowManager) AMapEx.this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int rotation = display.getRotation();
			// Only readings of medium or high accuracy are used (SENSOR_STATUS_ACCURACY_MEDIUM is
			// 2, HIGH is 3).
			if (event.accuracy > 1) {
				// 0 默认竖屏; 1 逆时针横屏; 2 反转竖屏; 3 逆时针反转横屏;
				if (rotation == Surface.ROTATION_0) {

				} else if (rotation == Surface.ROTATION_90) {
					// Example: azimuth 300 with the display at ROTATION_90 becomes (300 + 90) %
					// 360 = 30.
					_angle = (_angle + 90) % 360;
				} else if (rotation == Surface.ROTATION_180) {
					_angle = (_angle + 180) % 360;
				} else if (rotation == Surface.ROTATION_270) {
					_angle = (_angle + 270) % 360;
				}

				// Headings within 0.5 degrees of the last one passed on are dropped. The
				// difference is not wrapped, so 359.8 against 0.1 counts as 359.7 and is sent.
				double delta = Math.abs(AMapEx.this.angle - _angle);
				if (delta > 0.5) {
					AMapEx.this.angle = _angle;
					handler.obtainMessage(1, _angle).sendToTarget();
				}
			}
		}

		/**
		 * 当传感器精度改变时回调该方法，一般无需处理
		 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	};

	/**
	 * SENSOR_DELAY_GAME gives frequent readings; disabling removes the listener from every sensor
	 * it was registered for.
	 */
	public void setRotateWithSensor(boolean enabled) {
		if (mOrientationSensor == null)
			return;

		if (enabled) {
			mSensorManager.registerListener(mSensorEventListener, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
		} else {
			mSensorManager.unregisterListener(mSensorEventListener);
		}

	}
}
