/*
 * Shows an app notification that opens a given activity when tapped, or opens that activity at
 * once with a title and message. addAppNotify builds and posts the notification, while
 * sosPushBoxNotify skips the notification entirely and starts the activity with the title and text
 * as extras.
 */
package net.tortavia.app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import yx.nianjia.com.cn.R;

public class NotifyUtil {
	public static void addAppNotify(Context context, String tickerText,
			String title, String text, Class<?> cls, int defaults) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(context)
				.setContentTitle(title).setContentText(text).build();
		notification.icon = R.mipmap.ic_launcher;// 设置图标ICON
		notification.tickerText = tickerText;// 显示在通知栏上的内容
		notification.defaults = defaults;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 自动取消
		Intent appInfo = new Intent(context, cls);
		appInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent be sent only once, so a second tap cannot
		// relaunch through it.
		notification.contentIntent = PendingIntent.getActivity(context, 0,
				appInfo, PendingIntent.FLAG_ONE_SHOT);
		
		// The fixed id 1 means each call replaces the previous notification instead of adding
		// another.
		notificationManager.notify(1, notification);
	}

	/**
	 * 打开 sos 一键通的信息页面
	 * 
	 * @param context
	 * @param tickerText
	 * @param title
	 * @param text
	 * @param cls
	 * @param requestCode
	 */
	public static void sosPushBoxNotify(Context context, String tickerText,
			String title, String text, Class<?> cls, int requestCode) {
		Intent appInfo = new Intent(context, cls);
		appInfo.putExtra("title", title);
		appInfo.putExtra("notify", text);
		// NEW_TASK is required because the context passed in may not be an activity, e.g. a
		// service or a receiver.
		appInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(appInfo);
	}
}
