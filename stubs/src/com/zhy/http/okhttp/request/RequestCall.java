/*
 * Builds the POST once in the constructor, URL-encoded when there are no files and multipart
 * otherwise, and execute sends it asynchronously through the shared client, posting the callback
 * onto the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Small replacement for the okhttputils library: sends a built request through the app's OkHttp
 * client and hands the answer (or the failure) to the callback on the main thread.
 */
public class RequestCall {
	private final Request request;

	public RequestCall(String url, Map<String, String> params, List<String[]> fileNames, List<File> files) {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> param : params.entrySet())
				form.add(param.getKey(), param.getValue());
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> param : params.entrySet())
				multipart.addFormDataPart(param.getKey(), param.getValue());
			for (int i = 0; i < files.size(); i++)
				multipart.addFormDataPart(fileNames.get(i)[0], fileNames.get(i)[1],
						RequestBody.create(MediaType.parse("application/octet-stream"), files.get(i)));
			body = multipart.build();
		}
		request = new Request.Builder().url(url).post(body).build();
	}

	public <T> void execute(final Callback<T> callback) {
		// The id is fixed at 0 in this stub, whereas okhttputils passes the id set on the request
		// builder.
		final int id = 0;
		OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				OkHttpUtils.getDelivery().post(() -> callback.onError(call, e, id));
			}

			@Override
			public void onResponse(final Call call, Response response) {
				try {
					if (!response.isSuccessful())
						throw new IOException("request failed, response's code is : " + response.code());
					final T answer = callback.parseNetworkResponse(response, id);
					OkHttpUtils.getDelivery().post(() -> callback.onResponse(answer, id));
				} catch (final Exception e) {
					OkHttpUtils.getDelivery().post(() -> callback.onError(call, e, id));
				} finally {
					response.close();
				}
			}
		});
	}
}
