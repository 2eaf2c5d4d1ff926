/*
 * Draws a circular progress gauge: a shaded disc, a grey ring with an orange arc showing the
 * position within a range, and three centred text lines. onMeasure fits a square inside the view
 * and stores its offsets. onDraw uses those offsets after init creates the paints on the first
 * draw. Setters change the range, the position and the texts, and most of them trigger a redraw. A
 * finger lift anywhere on the view calls the view's own OnClickListener.
 */
package net.tortavia.wp803;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleProgress extends View {
	/**
	 * Drawn 70 px above the centre, with mstrB 70 px below it and mstrText in the middle.
	 */
	private String mstrT;
	private String mstrB;
	int mColorBkgnd = 0xffffffff;
	private String mstrText;
	private int CHARTH = 500; //扇形图标高度
	private int CHARTW = 400; //扇形图宽
	/**
	 * Bounds of the gauge square, replaced in every onMeasure.
	 */
	private int OFFSET_left = 25;
	private int OFFSET_top = 25;
	private int OFFSET_right = 325;
	private int OFFSET_bottom = 325;
	private int mnMax = 360;
	private int mnMin = 0;
	private int mnPos = 180;
	Paint mPaintBkgndCircle = null;
	private Paint mPaintChannel = null;
	private Paint mPaintProgress = null;
	private Paint mPaintText = null;
	private Paint mPaintTextT = null;
	private Paint mPaintTextB = null;
	
	private Context m_ctxParent;
	
	/**
	 * Own listener type, separate from View.OnClickListener, so setOnClickListener below overloads
	 * rather than replaces View's method.
	 */
	public interface OnClickListener {
		void onClick();
	}
	
	OnClickListener mListener = null;
	
	public CircleProgress(Context context) {
		super(context);
		m_ctxParent = context;
		setDefault();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
			super(context, attrs);			
			m_ctxParent = context;
			setDefault();
	}
	//相应点击函数，这里需要的是回调函数
	public void setOnClickListener(OnClickListener l){
		this.mListener = l;
	}
	
	public void setDefault(){
		mstrText = "5000";
		mstrT = "已完成50%";
		mstrB = "步";
	}
	
	public void setBkgndColor(int color){
		mColorBkgnd = color;
		invalidate();
		
	}

	/**
	 * Does not redraw; call setPos or another redrawing setter afterwards for the new range to
	 * show.
	 */
	public void setRange (int low ,int high){
		mnMin = low;
		mnMax = high;
	}
	public void setPos (int p){
		mnPos = p;
		invalidate();		
	}
	/**
	 * When flag is false the text is stored without a redraw, so several texts can be set before
	 * one final call with true.
	 */
	public void setText(String p,boolean flag){ 
		mstrText = p;
		if( flag)
		invalidate();
	}
	public void setTextT(String p,boolean flag){ 
		mstrT = p;
		if( flag)
		invalidate();
	}
	public void setTextB(String p,boolean flag){ 
		mstrB = p;
		if( flag)
		invalidate();
	}
	/**
	 * Creates each paint only while it is still null, so calling it from every onDraw allocates
	 * them once.
	 */
	private void init(){
		if( null == mPaintChannel){
			mPaintChannel = new Paint();
			mPaintChannel.setAntiAlias(true);
			mPaintChannel.setColor(0xffeeeeee);
			mPaintChannel.setStrokeWidth(50);
			mPaintChannel.setStyle(Paint.Style.STROKE);
		}
		if( null == mPaintProgress){
			mPaintProgress = new Paint();
			mPaintProgress.setAntiAlias(true);
			mPaintProgress.setColor(0xffff5500);
			mPaintProgress.setStrokeWidth(50);
			mPaintProgress.setStyle(Paint.Style.STROKE);
		}

		
		if( null == mPaintBkgndCircle){
			mPaintBkgndCircle = new Paint();
			mPaintBkgndCircle.setAntiAlias(true);
		}
		
		if ( null == mPaintText){
			mPaintText = new Paint();//实现文字居中的方法 
			mPaintText.setStyle(Paint.Style.FILL);
			mPaintText.setTextAlign(Paint.Align.CENTER);
			mPaintText.setAntiAlias(true);// 去锯齿 
			mPaintText.setFlags(Paint.ANTI_ALIAS_FLAG); 

			mPaintText.setTextSize(72f);//文字大小 
			mPaintText.setColor(0xffea6a06);
		}

		if ( null == mPaintTextT){
			mPaintTextT = new Paint();//实现文字居中的方法 
			mPaintTextT.setStyle(Paint.Style.FILL);
			mPaintTextT.setTextAlign(Paint.Align.CENTER);
			mPaintTextT.setAntiAlias(true);// 去锯齿 
			mPaintTextT.setFlags(Paint.ANTI_ALIAS_FLAG); 

			mPaintTextT.setTextSize(28f);//文字大小 
			mPaintTextT.setColor(0xff666666);
		}

		if ( null == mPaintTextB){
			mPaintTextB = new Paint();//实现文字居中的方法 
			mPaintTextB.setStyle(Paint.Style.FILL);
			mPaintTextB.setTextAlign(Paint.Align.CENTER);
			mPaintTextB.setAntiAlias(true);// 去锯齿 
			mPaintTextB.setFlags(Paint.ANTI_ALIAS_FLAG); 

			mPaintTextB.setTextSize(28f);//文字大小 
			mPaintTextB.setColor(0xff555555);
		}

		
	}
	
   @Override 
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
      int height = measureHeight( heightMeasureSpec); 
      int width = measureWidth(widthMeasureSpec); 
      setMeasuredDimension( width, height); 
      // The gauge is a square whose side is the smaller view side minus 50, centred in the view;
      // for 400x500 that gives a 350 square from (25, 75) to (375, 425).
      int sb = Math.min(width, height); //mini width or height
      sb -=50;
      CHARTW = width; 
      CHARTH = height;
      
      OFFSET_left = (CHARTW - sb)/2;
      OFFSET_top = (CHARTH - sb)/2;
      OFFSET_right = OFFSET_left + sb;
      OFFSET_bottom = OFFSET_top + sb;
   }

   private int measureHeight( int measureSpec) { 
      int specMode = MeasureSpec.getMode( measureSpec); 
      int specSize = MeasureSpec.getSize( measureSpec); 

      // UNSPECIFIED falls back to 200 px, while AT_MOST takes the whole offered size.
      if ( specMode ==MeasureSpec.EXACTLY || specMode ==MeasureSpec.AT_MOST) { 
          // We were told how big to be 
      } else { 
          //不计算具体高度
          specSize = 200; 
      } 
      return specSize; 
   } 

   private int measureWidth( int measureSpec) { 
      int specMode = MeasureSpec.getMode( measureSpec); 
      int specSize = MeasureSpec.getSize( measureSpec); 

      if ( specMode ==MeasureSpec.EXACTLY || specMode ==MeasureSpec.AT_MOST) { 
          // We were told how big to be 
      } else { 
          //不计算具体宽度
          specSize = 200; 
      } 
      return specSize; 
   } 
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init();
		drawTable(canvas);
	}
	private void drawTable(Canvas canvas){
		RectF oval1 = new RectF();  
		oval1.left = OFFSET_left;  
		oval1.top = OFFSET_top;  
		oval1.right = OFFSET_right;  
		oval1.bottom = OFFSET_bottom;
		// 由外向内逐圈加深的阴影
		int cl = 0xfff4f4f4;
		// Twelve filled discs, each inset 1 px more per side and 0x030303 darker than the last,
		// run from 0xfff4f4f4 to 0xffd3d3d3 and leave a white disc inset 12 px.
		for( int i = 0; i < 12; i ++){
			mPaintBkgndCircle.setColor(cl);
			canvas.drawArc(oval1,  0, 360, true, mPaintBkgndCircle);   
			oval1.left +=1;  
			oval1.top  +=1;  
			oval1.right -=1;  
			oval1.bottom -=1;
			cl -=0x30303;
		}
		
		mPaintBkgndCircle.setColor(0xffffffff);
		canvas.drawArc(oval1,  0, 360, true, mPaintBkgndCircle);  

		// The ring oval sits 87 px inside the square. Its 50 px stroke spans 62 to 112 px, so the
		// next oval, 25 px further in, meets the stroke's inner edge.
		oval1.left +=75;  
		oval1.top  +=75;  
		oval1.right -=75;  
		oval1.bottom -=75;
		canvas.drawArc(oval1,  0, 360, false, mPaintChannel);   
		// Starts at 270 degrees (top) and runs clockwise by (mnPos-mnMin)/(mnMax-mnMin) of a turn. For
		// example, pos 180 in range 0..360 sweeps 180 degrees, a half circle.
		canvas.drawArc(oval1,  270, (float)(mnPos - mnMin)/(mnMax-mnMin) * 360, false, mPaintProgress);   

		oval1.left +=25;  
		oval1.top  +=25;  
		oval1.right -=25;  
		oval1.bottom -=25;
		mPaintBkgndCircle.setColor(0xfffafafa);
		canvas.drawArc(oval1,  0, 360, true, mPaintBkgndCircle);
		// Texts are centred on the whole view, not on the gauge square.
		Rect rect = new Rect(0, 0, getWidth(), getHeight());	
	    //下面这段代码实现文字的垂直居中 
		Paint.FontMetricsInt fontMetrics = mPaintText.getFontMetricsInt(); //文字居中的实现
		// fontMetrics.top is negative, so baseline = (height - text height) / 2 - top places the
		// text box in the vertical middle.
		int baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top; 
		canvas.drawText(mstrText, rect.centerX(), baseline, mPaintText);
		//下面这段代码实现文字的垂直居中 
		Paint.FontMetricsInt fontMetricsT = mPaintTextT.getFontMetricsInt(); //文字居中的实现
		int baselineT = rect.top + (rect.bottom - rect.top - fontMetricsT.bottom + fontMetricsT.top) / 2 - fontMetricsT.top; 
		// Shifted 70 px up, and mstrB 70 px down, around the main number.
		canvas.drawText(mstrT, rect.centerX(), baselineT - 70, mPaintTextT);
		//下面这段代码实现文字的垂直居中 
		Paint.FontMetricsInt fontMetricsB= mPaintTextB.getFontMetricsInt(); //文字居中的实现
		int baselineB = rect.top + (rect.bottom - rect.top - fontMetricsB.bottom + fontMetricsB.top) / 2 - fontMetricsB.top; 
		canvas.drawText(mstrB, rect.centerX(), baselineB + 70, mPaintTextB);
	}
	//重写onTouchEvent， 这里当我们touch时候应该抬起，但是不等于其它操作放开，
	//所以如果达到这种效果，需要重写onTouchEvent
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{//和onClick都差不多
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// Fires on every lift, however far the finger moved after touching down.
			if (mListener != null) {
				mListener.onClick();
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_BUTTON_PRESS)
		{//和onClick都差不多
		}
		
		// Returning true claims the gesture so ACTION_UP arrives; super is never called, so View's
		// own click handling does not run.
		return true;
	}	

}
