/*
 * Handles only the TASKS code, stopping both refresh indicators and stamping the time; other codes
 * reach just the base Handler.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

/**
 * 关爱健康页打开时的消息（100）：任务列表处于未刷新状态，显示最后更新时间；列表随后由下拉刷新加载
 */
public class GuanaiInitHandler extends Handler {
	private final Guanai guanai;

	public GuanaiInitHandler(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == GuanaiDataHandler.TASKS) {
			guanai.refreshListView.onPullDownRefreshComplete();
			guanai.refreshListView.onPullUpRefreshComplete();
			guanai.refreshListView.setLastUpdatedLabel(guanai.dateFormat.format(new Date()));
		}
	}
}
