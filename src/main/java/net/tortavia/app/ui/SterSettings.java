/*
 * Displays a group's settings from the JSON string in the "ster" extra and offers actions
 * according to its "is_guanliyuan" value. onCreate fills the logo, avatar, name, member count,
 * category, note and tags from that JSON. onClick opens the member list, the admin's homepage, the
 * tag and note editors, a leave confirmation or a logo picker. Results come back to
 * onActivityResult under request codes 0 to 4: gallery and camera images go to a square crop (code
 * 2), whose bitmap is scaled to 128x128, written to external storage and uploaded on a background
 * thread, while note and tag edits update both the views and the held JSON. Leave and upload
 * replies reach the Handler as messages 131074 and 131080, which show the server message and
 * broadcast "yx.nianjia.com.cn.STER" on success.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.util.ImageUtils;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SterSettings extends BaseActivity {
	/**
	 * Names one file in the external storage root that serves as the camera's output target and as
	 * the saved cropped logo, so the camera result is read back from this path.
	 */
	private static final String IMAGE_FILE_NAME = "miaoimagelogo.jpg";
	private AppContext app;
	private BitmapManager bmpManager;
	private ImageView ivLogo,ivIcon;
	private TextView tvName,tvNick,tvMember,tvType,tvLabel,tvNote;
	private Button btnExit;
	/**
	 * Group data from the intent; note and tag edits change it in place, and the editors receive
	 * it again as a string, so they start from the latest values.
	 */
	private JSONObject json;
	/**
	 * Comes from "is_guanliyuan", -1 when absent; 1 and 2 may edit tags and notes, any value but 0
	 * and -1 may change the logo, and any value but 1 and -1 may leave.
	 */
	private int authority;
	/**
	 * Set by getImageToView before the upload thread reads it.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(),R.drawable.user));
		try {
			// Everything in onCreate reads from this object, so the extra has to hold a JSON
			// object string.
			json = new JSONObject(getIntent().getStringExtra("ster"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 设置布局内容
		setContentView(R.layout.ster_setting);
		ivLogo = (ImageView)findViewById(R.id.setting_iv_logo);
		ivIcon = (ImageView)findViewById(R.id.setting_iv_icon);
		tvName = (TextView)findViewById(R.id.setting_tv_name);
		tvNick = (TextView)findViewById(R.id.setting_tv_nick);
		tvMember = (TextView)findViewById(R.id.setting_tv_member);
		tvType = (TextView)findViewById(R.id.setting_tv_type);
		tvLabel = (TextView)findViewById(R.id.setting_tv_label);
		tvNote = (TextView)findViewById(R.id.setting_tv_note);
		btnExit = (Button)findViewById(R.id.setting_btn_exit);
		String url = json.optString("fs_headpic");
		if(!StringUtils.isEmpty(url) && url.startsWith("http://")){
			bmpManager.loadBitmap(url, ivLogo);
		}
		url = json.optString("mem_headpic");
		if(!StringUtils.isEmpty(url) && url.startsWith("http://")){
			bmpManager.loadBitmap(url, ivIcon);
		}
		// The literal defaults are shown when the keys are missing.
		tvName.setText(json.optString("fs_name", "妙圈"));
		tvNick.setText(json.optString("mem_name", "游客"));
		tvMember.setText(json.optString("fs_num", "0")+"人");
		tvType.setText(json.optString("fs_leibie"));
		tvNote.setText(json.optString("fs_note"));
		JSONArray labelArray = json.optJSONArray("fs_tag");
		// The url variable is reused to collect tag names, each followed by "、".
		url = "";
		for(int i=0;labelArray!=null && i<labelArray.length();i++){
			String tagName = labelArray.optJSONObject(i).optString("tag_name");
			if(!StringUtils.isEmpty(tagName)){
				url += tagName + "、";
			}
		}
		if(!StringUtils.isEmpty(url)){
			// Drops the trailing separator, so tags A and B give "A、B、" and then "A、B".
			tvLabel.setText(url.substring(0,url.length()-1));
		}
		authority = json.optInt("is_guanliyuan",-1);
		// Edit arrows are hidden for 0 and for a missing value.
		if(authority==0 || authority==-1){
			findViewById(R.id.setting_iv_logo_arrow).setVisibility(View.INVISIBLE);
			findViewById(R.id.setting_iv_label_arrow).setVisibility(View.INVISIBLE);
			findViewById(R.id.setting_iv_note_arrow).setVisibility(View.INVISIBLE);
		}
		// Values 1 and -1 hide the leave button.
		if(authority == -1 || authority == 1){
			btnExit.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_ib_back:
				this.finish();
				break;
			case R.id.setting_btn_exit:
				// The check is repeated here, so the button does nothing for those values.
				if(authority!=1 && authority!=-1){
					new AlertDialog.Builder(this).setTitle("退出圈子？").setMessage("退出圈子将收不到相关信息。").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Disabled and relabelled while the request runs; the 131074 handler
							// restores both whatever the outcome.
							btnExit.setClickable(false);
							btnExit.setText("请求中...");
							new Thread(new Runnable() {
								@Override
								public void run() {
										// Obtained first so an AppException still sends the
										// message with a null obj, which the handler shows as an
										// unknown error.
										Message msg = handler.obtainMessage(131074);
										try {
											msg.obj = ApiClient.leaveSter(app,app.getLoginUid(),json.optInt("fs_id"));
										} catch (AppException e) {
											e.printStackTrace();
										}
										handler.sendMessage(msg);
								}
							}).start();
						}
					}).setNegativeButton(R.string.cancel, null).show();
				}
				break;
			case R.id.setting_ll_logo:
				// Item 0 opens the gallery under request 0 and item 1 the camera under request 1.
				if(authority != 0 && authority!=-1){// 修改头像
					String[] items = {getString(R.string.media_library), getString(R.string.camera)};
					new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
						@SuppressWarnings("deprecation")
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
								case 0:// 相册
									Intent intentFromGallery = new Intent();
									intentFromGallery.setType("image/*"); // 设置文件类型
									intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentFromGallery, 0);
									break;
								case 1:// 相机
									Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// Without external storage the camera gets no output file, and
									// case 1 of onActivityResult then only shows a no-storage
									// toast.
									if (Util.hasSdcard()) {
										intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
									}
									startActivityForResult(intentFromCapture, 1);
									break;
							}
						}
					}).show();
				}
				break;
			case R.id.setting_ll_admin:
				Intent intentAdmin = new Intent(SterSettings.this,PersonalHomepage.class);
				// The homepage opened is the one for "mem_userid" in the group JSON.
				intentAdmin.putExtra("userID", json.optInt("mem_userid"));
				startActivity(intentAdmin);
				break;
			case R.id.setting_ll_member:
				Intent intentMember = new Intent(SterSettings.this,SterMember.class);
				intentMember.putExtra("fsID", json.optInt("fs_id"));
				startActivity(intentMember);
				break;
			case R.id.setting_ll_label:
				if(authority == 1 || authority == 2){ // 修改标签
					Intent intent = new Intent(SterSettings.this,SterLabel.class);
					intent.putExtra("ster", json.toString());
					// Request codes 4 and 3 select the tag and note branches in onActivityResult.
					startActivityForResult(intent, 4);
				}
				break;
			case R.id.setting_ll_note:
				if(authority == 1 || authority == 2){ // 修改简介
					Intent intent = new Intent(SterSettings.this,SterNote.class);
					intent.putExtra("ster", json.toString());
					startActivityForResult(intent, 3);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			// Codes 0, 1 and 3 come from onClick, 4 from the tag editor, and 2 from
			// startPhotoZoom.
			switch (requestCode) {
				// 从相册选取
				case 0:
					if (data != null) {
						final Uri uri = data.getData();
						// The path is resolved by up to three lookups, each tried only when the
						// one before gave nothing, then turned back into a content Uri for
						// cropping.
						String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
						if (StringUtils.isEmpty(thePath)) {
							thePath = ImageUtils.getAbsoluteImagePath(SterSettings.this, uri);
						}
						if (thePath == null) {
							thePath = ImageUtils.getPath(SterSettings.this, uri);
						}
						if (thePath == null) {
							Util.showToastS(SterSettings.this, "获取数据失败!");
							return;
						}
						Uri uri2 = ImageUtils.queryUriforImage(SterSettings.this, thePath);
						if(uri2 == null){
							Util.showToastS(SterSettings.this, "获取数据失败!");
							return;
						}
						startPhotoZoom(uri2);
					}
					break;
				// 如果是调用相机
				case 1:
					if (Util.hasSdcard()) {// 判断是否有sd卡
						// Reads the file the camera wrote through EXTRA_OUTPUT; the returned data
						// is not used.
						startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/" + IMAGE_FILE_NAME)));
					} else {
						Util.showToastL(SterSettings.this, R.string.no_storage);
					}
					break;
				// 裁剪结果
				case 2:
					if (data != null) {
						// The crop returns its bitmap in the extras because "return-data" is true.
						getImageToView(data);// 保存获取到的图片
					}
					break;
				// 修改简介
				case 3:
					if (data != null) {
						try {
							tvNote.setText(data.getStringExtra("note"));
							// Kept in the JSON so that reopening the note editor shows the new
							// text.
							json.put("fs_note", data.getStringExtra("note"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// 修改标签
				case 4:
					if (data != null) {
						// Rebuilds both the displayed string and the "fs_tag" array from scratch,
						// skipping empty entries.
						ArrayList<String> labels = data.getStringArrayListExtra("labels");
						String labelString = "";
						JSONArray jsonArray = new JSONArray();
						for (String string : labels) {
							if (!StringUtils.isEmpty(string)) {
								labelString += string + "、";
								try {
									JSONObject object = new JSONObject().put("tag_name", string);
									jsonArray.put(object);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						try {
							json.put("fs_tag", jsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// When every label is empty, the view is cleared rather than trimmed.
						if (StringUtils.isEmpty(labelString)) {
							tvLabel.setText("");
						} else {
							tvLabel.setText(labelString.substring(0,labelString.length() - 1));
						}
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Requests a square crop with a 320x320 output, returned as a bitmap under request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}

			int width = photo.getWidth();
			int height = photo.getHeight();

			// 缩放到128x128
			Matrix matrix = new Matrix();
			// A 320x320 crop gives factors of 0.4 each and a 128x128 result; a non-square input is
			// scaled on each axis separately.
			float scaleWidth = 128.0F / width;
			float scaleHeight = 128.0F / height;
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap bitmap = Bitmap.createBitmap(photo, 0, 0, width, height,matrix, true);
			ivLogo.setImageBitmap(bitmap);

			// Overwrites the same file that serves as the camera target.
			file = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Compressed to JPEG at quality 80 in memory, then written in one call.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				outputStream.write(baos.toByteArray());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A write failure returns before the upload, though the logo view already shows
				// the new bitmap.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The upload starts once the file is written and sends the file held in the field.
			new Thread(new Runnable() {
				@Override
				public void run() {
						// Obtained before the call so a failed upload still reaches the handler
						// with a null obj.
						Message msg = handler.obtainMessage(131080);
						try {
							msg.obj = ApiClient.changeSterIcon(app,app.getLoginUid(),json.optInt("fs_id"),file);
						} catch (AppException e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// On success the broadcast carries the action code, group id and user id, and the
				// screen closes; the button is restored in every case.
				case 131074:
					if(msg.obj!=null){
						Result result = (Result)msg.obj;
						Util.showToastS(SterSettings.this,result.getMessage());
						if(result.OK()){ // 退出成功,发送广播
							Intent i = new Intent();
							i.setAction("yx.nianjia.com.cn.STER");
							i.putExtra("action", 131074);
							i.putExtra("fsID", json.optInt("fs_id"));
							i.putExtra("userID", app.getLoginUid());
							SterSettings.this.sendBroadcast(i);
							SterSettings.this.finish();
						}
					}else{
						Util.showToastS(SterSettings.this,R.string.unknow_error);
					}
					btnExit.setText("退出圈子");
					btnExit.setClickable(true);
					break;
				// Unlike the leave broadcast, the icon broadcast carries no user id; the server
				// message is shown whether or not it succeeded.
				case 131080:
					if(msg.obj!=null){
						Result result = (Result) msg.obj;
						if(result.OK()){
							// 发送广播
							Intent icon = new Intent();
							icon.setAction("yx.nianjia.com.cn.STER");
							icon.putExtra("action", 131080);
							icon.putExtra("fsID", json.optInt("fs_id"));
							SterSettings.this.sendBroadcast(icon);
						}
						Util.showToastS(SterSettings.this,result.getMessage());
					}else{
						Util.showToastS(SterSettings.this,R.string.unknow_error);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
