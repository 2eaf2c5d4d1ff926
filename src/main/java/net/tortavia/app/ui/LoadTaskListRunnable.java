/*
 * Delegates straight to LoadTaskDataRunnable.run on the current thread, so both entry points send
 * the same TASKS message.
 */
package net.tortavia.app.ui;

/**
 * 下拉刷新与领取任务之后：重新加载今日关爱任务（与 LoadTaskDataRunnable 同一请求）
 */
public class LoadTaskListRunnable implements Runnable {
	private final Guanai guanai;

	public LoadTaskListRunnable(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void run() {
		new LoadTaskDataRunnable(guanai).run();
	}
}
