package com.tencent.mm.sdk.modelbase;

/**
 * Plain stand-in for the old WeChat open SDK's answer that WeChat hands an app's entry screen after
 * a request (type 5: a payment). errCode 0 means done; the stand-in's answers are never 0 for a
 * payment, as nothing can be paid through it (see IWXAPI.handleIntent).
 */
public abstract class BaseResp {
	/** The payment was not made: WeChat's general error code. */
	public static final int ERR_COMM = -1;

	public int errCode;
	public String errStr;

	public abstract int getType();
}
