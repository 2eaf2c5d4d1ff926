/*
 * Maps a file extension to photo, audio or video by comparing it, in lower case, against fixed
 * lists.
 */
package net.velsaro.app.common;

import java.util.Locale;

/**
 * 按文件扩展名判断媒体类型：photo、audio、video，其他为 null
 */
public class MediaUtils {

	public static String getContentType(String format) {
		if (format == null) {
			return null;
		}
		// Locale.US keeps lower-casing stable in locales such as Turkish. The extension must come
		// without its dot, so ".jpg" gives null.
		String ext = format.toLowerCase(Locale.US);
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp") || ext.equals("webp")) {
			return "photo";
		}
		if (ext.equals("mp3") || ext.equals("amr") || ext.equals("wav") || ext.equals("aac")) {
			return "audio";
		}
		if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi")) {
			return "video";
		}
		return null;
	}
}
