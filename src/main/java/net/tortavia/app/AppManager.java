/*
 * Keeps a static stack of live activities so that AppExit can finish them all. Once this object is
 * registered with the Application, onActivityCreated adds each new activity and
 * onActivityDestroyed removes it.
 */
package net.tortavia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Stack;

/**
 * 应用程序 Activity 管理类：记录打开的 Activity，用于退出应用时全部关闭
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加 Activity 到堆栈
	 */
	public void addActivity(Activity activity) {
		// The check keeps an activity that is added both by hand and by onActivityCreated from
		// being listed twice.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 结束所有 Activity
	 */
	public void finishAllActivity() {
		// Iterates over a copy because onActivityDestroyed removes entries from the same stack.
		for (Activity activity : activityStack.toArray(new Activity[0])) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops every reference at once; later destroy callbacks then remove nothing.
		activityStack.clear();
	}

	/**
	 * 退出应用程序：关闭所有 Activity
	 */
	public void AppExit(Context context) {
		finishAllActivity();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		addActivity(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activityStack.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
