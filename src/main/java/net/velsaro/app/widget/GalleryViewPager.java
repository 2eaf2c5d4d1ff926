/*
 * Lets a ViewPager change pages only when the current TouchImageView allows it: when
 * pagerCanScroll is true, or when the image is at an edge and the swipe points away from it.
 * mCurrentView must be set before any touch arrives. Both touch handlers measure the swipe from
 * the ACTION_DOWN point and apply the same checks.
 */
package net.velsaro.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryViewPager(Context context) {
		super(context);
	}


	/**
	 * Returns null on ACTION_DOWN and on other actions. For ACTION_MOVE and ACTION_UP it returns
	 * the offset from the down point, since last stays fixed during the gesture.
	 */
	private float[] handleMotionEvent(MotionEvent ev) {

		int action = ev.getAction();

		float[] vector = null;

		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
			last = new PointF(ev.getX(0), ev.getY(0));
			vector = null;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE: {
			PointF now = new PointF(ev.getX(0), ev.getY(0));
			vector = new float[2];
			vector[0] = now.x - last.x;
			vector[1] = now.y - last.y;

			break;
		}
		}
		return vector;
	}


	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		int action = (ev.getAction() & MotionEvent.ACTION_MASK);
		// ACTION_UP always reaches the pager so it can finish a drag, even when the checks below
		// refuse the event.
		if (action == MotionEvent.ACTION_UP) {
			super.onTouchEvent(ev);
		}
		float[] vector = handleMotionEvent(ev);

		if (mCurrentView.pagerCanScroll()) {
			return super.onTouchEvent(ev);
		}
		if (vector != null && mCurrentView.onRightSide && vector[0] < 0) {
			return super.onTouchEvent(ev);
		}
		if (vector != null && mCurrentView.onLeftSide && vector[0] > 0) {
			return super.onTouchEvent(ev);
		}
		// Without a vector, as on the down event, the pager sees the event whenever the image is
		// at either edge, so it can start tracking.
		if (vector == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = (ev.getAction() & MotionEvent.ACTION_MASK);
		if (action == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(ev);
		}
		float[] vector = handleMotionEvent(ev);

		if (mCurrentView.pagerCanScroll()) {
			// An IllegalArgumentException from the pager counts as not intercepting.
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {

				return false;
			}
		}
		if (vector != null && mCurrentView.onRightSide && vector[0] < 0) {
			return super.onInterceptTouchEvent(ev);
		}

		if (vector != null && mCurrentView.onLeftSide && vector[0] > 0) {
			return super.onInterceptTouchEvent(ev);
		}

		if (vector == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	private PointF last;
}
