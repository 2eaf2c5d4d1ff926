/*
 * Wraps network, HTTP status, protocol and parsing failures in one checked exception. The factory
 * used fixes the kind, which makeToast uses to pick the user's text. The constructor is private,
 * so the four factories are the only way to create one.
 */
package net.tortavia.app;

import android.content.Context;
import android.widget.Toast;

import yx.nianjia.com.cn.R;

/**
 * 应用程序异常类：网络、HTTP 状态码与数据解析的错误统一包装成此异常
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 网络连接错误 */
	private final static byte TYPE_NETWORK = 0x01;
	/** HTTP 状态码错误（非 200） */
	private final static byte TYPE_HTTP_CODE = 0x02;
	/** HTTP 协议错误 */
	private final static byte TYPE_HTTP_ERROR = 0x03;
	/** 数据解析错误（JSON / XML） */
	private final static byte TYPE_XML = 0x04;

	private final byte type;
	private final int code;

	private AppException(byte type, int code, Exception excp) {
		// Without a cause the message comes from the code, so http(404) reads "http status 404".
		super(excp != null ? excp.getMessage() : "http status " + code, excp);
		this.type = type;
		this.code = code;
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	/**
	 * 按错误类型提示用户
	 */
	public void makeToast(Context ctx) {
		String text;
		switch (type) {
		case TYPE_NETWORK:
			text = ctx.getString(R.string.error_network);
			break;
		case TYPE_HTTP_CODE:
			// Only a bad status code adds its number, giving the load-failed text followed by
			// "(500)" for status 500.
			text = ctx.getString(R.string.load_failed) + "(" + code + ")";
			break;
		// Protocol and parse errors share the plain load-failed text.
		default:
			text = ctx.getString(R.string.load_failed);
			break;
		}
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}
}
