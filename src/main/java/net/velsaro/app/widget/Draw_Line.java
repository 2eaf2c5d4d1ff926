/*
 * Draws a line chart as a custom Android view, with tinted range bands behind it, a grid, axis
 * labels, an optional caption, one or more data series drawn as polylines with hollow point
 * markers, and an optional horizontal reference line. Callers pass data through the setValue
 * overloads, which record the minimum and maximum across all series, and they set up the grid
 * through setTable, setDefaultTable or setRange. On each draw, setDefault creates the paints the
 * first time it runs. It also derives the y-axis start and step from the data range while vMid is
 * not positive, and it rebuilds the plot box after onMeasure resets width. getX turns a 0..1
 * fraction into a pixel column, and getY turns an offset above yMin into a pixel row clamped to
 * the plot box.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.velsaro.app.common.Util;

public class Draw_Line extends View {
	public boolean debug = true;
	private Paint mPaint, mCirclePaint;

	private float startX, startY, endX, endY;// 起始坐标
	/**
	 * The two circle constants are divisors of the view width: marker radius is width/200 and ring
	 * thickness is width/500, so a 1000 px wide view gives radius 5 and ring 2.
	 */
	private static final int LITTLE_CIRCLE_W = 500, LITTLE_CIRCLE_R = 200, TEXT_SIZE = 10, TEXTB_SIZE = 11, LINE_WIDTH = 2;
	private float little_circle_r, little_circle_w;

	private int textColor, backColor_high, backColor_low, backColor, tableColor;

	private float[][] xtime;
	private Context mConterxtParent;

	private float[][] value;
	private float yStep = 1; // 背景坐标标尺大小
	private float xStep = 5; // 横坐标步长
	private float yMin = 0;// 背景起始纵坐标
	private float xMin = 0;// 背景起始横坐标
	private int yCount = 6;// 纵向标尺个数
	private int xCount = 6;// 横向标尺个数
	private int xAddCount = 1;// 横向末尾额外的格数
	private int yAddCount = 0;// 纵向末尾额外的格数

	private float vMin = -1;// 数据的最小值
	private float vMax = -1;// 数据的最大值
	/**
	 * setDefault derives the axis only while this is not positive; setTable(int...) sets it to 0
	 * to ask for that, and the fixed-axis setters set it to 1 to keep their own yMin and yStep.
	 */
	private float vMid = 0;// 每次改变 数据 一些换算公式 都要重新计算
	/**
	 * On input this is the number of decimals wanted for y labels; setDefault overwrites it with
	 * the decimals the derived step actually needs.
	 */
	private float vBit = 0;// 数据的有效位数
	private float rMin = -1;// 作为 数据的最小显示范围
	private float rMax = -1;// 作为 数据的最大显示范围
	private float linev = 0;// 标记 某个值 线
	private String text;// 坐标轴标注文字

	/**
	 * A value of 0 or less means the plot box has not been computed yet; onMeasure sets 0 so the
	 * next draw recomputes margins for the new size.
	 */
	private float width = -1; // 视图宽度
	private float height = -1;

	public Draw_Line(Context context, AttributeSet attrs) {
		super(context, attrs);
		mConterxtParent = context;
	}

	public Draw_Line(Context context) {
		super(context);
		mConterxtParent = context;
	}

	private void setDefault() {
		if (debug)
			Util.v("setParam ", "");
		// 初始化画笔
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mCirclePaint = new Paint();
			mCirclePaint.setAntiAlias(true);
			mCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			// 颜色
			textColor = 0xff999999;
			backColor_high = 0xfff2e2e9;// 偏高
			backColor_low = 0xfff9e9f0;// 偏低
			backColor = 0xfffff0f5;// 普通
			tableColor = 0xffe0e0e0;// 表格
		}
		// Worked example with vMin 60, vMax 120 and vBit 0: the mid is 90, getBit gives 2, and
		// step is 10. The distance is 30, which matches neither of the first two tests, so the
		// last branch gives steps 3, yStep 10 and yMin 60, and the axis runs from 60 to 120.
		if (vMid <= 0) {
			vMid = (vMax + vMin) / 2;
			if (vMid >= 0) {
				int biti = getBit(vMid);
				float step = (float) Math.pow(10, biti - vBit - 1);
				if (debug)
					Util.v("==0", vBit + " " + Math.pow(10, -2) + " ");
				if (debug)
					Util.v("==1", vMid + " " + biti + " ");
				vBit = -(biti - vBit - 1);
				if (vBit < 0)
					vBit = 0;
				if (debug)
					Util.v("==2", vBit + " " + step + " ");
				vMid = ((float) Math.ceil(vMid / step)) * step;
				float distance = vMid - vMin;
				if (debug)
					Util.v("==2", vMid + " " + distance + " ");

				// The range is wide compared with the mid, so the axis starts at 0 and spans about
				// twice the mid, rounded up to a multiple of yCount*step; for vMin 10 and vMax 90,
				// vMid is 50 and step is 10, which gives a span of 120 and yStep 20.
				if (distance > (vMid / 2)) {
					float vMids = ((int) Math.ceil((vMid * 2) / (yCount * step))) * (yCount * step);
					yMin = 0;
					yStep = vMids / yCount;
					if (debug)
						Util.v("==011", vMids + " " + yStep + " ");
				} else if (distance < ((yCount * step) / 2)) {
					yMin = vMid - (((int) Math.ceil(yCount / 2f))) * step;
					yStep = step;
					if (yMin < 0)
						yMin = 0;
					if (debug)
						Util.v("==012", yMin + " " + yStep + " ");
				} else {
					// yStep becomes a whole multiple of step so that twice the distance fits into
					// yCount rows, and the axis is centred on vMid.
					int steps = (int) Math.ceil(distance / step);
					yStep = (int) Math.ceil((steps * 2f) / yCount) * step;
					if (debug)
						Util.v("==0131", steps + " " + yStep + " ");
					yMin = vMid - (yStep * yCount) / 2;
					if (debug)
						Util.v("==0131", vMid + " " + yCount + " " + yMin + " ");
				}
			}
		}
		if (width <= 0) {
			width = this.getWidth();
			height = this.getHeight();

			Rect bounds = new Rect();
			// The margin is sized from the printed width of yStep*(yCount+xAddCount); mPaint is
			// already created above, so this measuring is possible.
			String maxs = String.valueOf(yStep * (yCount + xAddCount));
			mPaint.setTextSize(dip2px(TEXT_SIZE));
			mPaint.getTextBounds(maxs, 0, maxs.length(), bounds);

			// The left margin is 1.6 label widths but at least 10% of the view width, and the
			// bottom margin keeps three label heights for the x labels and the caption.
			startX = bounds.width() * 1.6f;
			startY = bounds.height() * 0.8f;
			if (startX < width * 0.1f)
				startX = width * 0.1f;
			endY = height - (bounds.height() * 3);
			endX = width - 10;
			little_circle_r = width / LITTLE_CIRCLE_R;
			little_circle_w = width / LITTLE_CIRCLE_W;
		}
	}

	/**
	 * Counts the powers of ten needed to bring the value below 3.333: 90 takes two divisions and
	 * returns 2. Values in (0, 3.333) start at 1 and lose one per multiplication, so 0.5 becomes 5
	 * after one step and returns 0. Zero or negative input returns 1.
	 */
	public int getBit(float vmid) {
		if (debug)
			Util.v("getBit", "###" + vmid);
		if (vmid >= 3.333f) {
			int bit = 0;
			while (vmid >= 3.333f) {
				vmid = vmid * 0.1f;
				bit++;
			}
			return bit;
		}
		if (vmid < 3.333f && vmid > 0) {
			int bit = 1;
			while (vmid < 3.333f && vmid > 0) {
				vmid = vmid * 10;
				bit--;
			}
			return bit;
		}
		return 1;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (debug)
			Util.v("onDraw", "#############");

		if (debug)
			Util.v("onDraw vMid", vMid + " " + vBit + " ");
		setDefault();

		if (value != null && value[0] != null && value[0].length > 0)
			Util.v("value[0][0]", value[0][0] + " ");
		if (debug)
			Util.v("onDraw yMin", yMin + " " + yStep + " ");
		if (debug)
			Util.v("onDraw vMin mCount ", vMin + " " + vMax + " ");
		if (debug)
			Util.v("onDraw width", width + " " + height + " ");
		if (debug)
			Util.v("onDraw startXY", startX + " " + startY + " ");
		if (debug)
			Util.v("onDraw endXY", endX + " " + endY + " ");
		if (debug)
			Util.v("onDraw yStep", " " + yStep + " ");
		if (debug)
			Util.v("onDraw rMin", rMax + " " + rMin + " ");

		mPaint.setStyle(Paint.Style.FILL);
		// 范围背景色

		float rLow = rMin, rHigh = rMax;
		// Without setRange, rMin and rMax stay -1, so both bands are skipped and the whole grid
		// gets the normal colour.
		if (rMin > yMin) {
			mPaint.setColor(backColor_low);
			canvas.drawRect(startX, getY(rMin - yMin), endX, endY, mPaint);// 偏低范围
		} else
			rLow = yMin;
		// The axis top is yMin + yStep*(yCount+yAddCount); a high band is drawn only when rMax
		// lies between 0 and that top.
		if (rMax > 0 && rMax < yMin + yStep * (yCount + yAddCount)) {
			mPaint.setColor(backColor_high);
			canvas.drawRect(startX, startY, endX, getY(rMax - yMin), mPaint);// 偏高范围
		} else
			rHigh = yMin + yStep * (yCount + yAddCount);
		mPaint.setColor(backColor);
		canvas.drawRect(startX, getY(rHigh - yMin), endX, getY(rLow - yMin), mPaint);// 正常范围

		// 绘制表格
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(tableColor);
		mPaint.setStrokeWidth(LINE_WIDTH);
		// x
		for (int i = 0; i < xCount + xAddCount + 1; i++) {
			float x = getX(i * 1f / (xCount + xAddCount));
			canvas.drawLine(x, startY, x, endY, mPaint);
		}
		// y
		for (int i = 0; i < yCount + yAddCount + 1; i++) {
			float y = getY(i * yStep);
			canvas.drawLine(startX, y, endX, y, mPaint);
		}

		// 绘制X轴坐标文字
		if (debug)
			Util.v("onDraw x", " ");
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(dip2px(TEXT_SIZE));
		mPaint.setColor(textColor);
		mPaint.setTextAlign(Paint.Align.CENTER);
		String format = "%.0f";
		// Labels start at i=1, so the origin column is blank; with xStep 5 and xCount 6 they read
		// 5, 10 and so on up to 30.
		for (int i = 1; i < xCount + 1; i++) {
			float x = getX(i * 1f / (xCount + xAddCount));

			canvas.drawText(String.format(format, xMin + xStep * i),
					x, endY + (height - endY) * 0.6f, mPaint);
		}

		// 绘制Y轴坐标文字
		if (debug)
			Util.v("onDraw y", " ");
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(dip2px(TEXT_SIZE));
		mPaint.setColor(textColor);
		mPaint.setTextAlign(Paint.Align.RIGHT);

		for (int i = 0; i < yCount + yAddCount + 1; i++) {
			// The format is reused from the x labels ("%.0f") and switched to vBit decimals on the
			// first pass.
			if (i == 0)
				format = "%." + (int) vBit + "f";
			float y = getY(i * yStep);
			canvas.drawText(
					String.format(format, yMin + i * yStep),
					(startX) * 1.35f / 1.6f,
					y + startY * 0.8f, mPaint);
		}

		// 绘制标注文字
		if (debug)
			Util.v("onDraw z", " ");
		if (text != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(dip2px(TEXTB_SIZE));
			mPaint.setTextAlign(Paint.Align.RIGHT);
			float y = endY + (height - endY) * 0.6f;
			// The caption is right-aligned so it ends at the plot's left edge, on the same
			// baseline as the x labels.
			canvas.drawText(
					text,
					startX,
					y, mPaint);
		}

		if (value != null) {
			if (debug)
				Util.v("onDraw v", " ");

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(dip2px(TEXT_SIZE));
			mPaint.setTextAlign(Paint.Align.CENTER);
			mCirclePaint.setStyle(Paint.Style.FILL);
			// xtime[k] must have at least as many entries as value[k]; its entries are fractions
			// of the plot width passed to getX, and values off the axis are clamped by getY.
			for (int k = 0; k < value.length; k++) {
				if (value[k] != null && value[k].length > 0) {
					mPaint.setColor(getColor(k));
					// 数据连线
					float startPointX = getX(xtime[k][0]);
					float startPointY = getY(value[k][0] - yMin);
					for (int i = 1; i < value[k].length; i++) {
						float x = getX(xtime[k][i]);
						float y = getY(value[k][i] - yMin);
						canvas.drawLine(startPointX, startPointY, x, y, mPaint);
						startPointX = x;
						startPointY = y;
					}

					// Markers are drawn after every segment of the series so they cover the line
					// ends; a white inner disc over a translucent coloured disc leaves a ring
					// little_circle_w thick.
					for (int i = 0; i < value[k].length; i++) {
						float x = getX(xtime[k][i]);
						float y = getY(value[k][i] - yMin);
						mCirclePaint.setColor(getColor(k));
						mCirclePaint.setAlpha(120);
						canvas.drawCircle(x, y, little_circle_r, mCirclePaint);

						mCirclePaint.setAlpha(0xff);
						mCirclePaint.setColor(0xffffffff);
						// 白色内圆,形成空心点
						canvas.drawCircle(x, y, little_circle_r - little_circle_w, mCirclePaint);
					}
				}
			}
		}
		// The line runs from the left edge to the last labelled column, xCount/(xCount+xAddCount),
		// and stays out of the extra columns.
		if (linev > 0) {
			// 参考线
			mPaint.setColor(0xffc279b2);
			canvas.drawLine(startX, this.getY(linev - yMin), this.getX(xCount * 1f / (xCount + xAddCount)), this.getY(linev - yMin),
					mPaint);
		}
		if (debug)
			Util.v("onDraw over!", " ");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		width = 0;

	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// An unspecified mode falls back to 200 px; AT_MOST and EXACTLY both take the parent's
		// size as it is.
		if (specMode != MeasureSpec.AT_MOST && specMode != MeasureSpec.EXACTLY) {
			specSize = 200;
		}

		return specSize;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode != MeasureSpec.AT_MOST && specMode != MeasureSpec.EXACTLY) {
			specSize = 200;
		}
		return specSize;
	}

	/**
	 * 获取x点坐标
	 * 
	 * @param index
	 */
	private float getX(float index) {
		return startX + (endX - startX) * index;
	}

	/**
	 * 获取y点坐标
	 * 
	 * @param index
	 */
	private float getY(float index) {
		// With startY 20, endY 420, yStep 10 and 6 rows, an index of 30 gives 420 - 400*30/60 =
		// 220.
		float y = endY - ((endY - startY) * index / (yStep * (yCount + yAddCount)));

		if (y < startY)
			y = startY;
		else if (y > endY)
			y = endY;
		return y;
	}

	/**
	 * 设置并更新坐标点
	 * 
	 * @param fvalues
	 * @param pxtime
	 */
	public void setValue(float[][] fvalues, float[][] pxtime) {
		// pxtime must be non-null whenever fvalues is, since its length is read; mismatched
		// lengths return early and keep the previous data.
		if (fvalues != null) {
			if (fvalues.length != pxtime.length) {
				if (debug)
					Util.v("fvalue长度不一致", fvalues.length + " " + pxtime.length);
				return;
			}
			value = fvalues;
			xtime = pxtime;
			boolean is = true;
			for (int j = 0; j < value.length; j++) {
				// Min and max are seeded from the first non-empty series and null rows are
				// skipped; if every row is null or empty, the old vMin and vMax remain.
				if (is && value[j] != null && value[j].length > 0) {
					vMax = value[j][0];
					vMin = value[j][0];
					is = false;
				}
				for (int i = 0; value[j] != null && i < value[j].length; i++) {
					if (value[j][i] > vMax) {
						vMax = value[j][i];
					} else if (value[j][i] < vMin) {
						vMin = value[j][i];
					}

				}
			}
		}
	}

	/**
	 * Every series shares the same x-fraction array.
	 */
	public void setValue(float[][] fvalues, float[] px) {
		float[][] pxtime = new float[fvalues.length][];
		for (int j = 0; j < fvalues.length; j++) {
			pxtime[j] = px;
		}
		setValue(fvalues, pxtime);
	}

	public void setValue(int[][] fivalues, float[] px) {
		float[][] fvalues = new float[fivalues.length][];
		float[][] pxtime = new float[fivalues.length][];
		for (int j = 0; j < fivalues.length; j++) {
			fvalues[j] = IntToFloatArray(fivalues[j]);
			pxtime[j] = px;
		}
		setValue(fvalues, pxtime);
	}

	public void setValue(float[] fvalue, float[] px) {
		float[][] fvalues = new float[1][];
		float[][] pxtime = new float[1][];
		fvalues[0] = fvalue;
		pxtime[0] = px;
		setValue(fvalues, pxtime);
	}

	public void setValue(int[] fivalue, float[] px) {
		float[][] fvalues = new float[1][];
		float[][] pxtime = new float[1][];
		fvalues[0] = IntToFloatArray(fivalue);
		pxtime[0] = px;
		setValue(fvalues, pxtime);
	}

	/**
	 * Null or empty input gives null, which setValue and onDraw then treat as an absent series.
	 */
	public float[] IntToFloatArray(int[] fData) {
		if (fData != null && fData.length > 0) {
			float[] result = new float[fData.length];
			for (int i = 0; i < fData.length; i++) {
				result[i] = fData[i];
			}
			return result;
		}
		return null; // 返回结果
	}

	/**
	 * Asks for an automatic axis on the next draw, using yBit as the wanted decimals, and clears
	 * any range bands.
	 */
	public void setTable(int xStep, int xCount, int yCount, float yBit, int xAddCount, int yAddCount) {

		this.xStep = xStep;
		xMin = 0;
		this.xCount = xCount;
		vMid = 0;
		this.vBit = yBit;
		this.yCount = yCount;
		this.xAddCount = xAddCount;
		this.yAddCount = yAddCount;
		rMin = -1;
		rMax = -1;

	}

	public void setDefaultTable(int xStep, int xCount, float yMin, float yMax, float yStep, int xAddCount,
			int yAddCount) {

		vMid = 1;
		// The row count is truncated: a range of 0 to 100 with step 15 gives 6 rows, so the top
		// line is at 90.
		int count = (int) ((yMax - yMin) / yStep);
		this.xAddCount = xAddCount;
		this.yAddCount = yAddCount;
		this.yMin = yMin;
		this.yStep = yStep;
		this.yCount = count;

		this.xStep = xStep;
		xMin = 0;
		this.xCount = xCount;

		rMin = -1;
		rMax = -1;

	}

	public void setTable(float yMin, float yMax, float yStep) {
		vMid = 1;
		int count = (int) ((yMax - yMin) / yStep);
		this.yMin = yMin;
		this.yStep = yStep;
		this.yCount = count;
	}

	public void setRange(float stmp, float rMax) {
		this.rMin = stmp;
		this.rMax = rMax;
	}

	/**
	 * A null argument leaves the current caption in place.
	 */
	public void setText(String ntext) {
		if (ntext != null) {
			if (this.text != null) {
				text = null;
			}
			text = ntext;
		}
	}

	public int getColor(int k) {
		int color = 0xFFFBACAD;
		if (k % 2 == 0) {
			color = 0xFFFBACAD;
		} else {
			color = 0xffc279b2;
		}

		return color;
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.0 gives 20 px.
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void addLine(float yValue) {
		// Any value of 0 or less turns the reference line off, because onDraw draws it only when
		// linev > 0.
		linev = yValue;
	}

}
