/*
 * Draws a bracket-shaped blue line under the normal EditText content: a bottom line inset 10
 * pixels from each side, with short upward ticks at both ends.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {

    /**
     * Half the stroke width; the bottom line's ends and the ticks' lower ends extend by this much
     * so the corners meet.
     */
    int haffwidth = 2;
    private Paint mPaint=new Paint();

    public LineEditText(Context context,AttributeSet attrs) {
        super(context,attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#ff13ACD6"));
        mPaint.setStrokeWidth(haffwidth*2);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Tick height is one sixteenth of the view height: a 48-pixel view gets 3-pixel ticks.
        int mheight=getHeight()/16;
        super.onDraw(canvas);
        canvas.drawLine(10-haffwidth, getHeight() - 1, getWidth()-1-10+haffwidth, getHeight() - 1, mPaint);
        canvas.drawLine(10,getHeight()-1+haffwidth,10,getHeight()-1-mheight, mPaint);
        canvas.drawLine(getWidth()-1-10,getHeight()-1+haffwidth,getWidth()-1-10,getHeight()-1-mheight, mPaint);
    }

}
