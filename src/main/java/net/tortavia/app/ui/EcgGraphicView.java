/*
 * Draws one ECG trace as a white polyline from the public x and y coordinate arrays, which other
 * code fills before the view is redrawn. Each onDraw rebuilds the whole path from the first 800
 * entries. The width comes from the display in the constructor and is replaced by onMeasure when
 * the parent fixes it exactly.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import net.velsaro.app.common.Util;

public class EcgGraphicView extends View
{

	private int SCREEN_WIDTH = 480;// 屏幕宽
	private int POINT_LEN = 3000;// 最大缓冲区
	/**
	 * Only this many of the POINT_LEN slots are drawn; entries from 800 up to 2999 are held but
	 * never reach the path.
	 */
	private int POINT_LENEG = 800;// 实际显示大小
	private int rulerStartX = 0;// 标尺起始位置

	private Paint mPaint;

	private Paint pixPaint;

	private Paint blackPaint;

	private Paint wangge_Paint;

	private Path mPath;

	/**
	 * Both arrays are sized once from POINT_LEN, so writers must keep their indices below 3000.
	 */
	public float[] x = new float[POINT_LEN];

	public float[] y = new float[POINT_LEN];

	public int index = 0;

	public float scale = 0;

	public float x0 = 240;// y轴的点

	public float y0 = 192;// x轴的点

	public float distanceY = 0;

	public EcgGraphicView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		DisplayMetrics dm = new DisplayMetrics();

		// Only an Activity context gives access to the window's display here; any other context
		// keeps the default width of 480.
		if (context instanceof Activity)
		{
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			SCREEN_WIDTH = dm.widthPixels;
			Util.d("EcgGraphicView", "width: " + SCREEN_WIDTH);
		}

		mPath = new Path();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setTextSize(2);
		mPaint.setColor(Color.WHITE);

		blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackPaint.setStyle(Paint.Style.STROKE);
		blackPaint.setStrokeWidth(2);
		blackPaint.setTextSize(2);
		blackPaint.setColor(Color.RED);

		wangge_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wangge_Paint.setStyle(Paint.Style.STROKE);
		wangge_Paint.setStrokeWidth(1);
		wangge_Paint.setTextSize((float) 0.5);
		wangge_Paint.setColor(Color.rgb(240, 128, 128));

		pixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pixPaint.setStyle(Paint.Style.FILL);
		pixPaint.setStrokeWidth(2);
		pixPaint.setTextSize(20);
		pixPaint.setColor(Color.RED);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// The y scale is copied from shared state on every draw, and the ruler start is derived as
		// width minus 60, so a 480 pixel view gives 420.
		scale = CardioHealthState.ecg_yscale;

		// 画ECG信号
		mPath = makeFollowPathOne();

		// 标尺起始位置
		rulerStartX = SCREEN_WIDTH - 60;

		canvas.drawPath(mPath, mPaint);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        // Width is replaced only for an EXACTLY spec; AT_MOST or UNSPECIFIED keep the width taken
        // in the constructor.
        if (widthMode == MeasureSpec.EXACTLY) {
        	// Parent has told us how big to be. So be it.
        	SCREEN_WIDTH = MeasureSpec.getSize(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }   
    
	public Path makeFollowPathOne()
	{
		Path path = new Path();
		path.moveTo(x[0], y[0]);
		// The loop does not read index and always joins points 0 through 799, which makes 799 line
		// segments.
		for (int i = 1; i < POINT_LENEG; i++)
		{
			path.lineTo(x[i], y[i]);
		}
		return path;
	}

	public void setYDistance(float yDistance)
	{
		distanceY = yDistance;
	}
}
