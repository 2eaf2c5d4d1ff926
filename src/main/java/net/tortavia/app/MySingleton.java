package net.tortavia.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局共用的 Volley 请求队列
 */
public class MySingleton {

	private static MySingleton mInstance;
	private RequestQueue mRequestQueue;

	private MySingleton(Context context) {
		// 用 ApplicationContext 建队列，避免持有 Activity
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized MySingleton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MySingleton(context);
		}
		return mInstance;
	}

	/** 共用的请求队列（未建时为 null） */
	public static RequestQueue getRequestQueue() {
		return mInstance == null ? null : mInstance.mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		mRequestQueue.add(req);
	}
}
