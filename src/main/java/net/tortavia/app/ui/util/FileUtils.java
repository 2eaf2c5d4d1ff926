package net.tortavia.app.ui.util;

import java.io.File;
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
		DecimalFormat df = new DecimalFormat("#.00");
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
}
