package net.tortavia.app.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 家庭成员头像网格：放在可滚动的页面里，高度随内容全部展开
 */
public class FamilyListView extends GridView {

	public FamilyListView(Context context) {
		super(context);
	}

	public FamilyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
