/*
 * Binds one map per task row; the claim button's text, look and click handling depend on
 * taskStatus compared as a string.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.velsaro.app.adapter.BaseAdapterHelper;
import net.velsaro.app.adapter.QuickAdapter;

import yx.nianjia.com.cn.R;

/**
 * 今日关爱任务的行：图片、标题、简介；状态 0 显示“领取”（点击由 Guanai.listener 领取），1 显示进度，2 显示“已完成”
 */
public class GuanaiListAdapter extends QuickAdapter<HashMap<String, Object>> {
	private final Guanai guanai;

	public GuanaiListAdapter(Guanai guanai, Context context, int layoutResId,
			ArrayList<HashMap<String, Object>> data) {
		super(context, layoutResId, data);
		this.guanai = guanai;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, HashMap<String, Object> item) {
		// Concatenation turns the value into text even when it is not a String.
		helper.setImageUrl(R.id.iv_guanai_head, item.get("taskPic") + "");
		helper.setText(R.id.taskTitle, (String) item.get("taskTitle"));
		helper.setText(R.id.taskSummary, (String) item.get("taskSummary"));
		TextView claim = helper.getView(R.id.tv_guanai_lingqu);
		// The listener and enabled state are reset first, because a row view may be reused from
		// another task's row.
		claim.setOnClickListener(null);
		claim.setEnabled(true);
		if ("0".equals(item.get("taskStatus"))) {
			helper.setText(R.id.tv_guanai_lingqu, "领取");
			claim.setSelected(true);
			helper.setBackgroundRes(R.id.tv_guanai_lingqu, R.drawable.pencil_corners_4radius);
			// The tag carries this row's task id for Guanai.listener.
			claim.setTag(item.get("taskId"));
			claim.setOnClickListener(guanai.listener);
		} else if ("1".equals(item.get("taskStatus"))) {
			// The percent is shown as text, whatever its type.
			helper.setText(R.id.tv_guanai_lingqu, "" + item.get("taskPercent"));
			helper.setBackgroundRes(R.id.tv_guanai_lingqu, android.R.color.transparent);
			claim.setTextColor(guanai.getResources().getColor(R.color.main));
		} else if ("2".equals(item.get("taskStatus"))) {
			helper.setText(R.id.tv_guanai_lingqu, "已完成");
			// A finished task's button stays disabled until the view is bound to another item.
			claim.setEnabled(false);
		}
	}
}
