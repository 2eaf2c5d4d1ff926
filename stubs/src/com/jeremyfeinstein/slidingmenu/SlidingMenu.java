// Small working replacement of the SlidingMenu library (not served here): a frame that holds the
// content above and a menu (left) and a secondary menu (right) behind it. showMenu() slides the
// content aside to uncover the menu, showContent() slides it back, as does a tap on the uncovered edge
// of the content. Declared in a layout, its first child is the content and its second the menu.
// No drag gestures: menus open and close by the app's calls and that tap.
package com.jeremyfeinstein.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View content, menu, secondary;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean slidingEnabled = true;
	private int behindOffset = -1;
	/** 0 content, 1 menu, 2 secondary menu. */
	private int showing;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View first = getChildCount() > 0 ? getChildAt(0) : null;
		View second = getChildCount() > 1 ? getChildAt(1) : null;
		removeAllViews();
		if (second != null)
			setMenu(second);
		if (first != null)
			setContent(first);
	}

	/** Moves the activity's content into this frame and puts the frame in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
		View above = frame.getChildAt(0);
		frame.removeView(above);
		setContent(above);
		frame.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(int res) {
		setContent(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return content;
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setMenu(View view) {
		menu = behind(menu, view);
	}

	public View getMenu() {
		return menu;
	}

	public void setSecondaryMenu(int res) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setSecondaryMenu(View view) {
		secondary = behind(secondary, view);
	}

	public View getSecondaryMenu() {
		return secondary;
	}

	private View behind(View old, View view) {
		if (old != null)
			removeView(old);
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		view.setVisibility(View.GONE);
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isSlidingEnabled() {
		return slidingEnabled;
	}

	/** The width of content that stays in sight while a menu shows (default: a fifth of the width). */
	public void setBehindOffset(int px) {
		behindOffset = px;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public boolean isMenuShowing() {
		return showing != 0;
	}

	public boolean isSecondaryMenuShowing() {
		return showing == 2;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		show(1);
	}

	public void showSecondaryMenu() {
		showSecondaryMenu(true);
	}

	public void showSecondaryMenu(boolean animate) {
		show(2);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		show(0);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	private void show(int which) {
		View side = which == 1 ? menu : which == 2 ? secondary : null;
		if (which != 0 && side == null)
			return;
		int was = showing;
		showing = which;
		if (menu != null)
			menu.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
		if (secondary != null)
			secondary.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
		if (content != null) {
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			int shift = width - (behindOffset >= 0 ? behindOffset : width / 5);
			content.setTranslationX(which == 1 ? shift : which == 2 ? -shift : 0);
		}
		if (which != 0 && openListener != null)
			openListener.onOpen();
		if (which == 0 && was != 0 && closeListener != null)
			closeListener.onClose();
	}

	/** While a menu shows, a touch on the content's uncovered edge closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isMenuShowing() && content != null && onContent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isMenuShowing() && content != null && onContent(event)) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP)
				showContent();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean onContent(MotionEvent event) {
		float left = content.getLeft() + content.getTranslationX();
		return event.getX() >= left && event.getX() < left + content.getWidth();
	}
}
