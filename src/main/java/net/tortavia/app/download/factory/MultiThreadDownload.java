package net.tortavia.app.download.factory;

import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分段下载一个文件：先取文件长度（只取第一个字节，看 Content-Range），再由几个线程各下载一段（Range）写入同一文件，
 * 全部完成后向 handler 发送 DOWNLOAD_DONE（131124）
 */
public class MultiThreadDownload extends Thread {

	public static final int DOWNLOAD_DONE = 131124;
	private static final int THREAD_COUNT = 3;

	private Handler handler;
	private String url;
	private File file;

	public MultiThreadDownload(Handler handler, String url, File file) {
		this.handler = handler;
		this.url = url;
		this.file = file;
	}

	@Override
	public void run() {
		try {
			// The first byte's answer tells the whole length: "Content-Range: bytes 0-0/LENGTH".
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestProperty("Range", "bytes=0-0");
			String range = conn.getHeaderField("Content-Range");
			conn.disconnect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL || range == null) {
				return;
			}
			int length = Integer.parseInt(range.substring(range.lastIndexOf('/') + 1).trim());
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(length);
			raf.close();
			int block = (length + THREAD_COUNT - 1) / THREAD_COUNT;
			final AtomicInteger left = new AtomicInteger(THREAD_COUNT);
			for (int i = 0; i < THREAD_COUNT; i++) {
				final int start = i * block;
				final int end = Math.min(length, start + block) - 1;
				new Thread() {
					@Override
					public void run() {
						if (start > end || download(start, end)) {
							if (left.decrementAndGet() == 0) {
								handler.sendEmptyMessage(DOWNLOAD_DONE);
							}
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean download(int start, int end) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				conn.disconnect();
				return false;
			}
			try {
				InputStream in = conn.getInputStream();
				try {
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					try {
						raf.seek(start);
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0; ) {
							raf.write(buffer, 0, n);
						}
					} finally {
						raf.close();
					}
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
