// Stand-in for the AMap map SDK (old 2.x API), which can't be had here: the map's view. It holds one
// AMap and draws a plain sketch of it (the markers and the my-location dot around the camera
// target, no map tiles). The map counts as loaded once onCreate has been called, as with the real
// view.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		map.loaded();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	static double pixelsPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xEE, 0xF2, 0xE6));
		CameraPosition camera = map.getCameraPosition();
		double scale = pixelsPerDegree(camera.zoom);
		for (Marker marker : map.getMapScreenMarkers()) {
			if (!marker.isVisible())
				continue;
			float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - camera.target.longitude) * scale);
			float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - camera.target.latitude) * scale);
			paint.setColor(Color.rgb(0xF0, 0x80, 0x20));
			canvas.drawCircle(x, y, 12, paint);
		}
		Location me = map.getMyLocation();
		if (me != null) {
			float x = (float) (getWidth() / 2 + (me.getLongitude() - camera.target.longitude) * scale);
			float y = (float) (getHeight() / 2 - (me.getLatitude() - camera.target.latitude) * scale);
			paint.setColor(Color.rgb(0x20, 0x70, 0xE0));
			canvas.drawCircle(x, y, 9, paint);
		}
	}
}
