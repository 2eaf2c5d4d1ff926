// Small working replacement: the app's own name for the SlidingMenu library's view (see
// com.jeremyfeinstein.slidingmenu.SlidingMenu, which does the work).
package net.tortavia.jeremyfeinstein.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingMenu extends com.jeremyfeinstein.slidingmenu.SlidingMenu {

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
