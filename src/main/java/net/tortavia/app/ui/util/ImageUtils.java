package net.tortavia.app.ui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 图片工具（旧版界面用）：取图片路径等同 com.obdetra.health.utils.ImageUtils，另加截屏
 */
public class ImageUtils extends com.obdetra.health.utils.ImageUtils {

	/**
	 * 截取界面当前显示的内容
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
