/*
 * Draws a list of strings as a five-row wheel, with the selected item in the middle row and up to
 * two neighbours on each side. A vertical drag moves the selection by whole rows, measured from
 * where the finger went down. selecting fires on each change, and endSelect fires on finger up
 * when there is data. setData and setDefault keep the index inside the list.
 */
package com.galrarix.lib.base.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择：竖向拖动换选中项，中间一行是选中项
 */
public class RCPersonWheelView extends View {

    public interface OnWheelSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    private float downY;
    private int downSelected;
    private OnWheelSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RCPersonWheelView(Context context) {
        super(context);
    }

    public RCPersonWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        // A list of 3 with selected at 5 moves the selection to 2; an empty list gives 0.
        if (selected >= data.size()) {
            selected = Math.max(0, data.size() - 1);
        }
        invalidate();
    }

    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public void setOnSelectListener(OnWheelSelectListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        // Five rows fill the height; before layout, when the height is 0, rows are 40 pixels.
        return getHeight() > 0 ? getHeight() / 5f : 40;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // The start index is kept so the whole drag is measured from the down point, not
                // step by step.
                downSelected = selected;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Dragging up moves to later items: with 40-pixel rows, a 90-pixel upward drag is
                // 2.25 rows, rounded to 2.
                int moved = Math.round((downY - event.getY()) / rowHeight());
                int index = Math.max(0, Math.min(data.size() - 1, downSelected + moved));
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.selecting(selected, data.get(selected));
                    }
                }
                // endSelect fires on every finger up with data, even when the selection did not
                // change.
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null && !data.isEmpty()) {
                    listener.endSelect(selected, data.get(selected));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = -2; i <= 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setTextSize(i == 0 ? row * 0.5f : row * 0.4f);
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // row * (2.5 + i) is the row's centre, and adding a third of the text size lowers the
            // baseline so the text sits about centred. With 40-pixel rows, the middle baseline is
            // near 106.7.
            canvas.drawText(data.get(index), getWidth() / 2f, row * (2.5f + i) + paint.getTextSize() / 3, paint);
        }
    }
}
