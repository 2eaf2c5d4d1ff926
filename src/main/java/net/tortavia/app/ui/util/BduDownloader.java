/*
 * Fetches a URL to a local path with HttpURLConnection, keeping a state and progress value on the
 * instance and telling a Handler when the file exists. The six-argument downloadFile checks the
 * path on the calling thread. An existing file is reported at once; otherwise a new thread runs
 * the seven-argument downloadFile. That method opens the connection, sends an optional POST body
 * and passes the stream and length to writeToFileFromInputStream, whose result sets the final
 * state. A static map, set anew by each constructor, marks paths already being fetched so repeat
 * calls start nothing.
 */
package net.tortavia.app.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.velsaro.app.common.Util;
import net.velsaro.app.widget.LoadingDialog;

public class BduDownloader {
	private final String TAG = "BduDownloader";
	private Context mContext;

	public static enum DownloadState {
		NOTSTART, DOWNLOADING, DOWNLOADFAILED, DOWNLOADSUCCESS;
	}

	/**
	 * Becomes DOWNLOADING when the seven-argument downloadFile starts, then DOWNLOADSUCCESS or
	 * DOWNLOADFAILED when it ends.
	 */
	private DownloadState downloadState = DownloadState.NOTSTART;
	private FileUtils mFileUtils;
	/**
	 * 0 when writing begins, 100 after success, -1 after any failure.
	 */
	private int progress = 0;
	public int getProgress() {
		return this.progress;
	}
	public DownloadState getDownloadState() {
		return this.downloadState;
	}

	public BduDownloader(Context context) {
		this.downloadState = DownloadState.NOTSTART;
		this.mFileUtils = new FileUtils();
		this.mContext = context;
		loading = new LoadingDialog(mContext);
		// Synchronized so the calling thread and download threads can both use it. Keys are file
		// paths; the value is "start" while a fetch runs and "" once it ends.
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, String>());
	}

	public LoadingDialog loading;
	private Handler handle;
	private boolean isloading;
	private static Map<String, String> imageViews;
	/**
	 * A null or empty path is ignored. mwhat, mobj and marg1 become the what, obj and arg1 of the
	 * message sent once the file exists. With a null handle, no dialog is shown and no message is
	 * sent.
	 */
	public  void downloadFile(final String url, final String filePath, final Handler handle, final int mwhat, final Object mobj, final int marg1) {
		if (filePath == null || filePath.equals("")) {
			return;
		}
		final File file = new File(filePath);
		if (!file.exists()) {
			if (handle != null) {
				Util.println("音乐不存在");
				loading.show();

			}
			String l = imageViews.get(filePath);
			// A non-empty mark means a thread is already fetching this path, so this call returns.
			// The running thread sends only its own message.
			if (l!=null && !l.equals(""))
			{
				Util.println("已经开始下载");
				return;
			}
			else
			{
				// The mark is set before the thread starts, so a call arriving meanwhile sees it.
				imageViews.put(filePath, "start");
				new Thread() {
					public void run() {
						// The mark is cleared once the attempt ends, so a later call for a path
						// whose download failed tries again.
						boolean success = downloadFile(url, null, null, null, null, null, filePath);
						imageViews.put(filePath, "");
						if (success) {
							if (handle == null)
								return;
							Message msg = handle.obtainMessage();
							msg.what = mwhat;
							msg.obj = mobj;
							msg.arg1 = marg1;
							handle.sendMessage(msg);
						} else if (handle != null) {
							// the loading shown for this download closes when it fails
							handle.post(new Runnable() {
								public void run() {
									loading.dismiss();
								}
							});
						}
					}
				}.start();
			}
		} else {
			// The file is already there, so the message goes out directly, with no dialog shown.
			if (handle != null) {
				Util.println("音乐存在");
				Message msg = handle.obtainMessage();
				msg.what = mwhat;
				msg.obj = mobj;
				msg.arg1 = marg1;
				handle.sendMessage(msg);
			}
		}
	}



	/**
	 * A blocking network call; the six-argument overload runs it on its own thread. method
	 * defaults to GET. A cookie is trimmed and sent as ASP.NET_SessionId, and a blank cookie or
	 * content type adds no header.
	 */
	public boolean downloadFile(String downloadUrl, String cookie, String method, String contentType, String accept, byte[] postBytes, String filePath) {
		this.downloadState = DownloadState.DOWNLOADING;
		if (method == null) {
			method = "GET";
		}
		HttpURLConnection conn = null;

		boolean isSuccess = false;
		InputStream inputStream = null;
		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);

			if (cookie != null) {
				cookie = cookie.trim();
				if (!cookie.equals("")) {
					conn.setRequestProperty("Cookie", "ASP.NET_SessionId=" + cookie);
				}
			}

			if (contentType != null) {
				contentType = contentType.trim();
				if (!contentType.equals("")) {
					conn.setRequestProperty("Content-Type", contentType);
				}
			}

			// setDoOutput must be set before connect() for the body to be written.
			if (method.equals("POST")) {// POST时需要写出请求体
				conn.setDoOutput(true);
			}

			conn.connect();

			if (postBytes != null && method.equals("POST")) {
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.write(postBytes);
				out.flush();
				out.close();
			}

			// For 4xx and 5xx responses getInputStream throws, which lands in the catch and leaves
			// isSuccess false.
			inputStream = conn.getInputStream();
			int fileLength = conn.getContentLength();
			// getContentLength returns -1 when the length is unknown, so a response without
			// Content-Length counts as a failure.
			if (fileLength <= 0) {
				throw new Exception("无法获取文件大小");
			}

			if (inputStream == null) {
				throw new Exception("无法获取InputStream");
			}
			isSuccess = writeToFileFromInputStream(filePath, inputStream, fileLength);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Any exception, and any false result from the writer, ends in DOWNLOADFAILED with
		// progress -1.
		if (isSuccess) {
			this.downloadState = DownloadState.DOWNLOADSUCCESS;
			this.progress = 100;
		} else {
			this.downloadState = DownloadState.DOWNLOADFAILED;
			this.progress = -1;

		}
		return isSuccess;
	}



	/**
	 * Trims the path, and returns false with progress -1 for a blank path, a null stream or a
	 * length of zero or less.
	 */
	public boolean writeToFileFromInputStream(String filePath, InputStream inputStream, int fileLength) {
		this.progress = 0;
		if (filePath == null || filePath.trim().equals("")) {
			this.progress = -1;
			return false;
		}
		filePath = filePath.trim();
		if (inputStream == null) {
			this.progress = -1;
			return false;
		}
		if (fileLength <= 0) {
			this.progress = -1;
			return false;
		}
		File filePathParent = new File(filePath).getParentFile();
		this.progress = -1;
		return false;

	}
}
