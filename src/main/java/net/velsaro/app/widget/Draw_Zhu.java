/*
 * Draws a scrollable bar chart with one or more series side by side per category, a y-axis label
 * strip and optional shaded value bands. setValue or setDefaultTable stores the data and flags a
 * rebuild. The next onDraw runs setDefault to derive the y scale and layout, draws the axis labels
 * into a head bitmap and two pages into alternating bitmaps, then draws those bitmaps shifted by
 * mPos. Dragging moves mPos through setPos within [-bmpAddWidth, 0]. On release, setAnimation and
 * foreachUserNotice continue the motion in 10 ms steps, and onMeasure clears the size so layout is
 * recomputed on the next draw.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import net.velsaro.app.common.Util;

public class Draw_Zhu extends View {
	private Paint mPaint;

	private Bitmap mBitmap_head;
	private Bitmap mBitmap1;
	private Bitmap mBitmap2;
	
	// The same defaults as Draw_Line's
	private int textColor = 0xff999999;
	private int backColor_high = 0xfff2e2e9;// 偏高
	private int backColor_low = 0xfff9e9f0;// 偏低
	private int backColor = 0xfffff0f5;// 普通
	private int tableColor = 0xffe0e0e0;// 表格
	private int piller1Color =  0xff63cac9;
	private int piller2Color =  0xfffc6959;
	/**
	 * Axis midpoint. At 0 or less, setDefault derives the scale from vMin and vMax;
	 * setDefaultTable sets it to 1 to keep a fixed scale.
	 */
	private float vMid = 0;
	/**
	 * Decimal places of the y labels. setTable supplies a requested value, which setDefault
	 * replaces with the digits its chosen step needs.
	 */
	private float vBit = 0;
	private float yMin = 0;
	/**
	 * Band bounds set by setRange. With the default -1 and an axis starting at 0 or above, only
	 * the normal band is painted.
	 */
	private float rMin = -1;
	private float rMax = -1;
	/**
	 * Number of grid steps. The axis spans yMin to yMin + yStep * (yCount + yAddCount).
	 */
	private int yCount = 6;
	private int yAddCount = 0;
	private float yStep = 1;
	private float vMin = -1;
	private float vMax = -1;
	/**
	 * A value of 0 or less marks the layout as stale, so setDefault reads the view size again.
	 */
	private float width = -1;
	private float height = -1;
	/**
	 * Plot area in view pixels. Page bitmaps are drawn with x measured from startX.
	 */
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private float[][] value;
	private String[] xText;
	/**
	 * Width of content beyond the first page; mPos may go down to -bmpAddWidth.
	 */
	private int bmpAddWidth = -1;
	/**
	 * Bar width, computed once by the first layout while it is still 0.
	 */
	private float zhuziWidth = 0;
	private int pageCount = 5;
	
	/**
	 * Horizontal scroll offset: 0 at the first page, negative as content moves left.
	 */
	private float mPos = -1;
	/**
	 * Last x used by setPos to compute drag deltas.
	 */
	private float basePos = -1;
	
	private int pageMax = 0;
	private int page = 0;
	private int pageWidth= 0;
		
	/**
	 * Fling speed taken at release, and the distance the animation still has to scroll.
	 */
	private float velocity = 0;
	private float instance = 0;

	/**
	 * Set when new data or a fixed table arrives. onDraw then rebuilds every bitmap, resets
	 * scrolling and clears the flag.
	 */
	private boolean isDrawDone = false;
	/**
	 * Short bars requested through setDrawBlock; they are drawn once and the count is then reset.
	 */
	private int drawBlockCount = 0;
	
	
	public VelocityTracker mVelocityTracker ;
	
	public boolean debug = true ;
	private static final String TAG = "Draw_Zhu";
	private Context context;
	private static final int TEXT_SIZE = 10;
	private static final int LINE_WIDTH = 2;
	
	
	public Draw_Zhu(Context context) {
		super(context);
		this.context = context;
	}

	public Draw_Zhu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setBackColor_high(int backColor_high) {
		this.backColor_high = backColor_high;
	}

	public void setBackColor_low(int backColor_low) {
		this.backColor_low = backColor_low;
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public void setTableColor(int tableColor) {
		this.tableColor = tableColor;
	}

	public void setPiller1Color(int piller1Color) {
		this.piller1Color = piller1Color;
	}

	public void setPiller2Color(int piller2Color) {
		this.piller2Color = piller2Color;
	}
	
	// Derives the y-axis scale from the value range and lays out the drawing area.
	private void setDefault() {
		
		if(debug)
			Util.v("Draw_Zhu" + "setParam ", "xxx" +mPaint + ";width:" + width);
		

		// The paint is created here, so the other drawing methods depend on setDefault having run
		// first.
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}

		if (vMid <= 0) {
			vMid = (vMax + vMin) / 2;
			// A negative midpoint skips scaling and keeps the previous yMin and yStep.
			if (vMid >= 0) {
				int bit = getBit(vMid);
				// bit_f is the rounding unit. For vMin 10, vMax 50 and vBit 0: vMid is 30, getBit
				// gives 1, so bit_f is 10^0 = 1.
				float bit_f = (float) Math.pow(10, bit - vBit - 1);


				if (debug)
					Util.v("==0", vBit + " "
							+ Math.pow(10, -2) + " ");

				if (debug)
					Util.v("==1", vMid + " " + bit + " ");

				// vBit becomes the number of decimals needed to print multiples of bit_f, never
				// negative.
				vBit = -(bit - vBit - 1);
				if (vBit < 0)
					vBit = 0;

				if (debug)
					Util.v("==2", vBit + " "
							+ bit_f + " ");

				vMid = (float) Math.ceil(vMid / bit_f) * bit_f;
				float val = vMid - vMin;

				if (debug)
					Util.v("==2", vMid + " " + val
							+ " ");

				// val is the half range below the midpoint. Wide ranges start the axis at 0: in
				// the example val 20 > 15, 60 rounds to a multiple of 6, and yStep becomes 10 for
				// an axis of 0 to 60.
				if (val > vMid / 2) {
					float yStep_AW = (int) Math.ceil((2 * vMid)
							/ (bit_f * yCount))
							* (bit_f * yCount);
					yMin = 0;
					yStep = yStep_AW / yCount;

					if (debug)
						Util.v("==011", yStep_AW + " "
								+ yStep + " ");
				} else if (val < (bit_f * yCount) / 2) {
					// Narrow range: centre the axis on vMid in unit steps. For example, vMin 28
					// and vMax 32 give yMin 27 and yStep 1; yMin is clamped at 0.
					yMin = vMid - (int) Math.ceil(yCount / 2f) * bit_f;
					yStep = bit_f;
					if (yMin < 0) {
						yMin = 0;
					}

					if (debug)
						Util.v("==012", yMin + " "
								+ yStep + " ");
				} else {
					// Otherwise pick a step that covers the half range and centre the axis. vMin
					// 20 and vMax 40 give w 10, yStep ceil(20/6) = 4 and yMin 30 - 12 = 18.
					int w = (int) Math.ceil((val / bit_f));
					yStep = (int) Math.ceil((w * 2f / yCount))
							* bit_f;
					
					if (debug)
						Util.v("==0131", w + " "
								+ yStep + " ");
					
					yMin = (vMid - (yStep * yCount) / 2);
					
					if (debug)
						Util.v("==0131", vMid + " "
								+ yCount + " " + yMin + " ");
				}
			}
		}

		// Layout runs only after onMeasure has reset width. Margins are sized from the top label
		// value, yStep * yCount.
		if (width <= 0) {
			width = getWidth();
			height = getHeight();

			Rect rect = new Rect();
			String str = String.valueOf(yStep * yCount);
				mPaint.setTextSize((float) dip2px(TEXT_SIZE));
			mPaint.getTextBounds(str, 0, str.length(), rect);
			// The left strip is the label width plus 10 percent, but at least a tenth of the view.
			// Three text heights at the bottom hold the x labels.
			startX = rect.width() * 1.1f;
			startY = rect.height() * 0.8f;
			endY = height - rect.height() * 3f;
			endX = width;

			if (startX < width * 0.1f)
				startX = width * 0.1f;

			if(zhuziWidth == 0){
				if(pageCount == 0){
					pageCount = 5;
				}
				// Each category on a page gets 7.5 bar widths.
				zhuziWidth = (endX-startX)/(pageCount*7.5f);
			}
		}
	}

	// Order of magnitude of the value, relative to the 3.333 threshold.
	public int getBit(float value) {
		if(debug)
			Util.v("getBit", "###"+value);
		// Counts divisions by 10 until the value drops below 3.333. For smaller values it starts
		// at 1 and subtracts one per multiplication by 10. So 30 gives 1, 500 gives 3, 2 gives 0,
		// and 0 or negatives give 1.
		int bit = 0;
		if (value >= 3.333f) {
			while (value >= 3.333f) {
				value = value * 0.1f;
				++bit;
			}
		} else {
			bit = 1;
			while (value < 3.333f && value > 0) {
				value = value * 10f;
				--bit;
			}
		}
		return bit;
	}


	/**
	 * Writes one right-aligned y label per grid line into the head bitmap, using vBit decimals. It
	 * needs the paint and layout from setDefault.
	 */
	public void drawIntoBitmap_Head(Bitmap bmp) {


		Canvas c = new Canvas(bmp);
		mPaint.setStyle(Paint.Style.FILL);

		mPaint.setAlpha(0xff);
		mPaint.setTextSize((float) dip2px(TEXT_SIZE));
		mPaint.setColor(textColor);
		mPaint.setTextAlign(Paint.Align.RIGHT);

		// Labels end at about 84 percent of startX, leaving a gap before the plot.
		float sx = startX*1.35f / 1.6f;
		float y = 0;
		for (int i = 0; i < yCount + yAddCount + 1; ++i) {
			y = getY(yMin + i * yStep);
			c.drawText(String.format("%." + (int) vBit + "f", yMin + yStep
					* i), sx, y + startY * 0.8f, mPaint);
		}
	}

	/**
	 * Renders page i, covering categories pageCount * i up to pageCount * (i + 1) - 1, into a
	 * page-sized bitmap. Page 0 is always drawn; later pages at or past pageMax leave the bitmap
	 * untouched.
	 */
	public void drawIntoBitmap(Bitmap bmp, int i) {
		if(i > 0){
			if(i >= pageMax){
				return;
			}
		}
		
		Canvas c = new Canvas(bmp);
		Paint p = new Paint();
		// Page bitmaps are reused, so each is cleared to transparent first.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		c.drawPaint(p);

		float mrMax = rMax;
		float mrMin = rMin;
		mPaint.setStyle(Paint.Style.FILL);
		
		
		// Shade below rMin and above rMax. When a bound lies outside the axis, the normal band
		// extends to that edge instead.
		if (rMin > yMin) {
			mPaint.setColor(backColor_low);
			c.drawRect(0, getY(rMin), endX - startX, endY, mPaint);
		} else {
			mrMin = yMin;
		}
		if (rMax > 0 && rMax < yMin + yStep * (yCount + yAddCount)) {
			mPaint.setColor(backColor_high);
			c.drawRect(0, startY, endX - startX, getY(rMax), mPaint);
		} else {
			mrMax = yMin + yStep * (yCount + yAddCount);
		}
		mPaint.setColor(backColor);
		
		if(debug)
			Util.v("Draw_Zhu" + " onDraw mrMax", mrMax + " " + mrMin
					+ " ");
		
		c.drawRect(0, getY(mrMax), endX - startX, getY(mrMin), mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(tableColor);
		mPaint.setStrokeWidth((float) LINE_WIDTH);
		float x, y;
		// One grid line per step, including both ends of the axis.
		for (int j = 0; j < yCount + yAddCount + 1; ++j) {
			y = getY(yMin + j * yStep);
			c.drawLine(0, y, endX - startX, y, mPaint);
		}

		if (xText != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize((float) dip2px(TEXT_SIZE));
			mPaint.setColor(textColor);
			mPaint.setTextAlign(Paint.Align.CENTER);
			x = 0;
			y = endY;
			// X labels sit 60 percent of the way into the bottom strip.
			y = y + (height - endY) * 0.6f;
			for (int j = 0; j < pageCount; j++) {
				int st = pageCount * i + j;
				if ( st >= xText.length)
					break;
				x = getX(j + 0.5f, xText.length);
				c.drawText(xText[pageCount * i + j], x, y, mPaint);
			}
		}

		if (value != null) {
			float x1;
			float addX;
			mPaint.setStyle(Paint.Style.FILL);
			for (int j = 0; j < value.length; j++) {
				if (value[j] == null) {
					continue;
				}
				// Series sit side by side around the category centre, 2.5 bar widths apart. With
				// two series the offsets are -1.25 and +1.25 bar widths.
				addX = zhuziWidth * 2.5f * (-(value.length - 1) / 2f + j);
				mPaint.setColor(getColor(j));
				for (int k = 0; k < pageCount; k++) {
					int st = pageCount * i + k;
					if ( st >= value[j].length)
						break;
					x1 = getX(k + 0.5f, value[j].length);
					x1 += addX;
					// Bars run from the value down to the baseline; getY clamps values outside the
					// axis.
					y = getY(value[j][pageCount * i + k]);
					c.drawRect(x1 - zhuziWidth / 2, y, x1 + zhuziWidth / 2, endY,
							mPaint);
				}
			}
		}
	}
	
	/**
	 * Draws drawBlockCount short bars, a third of a grid step tall, in the first category slot.
	 * They use the same colours and side-by-side offsets as the series.
	 */
	public void drawIntoBitmap_block(Bitmap bmp){
		Canvas c = new Canvas(bmp);
		
		float blockOffest = (endY - startY)/(yCount*3);
		float blocksY = endY - blockOffest; 
	
		float x1;
		float addX = 0;
		for (int j = 0; j < drawBlockCount; j++) {
			addX = zhuziWidth * 2.5f * (-(drawBlockCount - 1) / 2f + j);
			mPaint.setColor(getColor(j));
			for (int k = 0; k < 1; k++) {
				x1 = getX(k + 0.5f, 1);
				x1 += addX;
				c.drawRect(x1 - zhuziWidth / 2, blocksY, x1 + zhuziWidth / 2, endY,
						mPaint);
			}
		
		}
	}
	
	
	/**
	 * Rebuilds the head bitmap after new data or a measure, and both page bitmaps after new data.
	 * It then draws the two pages around the scroll offset, with the label strip on top.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		
		if (isDrawDone || (mBitmap_head == null)) {
			
			setDefault();
			
			mBitmap_head = Bitmap.createBitmap((int) startX, (int) height,
					Bitmap.Config.ARGB_8888);
			
		
			drawIntoBitmap_Head(mBitmap_head);
		}
		
		if (isDrawDone) {
			isDrawDone = false;
			
			instance = 0;
			velocity = 0;
			mPos = 0;
			basePos = 0;
			page = 0;
			
			if(value!=null && value[0]!=null){
				// Paging follows the first series: 12 values with pageCount 5 give pageMax 3 and
				// bmpAddWidth 1.4 page widths.
				pageMax = (int) Math.ceil(value[0].length*1f/pageCount);
				bmpAddWidth = (int) ((endX-startX)*(value[0].length-pageCount)/pageCount);
			}
			
			// Because endX equals width, this is the plot width used for paging, truncated to an
			// int.
			pageWidth = (int) (width-startX);
			
			mBitmap1 = Bitmap.createBitmap((int) pageWidth, (int) height,
					Bitmap.Config.ARGB_8888);
			mBitmap2 = Bitmap.createBitmap((int) pageWidth, (int) height,
					Bitmap.Config.ARGB_8888);
			
			
			drawIntoBitmap(mBitmap1, 0);
			drawIntoBitmap(mBitmap2, 1);
		}

		
		// Blocks are drawn only into mBitmap1, and only once.
		if(drawBlockCount > 0){
			if(mBitmap1 != null){
				drawIntoBitmap_block(mBitmap1);
			}
			
			drawBlockCount = 0;
		}
		
		
		
		// Index of the page at the left edge of the plot.
		int temp = (int) Math.floor(Math.abs(mPos)/(endX-startX));
		
		
		// Two bitmaps alternate as pages; redraw the one that scrolled out of view.
		if(temp != page){
			// Even pages live in mBitmap1 and odd pages in mBitmap2. Moving forward refills the
			// bitmap that now follows with page temp + 1; moving back refills the one that holds
			// temp.
			if(temp > page){
				if(temp%2 == 0){
					drawIntoBitmap(mBitmap2, temp+1);
				}else{
					drawIntoBitmap(mBitmap1, temp+1);
				}
			}else{
				if(temp%2 == 0){
					drawIntoBitmap(mBitmap1, temp);
				}else{
					drawIntoBitmap(mBitmap2, temp);
				}
			}
			
			page = temp;
		}
		
		
		if (mBitmap1 != null) {
			
			// mPos + page * pageWidth is the offset within the current page, so the current page
			// is drawn first and the next one follows it.
			if(page%2 == 0){
				canvas.drawBitmap(mBitmap1, startX + mPos + page*pageWidth, 0, null);
				canvas.drawBitmap(mBitmap2, startX + pageWidth + mPos + page*pageWidth, 0, null);
			}else{
				canvas.drawBitmap(mBitmap2, startX + mPos + page*pageWidth, 0, null);
				canvas.drawBitmap(mBitmap1, startX + pageWidth + mPos + page*pageWidth, 0, null);
			}
			
			mPaint.setColor(Color.WHITE);
			mPaint.setAlpha(0xff);
			// Painting the label strip white hides bars that scroll under it, before the labels
			// are drawn on top.
			canvas.drawRect(0, 0, startX, height, mPaint);
			canvas.drawBitmap(mBitmap_head, 0, 0, mPaint);

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


		// Clearing the size makes the next onDraw recompute the layout and the head bitmap.
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

		width = 0;
		height = 0;

		mBitmap_head = null;
	}

	private int measureHeight(int measureSpec) {
		// 200 px is used when the parent sets no limit.
		int result = 200;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int result = 200;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private float getX(float number, int total) {
		float x = 0;
		
		if(pageMax > 1){
			// With several pages, category slots start at the left edge. With one page, fewer
			// categories than pageCount are centred: pageCount 5 with 3 values shifts by one slot,
			// so the first centre is at 1.5 slots.
			x = ((endX - startX) * number) / pageCount;
		}else{
			x = ((endX - startX) * (((pageCount-total)/2f) + number))
					/ pageCount;
		}
		return x;
	}

	private float getY(float val) {
		float y;
		// Maps yMin to endY and the axis top to startY linearly, clamping values outside that
		// range to the plot.
		y = endY
				- ((endY - startY) * (val - yMin))
				/ (yStep * (yCount + yAddCount));
		if (y < startY)
			y = startY;
		else if (y > endY)
			y = endY;

		return y;
	}

	/**
	 * Stores the series and labels, finds their min and max, and forces a full rebuild with
	 * auto-scaling. It clears vBit and vMid, so setTable decimals and setDefaultTable only stick
	 * if called after it.
	 */
	public void setValue(float[][] val, String[] desc) {


		if(val == null)
			return ;
		
		vMid = 0;
		vBit = 0;
		
		boolean isFirst = true;
		isDrawDone = true;
		value = val;

		xText = desc;

		for (int j = 0; j < value.length; j++) {
			// Min and max start from the first non-empty series. If every series is null or empty,
			// the previous vMin and vMax are kept.
			if (isFirst && value[j] != null && value[j].length > 0) {
				isFirst = false;
				vMax = value[j][0];
				vMin = value[j][0];
			}
			for (int k = 0; value[j] != null && k < value[j].length; k++) {
				if (value[j][k] > vMax) {
					vMax = value[j][k];
				} else if (value[j][k] < vMin) {
					vMin = value[j][k];
				}
			}
		}
	}

	public void setValue(float[] value, String[] desc) {
		float[][] val = new float[1][];
		val[0] = value;
		setValue(val, desc);
	}

	public void setValue(int[] value, String[] desc) {
		float[][] val = new float[1][];
		val[0] = IntToFloatArray(value);
		setValue(val, desc);
	}

	/**
	 * Returns null for null or empty input, which leaves the single series null.
	 */
	public float[] IntToFloatArray(int[] val) {
		if (val != null && val.length > 0) {
			float[] t = new float[val.length];
			for (int j = 0; j < val.length; ++j) {
				t[j] = (float) val[j];
			}
			return t;
		} else {
			return null;
		}
	}

	public void setRange(float rMin, float rMax) {
		this.rMin = rMin;
		this.rMax = rMax;
	}

	public void setDrawBlock(int drawBlockCount) {
		this.drawBlockCount = drawBlockCount;
	}
	
	/**
	 * Sets grid steps, decimals, extra steps above the axis and categories per page. It does not
	 * trigger a rebuild by itself.
	 */
	public void setTable(int yCount, float vBit, int yAddCount, int pageCount) {
		this.vBit = vBit;
		this.yCount = yCount;
		this.yAddCount = yAddCount;
		this.pageCount = pageCount;
	}

	/**
	 * Fixes the axis instead of auto-scaling, since vMid 1 makes setDefault skip its scale step.
	 * yCount truncates: yMin 0, yMax 100 and yVal 30 give 3 steps ending at 90.
	 */
	public void setDefaultTable(float yMin, float yMax, float yVal, int pageCount) {
		vMid = 1;
		yAddCount = 0;
		isDrawDone = true;

		this.yMin = yMin;
		yStep = yVal;
		this.yCount = (int) ((yMax - yMin) / yVal);
		this.pageCount = pageCount;
	}

	public int getColor(int index) {


		// Series alternate between the two bar colours.
		return (index%2 == 0 ? piller1Color : piller2Color);
	}

	private int dip2px(float f) {
		float density = this.getResources().getDisplayMetrics().density;
		return (int) (f * density + 0.5f);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		
		// Single-page charts and touches on the label strip are left to the parent.
		if(pageMax <= 1 || event.getX()<startX){
			return false;
		}
		// Keeps parent views from taking over the horizontal drag.
		getParent().requestDisallowInterceptTouchEvent(true);

		if (mVelocityTracker == null) {
			
			
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);
		// Velocity in pixels per second, capped at 5000.
		mVelocityTracker.computeCurrentVelocity(1000, 5000);
		
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			instance = 0;
			velocity  = 0;
			
			setBasePos(event.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// velocity is 0 after ACTION_DOWN, so this keeps half the tracked speed.
			velocity  += (mVelocityTracker.getXVelocity() - velocity ) * 0.5f;


			setAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			setPos(event.getX());
			break;
		}

		
		return true;
	}
	
	
	
	
	
	
	public synchronized float getBasePos() {
		return basePos;
	}


	public synchronized void setBasePos(float basePos) {
		this.basePos = basePos;
	}


	/**
	 * Applies the drag delta from basePos only in a direction with room left, clamped to
	 * [-bmpAddWidth, 0]. It then moves basePos to x and redraws.
	 */
	public synchronized void setPos(float x) {
		float offest = x - getBasePos();
		if (offest > 0 && mPos < 0 ) {
			mPos = Math.min(0, mPos + offest);
		} else if (offest < 0 && mPos > -bmpAddWidth) {
			mPos = Math.max(-bmpAddWidth, mPos + offest);
		}
		setBasePos(x);
		invalidate();
	}
	
	// Clamps the fling distance to the scrollable range and starts the scroll animation.
	public void setAnimation(){
		
		float curMpos = mPos;
		// The fling distance is half of velocity, so a quarter of the tracked speed: 2000 px/s
		// scrolls 500 px.
		instance = velocity *0.5f;
		
		if(instance < 0){
			// Limit to the room left: bmpAddWidth 700 with mPos -500 allows at most -200.
			if(instance < -curMpos-bmpAddWidth){
				instance = -curMpos-bmpAddWidth;
				foreachUserNotice();
				return;
			}
		}else if(instance > 0){
			// A positive fling can go back at most to mPos 0.
			if(instance > -curMpos){
				instance = -curMpos;
			}
		}
		foreachUserNotice();
	}
	
	
	// Moves one animation step every 10 ms until the remaining distance is used up.
	private void foreachUserNotice(){


		// Bound to the calling thread's looper. Each message moves one step and schedules the next
		// one.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int mWhat = msg.what;
				switch(mWhat) {
				case 1:
					boolean ing = false;
					// The step is 10 px plus 4 percent of what remains, so a 500 px fling starts
					// with 30 px steps. A remainder no larger than the step is dropped.
					float movew = 10;
					float instance = Draw_Zhu.this.instance;
					
					movew += Math.abs(instance)*4/100;
					
					float basePos = Draw_Zhu.this.basePos;
					if(instance >movew){
						// Passing basePos plus the step makes setPos see exactly that delta.
						setPos(basePos+movew);
						Draw_Zhu.this.instance -= movew;
						ing = true;
					}else if(instance < -movew){
						setPos(basePos-movew);
						Draw_Zhu.this.instance += movew;
						ing = true;
					}else{
						ing = false;
					}
					
					if(ing){
						foreachUserNotice();
					}
					break;
				default:
					break;
				}
			}
		};
		// The thread only waits 10 ms before sending the message. An interrupted wait sends -1,
		// which ends the animation.
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					sleep(10);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
}
