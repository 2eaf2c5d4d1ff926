/*
 * Forwards each click to FeedBack.submitFeedback; the listener holds no other state.
 */
package net.tortavia.app.ui;

import android.view.View;

/**
 * 意见反馈的发送按钮：提交反馈
 */
public class FeedBackPublishListener implements View.OnClickListener {
	private final FeedBack feedBack;

	public FeedBackPublishListener(FeedBack feedBack) {
		this.feedBack = feedBack;
	}

	@Override
	public void onClick(View v) {
		feedBack.submitFeedback();
	}
}
