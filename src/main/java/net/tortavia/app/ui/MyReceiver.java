/*
 * Receives JPush broadcasts and routes them by action: custom messages go to receivingMessage,
 * arrived notifications to receivingNotification and opened notifications to openNotification.
 * Registration and unknown actions are only logged. Each handler parses the extras field as JSON
 * and switches on its integer type. Type 999 ends the local session: when user info is stored, the
 * handlers log out, clear cookies and cache, and exit the app. Opening such a notification starts
 * the login screen. Other custom messages become in-app notifications.
 */
package net.tortavia.app.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.ui.activity.LoginActivity;
import com.obdetra.health.ui.activity.PrimaryActivity;

import net.tortavia.app.AppManager;
import net.tortavia.app.ui.util.AndroidUtil;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的接收器，处理极光推送的消息
 */
public class MyReceiver extends BroadcastReceiver {
	private final static String TAG = "MyReceiver";
	private static final String DefaultMessage = "您的乐康账号已经在其它设备上登录！如果不是您本人的操作，请注意您的账号安全！";
	private NotificationManager nm;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The NotificationManager is looked up once per receiver instance and then reused.
		if(nm==null)
			nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = intent.getExtras();
		Util.i(TAG, "onReceive - " + intent.getAction() + ", extras: " + AndroidUtil.printBundle(bundle));
		// 根据intent中的Action分别处理不同的接收过来的消息
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 用户注册SDK
			Util.i(TAG, "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 接收到推送下来的自定义消息
			Util.i(TAG, "接受到推送下来的自定义消息");
			receivingMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// 接收到推送下来的通知
			Util.i(TAG, "接受到推送下来的通知");
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 用户点击打开了通知
			Util.i(TAG, "用户点击打开了通知");
			openNotification(context, bundle);
		} else {
			Util.i(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	private void receivingMessage(Context context, Bundle bundle) {
		String messageTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
		Util.i(TAG, "title   : " + messageTitle);
		
		String messageText = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		Util.i(TAG, "message : " + messageText);
		
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Util.i(TAG, "extras  : " + extras);
		AppContext app = (AppContext)context.getApplicationContext();
		try {
			JSONObject basedata = new JSONObject(extras);
			// optInt yields 0 when type is absent, which falls to the default case.
			int type = basedata.optInt("type");
			switch (type) {
			// Types 207 and 208 raise both the regular in-app notification and a push-box
			// notification that opens AppPushbox.
			case 207:
			case 208:		
				NotifyUtil.addAppNotify(context, messageText, messageTitle, messageText, PrimaryActivity.class, -1);
				NotifyUtil.sosPushBoxNotify(context, messageText, messageTitle, messageText, AppPushbox.class, -1);
				break;
			case 999:
				// 账号在其它设备登录，退出当前登录
				if(UserSP.getUserInfo(context)!=null){
					// For 999 the notification points at LoginActivity rather than
					// PrimaryActivity.
					NotifyUtil.addAppNotify(context, messageText, messageTitle, messageText, LoginActivity.class, -1);
					Util.toastS(context, "您的乐康账号已经在其它设备上登录！如果不是您本人的操作，请注意您的账号安全！");
					app.Logout();
					app.cleanCookie();
					app.clearAppCache();// 清除缓存
					// AppExit comes last, after the logout, cookie and cache steps have run.
					AppManager.getAppManager().AppExit(context);
				}
				break;
			default:
				NotifyUtil.addAppNotify(context, messageText, messageTitle, messageText, PrimaryActivity.class, -1);
				break;
			}
		} catch (JSONException e) {
			// When extras is not valid JSON, it is logged and no notification or logout happens.
			e.printStackTrace();
			Util.w(TAG, "Unexpected: extras is not a valid json", e);
			return;
		}		
	}
	
	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Util.i(TAG, " title : " + title);
		
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Util.i(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Util.i(TAG, "extras : " + extras);
		AppContext app = (AppContext)context.getApplicationContext();
		try {
			JSONObject basedata = new JSONObject(extras);
			int type = basedata.optInt("type");
			// Only type 999 is acted on here; other arrived notifications are only logged.
			switch (type) {
			case 999:
				if(UserSP.getUserInfo(context)!=null){
					Util.toastS(context, "您的乐康账号已经在其它设备上登录！如果不是您本人的操作，请注意您的账号安全！");
					app.Logout();
					app.cleanCookie();
					app.clearAppCache();// 清除缓存
					AppManager.getAppManager().AppExit(context);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Util.w(TAG, "Unexpected: extras is not a valid json", e);
			return;
		}		
	}
	

	private void openNotification(final Context context, Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			JSONObject basedata = new JSONObject(extras);
			int type = basedata.optInt("type");
			switch (type) {
			case 999:
				Intent intent = new Intent(context, LoginActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the receiver's Context is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			}		
		} catch (Exception e) {
			Util.w(TAG, "Unexpected: extras is not a valid json", e);
			return;
		}
	}
}
