/*
 * Reads app update info from a JSON object into fields that have no setters, so getUpdateInfo is
 * the only way to fill them.
 */
package net.velsaro.app.bean;

import org.json.JSONObject;

/**
 * 应用更新信息：服务器答复中的 updatejson（版本号、版本名、安装包大小、更新说明、下载地址）
 */
public class Update {
	private int versionCode;
	private String versionName;
	private String app_size;
	private String updateLog;
	private String downloadUrl;

	/**
	 * 解析 updatejson；为 null 时返回 null
	 */
	public static Update getUpdateInfo(JSONObject json) {
		if (json == null) {
			return null;
		}
		Update update = new Update();
		// Missing fields fall back to 0 or the empty string, so the getters never return null. A
		// caller sees versionCode 0 when the field is absent, and should treat that as "no
		// version" rather than as a real version.
		update.versionCode = json.optInt("versionCode", 0);
		update.versionName = json.optString("versionName", "");
		update.app_size = json.optString("app_size", "");
		update.updateLog = json.optString("updateLog", "");
		update.downloadUrl = json.optString("downloadUrl", "");
		return update;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getApp_size() {
		return app_size;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
