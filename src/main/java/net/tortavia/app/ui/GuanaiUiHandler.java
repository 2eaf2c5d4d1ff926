/*
 * Runs after the care index has loaded. It rebuilds guanaiList from extraList for the selected tab
 * and refreshes both adapters.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import net.velsaro.app.api.Doc;

/**
 * 关爱首页（getcareindex）加载完后：从全部关爱文化中取出当前类别（tabTitles[selectedTab]）的第一篇，
 * 刷新关爱文化与任务两个适配器
 */
public class GuanaiUiHandler extends Handler {
	private final Guanai guanai;

	public GuanaiUiHandler(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any non-negative what triggers the rebuild; negative values leave the lists untouched.
		if (msg.what >= 0) {
			guanai.guanaiList.clear();
			for (Object item : guanai.extraList) {
				Doc doc = (Doc) item;
				// A document matches when its classnavicontent equals the selected tab's title.
				if (guanai.tabTitles[guanai.selectedTab].equals(doc.get("classnavicontent"))) {
					guanai.guanaiList.add(doc);
					// The loop stops at the first match, so guanaiList holds at most one document,
					// or none if nothing matches.
					break;
				}
			}
			guanai.guanaiAdapter.notifyDataSetChanged();
			guanai.taskAdapter.notifyDataSetChanged();
		}
	}
}
