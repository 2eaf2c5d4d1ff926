/*
 * Maps the tapped position into Guanai.dataList, stores that row's taskId in Guanai.tag and starts
 * GuanaiTaskDetail with the same id as extra taskId.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * 点任务行：记下任务 id（Guanai.tag），打开任务详情
 */
public class GuanaiItemClickListener implements AdapterView.OnItemClickListener {
	private final Guanai guanai;

	public GuanaiItemClickListener(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as the dataList index, so the list must show rows in dataList
		// order.
		HashMap map = (HashMap) guanai.dataList.get(position);
		guanai.tag = (String) map.get("taskId");
		Intent intent = new Intent(guanai, GuanaiTaskDetail.class);
		intent.putExtra("taskId", (String) map.get("taskId"));
		guanai.startActivity(intent);
	}
}
