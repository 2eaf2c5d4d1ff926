package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Small replacement for the okhttputils library: reads a request's answer on the network thread
 * and receives it (or the failure) on the main thread.
 */
public abstract class Callback<T> {
	public abstract T parseNetworkResponse(Response response, int id) throws Exception;

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(T response, int id);
}
