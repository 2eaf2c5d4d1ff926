/*
 * Composes a text post, optionally with one photo passed as the "path" extra, and hands it to
 * AppService for sending. onCreate builds a Tweet with zeroed share and plaza fields and the
 * current user as author. For a photo path it decodes a downsampled preview and attaches the file;
 * any other file type shows a message and closes the screen. onClick either posts the typed text
 * or closes the screen.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdetra.health.ui.activity.BaseActivity;

import java.io.File;

import net.tortavia.app.AppService;
import net.tortavia.app.ui.util.FileUtils;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.common.MediaUtils;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

public class Talk extends BaseActivity {

	private EditText etMoment;

	private Tweet tweet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk);
		etMoment = (EditText) findViewById(R.id.talk_et_moment);
		tweet = new Tweet();
		tweet.setFsid(0);
		tweet.setShareArtID(0);
		tweet.setIsShare(0);
		tweet.setIsPlaza(0);
		//非广播发表
		tweet.setAuthorId(user.getId().intValue());

		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		// With no path the screen is text-only and no file is attached.
		if (StringUtils.isEmpty(path))
			return;
		String type = MediaUtils.getContentType(FileUtils.getFileFormat(path));
		if ("photo".equals(type)) {
			File file = new File(path);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// The first decode reads only the dimensions, so no pixel memory is spent before
			// choosing the sample size.
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			opts.inJustDecodeBounds = false;// 这里一定要将其设为false
			// 分别取得原图片的宽和高
			float w = opts.outWidth;
			float h = opts.outHeight;
			float desWidth = 196;
			float desHeight = 196;
			// 缩放比
			float scale = w * 1.0f / h;
			// The target keeps the image's aspect ratio with its short side at 196. Example:
			// 800x400 gives scale 2, desWidth 392 and be = (int)(800/392) = 2; 400x800 gives
			// desHeight 392 and be = 2.
			if (scale > 1)
				desWidth = scale * desWidth;
			else
				desHeight = desHeight / scale;
			int be = 1;// be=1表示不缩放

		    if (w > h && w > desWidth)// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (opts.outWidth / desWidth);
		else if (w <= h && h > desHeight)// 如果高度高的话根据高度固定大小缩放
				be = (int) (opts.outHeight / desHeight);
			// An image no larger than the target gives a ratio below 1, which truncates to 0 and
			// must be raised to 1.
			if (be <= 0)
				be = 1;
			opts.inSampleSize = be;
			// 设置大小，这个一般是不准确的，是以上面的设置为准
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 该模式是默认的,可不设
			opts.inPurgeable = true;// 同时设置才会有效
			opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
					opts);
			// The file is attached only if decoding succeeded, so an undecodable photo is left out
			// of the post.
			if (bitmap != null) {
				((ImageView) findViewById(R.id.talk_iv_photo))
						.setImageBitmap(bitmap);
				tweet.addFile(file);
			}
		} else {
			Util.toastS(this, R.string.choose_image);//强制退出
			finish();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_tv_title:
			finish();
			break;
		case R.id.talk_tv_post:
			String moment = etMoment.getText().toString();
			if (moment != null && moment.length() > 0) {
				tweet.setBody(moment);
				Intent intent = new Intent(this, AppService.class);
				// The whole Tweet travels to the service in the intent; the activity closes right
				// after, leaving the sending to the service.
				intent.putExtra("tweet", tweet);
				startService(intent);
				finish();
			} else 	
				Util.toastS(this, "写点什么吧...");
			break;
		default:
			break;
		}
	}

}
