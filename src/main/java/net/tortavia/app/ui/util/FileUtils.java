package net.tortavia.app.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件工具：目录大小、大小格式化、文件名与扩展名、删除文件
 */
public class FileUtils {

	/**
	 * 目录（含子目录）中所有文件的总字节数；不是目录时为 0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return 0;
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		for (File file : files) {
			if (file.isFile()) {
				size += file.length();
			} else if (file.isDirectory()) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * 字节数转为 B、KB、MB、G，如 1536 为 "1.50KB"
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (fileS < 1024) {
			return df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		} else {
			return df.format((double) fileS / 1073741824) + "G";
		}
	}

	/**
	 * 路径或网址最后一个 / 之后的文件名
	 */
	public static String getFileName(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return "";
		}
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}

	/**
	 * 文件扩展名（不含点），没有扩展名时为空串
	 */
	public static String getFileFormat(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return "";
		}
		int point = fileName.lastIndexOf('.');
		return point < 0 ? "" : fileName.substring(point + 1);
	}

	public static void deleteFileWithPath(String filePath) {
		if (filePath == null) {
			return;
		}
		File file = new File(filePath);
		if (file.isFile()) {
			file.delete();
		}
	}

	/** AMR-NB 各模式每帧的字节数（不含帧头） */
	private static final int[] AMR_FRAME_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * 把下载的 AMR 语音存入缓存文件，返回语音时长（秒，每帧 20 毫秒，不足一秒按一秒）；保存失败或不是 AMR 时返回 -1
	 */
	public static int saveArm(byte[] data) {
		if (data == null || data.length < 6 || !new String(data, 0, 6).equals("#!AMR\n")) {
			return -1;
		}
		File file = new File(System.getProperty("java.io.tmpdir"), "voice.amr");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return -1;
		}
		int frames = 0;
		for (int i = 6; i < data.length; frames++) {
			i += 1 + AMR_FRAME_BYTES[(data[i] >> 3) & 0x0f];
		}
		return Math.max(1, (frames * 20 + 999) / 1000);
	}
}
