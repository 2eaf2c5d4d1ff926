/*
 * Draws a line chart: a horizontal axis near the bottom, evenly spaced titles under it, dashed
 * guide lines with right-aligned labels, and one or more polylines. init reads colours and sizes
 * from styled attributes and builds the paints. onMeasure then fixes the axis position lineEndY
 * and the pixels per unit itemValueHeight, which every draw method uses to turn a value into a y
 * coordinate. Values above maxValue are clamped to it, and the setters' data is read again on each
 * onDraw.
 */
package com.obdetra.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import yx.nianjia.com.cn.R;

/**
 * <p>
 * 类功能描述: 自定义折线图
 * </p>
 */
public class CurveChartView extends View {

    //横轴线颜色
    private int xLineColor;
    //纵轴线颜色
    private int yLineColor;
    //横轴标题颜色
    private int xTextColor;
    //纵轴标题颜色
    private int yTextColor;
    //折线图颜色
    private int centerLineColor;
    /**
     * Used by both the dashed guide lines and the paint for their titles, so both always match in
     * colour.
     */
    private int guidesLineColor;

    private float xLineSize;
    private float xTextSize;
    private float yLineSize;
    private float yTextSize;
    private float guidesLineSize;
    private float xTextMarginTop;
    private float centerLineSize;
    private float guidesMarginRight;
    private float guidesMarginBottom;
    private float guidesLineTitleSize;

    private Paint xLinePaint;
    private Paint yLinePaint;
    private Paint xTextPaint;
    private Paint yTextPaint;
    private Paint guidesLinePaint;

    private int width;//自定义view宽度
    private int height;//自定义view高度
    /**
     * Y coordinate of the horizontal axis; a value of zero sits here and larger values rise toward
     * the top of the view.
     */
    private float lineEndY;//线结束Y轴坐标

    /**
     * Pixels per unit of value: lineEndY divided by maxValue, so maxValue reaches the very top (y
     * = 0).
     */
    private float itemValueHeight;//折线图每个值所占高度

    private float maxValue;//折线图设置的最大值
    private float xTextHeight;//横轴标题字体高度

    private List<String> xTitle;//横轴标题
    private List<Float> guidesValue;//标准线值
    private List<String> guidesTitle;//标准线标题
    private List<List<Float>> values;


    public CurveChartView(Context context) {
        super(context);

        init(context, null);
    }

    public CurveChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CurveChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by position in the CurveChartView styleable array; getDimension
        // returns pixels, and each second argument is the fallback when the attribute is not set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CurveChartView);
        xLineColor = typedArray.getColor(9, Color.BLACK);
        yLineColor = typedArray.getColor(14, Color.BLACK);
        xTextColor = typedArray.getColor(11, Color.BLACK);
        yTextColor = typedArray.getColor(16, Color.BLACK);
        centerLineColor = typedArray.getColor(0, Color.BLACK);
        guidesLineColor = typedArray.getColor(3, Color.GRAY);

        xLineSize = typedArray.getDimension(10, 10);
        xTextSize = typedArray.getDimension(13, 10);
        yLineSize = typedArray.getDimension(15, 10);
        yTextSize = typedArray.getDimension(18, 10);
        guidesLineSize = typedArray.getDimension(4, 2);
        xTextMarginTop = typedArray.getDimension(12, 10);
        centerLineSize = typedArray.getDimension(1, 2);
        guidesMarginRight = typedArray.getDimension(7, 50);
        guidesMarginBottom = typedArray.getDimension(6, 5);
        guidesLineTitleSize = typedArray.getDimension(5, 20);

        maxValue = typedArray.getFloat(8, 300);
        typedArray.recycle();

        initPaint();

        // Needs xTextPaint from initPaint; the full ascent-to-descent height reserves room for the
        // titles under the axis.
        Paint.FontMetrics fontMetrics = xTextPaint.getFontMetrics();
        xTextHeight = fontMetrics.descent - fontMetrics.ascent;
    }

    private void initPaint() {
        xLinePaint = new Paint();
        xLinePaint.setColor(xLineColor);
        xLinePaint.setStrokeWidth(xLineSize);
        xLinePaint.setAntiAlias(true);

        yLinePaint = new Paint();
        yLinePaint.setColor(yLineColor);
        yLinePaint.setAntiAlias(true);
        yLinePaint.setStrokeWidth(yLineSize);

        xTextPaint = new Paint();
        xTextPaint.setColor(xTextColor);
        xTextPaint.setTextSize(xTextSize);
        xTextPaint.setAntiAlias(true);

        yTextPaint = new Paint();
        yTextPaint.setColor(yTextColor);
        yTextPaint.setTextSize(yTextSize);
        yTextPaint.setAntiAlias(true);

        guidesLinePaint = new Paint();
        guidesLinePaint.setColor(guidesLineColor);
        guidesLinePaint.setStrokeWidth(guidesLineSize);
        guidesLinePaint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps of 5 pixels each, starting 1 pixel into the pattern.
        DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        guidesLinePaint.setPathEffect(effects);
        guidesLinePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // The axis sits above the title row: height 400, xTextHeight 30 and xTextMarginTop 10 give
        // lineEndY 360, and with maxValue 300 itemValueHeight is 1.2.
        lineEndY = height - xTextHeight - xTextMarginTop;
        itemValueHeight = lineEndY / maxValue;

        postInvalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Uses the lineEndY from the last measure, which is 0 before the first one; onMeasure
        // recomputes the scale, and the new scale shows on the next draw.
        this.itemValueHeight = this.lineEndY / this.maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later steps paint over earlier ones, so the polylines lie on top of the guide lines and
        // the axis.
        super.onDraw(canvas);

        //绘制x轴直线
        drawXLine(canvas);
        //绘制x轴标题
        drawTitle(canvas);
        //绘制标准线
        drawGuidesLine(canvas);
        //绘制标准线标题
        drawGuidesLineTitle(canvas);
        //绘制中间折线
        drawCenterLine(canvas);
    }


    /**
     * <p>
     * 描述: 绘制x轴直线
     * </p>
     */
    private void drawXLine(Canvas canvas) {
        canvas.drawLine(0, lineEndY, width, lineEndY, xLinePaint);
    }

    /**
     * <p>
     * 描述: 绘制标准线（虚线）
     * </p>
     */
    private void drawGuidesLine(Canvas canvas) {
        if (guidesValue == null || guidesValue.size() == 0)
            return;

        for (float value : guidesValue) {
            if (value > maxValue)
                value = maxValue;

            // With lineEndY 360 and itemValueHeight 1.2, a guide at 100 is drawn at y = 360 - 120
            // = 240.
            float y = lineEndY - value * itemValueHeight;
            Path path = new Path();
            path.moveTo(0, y);
            path.lineTo(width, y);
            canvas.drawPath(path, guidesLinePaint);
        }
    }

    /**
     * <p>
     * 描述: 绘制标准线标题
     * </p>
     */
    private void drawGuidesLineTitle(Canvas canvas) {
        if (guidesValue == null || guidesValue.size() == 0)
            return;

        // Titles are matched to guides by index, so nothing is labelled unless both lists have the
        // same size.
        if (guidesTitle == null || guidesTitle.size() != guidesValue.size())
            return;

        Paint paint = new Paint();
        paint.setColor(guidesLineColor);
        paint.setAntiAlias(true);
        paint.setTextSize(guidesLineTitleSize);

        for (int i = 0; i < guidesTitle.size(); i++) {
            String title = guidesTitle.get(i);

            float value = guidesValue.get(i);
            if (value > maxValue)
                value = maxValue;

            // The text baseline sits above its guide by half the guide paint's font height plus
            // guidesMarginBottom, so the label rests just over the dashed line.
            float y = lineEndY - value * itemValueHeight - getFontHeight(guidesLinePaint) - guidesMarginBottom;

            // Right-aligns each title so it ends guidesMarginRight from the view's right edge.
            canvas.drawText(title, width - guidesMarginRight - paint.measureText(title), y, paint);
        }
    }

    //字体高度
    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Rounds the top-to-descent span up, adds 2 and halves with integer division: a span of
        // 25.3 gives (26 + 2) / 2 = 14, and a span of 27 also gives 14.
        return (((int) Math.ceil(fm.descent - fm.top) + 2) / 2);
    }

    /**
     * <p>
     * 描述: 绘制标题
     * </p> 
     */
    private void drawTitle(Canvas canvas) {
        if (xTitle == null || xTitle.size() < 1)
            return;

        int length = xTitle.size();

        // Each title gets an equal slot; with width 600 and 4 titles, itemWidth is 150.
        float itemWidth = width / xTitle.size();

        // The centring offset comes from the first title only and is reused for all: a first title
        // 40 pixels wide gives (150 - 40) / 2 = 55, so title i starts at i * 150 + 55.
        float lineX = (itemWidth - xTextPaint.measureText(xTitle.get(0))) / 2;
        for(int i = 0; i < length; i++)
        {
            String title = xTitle.get(i);
            // The baseline is placed xTextMarginTop plus one text size below the axis, inside the
            // space reserved in onMeasure.
            canvas.drawText(title, i * itemWidth + lineX, lineEndY + xTextMarginTop + xTextSize, xTextPaint);
        }
    }

    /**
     * <p>
     * 描述: 绘制中心折线
     * </p>
     */
    private void drawCenterLine(Canvas canvas) {
        if (values == null || values.size() == 0)
            return;

        Paint linePaint = new Paint();
        linePaint.setColor(centerLineColor);
        linePaint.setStrokeWidth(centerLineSize);
        linePaint.setAntiAlias(true);

        for(List<Float> value : values)
        {
            // Each series is spaced by its own point count using integer division; an empty inner
            // list is skipped.
            if (value.size() == 0)
                continue;
            float itemWidth = width / value.size();
            float startX = 0;
            // When axis titles exist, points shift half a slot right, so a series with as many
            // points as there are titles lines up with the centre of each title slot.
            if(xTitle != null && xTitle.size() > 0)
                startX = itemWidth / 2;
            for(int i = 1; i < value.size(); i++) {
                int index = i - 1;

                float y1 = value.get(index);
                float y2 = value.get(i);

                if(y1 > maxValue)
                    y1 = maxValue;
                if(y2 > maxValue)
                    y2 = maxValue;

                // Joins point i-1 to point i; a series of n points yields n-1 segments, so a
                // single point draws nothing.
                canvas.drawLine(index * itemWidth + startX, lineEndY - y1 * itemValueHeight, i * itemWidth + startX, lineEndY - y2 * itemValueHeight, linePaint);
            }
        }
    }

    /**
     * <p>
     * 描述: 设置横轴标题
     * </p> 
     */
    public void setXTitle(List<String> xTitle) {
        this.xTitle = xTitle;

        postInvalidate();
    }

    /**
     * <p>
     * 描述: 设置标准线数值，超过maxValue的值按maxValue显示
     * </p>
     */
    public void setGuidesValue(List<Float> guidesValue) {
        this.guidesValue = guidesValue;

        postInvalidate();
    }

    /**
     * <p>
     * 描述: 设置标准线标题，数量与setGuidesValue数量一致，会显示对应值的上面一点
     * </p>
     */
    public void setGuidesTitle(List<String> guidesTitle) {
        this.guidesTitle = guidesTitle;
    }

    /**
     * <p>
     * 描述: 设置折线图，当values为空时不显示任何折线图，超过maxValue的值按maxValue显示
     * </p>
     */
    public void setValue(List<List<Float>> values) {
        // Replaces every series at once; a null or empty list shows no polylines on the next draw.
        this.values = values;
    }

    /**
     * <p>
     * 描述: 设置单一折线
     * </p>
     */
    public void setSingleLineValue(List<Float> value) {
        List<List<Float>> lists = new ArrayList<>();
        lists.add(value);

        this.values = lists;
    }
}
