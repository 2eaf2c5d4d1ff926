/*
 * Keeps user settings as a Properties file in the app's private directory, behind one shared
 * instance. Every read loads the whole file again. Every write reads, changes and rewrites the
 * whole file, and the instance methods are synchronized so two writes in the app cannot interleave
 * and lose a key.
 */
package net.tortavia.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 * 配置保存在应用私有目录 app_config/config 文件中（Properties 格式）
 */
public class AppConfig {

	private final static String APP_CONFIG = "config";

	/**
	 * 默认的图片保存目录
	 */
	public final static String DEFAULT_SAVE_IMAGE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "nianjia"
			+ File.separator;

	private static AppConfig appConfig;

	private Context mContext;

	public static synchronized AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			// The application context is kept when there is one. The first caller's context is
			// used and later contexts are ignored.
			appConfig.mContext = context.getApplicationContext() != null
					? context.getApplicationContext() : context;
		}
		return appConfig;
	}

	public String get(String key) {
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}

	public synchronized Properties get() {
		Properties props = new Properties();
		File file = getConfigFile();
		// No file yet means nothing was saved, so an empty set is returned and get(key) gives
		// null.
		if (!file.exists())
			return props;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			props.load(fis);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * Merges the given keys over the stored ones, so keys not in ps are kept.
	 */
	public synchronized void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public synchronized void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	public synchronized void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}

	private File getConfigFile() {
		File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
		return new File(dirConf, APP_CONFIG);
	}

	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates the file, so p must hold every key; each setter merges
			// with get() before calling here.
			fos = new FileOutputStream(getConfigFile());
			p.store(fos, null);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}
}
