package net.tortavia.app.ui.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到 SD 卡的目录（相对 SD 卡根目录）
 */
public class HttpDownloader {

	/**
	 * 下载 url 到 SD 卡的 dir + fileName（已有的同名文件被覆盖）
	 * @return 0 成功，-1 失败
	 */
	public int downfile(String url, String dir, String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File file = new File(folder, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return -1;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
			}
			return 0;
		} catch (Exception e) {
			file.delete();
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 删除 SD 卡上 dir 目录里下载过的旧文件
	 */
	public static void scanOldFile(String dir) {
		File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
		if (files == null)
			return;
		for (File file : files)
			if (file.isFile())
				file.delete();
	}
}
