/*
 * Builds a popup window that holds a grid of relation names and a finish text view. The caller
 * supplies both listeners, and the constructor only wires them up. It fills the screen width,
 * wraps its content height and slides with a bottom animation. Nothing in the constructor shows or
 * dismisses the window.
 */
package net.tortavia.app.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.velsaro.app.adapter.PopupWindowGridAdapter;

import yx.nianjia.com.cn.R;

public class RelationPicPopupWindow extends PopupWindow {

	private TextView relation_Finish;
	private GridView listView;
	private View mMenuView;

	public RelationPicPopupWindow(Activity context,
			AdapterView.OnItemClickListener itemsOnClick, String[] relations,
			View.OnClickListener relationFinish) {
		super(context);
		// The layout is inflated with no parent.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.relation_dialog, null);
		listView = (GridView) mMenuView.findViewById(R.id.listview);
		relation_Finish = (TextView) mMenuView.findViewById(R.id.relation_finish);

		// Each grid cell comes from the relations array, through PopupWindowGridAdapter.
		listView.setAdapter(new PopupWindowGridAdapter(context, relations));
		// 设置按钮监听
		listView.setOnItemClickListener(itemsOnClick);
		// 取消按钮监听
		relation_Finish.setOnClickListener(relationFinish);
		// Because the window is focusable and has a background drawable, an outside touch or Back
		// can close it. The background is black at alpha 0xb0, which is 176 of 255 or about 69
		// percent opaque.
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

}
