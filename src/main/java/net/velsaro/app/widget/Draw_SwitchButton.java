package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Drawn on/off switch: a rounded track (green when on, grey when off) with a white knob at the
 * matching end. A click toggles it and tells the listener; setSwitch sets it without telling.
 */
public class Draw_SwitchButton extends Button {

	public interface OnChangeListener {
		void onChange(Draw_SwitchButton sb, boolean state);
	}

	private boolean switchOn;
	private OnChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public Draw_SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchOn = !switchOn;
				invalidate();
				if (listener != null)
					listener.onChange(Draw_SwitchButton.this, switchOn);
			}
		});
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public void setSwitch(boolean on) {
		switchOn = on;
		invalidate();
	}

	public boolean isSwitchOn() {
		return switchOn;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(switchOn ? Color.parseColor("#43A047") : Color.parseColor("#BDBDBD"));
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float r = h / 2 - 3;
		canvas.drawCircle(switchOn ? w - h / 2 : h / 2, h / 2, r, paint);
	}
}
