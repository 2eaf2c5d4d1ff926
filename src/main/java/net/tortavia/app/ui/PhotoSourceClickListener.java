/*
 * Handles the two-item photo source dialog for Guanai. Item 0 starts the camera and item 1 opens a
 * chooser for any image type. Both use startActivityForResult, so Guanai receives the outcome
 * under request code 1 for the camera and 0 for the chooser.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tellatra.util.UrlSigner;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

/**
 * 关爱照片的来源：0 拍照（存到存储卡，路径记在 Guanai.imageUri，请求码 1），1 从相册选（请求码 0）
 */
public class PhotoSourceClickListener implements DialogInterface.OnClickListener {
	private final Guanai guanai;

	public PhotoSourceClickListener(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			if (Util.hasSdcard()) {
				// The name is the current time as yyyyMMddHHmmss plus .jpg, placed in the external
				// storage root.
				String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				// Kept on Guanai because the camera writes the picture to the URI passed as
				// EXTRA_OUTPUT.
				guanai.imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, guanai.imageUri);
				guanai.startActivityForResult(camera, 1);
			} else {
				UrlSigner.showTip(guanai, guanai.getString(R.string.no_storage));
			}
			break;
		case 1:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			pick.setType("image/*");
			guanai.startActivityForResult(Intent.createChooser(pick, "选择图片"), 0);
			break;
		}
	}
}
