/*
 * Sends a Volley POST whose form fields are the map given at construction. The reply body is
 * decoded with the charset from its headers, or UTF-8 when none is named, and parsed as a
 * JSONObject. A good parse goes to the success listener; a bad charset or bad JSON goes to the
 * error listener as a ParseError.
 */
package net.velsaro.app.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley 的表单 POST 请求：参数按 application/x-www-form-urlencoded 提交，返回 JSONObject
 */
public class NormalPostRequest extends Request<JSONObject> {

	private Map<String, String> mMap;
	private Response.Listener<JSONObject> mListener;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Request.Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes this map as the request body. A null or empty map sends no body.
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			// The cache entry built from the response headers lets Volley cache the reply.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// With a null listener the parsed reply is dropped without error.
		if (mListener != null)
			mListener.onResponse(response);
	}
}
