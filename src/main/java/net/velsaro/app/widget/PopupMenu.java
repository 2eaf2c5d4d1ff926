/*
 * Popup that shows an inflated menu layout half the screen width plus 50 pixels wide, dropped
 * below dropView with its right edge near dropView's right edge. Callers attach listeners to menu
 * items by id through setOnClickListener, or look items up through findViewById, and then call
 * show. The popup is focusable with a transparent background, and a touch released above the top
 * offset of the menu's root view dismisses it.
 */
package net.velsaro.app.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import yx.nianjia.com.cn.R;

public class PopupMenu extends PopupWindow {

    private View mMenuView;
    private int xoffInPixels;
    private View dropView;

    @SuppressWarnings("deprecation")
    public PopupMenu(Activity context, int view, View dropView) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(view, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(mMenuView);
        this.setWidth(w / 2 + 50);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mystyle);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An ACTION_UP whose y lies above the menu root's top offset dismisses the popup.
                int height = mMenuView.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch on the menu root is consumed, whatever its action.
                return true;
            }
        });
        this.dropView = dropView;
    }

    /**
     * Each id must exist in the inflated menu, or findViewById returns null and the call fails.
     */
    public void setOnClickListener(int[] id, View.OnClickListener ocl) {
        for (int i = 0; i < id.length; i++) {
            mMenuView.findViewById(id[i]).setOnClickListener(ocl);
        }
    }

    public View findViewById(int id) {
        return mMenuView.findViewById(id);
    }

    public void show() {
        // On a 1080-pixel-wide screen the popup is 590 wide; with a 100-pixel dropView the offset
        // is 500, so the popup's left edge sits 500 pixels left of dropView and its right edge
        // falls 10 pixels short of dropView's right edge.
        xoffInPixels = this.getWidth() - dropView.getWidth() + 10;
        this.showAsDropDown(dropView, -xoffInPixels, 0);
    }

}
