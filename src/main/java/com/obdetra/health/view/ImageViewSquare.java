/*
 * An ImageView measured with its width spec in both directions, so its height is held to the same
 * limits as its width.
 */
package com.obdetra.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>
 * 类功能描述: 宽高一致的ImageView
 * </p>
 */
public class ImageViewSquare extends ImageView{

    public ImageViewSquare(Context context) {
        super(context);
    }

    public ImageViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parent's height spec is discarded.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //保持宽高一致
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
