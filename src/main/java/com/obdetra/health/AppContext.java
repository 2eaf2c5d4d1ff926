/*
 * Application subclass that sets up push, HTTP clients, analytics and SDKs at process start, then
 * serves the rest of the app as a shared gateway for login state read from UserSP, key/value
 * settings stored through AppConfig, files under the app's files directory, and network requests.
 * Most fetch helpers follow one pattern. When the device is online and either no
 * "cache_<key>.data" file exists or the caller forces a fetch, they add a "sign" token, request
 * the URL and may write the raw response to that file. On an AppException they fall back to the
 * file, and offline they read the file alone. The Volley helpers use requestQueue, which onCreate
 * creates, so they work only after onCreate has run.
 */
package com.obdetra.health;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.calrotra.walle.core.WalleConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.MethodsCompat;
import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.lib.base.network.IRCDataErrorLister;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.tortavia.app.AppConfig;
import net.tortavia.app.AppException;
import net.tortavia.app.Constant;
import net.tortavia.app.MySingleton;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.NormalPostRequest;
import net.velsaro.app.bean.FamilyItem;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.bean.Notice;
import net.velsaro.app.bean.PrivateCustom;
import net.velsaro.app.bean.PrivateCustomList;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.common.Util;

import okhttp3.OkHttpClient;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 * 
 * 
 */
public class AppContext extends Application {
	/**
	 * Codes returned by getNetworkType; 0 there means no usable network.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	public static final int PAGE_SIZE = 20;// 默认分页大小
	/**
	 * 60 * 60000 ms = 3,600,000 ms, one hour; isCacheDataFailure treats cache files older than
	 * this as stale.
	 */
	private static final int CACHE_TIME = 60 * 60000;// 缓存失效时间

	
	/**
	 * Assigned in onCreate from the "config" preferences file, the same file name that every sign
	 * token call passes to Util.getDataToken.
	 */
	private static SharedPreferences sp;
	@Override
	public void onCreate() {
		super.onCreate();

		// Runs first in startup, so OkHttpUtils has its configured client before any other setup
		// step below.
		init();
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);

		//启动极光推送
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
		LogUtil.debug(false);
		// This queue serves httpGet, httpGetCacheData and httpPostNormalEx; httpGetEx uses
		// MySingleton's queue instead.
		requestQueue = Volley.newRequestQueue(this);
		//X框架
		x.Ext.init(this);
		x.Ext.setDebug(false); // 是否输出debug日志

		//友盟
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

		//加载用户信息
		loadUserInfo();
		RCSDKManage.setDebug(false);// 设置SDK日志输出
		// The error callback is empty, so data errors reported by this SDK are dropped here.
		RCSDKManage.getInstance().init(this, new IRCDataErrorLister() {
			@Override
			public void error(Context context, int code, String message) {
			}
		});
		WalleConfig.setDebug(false);
		registerActivityLifecycleCallbacks(net.tortavia.app.AppManager.getAppManager());// 记录打开的 Activity，AppExit 时全部关闭

	}

	/**
	 * 从MySp中加载用户信息
	 */
	public void loadUserInfo() {
		// Keeps the stored user in the user field; getLoginUid, isLogin and getLoginInfo do not
		// use this field and re-read UserSP on every call.
		this.user = UserSP.getUserInfo(AppContext.this);
	}

	/**
	 * 当前登录用户的 ID，未登录时为 0
	 */
	public int getLoginUid() {
		UserModel stored = UserSP.getUserInfo(this);
		// A missing stored user or a missing id both give 0; a stored id of 57 gives 57.
		return stored == null || stored.getId() == null ? 0 : stored.getId().intValue();
	}

	/**
	 * 是否已登录（与 UserSP 保存的是同一个用户）
	 */
	public boolean isLogin() {
		// A stored user without an id counts as logged out, because getLoginUid then gives 0.
		return getLoginUid() != 0;
	}

	/**
	 * 旧版界面读取的登录用户：由 UserSP 保存的用户生成，未登录时 uid 为 0
	 */
	public User getLoginInfo() {
		// Always returns a new non-null User; with no stored user its fields keep User's defaults,
		// and stored null fields become "".
		User login = new User();
		UserModel stored = UserSP.getUserInfo(this);
		if (stored != null) {
			login.setUid(getLoginUid());
			login.setAccount(stored.getAccount() == null ? "" : stored.getAccount());
			login.setName(stored.getNickname() == null ? "" : stored.getNickname());
			login.setFace(stored.getHeadImg() == null ? "" : stored.getHeadImg());
			login.setMobile(stored.getPhone() == null ? "" : stored.getPhone());
		}
		return login;
	}

	/**
	 * Same as getLoginInfo; every call builds a fresh User.
	 */
	public User getLoginUser() {
		return getLoginInfo();
	}

	/**
	 * 旧版界面保存登录用户：写入 UserSP，保留其中已有的其它资料
	 */
	public void saveLoginInfo(User login) {
		Gson gson = new Gson();
		UserModel stored = UserSP.getUserInfo(this);
		// Starting from the stored user's JSON form keeps fields that User does not carry; the
		// property names written below must match UserModel's Gson field names to land in the
		// rebuilt object.
		JsonObject json = stored == null ? new JsonObject() : gson.toJsonTree(stored).getAsJsonObject();
		// A uid of 0 means "no id", so an already stored id is left as it is.
		if (login.getUid() != 0) {
			json.addProperty("id", login.getUid());
		}
		json.addProperty("account", login.getAccount());
		json.addProperty("nickname", login.getName());
		json.addProperty("headImg", login.getFace());
		UserSP.setUserInfo(this, gson.fromJson(json, UserModel.class));
		// Reloads so the user field matches what was just written.
		loadUserInfo();
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		// Reloads after clearing so the user field reflects the cleared store.
		UserSP.clear(this);
		loadUserInfo();
	}

	/**
	 * 判断当前版本是否兼容目标版本的方法
	 * 
	 * @param VersionCode
	 * @return
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		// For example, SDK_INT 28 against FROYO (8) gives true.
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		return currentVersion >= VersionCode;
	}

	/**
	 * 获取App安装包信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			// Never returns null; if the lookup fails, an empty PackageInfo with default fields is
			// returned.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/**
	 * 用户注销
	 */
	public void Logout() {
		// Clears ApiClient's cookies, the stored user and the "cookie" property, and resets
		// usertype to 0; isLogin reads UserSP directly, so it reports logged out right after this
		// call.
		ApiClient.cleanCookie();
		UserSP.clear(AppContext.this);
		cleanCookie();
		this.usertype = 0;
	}

	public Handler getUnLoginHandler() {
		// Sending a message with what == 1 shows the login-error toast; other what values are
		// ignored.
		return this.unLoginHandler;
	}

	/**
	 * 清除用户头像
	 */
	public void cleanUserFace() {
		removeProperty("user.face");
	}

	/**
	 * 保存家庭信息
	 */
	public void saveFamilyInfo(final FamilyItem family) {
		// The anonymous Properties subclass fills both keys in its initializer, so they reach
		// AppConfig in one set call; health is stored as its decimal string.
		this.setProperties(new Properties(){
			{
				setProperty("fa.health", String.valueOf(family.getHealth()));
				setProperty("fa.fsname", family.getFsname());
			}
		});
	}

	/**
	 * 获取家庭信息
	 */
	public FamilyItem getFamilyInfo(){
		FamilyItem family = new FamilyItem();
		// A missing or non-numeric health property reads back as 0 through toInt's default.
		family.setHealth(StringUtils.toInt(getProperty("fa.health"), 0));
		family.setFsname(getProperty("fa.fsname"));
		return family;
	}

	/**
	 * 是否加载显示文章图片
	 */
	public boolean isLoadImage() {
		// Missing or empty keeps the stated default; otherwise the stored text goes through
		// StringUtils.toBool. The perf_voice, perf_checkup, perf_scroll and perf_httpslogin
		// readers below use the same pattern with their own defaults.
		String perf_loadimage = getProperty("perf_loadimage");
		// 默认是加载的
		if (StringUtils.isEmpty(perf_loadimage))
			return true;
		else
			return StringUtils.toBool(perf_loadimage);
	}

	/**
	 * 设置是否加载文章图片
	 * 
	 * @param b
	 */
	public void setConfigLoadimage(boolean b) {
		// String.valueOf writes "true" or "false", the text isLoadImage later passes to toBool.
		setProperty("perf_loadimage", String.valueOf(b));
	}

	/**
	 * 是否声音
	 */
	public boolean isVoice() {
		String perf_voice = getProperty("perf_voice");
		// 默认是开启的
		if (StringUtils.isEmpty(perf_voice))
			return true;
		else
			return StringUtils.toBool(perf_voice);
	}

	public void setConfigVoice(boolean b) {
		setProperty("perf_voice", String.valueOf(b));
	}

	/**
	 * 是否从首页 开始
	 */
	public boolean isCheckUp() {
		String perf_checkup = getProperty("perf_checkup");
		// 默认是否 打开
		if (StringUtils.isEmpty(perf_checkup))
			return true;
		else
			return StringUtils.toBool(perf_checkup);
	}

	public void setConfigCheckUp(boolean b) {
		setProperty("perf_checkup", String.valueOf(b));
	}

	/**
	 * 是否滚动
	 */
	public boolean isScroll() {
		String perf_scroll = getProperty("perf_scroll");
		// 默认不滚动
		if (StringUtils.isEmpty(perf_scroll))
			return false;
		else
			return StringUtils.toBool(perf_scroll);
	}

	public void setConfigScroll(boolean b) {
		setProperty("perf_scroll", String.valueOf(b));
	}

	/**
	 * 是否是https访问
	 */
	public boolean isHttpsLogin() {
		String perf_httpslogin = getProperty("perf_httpslogin");
		// 默认不使用https
		if (StringUtils.isEmpty(perf_httpslogin))
			return false;
		else
			return StringUtils.toBool(perf_httpslogin);
	}

	public void setConfigHttpsLogin(boolean b) {
		setProperty("perf_httpslogin", String.valueOf(b));
	}

	/**
	 * 清除保存的Cookie
	 */
	public void cleanCookie() {
		// Removes only the "cookie" property; Logout calls this together with
		// ApiClient.cleanCookie.
		removeProperty("cookie");
	}

	private boolean isReadDataCache(String cachefile) {
		// Counts as readable only when readObject returns a non-null object; a file that fails
		// with InvalidClassException is deleted as a side effect.
		return readObject(cachefile) != null;
	}

	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// Takes a full file name resolved under the files directory, and checks existence only,
		// not age.
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	public boolean isExistDatafile(String collectionname) {
		boolean exist = false;
		// Key "news" maps to "cache_news.data", the name setDiskCache and getDiskCache use; the
		// fetch helpers use this check to decide whether a cached copy exists.
		File data = getFileStreamPath("cache_" + collectionname + ".data");
		if (data.exists())
			exist = true;
		return exist;
	}

	public boolean deleteDatafile(String collectionname) {
		boolean delstate = false;
		File data = getFileStreamPath("cache_" + collectionname + ".data");
		if (data.exists()) {
			// Returns false both when the file is absent and when deletion fails.
			delstate = data.delete();
		}
		return delstate;

	}

	// 判断缓存是否失效
	public boolean isCacheDataFailure(String cachefile) {
		// Takes a full file name, not a key. A file modified 90 minutes ago gives 5,400,000 >
		// 3,600,000 and is stale; one modified 30 minutes ago is not. A missing file is always
		// stale.
		boolean failure = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists()
				&& (System.currentTimeMillis() - data.lastModified()) > CACHE_TIME)
			failure = true;
		else if (!data.exists())
			failure = true;
		return failure;
	}

	/**
	 * 清除app缓存
	 */
	public void clearAppCache() {
		// 清除缓存目录
		File file = getCacheDir(); 
		if (file != null && file.exists() && file.isDirectory()) {
			// File.delete fails on non-empty directories, so nested folders can survive this pass;
			// the recursive clearCacheFolder call on getCacheDir below empties them.
			for (File item : file.listFiles()) {
				item.delete();
			}
			file.delete();
		}
		// Removes the WebView databases and their -shm/-wal companion files by name;
		// deleteDatabase returns false for names that do not exist.
		deleteDatabase("webview.db");
		deleteDatabase("webview.db-shm");
		deleteDatabase("webview.db-wal");
		deleteDatabase("webviewCache.db");
		deleteDatabase("webviewCache.db-shm");
		deleteDatabase("webviewCache.db-wal");
		// 清除数据缓存
		clearCacheFolder(getFilesDir(), System.currentTimeMillis());
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
		// 2.2版本才有将应用缓存转移到sd卡的功能
		if (isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
			clearCacheFolder(MethodsCompat.getExternalCacheDir(this),
					System.currentTimeMillis());
		}
		//清除配置缓存
		Set<Object> kset = this.getProperties().keySet();
		// Only property keys starting with "temp" are removed; settings such as APP_UNIQUEID and
		// the perf_ flags survive.
		for (Object k : kset) {
			if (k.toString().startsWith("temp"))
				removeProperty(k.toString());
		}
	}

	/**
	 * 清除 files 目录里的缓存文件
	 */
	public void clearFilesCache() {
		clearCacheFolder(getFilesDir(), System.currentTimeMillis());
	}

	/**
	 * 清除缓存目录
	 */
	public void clearCacheDir() {
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
	}

	/**
	 * 清除外部存储上的缓存目录
	 */
	public void clearExternalCache() {
		clearCacheFolder(MethodsCompat.getExternalCacheDir(this), System.currentTimeMillis());
	}

	/**
	 * 系统版本是否不低于 versionCode
	 */
	public static boolean isSdkAtLeast(int versionCode) {
		// Same check as isMethodsCompat.
		return android.os.Build.VERSION.SDK_INT >= versionCode;
	}

	/**
	 * 清除登录信息
	 */
	public void clearSharedPreferences() {
		// Clears every key in the "user_data" preferences file; commit writes synchronously before
		// returning.
		SharedPreferences sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 清除缓存目录
	 * 
	 * @param dir
	 *            目录
	 * @param curTime
	 *            当前系统时间
	 * @return
	 */
	private int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		// A null dir or a non-directory deletes nothing and returns 0.
		if (dir != null && dir.isDirectory()) {
			try {
				// Recurses into a subdirectory first, so the subdirectory is empty by the time its
				// own delete is tried. Both files and emptied directories count toward the
				// returned total.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	/**
	 * 将对象保存到内存缓存中
	 * 
	 * @param key
	 * @param value
	 */
	public void setMemCache(String key, Object value) {
		// Hashtable is synchronized and throws NullPointerException for a null key or value;
		// entries live only in memory for the life of the process.
		memCacheRegion.put(key, value);
	}

	/**
	 * 从内存缓存中获取对象
	 * 
	 * @param key
	 * @return
	 */
	public Object getMemCache(String key) {
		return memCacheRegion.get(key);
	}

	/**
	 * 保存磁盘缓存
	 * 
	 * @param key
	 * @param value
	 * @throws IOException
	 */
	public void setDiskCache(String key, String value) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = this
					.openFileOutput("cache_" + key + ".data", Context.MODE_PRIVATE);
			fos.write(value.getBytes());
			fos.flush();
		} finally {
			try {
				// If openFileOutput threw, fos is null and the close fails inside this catch, so
				// the original exception is the one that propagates.
				fos.close();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}

	/**
	 * 获取磁盘缓存数据
	 * 
	 * @param key
	 * @return
	 * @throws IOException
	 */
	public String getDiskCache(String key) throws IOException {
		FileInputStream fis = null;
		try {
			// A missing file throws FileNotFoundException, an IOException; the fetch helpers rely
			// on this to detect "no cache".
			fis = openFileInput("cache_" + key + ".data");
			// For a local file, available() gives the remaining length, so one read loads the
			// whole file; the bytes are decoded with the default charset.
			byte[] datas = new byte[fis.available()];
			fis.read(datas);
			String string = new String(datas);
			return string;
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}

	/**
	 * 读取对象
	 * 
	 * @param file
	 * @return
	 */
	public Serializable readObject(String file) {
		// Returns null for a missing file, a FileNotFoundException or any deserialization failure.
		// Only an InvalidClassException also deletes the file, so the next read finds nothing
		// instead of failing again.
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				// ois or fis may still be null when opening failed; the resulting exceptions are
				// swallowed so both close attempts run.
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public boolean containsProperty(String key) {
		// Loads the full Properties set from AppConfig just to test one key.
		Properties props = getProperties();
		return props.containsKey(key);
	}

	public void setProperties(Properties ps) {
		// Every property accessor below delegates to the shared AppConfig instance, so all
		// settings, flags and "temp" entries share one store.
		AppConfig.getAppConfig(this).set(ps);
	}

	public Properties getProperties() {
		return AppConfig.getAppConfig(this).get();
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void removeProperty(String... key) {
		// Accepts several keys, so one call can remove a batch.
		AppConfig.getAppConfig(this).remove(key);
	}

	/**
	 * Fetches only when online and either no cache file exists or ishttpget forces it. With key
	 * "news", an existing cache_news.data and ishttpget false, the cache is read even when online.
	 * The result is null when offline with no cache.
	 */
	public JSONObject getJSONObject(String key, String url, boolean ishttpget,
									HashMap param) throws Exception {
		JSONObject json = null;
		if (isNetworkConnected()
				&& (!isExistDatafile(key) || ishttpget)) {
			try {
				// The caller's map is changed in place and keeps the "sign" entry after the call.
				param.put("sign",
						Util.getDataToken(AppContext.this, "config",
								"data_token"));
				InputStream stream = ApiClient.getInputStream(
						AppContext.this, url, param);
				String jsonstring = StringUtils.inputStream2String(stream);
				LogUtil.d("AppContext", "params:"+param);
				LogUtil.d("AppContext", "result->"+jsonstring);
				json = new JSONObject(jsonstring);
				// Only responses whose "type" field is true are cached, so a failed reply never
				// replaces a good cached one.
				if (json != null && json.optBoolean("type", false))
					setDiskCache(key, jsonstring);
			} catch (AppException e) {
				// Falls back to the cached copy on AppException. With no cache, getDiskCache's
				// FileNotFoundException is caught, json stays null and the original AppException
				// is rethrown. A cached file that is not JSON throws JSONException instead.
				try {
					json = new JSONObject(getDiskCache(key));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (json == null) {
					throw e;
				}
			}
		} else {
			try {
				if (isExistDatafile(key)) {
					json = new JSONObject(getDiskCache(key));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 旧版关爱页的同一请求（getJSONObject），只抛出读写、解析与网络异常
	 */
	public JSONObject getJsonObject(String key, String url, boolean ishttpget,
									HashMap param) throws IOException, AppException, JSONException {
		// Same request as getJSONObject(key, url, ishttpget, param), but any exception outside the
		// declared and runtime types is wrapped through AppException.network, so callers only
		// handle IOException, AppException and JSONException.
		try {
			return getJSONObject(key, url, ishttpget, param);
		} catch (IOException | AppException | JSONException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw AppException.network(e);
		}
	}

	/**
	 * POST variant: the list gains a "sign" pair, and the request goes through
	 * ApiClient.common_Post. The network and cache checks use this instance, while the token and
	 * request use the appcontext argument. Caching and fallback follow the rule above.
	 */
	public JSONObject getJSONObject(AppContext appcontext, String key,
									String url, boolean ishttpget,
									ArrayList<NameValuePair> param) throws Exception {
		JSONObject json = null;
		if (isNetworkConnected()
				&& (!isExistDatafile(key) || ishttpget)) {
			try {
				param.add(new NameValuePair("sign", Util.getDataToken(
						appcontext, "config", "data_token")));
				InputStream stream = ApiClient.common_Post(appcontext,
						url, param, null);
				String jsonstring = StringUtils.inputStream2String(stream);
				json = new JSONObject(jsonstring);
				if (json != null && json.optBoolean("type", false))
					setDiskCache(key, jsonstring);
			} catch (AppException e) {
				try {
					json = new JSONObject(getDiskCache(key));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (json == null) {
					throw e;
				}
			}
		} else {
			try {
				if (isExistDatafile(key)) {
					json = new JSONObject(getDiskCache(key));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	public JSONObject getJSONObject(int channelid, String key, String url,
									boolean ishttpget, HashMap param) throws Exception {
		JSONObject json = null;
		if (isNetworkConnected()
				&& (!isExistDatafile(key) || ishttpget)) {
			try {
				param.put("sign",
						Util.getDataToken(AppContext.this, "config",
								"data_token"));
				InputStream stream = ApiClient.getInputStream(
						AppContext.this, url, param);
				String jsonstring = StringUtils.inputStream2String(stream);
				// With channelid 0, any non-null response is cached before parsing and whatever
				// its "type"; non-JSON text is written to the cache and then fails in the
				// JSONObject constructor below.
				if (jsonstring != null&& channelid == 0)
					setDiskCache(key, jsonstring);
				json = new JSONObject(jsonstring);
			} catch (AppException e) {
				try {
					json = new JSONObject(getDiskCache(key));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (json == null) {
					throw e;
				}
			}
		} else {
			try {
				if (isExistDatafile(key)) {
					json = new JSONObject(getDiskCache(key));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	public JSONObject blegetJSONObject(String key, String stream,
									   boolean ishttpget) throws Exception {
		JSONObject json = null;
		// The given text is parsed first and written as the cache for the key only if it parses.
		// If anything fails, the cached file for the key is parsed instead.
		if (!isExistDatafile(key) || ishttpget) {
			// No network check here. A stream that fails to parse with no cache file rethrows the
			// parse exception, because the FileNotFoundException from getDiskCache is caught and
			// json stays null.
			try {
				String jsonstring = stream;
				json = new JSONObject(jsonstring);
				setDiskCache(key, jsonstring);
			} catch (Exception e) {
				try {
					Util.println("key-----"+key);

					Util.println(getDiskCache(key)+"----getDiskCache(key)");
					json = new JSONObject(getDiskCache(key));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (json == null) {
					throw e;
				}
			}
		} else {
			try {
				if (isExistDatafile(key)) {
					// Reads the cache file twice, once for the log line and once to parse.
					Util.println(getDiskCache(key)+"--2--getDiskCache(key)");
					json = new JSONObject(getDiskCache(key));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Returns the raw text instead of a JSONObject; the text is parsed only to test "type" before
	 * caching, so a non-JSON response throws JSONException.
	 */
	public String getString(String key, String url, boolean ishttpget,
							HashMap param) throws Exception {
		String jsonstring = null;
		if (isNetworkConnected()
				&& (!isExistDatafile(key) || ishttpget)) {
			try {
				param.put("sign",
						Util.getDataToken(AppContext.this, "config",
								"data_token"));
				InputStream stream = ApiClient.getInputStream(
						AppContext.this, url, param);
				jsonstring = StringUtils.inputStream2String(stream);
				JSONObject json = new JSONObject(jsonstring);
				if (json != null && json.optBoolean("type", false))
					setDiskCache(key, jsonstring);
			} catch (AppException e) {
				try {
					jsonstring = getDiskCache(key);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (jsonstring == null) {
					throw e;
				}
			}

		} else {
			try {
				if (isExistDatafile(key)) {
					jsonstring = getDiskCache(key);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonstring;
	}

	public JSONString getJSONArray(int channelid, String key, String url,
								   boolean ishttpget, HashMap param) throws AppException {
		JSONString result = null;
		if (isNetworkConnected()
				&& 	(!isExistDatafile(key) || ishttpget)) {
			try {
				param.put("sign",
						Util.getDataToken(AppContext.this, "config",
								"data_token"));

				result = ApiClient.getJSONArrayget(AppContext.this, url, param);

				// Caches only for channelid 0. The cache key is set, and the notice is cleared
				// around the getfanhui call and restored afterwards, so the caller still receives
				// it. A failed cache write is logged and the network result is still returned.
				if (result != null && channelid == 0) {
					Notice notice = result.getNotice();
					result.setNotice(null);
					result.setCacheKey(key);
					try {
						setDiskCache(key, result.getfanhui());
					} catch (IOException e) {
						e.printStackTrace();
					}
					result.setNotice(notice);

				}
			} catch (AppException e) {
				try {
					// The JSONString constructor never yields null, so result is null here only
					// when getDiskCache threw, which lets the original AppException propagate.
					result = new JSONString(getDiskCache(key));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (result == null)
					throw e;

			}
		} else {
			try {
				// The offline or cached path always returns a non-null JSONString, an empty one
				// when the cache cannot be read.
				result = new JSONString(getDiskCache(key));
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			}
			if (result == null)
				result = new JSONString();
		}
		return result;
	}

	/**
	 * Same flow as getJSONArray, but no "sign" parameter is added.
	 */
	public JSONString UpdateMobile(int channelid, String key, String url,
								   boolean ishttpget, HashMap param) throws AppException {
		JSONString result = null;
		if (isNetworkConnected() && (!isExistDatafile(key) || ishttpget)) {
			try {
				result = ApiClient.getJSONArrayget(AppContext.this, url, param);
				if (result != null && channelid == 0) {
					Notice notice = result.getNotice();
					result.setNotice(null);
					result.setCacheKey(key);
					try {
						setDiskCache(key, result.getfanhui());
					} catch (IOException e) {
						e.printStackTrace();
					}
					result.setNotice(notice);

				}
			} catch (AppException e) {
				try {
					result = new JSONString(getDiskCache(key));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (result == null)
					throw e;

			}
		} else {
			try {
				result = new JSONString(getDiskCache(key));
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			}
			if (result == null)
				result = new JSONString();
		}
		return result;
	}

	public JSONString postJSONArray(int channelid, String key, String url,
									boolean ishttpget, HashMap param) throws AppException {
		JSONString result = null;
		Util.println(isExistDatafile(key) +"到这"+isNetworkConnected()+"里了"+ key);
		// POST counterpart using ApiClient.postJSONArrayget; no "sign" is added and there is no
		// notice handling when caching.
		if (isNetworkConnected() && (!isExistDatafile(key) || ishttpget)) {
			try {
				result = ApiClient.postJSONArrayget(AppContext.this, url, param, null);

				if (result != null && channelid == 0) {
					result.setCacheKey(key);
					try {
						setDiskCache(key, result.getfanhui());
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} catch (AppException e) {
				try {
					result = new JSONString(getDiskCache(key));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (result == null)
					throw e;

			}
		} else {
			try {
				result = new JSONString(getDiskCache(key));
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			}
			if (result == null)
				result = new JSONString();
		}
		return result;
	}

	/**
	 * 获取私人热线
	 * 
	 * @param pageIndex
	 *            页数
	 * @param pageSize
	 *            获取条数
	 * @param isReflush
	 *            是否刷新
	 * @return 私人热线列表
	 * @throws AppException
	 */
	public List<PrivateCustom> getPrivateCustomService(int pageIndex,
			int pageSize, boolean isReflush) throws AppException {
		List<PrivateCustom> list = new ArrayList<PrivateCustom>();
		// Cached in properties instead of a file; page 2 with size 20 uses key "getindex2_20".
		String key = "getindex" + pageIndex + "_" + pageSize;
		try {
			String jsonstring = null;
			if (isNetworkConnected()
					&& (!this.containsProperty(key) || isReflush)) {
				jsonstring = ApiClient.getPrivateCustomService(AppContext.this,
						pageIndex, pageSize);
			} else {
				jsonstring = getProperty(key);
			}
			if (jsonstring != null) {
				JSONObject json = new JSONObject(jsonstring);
				if (json.optBoolean("type", false)) {
					int pagesize = json.optInt("pagesize", 1);
					// Stores and parses the response only when "type" is true and the reported
					// pagesize is at least the requested size; a shorter page, or a missing
					// pagesize (read as 1) when more was requested, gives an empty list.
					if (pagesize >= pageSize) {
						setProperty(key, jsonstring);
						list = PrivateCustomList.fromJSON(jsonstring);
					}
				}
			}
		} catch (AppException e) {
			// AppException and JSONException are only logged, so callers get an empty list and
			// never see these errors.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public Result getResult(String url, HashMap param, String classname)
			throws Exception {
		// Offline or on AppException the caller gets an empty default Result instead of null; an
		// empty classname selects Result.fromJSON and any other value selects fromJSONExObject.
		Result result = new Result();
		if (isNetworkConnected()) {
			try {
				param.put("sign",
						Util.getDataToken(AppContext.this, "config",
								"data_token"));
				InputStream stream = ApiClient.getInputStream(
						AppContext.this, url, param);
				String jsonstring = StringUtils.inputStream2String(stream);
				if (StringUtils.isEmpty(classname))
					result = Result.fromJSON(jsonstring);
				else
					result = Result.fromJSONExObject(jsonstring, classname);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public Result getRegister(String url, HashMap param, String classname)
			throws Exception {
		Result result = new Result();
		if (isNetworkConnected()) {
			try {
				// Same as getResult, except that no "sign" is added to the parameters.
				InputStream stream = ApiClient.getInputStream(
						AppContext.this, url, param);
				String jsonstring = StringUtils.inputStream2String(stream);
				if (StringUtils.isEmpty(classname))
					result = Result.fromJSON(jsonstring);
				else
					result = Result.fromJSONExObject(jsonstring, classname);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public Result postResult(String url, ArrayList<NameValuePair> param,
							 String classname) throws Exception {
		Result result = new Result();
		if (isNetworkConnected()) {
			try {
				// Adds "sign" to the list, then posts through ApiClient.public_post; an empty
				// classname is passed as null.
				param.add(new NameValuePair("sign", Util.getDataToken(
						AppContext.this, "config", "data_token")));
				if (StringUtils.isEmpty(classname))
					result = ApiClient.public_post(AppContext.this,
							url, param, null,null);
				else
					result = ApiClient.public_post(AppContext.this,
							url, param, null,classname);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static JSONObject http_postex(AppContext appcontext, String url,
										 ArrayList<NameValuePair> postParameters, Map<String, File> files)
			throws AppException, IOException {
		String response = null;
		JSONObject json = null;
		try {
			response = StringUtils.inputStream2String(ApiClient.common_Post(
					appcontext, url, postParameters, files));
			// A reply that is not JSON is logged and yields null, while AppException and
			// IOException propagate.
			json = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}


	/**
	 * Never returns null. Offline or on AppException it returns a synthetic object with "type"
	 * false and a message, so callers can test "type" alone. A non-JSON reply still throws
	 * JSONException.
	 */
	public JSONObject postFormDataJSONObject(String url, Map params,
								   Map<String, File> fileLists) throws Exception {
		JSONObject json = null;
		if (isNetworkConnected()) {
			try {
				params.put("sign",
						Util.getDataToken(AppContext.this, "config",
								"data_token"));
				InputStream stream = ApiClient.postFormData(
						AppContext.this, url, params, fileLists);
				String jsonstring = StringUtils.inputStream2String(stream);
				json = new JSONObject(jsonstring);
			} catch (AppException e) {
				json = new JSONObject();
				json.put("type", false);
				json.put("msg", "服务器繁忙");
			}
		} else {
			json = new JSONObject();
			json.put("type", false);
			json.put("msg", "无网络，请稍候重试");
		}
		return json;
	}

	/**
	 * Same contract as postFormDataJSONObject, using a NameValuePair list and ApiClient.post.
	 */
	public JSONObject postJSONObject(String url,
									 ArrayList<NameValuePair> params, Map<String, File> fileLists)
			throws Exception {
		JSONObject json = null;
		if (isNetworkConnected()) {
			try {
				params.add(new NameValuePair("sign", Util.getDataToken(
						AppContext.this, "config", "data_token")));
				InputStream stream = ApiClient.post(AppContext.this,
						url, params, fileLists);
				String jsonstring = StringUtils.inputStream2String(stream);
				json = new JSONObject(jsonstring);
			} catch (AppException e) {
				json = new JSONObject();
				json.put("type", false);
				json.put("msg", "服务器繁忙");
			}
		} else {
			json = new JSONObject();
			json.put("type", false);
			json.put("msg", "无网络，请稍候重试");
		}
		return json;
	}

	public JSONObject getJSONObject(String key, String url, HashMap param)
			throws Exception {
		JSONObject json = null;
		// Always fetches when online and never reads the cache; the response is cached only when
		// "type" is true and the key is non-empty.
		if (isNetworkConnected()) {
			try {
				param.put("sign",
						Util.getDataToken(AppContext.this, "config",
								"data_token"));
				InputStream stream = ApiClient.getInputStream(
						AppContext.this, url, param);
				String jsonstring = StringUtils.inputStream2String(stream);
				json = new JSONObject(jsonstring);
				if (json != null && json.optBoolean("type", false)
						&& !StringUtils.isEmpty(key))
					setDiskCache(key, jsonstring);
			} catch (AppException e) {
				// The network call is what throws AppException, so json is still unset here and
				// the synthetic "server busy" object is returned.
				if (json == null) {
					json = new JSONObject();
					json.put("type", false);
					json.put("msg", "服务器忙，请稍候重试");
				}
			}
		} else {
			json = new JSONObject();
			json.put("type", false);
			json.put("msg", "无网络，请稍候重试");
		}
		return json;
	}

	/**
	 * 旧版界面以 Map 传参的同一请求
	 */
	public JSONObject getJSONObject(String key, String url, Map param)
			throws Exception {
		// Copies the Map into a new HashMap, so the "sign" entry goes into the copy and the
		// caller's map is left unchanged.
		return getJSONObject(key, url, new HashMap(param));
	}

	/**
	 * Uncached fetch with the same synthetic failure objects as the overloads above.
	 */
	public JSONObject getJSONObject(String url, HashMap param) throws Exception {
		JSONObject json = null;
		if (isNetworkConnected()) {
			try {
				param.put("sign",
						Util.getDataToken(AppContext.this, "config",
								"data_token"));
				InputStream stream = ApiClient.getInputStream(
						AppContext.this, url, param);
				String jsonstring = StringUtils.inputStream2String(stream);
				json = new JSONObject(jsonstring);
			} catch (AppException e) {

				json = new JSONObject();
				json.put("type", false);
				json.put("msg", "服务器忙，请稍候重试");

			}
		} else {
			json = new JSONObject();
			json.put("type", false);
			json.put("msg", "无网络，请稍候重试");
		}
		return json;
	}

	/**
	 * 获取首页缓存数据
	 * @param url
	 * @param params
	 * @return
	 */
	public JSONObject httpGetCacheData(final String url,HashMap<String,String> params){
		List paramsList= new ArrayList();
		// Builds the same query as httpGet, adding the fixed system-type fields and "sign" to the
		// caller's map, so the lookup matches only a URL a previous request produced with the same
		// parameters, order and sign.
		params.put("sys_type", "demo_sys");
		params.put("des_sys_type","YOUR_DES_SYS_TYPE");
		params.put("sign", Util.getDataToken(AppContext.this, "config", "data_token"));
		for (Map.Entry<String, String> entry : params.entrySet()) {
			paramsList.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
		}
		String paramsUrl = URLEncodedUtils
				.format(paramsList, "utf-8");
		String url2=url+"?"+paramsUrl;
		LogUtil.d(TAG,"url -->"+url2);
		 JSONObject jsonObject = null;
		try {

			//如果缓存不为空，再解析缓存
			if(requestQueue.getCache().get(url2) !=null){
				byte[] cacheData = requestQueue.getCache().get(url2).data;
				String cacheResult = new String (cacheData);
				jsonObject = new JSONObject(cacheResult) ;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	//volley的get请求
	public void httpGet(final String url,HashMap<String,String> params,Response.Listener<JSONObject> listener){
		List paramsList= new ArrayList();
		params.put("sys_type", "demo_sys");
		params.put("des_sys_type","YOUR_DES_SYS_TYPE");
		params.put("sign", Util.getDataToken(AppContext.this, "config", "data_token"));
		for (Map.Entry<String, String> entry : params.entrySet()) {
			paramsList.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
		}
		String paramsUrl = URLEncodedUtils
				.format(paramsList, "utf-8");
		String url2=url+"?"+paramsUrl;
		// The cast picks the constructor taking a String body, here none for a GET. On failure
		// only the error message is read, and the listener is not called.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url2, (String) null,listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String msg = error.getMessage();
					}
				});
		requestQueue.add(jsonObjectRequest);
	}
	/******************************************************
	 *
	 * @param url
	 * @param params
	 * @param listener
	 * @param errorListener
	 * 添加params参数 后续通用
	 */
	public void httpGetEx(final String url,HashMap<String,String> params,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
		List paramsList= new ArrayList();
		params.put("sys_type", "demo_sys");
		params.put("des_sys_type","YOUR_DES_SYS_TYPE");
		params.put("sign", Util.getDataToken(AppContext.this, "config", "data_token"));
		for (Map.Entry<String, String> entry : params.entrySet()) {
			paramsList.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
		}
		String paramsUrl = URLEncodedUtils
				.format(paramsList, "utf-8");
		String url2=url+"?"+paramsUrl;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url2, (String) null,listener,errorListener);
		// Timeout of 500,000 ms (500 s), zero retries, and a backoff multiplier of 1.0 that has no
		// effect without retries.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
		MySingleton.getInstance(AppContext.this).addToRequestQueue(jsonObjectRequest);
	}


	/**
	 * 使用NormalPostRequest作为post请求,添加统一参数
	 * @param url
	 * @param params
	 * @param listener
	 * @param errorListener
	 */
	public void httpPostNormalEx(final String url,HashMap<String,String> params,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
		// Also adds the market and app version fields; the caller's map keeps every added entry,
		// and the body is built by NormalPostRequest.
		params.put("sys_type", "demo_sys");
		params.put("des_sys_type","YOUR_DES_SYS_TYPE");
		params.put("mobile_market", "android_ysh");
		params.put("mobile_version", Constant.getVersion(AppContext.this));
		params.put("sign", Util.getDataToken(AppContext.this, "config", "data_token"));
		NormalPostRequest normalPostRequest = new NormalPostRequest(url,listener,errorListener,params);
		requestQueue.add(normalPostRequest);
	}

	private void init(){
		// Connect timeout 50,000 ms (50 s) and read timeout 10,000 ms (10 s), with every
		// OkHttpUtils call logged under the tag "TAG".
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(50000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				//其他配置
				.addInterceptor(new LoggerInterceptor("TAG"))
				.build();
		OkHttpUtils.initClient(okHttpClient);
	}



	private final static String TAG="AppContext";
	/**
	 * Backs setMemCache and getMemCache.
	 */
	private Hashtable<String, Object> memCacheRegion = new Hashtable<String, Object>();
	private UserModel user;
	/**
	 * Set to 0 by the constructor and by Logout; no other code here changes it.
	 */
	private int usertype;
	/**
	 * Set only to 0 by the constructor; getPrivatecustomId returns it.
	 */
	private int privatecustomId;
	/**
	 * Built by the field initializer with the no-argument Handler constructor, so it binds to the
	 * looper of the thread creating the Application, the main thread.
	 */
	private Handler unLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIHelper.ToastMessage(AppContext.this,
						getString(R.string.msg_login_error));
			}
		}
	};
	private RequestQueue requestQueue;

	public AppContext() {
		this.usertype = 0;
		this.privatecustomId = 0;
	}

	public boolean isAudioNormal() {
		final AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate modes both return false.
		return mgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public boolean isAppSound() {
		// True only when the ringer is in normal mode and the voice setting is on.
		return isAudioNormal() && isVoice();
	}

	/**
	 * 判断当前网络是否可用
	 *
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as available.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 获取当前网络类型
	 *
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */
	public int getNetworkType() {
		int netType = 0;
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return netType;
		}
		int nType = ni.getType();
		// Mobile with extra info "cmnet" in any case gives 3, other non-empty extra info gives 2,
		// and empty extra info gives 0. Wi-Fi gives 1, and any other type, such as Ethernet, gives
		// 0.
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = ni.getExtraInfo();
			if (!StringUtils.isEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * 获取生成环境唯一uuid
	 * @return
	 */
	public String getAppId() {
		String uniqueID = getProperty("APP_UNIQUEID");
		// Generated once and stored, so the same identifier is returned until APP_UNIQUEID is
		// removed from the properties; clearAppCache keeps it, as it removes only "temp" keys.
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	public int getPrivatecustomId() {
		return this.privatecustomId;
	}

	public int getUsertype() {
		return this.usertype;
	}
}
