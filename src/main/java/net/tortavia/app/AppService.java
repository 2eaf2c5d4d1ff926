/*
 * Posts a Tweet from the start intent on a new background thread, then shows the server's message,
 * or a failure text, as a toast on the main thread. Each start ends with stopSelf(startId), which
 * stops the service only once the latest start has finished.
 */
package net.tortavia.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obdetra.health.AppContext;

import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.common.Util;

/**
 * 后台发表动态：收到 extra "tweet" 后在工作线程中上传（文字与图片），完成后提示结果
 */
public class AppService extends Service {

	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Tweet tweet = intent == null ? null : (Tweet) intent.getSerializableExtra("tweet");
		if (tweet == null) {
			stopSelf(startId);
			// Not sticky: a start without a tweet ends at once, and the system does not restart
			// the service with a null intent.
			return START_NOT_STICKY;
		}
		final AppContext app = (AppContext) getApplication();
		new Thread() {
			@Override
			public void run() {
				String message;
				try {
					Result res = ApiClient.postTweet(app, tweet);
					message = res.getMessage();
				} catch (AppException e) {
					e.printStackTrace();
					message = "发表失败";
				}
				final String toast = message;
				// The toast and stopSelf run through the main-looper handler made in onCreate.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastS(app, toast);
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
