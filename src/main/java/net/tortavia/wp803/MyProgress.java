/*
 * Draws a horizontal progress bar: a white background across the whole view, then an amber bar
 * from the left edge whose width is the position's share of the min–max range. setRange stores the
 * bounds without redrawing, while setPos stores the position and invalidates, so a range change
 * appears at the next redraw.
 */
package net.tortavia.wp803;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyProgress extends View {
	private int mnMax = 100;
	private int mnMin = 0;
	private int mnPos = 0;
	
    /**
     * constructor
     */
    public MyProgress(Context context) {
        super(context);
        setDefault();
    }
 
    /**
     * constructor
     */
    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefault();
    }
    
    public void setDefault() {
    }
    
    /**
     * Bounds are not checked; equal bounds make the float division in drawTable produce infinity
     * or NaN rather than throw.
     */
    public void setRange(int nMin, int nMax) {
		mnMin = nMin;
		mnMax = nMax;
    }
    
    /**
     * The value is not clamped, so a position beyond the maximum yields a bar wider than the view,
     * which the canvas clips.
     */
    public void setPos(int nPos) {
    	mnPos = nPos;
    	
    	invalidate();
    }

	/**
	 * initialize
	 */
    private void init() {
	}
	
	/* (non-Javadoc)
	 * Methods: onMeasure
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int nHeight = measureHeight( heightMeasureSpec );
		int nWidth = measureWidth( widthMeasureSpec );
		
		setMeasuredDimension(nWidth, nHeight);
	}

	/**
	 * 测量自定义View高度
	 * @param measureSpec
	 * @return
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Takes the full offered size for EXACTLY and AT_MOST; UNSPECIFIED gets 200 px.
		if(specMode == MeasureSpec.EXACTLY || specMode==MeasureSpec.AT_MOST){
			return specSize;
		}
		return 200;
	}
	
	/**
	 * 测量自定义View宽度
	 * @param measureSpec
	 * @return
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if(specMode == MeasureSpec.EXACTLY || specMode==MeasureSpec.AT_MOST){
			return specSize;
		}
		return 200;
	}
	
	/* (non-Javadoc)
	 * Methods: onDraw
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init();
		drawTable(canvas);
	}
	
	/**
	 * draw table
	 * @param canvas : Canvas,
	 */
	private void drawTable(Canvas canvas) {
		Paint paint = new Paint();

		paint.setColor(0xFFFFFFFF);
		RectF rc = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRect(rc, paint);
		
		// Casting to float before dividing avoids integer truncation, e.g. range 0 to 100,
		// position 25 and a 400 px width give a 100 px bar.
		float fRate = (float)(mnPos - mnMin) / (mnMax - mnMin) * getWidth();
	
		paint.setColor(0xFFFFC106);
		rc = new RectF(0, 0, fRate, getHeight());
		canvas.drawRect(rc, paint);
	}
}
