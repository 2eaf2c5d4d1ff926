/*
 * Draws a bar chart of 720 time slots on a tinted frame, with hour labels along the bottom and
 * value labels on the left. setDate or its filtering overload copies the caller's arrays into
 * fixed 720-slot buffers, rounds the largest value up to a scale step and requests a redraw.
 * onDraw then builds paints lazily and renders axes, labels and one vertical bar per visible slot,
 * all positioned inside the frame from getCenterFrame. Sleep mode shifts the hour labels so the
 * axis starts at 12:00, and touch input is not consumed.
 */
package net.tortavia.wp803;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.tortavia.app.ui.util.MyUtils;

public class CurveView extends View {
	private Context m_ctxParent = null;							// parent context
	private int mnPaddingLeft = 80; 							// left padding
	private int mnPaddingTop = 40; 								// top padding
	private int mnPaddingRight = 40; 							// right padding
	private int mnPaddingBottom = 40; 							// bottom padding
	private Paint mPaintText = null;							// paint
	private Paint mPaintDate = null;							// paint
	/**
	 * Per-slot type codes; setDate uses them to decide which slots keep their value.
	 */
	private int[] mType = null;
	/**
	 * Per-slot bar heights actually drawn; slots that are filtered out hold 0.
	 */
	private int[] mSteps = null;
	/**
	 * Top of the value axis, always one of 50, 60, 70, 80, 90, 100, 200 … 800 after setDate.
	 */
	private int mnMaxValue = 500;								// max value of step
	/**
	 * Only read in this class, so it stays 1 and a full 720 slots (30 × 24) fit the frame.
	 */
	private int mnZoomRatio = 1;								// zoom ratio(1:1, 1:2, 1:4...)
	/**
	 * First slot drawn; a nonzero value also shifts the hour ticks left by that many slot widths.
	 */
	private int mnStartIndex = 0;								// start index of curve data
	private boolean mbMove = false;								// move the curve data
	private double mfDownX = 0;									// cursor x when down
	private int mnLastStartIndex = 0;							// last start index when move start
	public int[] level2mSleep = null;
	boolean mbSleepMode = false;
	
	// click callback
	OnClickListener mListener = null;
	public interface OnClickListener{
		public void onClick();
	}
	
	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * constructor
	 */
	public CurveView(Context ctxParent) {
		super(ctxParent);
		m_ctxParent = ctxParent;
        setDefault();
	}

	/**
	 * constructor
	 */
	public CurveView(Context ctxParent, AttributeSet attrs) {
		super(ctxParent, attrs);
		m_ctxParent = ctxParent;
        setDefault();
	}

    /**
     * set default setting 
     */
    public void setDefault() {
    	// setDate and drawTable both index up to 720, so the buffers must keep this size.
    	mType = new int[720];
    	mSteps = new int[720];
    	level2mSleep = new int[720];
    	
    	for (int i = 0; i < 720; i++) {
    		mType[i] = 0;
    		mSteps[i] = 0;
    	}
    }
    
    public void setSleepMode(boolean bSleep) {
    	mbSleepMode = bSleep;
    }
    
    public void setLineColor(int color) {
    	if (mPaintDate == null) {
			mPaintDate = new Paint();
			mPaintDate.setAntiAlias(true);
    	}
		mPaintDate.setColor(color);
    }
    
    /**
     * set curve date
     */
    public void setDate(int[] type, int[] steps) {
    	mnMaxValue = 0;
    	// Reads exactly 720 entries from both arguments; shorter arrays throw
    	// ArrayIndexOutOfBoundsException. Slots whose type is 1 are drawn as zero and are left out
    	// of the maximum.
    	for (int i = 0; i < 720; i++) {
    		mType[i] = type[i];
    		mSteps[i] = 0;
    		
    		if (type[i] != 1) {
    			mSteps[i] = steps[i];
    			mnMaxValue = Math.max(mnMaxValue, mSteps[i]);
    		}
    	}
    	
    	// Rounds the maximum up to the next scale step, e.g. 137 becomes 200, 55 becomes 60, an
    	// all-zero day becomes 50, and any value of 700 or more becomes 800.
    	if (mnMaxValue < 50) {
			mnMaxValue = 50;
		} else if (mnMaxValue < 60) {
			mnMaxValue = 60;
		} else if (mnMaxValue < 70) {
			mnMaxValue = 70;
		} else if (mnMaxValue < 80) {
			mnMaxValue = 80;
		} else if (mnMaxValue < 90) {
			mnMaxValue = 90;
		} else if (mnMaxValue < 100) {
			mnMaxValue = 100;
		} else if (mnMaxValue < 200) {
			mnMaxValue = 200;
		} else if (mnMaxValue < 300) {
			mnMaxValue = 300;
		} else if (mnMaxValue < 400) {
			mnMaxValue = 400;
		} else if (mnMaxValue < 500) {
			mnMaxValue = 500;
		} else if (mnMaxValue < 600) {
			mnMaxValue = 600;
		} else if (mnMaxValue < 700) {
			mnMaxValue = 700;
		} else {
			mnMaxValue = 800;
		}
    	
    	invalidate();
    }
    
    /**
     * set curve date, showing only the given type
     */
    public void setDate(int[] type, int[] steps, int typeShow) {
    	mnMaxValue = 0;
    	// Same as the two-argument form, but only slots whose type equals typeShow keep their
    	// value.
    	for (int i = 0; i < 720; i++) {
    		mType[i] = type[i];
    		
    		if (mType[i] == typeShow) {
    			mSteps[i] = steps[i];
    			mnMaxValue = Math.max(mnMaxValue, mSteps[i]);
    		} else {
    			mSteps[i] = 0;
    		}
    	}
    	
    	if (mnMaxValue < 50) {
			mnMaxValue = 50;
		} else if (mnMaxValue < 60) {
			mnMaxValue = 60;
		} else if (mnMaxValue < 70) {
			mnMaxValue = 70;
		} else if (mnMaxValue < 80) {
			mnMaxValue = 80;
		} else if (mnMaxValue < 90) {
			mnMaxValue = 90;
		} else if (mnMaxValue < 100) {
			mnMaxValue = 100;
		} else if (mnMaxValue < 200) {
			mnMaxValue = 200;
		} else if (mnMaxValue < 300) {
			mnMaxValue = 300;
		} else if (mnMaxValue < 400) {
			mnMaxValue = 400;
		} else if (mnMaxValue < 500) {
			mnMaxValue = 500;
		} else if (mnMaxValue < 600) {
			mnMaxValue = 600;
		} else if (mnMaxValue < 700) {
			mnMaxValue = 700;
		} else {
			mnMaxValue = 800;
		}
    	
    	invalidate();
    }
	
	/**
	 * control initialize
	 */
	private void init() {
		if (mPaintText == null) {
			mPaintText = new Paint();
			mPaintText.setStyle(Paint.Style.FILL);
			mPaintText.setTextAlign(Paint.Align.CENTER);
			mPaintText.setAntiAlias(true);
			mPaintText.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaintText.setTextSize(30);
			mPaintText.setColor(0xFFEEEEEE);
		}

		// Skipped when setLineColor already created this paint, so a colour set before the first
		// draw is kept.
		if (mPaintDate == null) {
			mPaintDate = new Paint();
			mPaintDate.setAntiAlias(true);
			mPaintDate.setColor(0xFF75C32F);
		}
	}
	
	/**
	 * Evaluated once when the view is constructed; it switches to smaller text and tighter
	 * padding.
	 */
	boolean isOldmanPhone = MyUtils.isOldmanPhone();
	
	/*
	 * (non-Javadoc) Methods: onMeasure
	 * 
	 * @see
	 * android.view.View#onMeasure(int, int)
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

		// EXACTLY and AT_MOST both take the full offered size; only UNSPECIFIED falls back to 200
		// px.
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

		paint.setColor(0xFF00A8A8);
		Rect rc = getCenterFrame();
		canvas.drawRect(rc, paint);
		
		// At zoom 1 this gives 6 intervals, so 6 + 1 hour ticks span the frame.
		int nRepeat = (mnZoomRatio == 8) ? 3 : 6;
		int lineCount = nRepeat * mnZoomRatio;
		
		// draw table
		paint.setColor(0xFFAAAAAA);
		paint.setStrokeWidth(3);
		canvas.drawLine(rc.left, rc.bottom, rc.right, rc.bottom, paint);

		// 1. draw the time-string
		int hTime = 24 / mnZoomRatio;	// one line, how many hours?(24, 12, 6)
		// 24 / 1 / 6 = 4 hours between ticks, giving labels 0:00, 4:00 … 24:00.
		hTime /= nRepeat; 				// how many time between two lines?(4 hours, 2hours...)
		int timeStep = (int)(rc.width() / (double)nRepeat);		// step of x
		
		int nMaxCount = 30 * (24 / mnZoomRatio);	// max display data number
		// getCenterFrame has already adjusted the paddings, so this equals the frame width divided
		// by the slot count.
		double fWidth = (getWidth() - mnPaddingLeft - mnPaddingRight - 0.0) / nMaxCount;
		
		// start point
		int xOrg = rc.left - (int)(mnStartIndex * fWidth);
		int xPos = xOrg;
		
		mPaintText.setTextAlign(Paint.Align.CENTER);
		
		// set text size
		String model = Build.MODEL;
		
		if (isOldmanPhone) {
			mPaintText.setTextSize(11);
		}

		for (int i = 0; i <= lineCount; i++) {
			// The 5 px margin keeps the end ticks despite integer rounding of timeStep.
			if (rc.left - 5 <= xPos && xPos <= rc.right + 5) {
				canvas.drawLine(xPos, rc.bottom - 8, xPos, rc.bottom, paint);
				
				// draw text
				Paint.FontMetricsInt fm = mPaintText.getFontMetricsInt();
				int y = rc.bottom + 10 + (fm.bottom - fm.top) / 2;
				
				if (mbSleepMode) {
					// Labels start at noon and wrap past midnight, e.g. i = 3 gives 12 + 12 = 24,
					// shown as 0:00.
					int nTime = 12 + i * hTime;
					
					if (nTime >= 24) {
						nTime -= 24;
					}
					
					canvas.drawText(String.format("%d:00", nTime), xPos, y, mPaintText);
				} else {
					canvas.drawText(String.format("%d:00", i * hTime), xPos, y,  
							mPaintText);
				}
			}

			// draw next line
			xPos += timeStep;
		}

		// 2. draw the value-string
		int nStep = mnMaxValue <= 100 ? 10 : 100; // step of steps
		nRepeat = mnMaxValue / nStep; 			// how many ?
		
		mPaintText.setTextAlign(Paint.Align.RIGHT);
		canvas.drawLine(rc.left, rc.top, rc.left, rc.bottom + 1, paint);

		int yOrg = rc.bottom;
		int yPos = yOrg;
		int yStep = (int)(rc.height() / (double)nRepeat);
		
		for (int i = 0; i <= nRepeat; i++) {
			canvas.drawLine(rc.left, yPos, rc.left + 8, yPos, paint);

			Paint.FontMetricsInt fm = mPaintText.getFontMetricsInt();
			// The zero label sits with its baseline on the axis; the others are centred vertically
			// on their tick.
			int y = (i == 0) ? rc.bottom : (yPos - (fm.bottom - fm.top) / 2 - fm.top);
			
			canvas.drawText(String.format("%d", i * nStep), rc.left - 10, y,  
					mPaintText);
			
			// draw next line
			yPos -= yStep;
		}

		// 3.  draw the curve
		fWidth = rc.width() / (nMaxCount + 0.0);
		double fRate = rc.height() / (mnMaxValue + 0.0);
		double x = rc.left, y = rc.bottom;
		int bx, by;
		// Stops at the buffer end even when mnStartIndex plus the visible count would run past
		// 720.
		int nEnd = Math.min(720, mnStartIndex + nMaxCount);
		
		for (int i = mnStartIndex; i < nEnd; i++) {
			// x advances before drawing, so with mnStartIndex 0 the first bar is one slot width
			// right of the frame's left edge and the last lands on its right edge.
			x += fWidth;
			// Scales the value to frame height, e.g. a 400 px frame with a maximum of 200 draws a
			// value of 50 as a 100 px bar.
			y = rc.bottom - mSteps[i] * fRate;
			bx = (int)x; by = (int)y;
			
			canvas.drawLine(bx, rc.bottom, bx, by, mPaintDate);
		}
	}

	/**
	 * get draw frame
	 * @return
	 */
	private Rect getCenterFrame() {
		// Overwrites the padding fields on every call, so later width calculations in drawTable
		// use the smaller values.
		if (isOldmanPhone){
			mnPaddingLeft = 24;
			mnPaddingTop = 10;
			mnPaddingRight = 15;
			mnPaddingBottom = 20;
		}
		
		Rect rc = new Rect(mnPaddingLeft, 
				mnPaddingTop, getWidth() - mnPaddingRight, getHeight() - mnPaddingBottom);

		return rc;
	}

	private double distanceBetweenFingers(MotionEvent event) {
		float disX = Math.abs(event.getX(0) - event.getX(1));
		float disY = Math.abs(event.getY(0) - event.getY(1));
		
		return Math.sqrt(disX * disX + disY * disY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false means the view does not consume touches, and so does not receive the
		// rest of a gesture after the down event.
		return false;
	}
}
