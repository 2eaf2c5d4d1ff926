package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Plain stand-in for the old WeChat open SDK, an outside app that can't be had here. The API it
 * makes answers from the device: WeChat counts as installed (and supporting the API) only when its
 * package is installed; registering just remembers the app id. WeChat opens an app's entry screen
 * with the type of its answer in the intent (COMMAND_TYPE); handleIntent hands the screen that answer,
 * always not done (ERR_COMM): nothing can be paid through the stand-in, so a payment (type 5) is unpaid.
 */
public class WXAPIFactory {
	static final String WECHAT_PACKAGE = "com.tencent.mm";
	/** The intent extra in which WeChat names the type of the answer it brings. */
	public static final String COMMAND_TYPE = "_wxapi_command_type";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Object type = intent == null || intent.getExtras() == null ? null : intent.getExtras().get(COMMAND_TYPE);
				if (type == null || !String.valueOf(type).matches("-?\\d+"))
					return false;
				final int commandType = Integer.parseInt(String.valueOf(type));
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return commandType;
					}
				};
				resp.errCode = BaseResp.ERR_COMM;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
