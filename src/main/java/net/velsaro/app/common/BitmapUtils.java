/*
 * Takes a screenshot of an activity and resolves image Uris to file paths. The three path methods
 * only forward to ImageUtils.
 */
package net.velsaro.app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.obdetra.health.utils.ImageUtils;

/**
 * 图片工具
 */
public class BitmapUtils {

	/**
	 * 界面当前显示内容的截图
	 */
	public static Bitmap getActivityBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out has width or height 0, which createBitmap rejects, so each side
		// is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * file:// 形式的 Uri（或直接是路径）的文件路径，其它返回 null
	 */
	public static String getPathFromFileUri(Uri uri) {
		// This forwards as is, so the null result for other Uri kinds comes straight from
		// ImageUtils.
		return ImageUtils.getAbsolutePathFromNoStandardUri(uri);
	}

	/**
	 * 通过媒体库查询 content:// Uri 的文件路径
	 */
	public static String getPathFromMediaStore(Activity activity, Uri uri) {
		return ImageUtils.getAbsoluteImagePath(activity, uri);
	}

	/**
	 * 从文档选择器或内容提供者返回的 Uri 取文件路径
	 */
	public static String getPathFromContentResolver(Context context, Uri uri) {
		return ImageUtils.getPath(context, uri);
	}
}
