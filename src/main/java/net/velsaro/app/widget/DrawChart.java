/*
 * Draws a circular progress gauge: a full background ring, an arc from the top running clockwise
 * in proportion to the position within [mnMin, mnMax], small circles at the arc's two ends, and
 * four centred text lines. onMeasure fits a centred square ring to the view, and onDraw builds the
 * paints once in init before drawTable paints everything. Setters store values and colours for the
 * next draw. Animation resets the position and walks it back to the saved target through a chain
 * of 10 ms ticks run by foreachUserNotice.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class DrawChart extends View {
	
	//变量声明
	
	//图形所在控件的大小
    private int CHARTH=500;
	/**
	 * Fallback sizes that measureHeight and measureWidth return under UNSPECIFIED; onMeasure
	 * overwrites both with the measured size.
	 */
	private int CHARTW=400;
	//图形大小OFFSET--偏移量

	private int OFFSET_left=25;
	/**
	 * These defaults give a 300 px square until onMeasure recomputes all four offsets.
	 */
	private int OFFSET_top=25;
	private int OFFSET_right=325;
	private int OFFSET_bottom=325;


	private int mnMin = 0;
	private int mnMax = 360;
	private int mnPos = 0;
	/**
	 * Target position that the animation climbs toward; setPos and Animation both set it.
	 */
	private int mnTempPos = 0;
	double mfAnimationStep = 1;
	double mfAnimPos = 0;
	/**
	 * Guards against starting a second tick chain while one is running.
	 */
	boolean mbAnimating = false;
	Bitmap bitmap;
	Paint mPaitnBkgndArc = null;//画笔－背景圆环
	Paint mPaintProgress = null;//画笔－进度弧
	Paint mPaintProgress2 = null;//画笔－进度弧2
	Paint mPaintText = null;//画笔－主文本
	Paint mPaintTextT = null;//画笔－文本头
	Paint mPaintTextB = null;//画笔－文本底 
	Paint mPaintTextC = null;//画笔－文本底 
	int mcrBkgndArc = Color.GRAY;
	int mcrProgress = 0xff000088;
	int black=Color.BLACK;
	int mcrTextT = Color.GREEN;
	int mcrTextB = 0xff333333;
	int mcrTextC = Color.GREEN;
	int mcrText = Color.GREEN;
	//画笔
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

public DrawChart(Context context) {
		super(context);
	}

	public DrawChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setRange(int min,int max){
		mnMin = min;
		mnMax = max;
	}
	public void setPos(int pos){
		// Clamps pos into [mnMin, mnMax]. setRange neither re-clamps nor redraws. The position is
		// also the target of an animation that is running or follows.
		mnPos = Math.min(mnMax, Math.max(mnMin, pos));
		mnTempPos = mnPos;
		invalidate();
	}
	private String mstrText = "";
	private String mstrT = "";
	private String mstrB = "";
	private String mstrC = "";
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int height = measureHeight(heightMeasureSpec);
	    int width = measureWidth(widthMeasureSpec);
	    setMeasuredDimension(width, height); 
	    
	    CHARTW=width;
	    CHARTH=height;
	    //固定图形大小
	    int hh1 = (int) (Math.min(CHARTW, CHARTH) * 0.8f);
	    // The ring is a square of 80% of the smaller side, centred. For 400 x 500 that gives hh1 =
	    // 320, left 40, top 90, right 360 and bottom 410.
	    OFFSET_left =(CHARTW-hh1)/2;
	    OFFSET_top =(CHARTH-hh1)/2; 
	    OFFSET_right = OFFSET_left +hh1;
	    OFFSET_bottom = OFFSET_top +hh1;
	}

	private int measureHeight(int measureSpec) { 
	    int specMode = MeasureSpec.getMode(measureSpec);           
	    int specSize = MeasureSpec.getSize(measureSpec);
	    int result = CHARTH;
	    // AT_MOST and EXACTLY both take the parent's full size, so only UNSPECIFIED keeps the
	    // previous height (500 before the first measure).
	    if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
	        result = specSize;
	    } 
	    return result;        
	}
	/** 
	* Determines the width of this view 
	* @param measureSpec A measureSpec packed into an int 
	* @return The width of the view, honoring constraints from measureSpec 
	*/
	private int measureWidth(int measureSpec) {
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec); 
	    int result = CHARTW; 
	    // Same rule as measureHeight: the last width is kept only under UNSPECIFIED.
	    if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
	        result = specSize;
	    }
	    return result;
	}
    //创建bitmap 
	private Bitmap createBitmap1() { 
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Config.ARGB_8888); 
		Canvas canvas = new Canvas(bitmap); 
		canvas.drawColor(Color.BLUE);
		canvas.drawBitmap(this.bitmap, 0, 0, paint); 
		canvas.drawText("Hello Android", 25, 55, paint);
		return bitmap;
}
	
	@Override
	  protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    init();
	    drawTable(canvas);
	}
 

	/**
	 * Creates each paint on the first draw, using the colour fields current then. Later colour
	 * changes reach existing paints only through the colour setters. drawTable replaces the text
	 * sizes set here on every draw.
	 */
	private void init()
	{
		// 进度条背景画刷 
		if (mPaitnBkgndArc == null) {
			mPaitnBkgndArc = new Paint();
			mPaitnBkgndArc.setAntiAlias(true);
			mPaitnBkgndArc.setColor(mcrBkgndArc);
			mPaitnBkgndArc.setStrokeWidth(30);
			mPaitnBkgndArc.setStyle(Style.STROKE);
			
		}
		if (mPaintProgress == null) {
			mPaintProgress = new Paint();
			mPaintProgress.setAntiAlias(true);
			mPaintProgress.setColor(mcrProgress);
			mPaintProgress.setStrokeWidth(30);
			mPaintProgress.setStyle(Style.STROKE);
		}
		if (mPaintProgress2 == null) {
			mPaintProgress2 = new Paint();
			mPaintProgress2.setAntiAlias(true);
			mPaintProgress2.setColor(mcrProgress);
			mPaintProgress2.setStrokeWidth(1);
		}
		if (mPaintText == null) {
			mPaintText = new Paint();
			mPaintText.setAntiAlias(true);// 设置画笔为抗锯齿 
			mPaintText.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaintText.setStyle(Paint.Style.FILL); 
			mPaintText.setTextSize(50);//设置文字大小 
			mPaintText.setFakeBoldText(true);
			mPaintText.setColor(mcrText);
		}
		if (mPaintTextT == null) {
			mPaintTextT = new Paint();
			mPaintTextT.setAntiAlias(true);// 设置画笔为抗锯齿 
			mPaintTextT.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaintTextT.setStyle(Paint.Style.FILL); 
			mPaintTextT.setTextSize(30);//设置文字大小 
			mPaintTextT.setColor(mcrTextT);
		}
		if (mPaintTextB == null) {
			mPaintTextB = new Paint();
			mPaintTextB.setAntiAlias(true);// 设置画笔为抗锯齿 
			mPaintTextB.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaintTextB.setStyle(Paint.Style.FILL); 
			mPaintTextB.setTextSize(30);//设置文字大小 
			mPaintTextB.setFakeBoldText(true);
			mPaintTextB.setColor(mcrTextB);
		}
		if (mPaintTextC == null) {
			mPaintTextC = new Paint();
			mPaintTextC.setAntiAlias(true);// 设置画笔为抗锯齿 
			mPaintTextC.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaintTextC.setStyle(Paint.Style.FILL); 
			mPaintTextC.setTextSize(30);//设置文字大小 
			// The C text paint takes mcrTextB, and setTextBColor updates it along with the B
			// paint.
			mPaintTextC.setColor(mcrTextB);
		}
		
	}

	private void drawCurve(Canvas canvas) {
	}
	 
	private void drawTable(Canvas canvas)
	{ 
		RectF os = new RectF();
		os.left = OFFSET_left;
		os.top = OFFSET_top;
		os.right = OFFSET_right;
		os.bottom = OFFSET_bottom;

		// Fraction of the range times 360. For example, min 0, max 200 and pos 50 give 90 degrees.
		float fSweepAngle = ((float)(mnPos - mnMin) / (float)(mnMax - mnMin)) * 360.0f;
		canvas.drawArc(os,  0,360, false, mPaitnBkgndArc);
		// An angle of 270 is twelve o'clock in Android's arc coordinates, so progress starts at
		// the top and sweeps clockwise. The 30 px stroke is centred on the rect edge.
		canvas.drawArc(os,  270, fSweepAngle, false, mPaintProgress);
		RectF os2 = new RectF();
		// End markers are drawn only when the sweep exceeds 5 degrees.
		if(fSweepAngle>5){
			// A 30 px circle centred on the top midpoint, where the arc starts.
			os2.left = OFFSET_left + (OFFSET_right - OFFSET_left)/ 2 - 15;
			os2.top = OFFSET_top - 15;
			os2.right = os2.left + 30;
			os2.bottom = os2.top + 30;
			canvas.drawArc(os2, 0,360, false, mPaintProgress2);
			// The ring is centred in the view, so rotating around the view centre keeps the point
			// on the arc.
			float x=getWidth()/2;
			float y=getHeight()/2;
			float arc=fSweepAngle*3.1415927f/180;
			// cosf is set from Math.sin and sinf from Math.cos, and the rotation below uses them
			// in that order.
			float cosf=(float)Math.sin(arc);
			float sinf=(float)Math.cos(arc);
			float x0=OFFSET_left + (OFFSET_right - OFFSET_left) / 2;
			float y0=OFFSET_top;
			x0=x0-x;
			y0=y0-y;
			// Rotates the top midpoint clockwise on screen by the sweep. At 90 degrees the offset
			// (0, -r) becomes (r, 0), the three o'clock end of the arc.
			float xx = x0 * sinf - y0 * cosf + x;
			float yy = x0 * cosf + y0 * sinf + y;

			
			RectF orNew = new RectF();
			orNew.left = xx - 15;
			orNew.right = xx + 15;
			orNew.top = yy - 15;
			orNew.bottom = yy + 15;
			canvas.drawArc(orNew, 0,360, false, mPaintProgress2);
			
		} 

		Rect rc = new Rect(0,0,getWidth(),getHeight());
		int hh1 = (int) (Math.min(CHARTW, CHARTH) * 0.8f);
		// Text sizes are given in dp here and converted on every draw.
		mPaintText.setTextSize(dip2px(70));
		Paint.FontMetricsInt fontMetrics = mPaintText.getFontMetricsInt();  
		// Places the baseline so the text's ascent-to-descent box is vertically centred in the
		// view.
		int baseline = rc.top + (rc.bottom - rc.top - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
		mPaintText.setTextAlign(Paint.Align.CENTER);//居中显示
		canvas.drawText(mstrText, rc.centerX(), baseline, mPaintText);
		
		mPaintTextT.setTextSize(dip2px(20));
		fontMetrics = mPaintTextT.getFontMetricsInt();  
		baseline = rc.top + (rc.bottom - rc.top - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
		mPaintTextT.setTextAlign(Paint.Align.CENTER);//居中显示
		// The T line rises 0.2 * hh1 above centre, and the B and C lines drop 0.2 and 0.3 * hh1.
		// With hh1 = 320 that is 64 px up, then 64 and 96 px down.
		canvas.drawText(this.mstrT, rc.centerX(), (float) (baseline-0.2*hh1), mPaintTextT);
		
		mPaintTextB.setTextSize(dip2px(20));
		fontMetrics = mPaintTextB.getFontMetricsInt();  
		baseline = rc.top + (rc.bottom - rc.top - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
		mPaintTextB.setTextAlign(Paint.Align.CENTER);//居中显示
		canvas.drawText(mstrB, rc.centerX(), (float) (baseline+0.2*hh1), mPaintTextB);
		
		mPaintTextC.setTextSize(dip2px(20));
		fontMetrics = mPaintTextC.getFontMetricsInt();  
		baseline = rc.top + (rc.bottom - rc.top - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
		mPaintTextC.setTextAlign(Paint.Align.CENTER);//居中显示
		canvas.drawText(mstrC, rc.centerX(), (float) (baseline+0.3*hh1), mPaintTextC);

	}
	 
	private void prepareLine() { 
	}

	/**
	 * With bRefresh false the new text shows only at the next redraw requested elsewhere. The
	 * other three text setters work the same way.
	 */
	public void setText(String text, boolean bRefresh) {
		mstrText = text;  
		if(bRefresh)
		 invalidate();
	}
	public void setTextT(String text, boolean bRefresh) {
		mstrT = text;  
		if(bRefresh)
		 invalidate();
	}
	public void setTextB(String text, boolean bRefresh) {
		mstrB = text;  
		if(bRefresh)
		 invalidate();
	}
	public void setTextC(String text, boolean bRefresh) {
		mstrC = text;  
		if(bRefresh)
		 invalidate();
	}
	/**
	 * Colour setters never invalidate, so a change shows at the next draw.
	 */
	public void setBkgndArcColor(int color){
		mcrBkgndArc = color;
		if(mPaitnBkgndArc!=null)
			mPaitnBkgndArc.setColor(mcrBkgndArc);
	}
	public void setProgressColor(int color){
		mcrProgress = color;
		if(mPaintProgress!=null)
			mPaintProgress.setColor(mcrProgress);
		if(mPaintProgress2!=null)
			mPaintProgress2.setColor(mcrProgress);
	}
	
	public void setTextColor(int color){
		mcrText = color;
		if(mPaintText!=null)
			mPaintText.setColor(mcrText);
	}
	public void setTextTColor(int color){
		mcrTextT = color;
		if(mPaintTextT!=null)
			mPaintTextT.setColor(mcrTextT);
	}
	public void setTextBColor(int color){
		mcrTextB = color;
		if(mPaintTextB!=null)
			mPaintTextB.setColor(mcrTextB);
		if(mPaintTextC!=null)
			mPaintTextC.setColor(mcrTextB);
	}
	public void Animation(long nTime_mSecond){
		// This is the step added per 10 ms tick. For example, a range of 360 over 1000 ms gives
		// 360 / 101, or about 3.56. The position accumulates as a double; the int field holds its whole part.
		mfAnimationStep = (mnMax - mnMin)/((nTime_mSecond+10)/10.0);
		// Saves the current position as the target only when idle. A call made during an animation
		// keeps the existing target.
		if(!mbAnimating)
			mnTempPos = mnPos;
		// Restarts the visible position from 0 on every call.
		mnPos = 0;
		mfAnimPos = 0;
		// Only the first call starts a tick chain, and later calls restart the position inside the
		// running chain.
		if(!mbAnimating){
			mbAnimating = true;
			foreachUserNotice();
		}
	}
	
	private void foreachUserNotice() {
		// The no-argument Handler binds to the calling thread's Looper. Each tick re-enters from
		// handleMessage on that same thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					boolean bEnd = true;
					// Advances the double position by one step, capped at the target, and
					// truncates it. With target 90 and step 3.56, tick 25 reaches 89 and tick 26
					// reaches 90. The tick after that ends the chain.
					if(mnPos < mnTempPos){
						mfAnimPos = Math.min(mnTempPos, mfAnimPos + mfAnimationStep);
						mnPos = (int)mfAnimPos;
						bEnd = false;
					}
					invalidate();
					// Schedules the next tick only while the position is still moving.
					if(!bEnd){
						foreachUserNotice();
					} else {
						mbAnimating = false;
					}
					break;
				default:
					// Any message other than 1 comes from an interrupted sleep and ends the
					// animation without another redraw.
					mbAnimating = false;

				}
			}
		};
		// Each tick uses a fresh thread that sleeps 10 ms and then posts to the handler, sending
		// -1 if the sleep throws.
		Thread userNotice = new Thread() {
			@Override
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
		};
		userNotice.start();
	}
	
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 20 dp at density 1.5 gives 30.5,
        // which becomes 30.
        return (int) (dpValue * scale + 0.5f);
    }
}
