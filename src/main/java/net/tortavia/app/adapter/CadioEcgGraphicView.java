/*
 * Draws an ECG trace over a reddish grid, with a scale label and a speed label. Callers fill the
 * public x and y arrays with canvas coordinates. Each onDraw reads the vertical scale from
 * CardioDistory.ecg_yscale and rebuilds a path through all stored points. It then paints the grid
 * lines, the two labels and finally the trace on top. The width starts from the display metrics
 * when the context is an Activity, and onMeasure replaces it with an exact measured width; the
 * grid and label positions follow that width.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import net.tortavia.app.ui.CardioDistory;
import net.velsaro.app.common.Util;

public class CadioEcgGraphicView extends View {

    /**
     * Drawing width in pixels; 480 holds only until the constructor or onMeasure supplies a real
     * width.
     */
    private int SCREEN_WIDTH = 480;
    /**
     * Fixed number of points; makeFollowPathOne joins every one of them, not just the entries a
     * caller has written.
     */
    private int POINT_LEN = 3000;
    public int index = 0;
    private int rulerStartX = 0;
    /**
     * Point coordinates in canvas pixels, written directly by callers; x[i] pairs with y[i].
     */
    public float[] x = new float[POINT_LEN];
    public float[] y = new float[POINT_LEN];


    public float scale = 0;
    public float x0 = 240, y0 = 192;
    public float distanceY = 0;

    private Path mPath;
    private Paint mPaint, blackPaint, pixPaint,wangge_Paint;

    public CadioEcgGraphicView(Context context, AttributeSet set) {
        super(context, set);
        DisplayMetrics dm = new DisplayMetrics();

        // Display metrics are reached through an Activity's window manager, so any other kind of
        // context keeps the default width.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            float width = dm.widthPixels;
            float height = dm.heightPixels;
            Util.println(width + "");
            Util.println(height + "");

            /**获取手机屏幕宽度 */
            SCREEN_WIDTH = dm.widthPixels;
            Util.d("EcgGraphicView", "width: " + SCREEN_WIDTH);
        }

        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(3);
        mPaint.setColor(Color.BLACK);

        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setStyle(Paint.Style.STROKE);
        blackPaint.setStrokeWidth(2);
        blackPaint.setTextSize(2);
        blackPaint.setColor(Color.RED);

        wangge_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wangge_Paint.setStyle(Paint.Style.STROKE);
        wangge_Paint.setStrokeWidth(1);
        wangge_Paint.setTextSize(0.5f);
        wangge_Paint.setColor(Color.rgb(240,128,128));

        pixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pixPaint.setStyle(Paint.Style.FILL);
        pixPaint.setStrokeWidth(2);
        pixPaint.setTextSize(20);
        pixPaint.setColor(Color.RED);

    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        float width = SCREEN_WIDTH;


        // Read on every frame, so a change to the shared scale shows on the next redraw; for
        // example, a scale of 1 gives the label "10.0mm/100mv".
        scale = CardioDistory.ecg_yscale;
        String distanceCm = new String(scale * 10 + "mm/100mv");
        mPath = makeFollowPathOne();
        // Labels are placed relative to the right edge: the scale label starts 180 px from it and
        // the speed label 260 px from it.
        rulerStartX = SCREEN_WIDTH - 60;

        // Number of 32 px columns; for a width of 480 this is 15, which gives vertical lines at x
        // = 0, 32, ..., 480.
        int xScaleNum = (int) (width / 32);


        // Fourteen horizontal lines at y = 0 to 416 in 32 px steps, each spanning the full width.
        for (int i = 0; i <= 13; i++) {
            //绘制网格线
            canvas.drawLine(0, 32 * i, width, 32 * i, wangge_Paint);
        }


        // Vertical lines stop at y = 384, which is twelve cells tall.
        for (int i = 0; i <= xScaleNum; i++) {
            //横坐标刻度
            canvas.drawLine(32 * i, 0, 32 * i, 384,
                    wangge_Paint);
        }

        // Grid and labels are painted before the path, so the trace is drawn over them.
        canvas.drawText(distanceCm, rulerStartX-120, 40, pixPaint);
        canvas.drawText("25mm/s", rulerStartX-200, 40, pixPaint);

        //绘制路径
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        // Only an EXACTLY width spec updates the drawing width; AT_MOST or UNSPECIFIED keep the
        // earlier value, and the view size itself still comes from super.onMeasure.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            SCREEN_WIDTH = (widthSpecSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 利用x、y坐标画图，x[i],y[i]表示ECG数据点
     */
    public Path makeFollowPathOne() {
        // Starts at point 0 and joins each later point in index order with straight segments.
        Path p = new Path();
        p.moveTo(x[0], y[0]);
        for (int i = 1; i < POINT_LEN; i++) {
            p.lineTo(x[i], y[i]);
        }

        return p;
    }

    public void setYDistance(float d) {
        distanceY = d;
    }
}
