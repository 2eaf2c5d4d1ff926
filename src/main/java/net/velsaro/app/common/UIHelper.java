/*
 * Static UI helpers: a short toast, a launch of the image viewer with one image, and a click
 * listener that closes an activity.
 */
package net.velsaro.app.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import net.tortavia.app.ui.ImageShower;

/**
 * 应用程序 UI 工具包
 */
public class UIHelper {

	/**
	 * 弹出短 Toast 提示
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 放大显示一张图片（图片浏览器）
	 */
	public static void showImageZoomDialog(Context context, String imgUrl) {
		ArrayList<String> images = new ArrayList<String>();
		images.add(imgUrl);
		Intent intent = new Intent(context, ImageShower.class);
		intent.putStringArrayListExtra("images", images);
		// A context that is not an activity has no task to start into, so Android requires
		// FLAG_ACTIVITY_NEW_TASK there.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 点击即关闭该界面的监听（标题栏返回）
	 */
	public static View.OnClickListener finish(final android.app.Activity activity) {
		// The listener holds a reference to the activity for as long as the listener itself is
		// kept.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
	}
}
