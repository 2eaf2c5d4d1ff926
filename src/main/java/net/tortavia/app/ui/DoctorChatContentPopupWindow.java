/*
 * A focusable, wrap-content popup that inflates the doctorchat_content_dialog layout and holds one
 * button. The caller supplies the click listener for that button.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import yx.nianjia.com.cn.R;

/**
 * 自定义PopupWindow
 * 
 */
public class DoctorChatContentPopupWindow extends PopupWindow {

	private View  mMenuView;
	private Button btn_item;
	
	/**
	 * The given listener is attached only to btn_item. The caller decides what a tap does, and
	 * DoctorChatContentStart uses it to dismiss the popup.
	 */
	public DoctorChatContentPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent. The size comes from the setWidth and setHeight
		// wrap-content calls further down.
		mMenuView = inflater.inflate(R.layout.doctorchat_content_dialog, null);
		context.getWindowManager().getDefaultDisplay().getHeight();
		context.getWindowManager().getDefaultDisplay().getWidth();
		btn_item = (Button) mMenuView.findViewById(R.id.btn_item);
		// 设置按钮监听
		btn_item.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
