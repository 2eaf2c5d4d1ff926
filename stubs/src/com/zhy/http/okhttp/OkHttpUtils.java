package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Small replacement for the okhttputils library: it holds the app's OkHttp client and hands the
 * requests on to okhttp3.
 */
public class OkHttpUtils {
	private static OkHttpUtils instance;
	private final OkHttpClient client;

	private OkHttpUtils(OkHttpClient client) {
		this.client = client == null ? new OkHttpClient() : client;
	}

	public static OkHttpUtils initClient(OkHttpClient client) {
		instance = new OkHttpUtils(client);
		return instance;
	}

	public static OkHttpUtils getInstance() {
		if (instance == null)
			initClient(null);
		return instance;
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	/** A form POST (text fields and files, multipart when there are files). */
	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	/** Where the callbacks run: the main thread. */
	public static Handler getDelivery() {
		return new Handler(Looper.getMainLooper());
	}
}
