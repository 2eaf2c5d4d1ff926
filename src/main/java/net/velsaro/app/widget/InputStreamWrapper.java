package net.velsaro.app.widget;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 带缓冲的输入流，读取时按已读字节数与总长度报告进度
 */
public class InputStreamWrapper extends BufferedInputStream {

	private final long totalBytes;
	private long bytesRead;
	private InputStreamProgressListener progressListener;

	public InputStreamWrapper(InputStream in, int size, int totalBytes) {
		super(in, size);
		this.totalBytes = totalBytes;
	}

	public void setProgressListener(InputStreamProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public synchronized int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			onRead(1);
		}
		return b;
	}

	@Override
	public synchronized int read(byte[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		if (n > 0) {
			onRead(n);
		}
		return n;
	}

	private void onRead(int n) {
		bytesRead += n;
		if (progressListener != null && totalBytes > 0) {
			progressListener.onProgress(bytesRead / (float) totalBytes, bytesRead, totalBytes);
		}
	}

	public interface InputStreamProgressListener {
		void onProgress(float progressFraction, long bytesRead, long totalBytes);
	}
}
