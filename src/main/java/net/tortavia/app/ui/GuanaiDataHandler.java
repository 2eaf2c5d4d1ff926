/*
 * Routes results for the care page by message code and reads Guanai's fields directly, so those
 * fields have to be in place before any message arrives.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

import net.tellatra.util.UrlSigner;
import net.velsaro.app.bean.Result;

import org.json.JSONObject;

/**
 * 关爱健康页的数据回调：100 今日关爱任务（结束下拉刷新并刷新列表），101 我的关爱值（只在关爱分享页已建好时显示，
 * 建好时 initTabViews 会再加载一次），2 领取任务的结果（提示后重新加载任务）。其它消息（如 1 的 getindex）不显示。
 */
public class GuanaiDataHandler extends Handler {
	static final int TASKS = 100;
	static final int SHARE = 101;
	static final int CLAIMED = 2;

	private final Guanai guanai;

	public GuanaiDataHandler(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case TASKS:
			// Refresh indicators stop and the update time is stamped even when obj is null, which
			// shows no toast.
			guanai.refreshListView.onPullDownRefreshComplete();
			guanai.refreshListView.onPullUpRefreshComplete();
			guanai.refreshListView.setLastUpdatedLabel(guanai.dateFormat.format(new Date()));
			JSONObject tasks = (JSONObject) msg.obj;
			if (tasks != null) {
				if (tasks.optBoolean("type")) {
					guanai.showGuanaiList(tasks.optJSONArray("dataArray"));
				} else {
					UrlSigner.showToast(guanai.appContextRef, tasks.optString("msg", "发生未知错误"));
				}
			}
			break;
		case SHARE:
			JSONObject share = (JSONObject) msg.obj;
			// With no header yet, the reply is dropped silently.
			if (share != null && guanai.headerView != null) {
				if (!share.optBoolean("type", false)) {
					UrlSigner.showToast(guanai.appContextRef, share.optString("msg", "您目前没有关爱值为0。"));
				} else {
					guanai.showSummary(share);
				}
			}
			break;
		case CLAIMED:
			Result result = (Result) msg.obj;
			// loadTaskList runs after every claim result, successful or not.
			UrlSigner.showToast(guanai.appContextRef, result.getMessage());
			guanai.loadTaskList();
			break;
		}
	}
}
