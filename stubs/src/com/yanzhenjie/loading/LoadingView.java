// Small working replacement of yanzhenjie's loading library (com.yanzhenjie:loading, not served here):
// the "loading more" indicator of recyclerview-swipe's list footer, three dots in the given colours.
package com.yanzhenjie.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int[] colors = { Color.GRAY, Color.GRAY, Color.GRAY };

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCircleColors(int color1, int color2, int color3) {
		colors = new int[] { color1, color2, color3 };
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec), resolveSize((int) (16 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This stub draws the three dots still, in the colours given, and never redraws them over
		// time; the library's loading view animates them.
		float r = Math.min(getWidth() / 6f, getHeight() / 2f) * 0.8f;
		for (int i = 0; i < 3; i++) {
			paint.setColor(colors[i]);
			canvas.drawCircle(getWidth() / 6f * (2 * i + 1), getHeight() / 2f, r, paint);
		}
	}
}
