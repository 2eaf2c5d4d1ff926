/*
 * Screen where a user writes a question for a doctor, sets sex and age, and attaches a picture
 * from the gallery or the camera. A yimai count read from shared preferences gates the flow. Below
 * 1 the popup is shown, both automatically 300 ms after start and on each post tap. Otherwise a
 * text longer than 15 characters is sent. A picked picture is decoded at a bounded size,
 * recompressed to JPEG in the cache directory and kept in files. SubmitDoctorMsg uploads the text
 * and those files on a background thread, and mHandler turns the result into finishing with the
 * new id or a toast.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.app.ui.util.FileUtils;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.Friendster;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.common.MediaUtils;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.common.Util;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class DoctorChatContentStart extends BaseActivity {

	public static final String TAG = "DoctorChatContentStart";

	private String tempTweetImageKey = "temp_tweet_image";
	private AppContext app;
	private Intent intent;

	private EditText edit_content;
	private TextView tv_post;
	private EditText edit_item;
	private TextView tv_title;
	private RadioGroup group;
	private RadioButton rb_man;
	private ImageButton imgBtn[];
	private TextView tt_datestr;
	private boolean isShare;
	
	private List<Uri> imageUris;
	private List<Friendster> friendsters;
	
	private Tweet tweet;
	/**
	 * Index into imgBtn that a returned picture is shown in. The only image button handled sets it
	 * to 0.
	 */
	private int currentBtn = 0;
	private Handler mHandler = null;
	private String datestr;
	private int age = 0;
	private String sex = "男";
	/**
	 * Loaded by readMode in init. initData and the post button both branch on whether it is below
	 * 1.
	 */
	private int yimai = 0;
	private File imgFile;
	
	private DoctorChatContentPopupWindow menuWindow;
	private String theLarge;
	private String theThumbnail;
	private String[] items;
	/**
	 * Camera output target. It is saved in onSaveInstanceState and restored in onCreate, so the
	 * camera result can still be found if the activity was recreated meanwhile.
	 */
	private Uri photoUri;
	private Bitmap bitmap = null;
	
	/**
	 * Recompressed cache copies to upload. Their order gives the img0, img1 and later keys in
	 * SubmitDoctorMsg.
	 */
	private ArrayList<File> files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorchat_content_start);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}

		// initview must come first, because init binds shared images into imgBtn. initData comes
		// last, because it reads the yimai that init loads.
		initview();
		init();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	public void initview() {
		// 顶部
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(UIHelper.finish(this));
		
		files = new ArrayList<File>();

		tv_post = (TextView) findViewById(R.id.tv_post);
		tt_datestr = (TextView) findViewById(R.id.tt_datestr);
		tt_datestr.setText(getIntent().getStringExtra("datestr"));
		edit_item = (EditText) findViewById(R.id.edit_item);
		
		group = (RadioGroup) findViewById(R.id.gender);
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		// Clearing and then checking rb_man starts each screen on the same option as the sex field
		// default.
		group.clearCheck();
		rb_man.setChecked(true);

		// Only slot 0 is looked up, so slots 1 to 9 stay null, and the null checks in init skip
		// them.
		imgBtn = new ImageButton[10];
		imgBtn[0] = (ImageButton)findViewById(R.id.post_item_image_one);

		
		edit_content = (EditText) findViewById(R.id.edit_content);
	}

	public void init() {

		imageUris = new ArrayList<Uri>();
		app = (AppContext) getApplication();

		intent = getIntent();
		isShare = intent.getBooleanExtra("isShare", false);
		datestr = intent.getStringExtra("datestr");
		if (isShare) {
			tweet = (Tweet) intent.getSerializableExtra("tweet");
			
			// Capped at 9 images so that imgBtn[i + 1] stays inside the 10-slot array.
			for(int i=0;i<tweet.getImages().size()&&i<9;i++){
				Doc img = (Doc) tweet.getImages().get(i);
				if(!img.get("smallpic").equals("") && imgBtn[i] != null){
					x.image().bind(imgBtn[i], img
							.get("smallpic"));
					if (imgBtn[i + 1] != null)
						imgBtn[i + 1].setVisibility(View.VISIBLE);
				}
			}
		} else {
			tweet = new Tweet();
		}
		
		yimai = readMode("yimai", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(files.size()>0) files.clear();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	// 添加图片或提交问题
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_item_image_one:
			currentBtn = 0;
			uploadPhoto();
			break;
		case R.id.tv_post:
			// Below 1 the post tap only opens the popup again. Otherwise the text must have at
			// least 16 characters.
			if(yimai<1){
				uploadImage();
			}else if(edit_content.getText().toString().length()>15){
				SubmitDoctorMsg(edit_content.getText().toString());
				// Disabled to block a second submit. The handler re-enables it on a -1 or -2
				// result, and a success finishes the screen instead.
				tv_post.setEnabled(false);
				Util.toastS(this,
						R.string.choose_doctorsubmit);
			}
			else
				Util.toastS(this,
						R.string.choose_doctorChat);
			break;
		default:
			break;
		}
	}

	// 获取图片路径 响应startActivityForResult
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 0:// 从相册
				if(data != null) {
					Uri uri = data.getData(); // 获得图片的URI，有可能无法从返回的uri获取路径
					// Three lookups are tried in turn to turn the returned URI into a file path.
					// If all three fail the pick is dropped with a toast.
					String a = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
					if(StringUtils.isEmpty(a))
						theLarge = ImageUtils.getAbsoluteImagePath(DoctorChatContentStart.this, uri);
					else
						theLarge = a;
	                if(theLarge == null)
	                	theLarge = ImageUtils.getPath(DoctorChatContentStart.this, uri);
					if(theLarge == null){
						 Util.toastS(DoctorChatContentStart.this, "获取数据失败!");
						return;
					}
					tweet.addFile(new File(theLarge));
					if (!"photo".equals(MediaUtils.getContentType(FileUtils.getFileFormat(theLarge)))) {
	                	 Util.toastS(DoctorChatContentStart.this, R.string.choose_image);
	                	 return;
	                 }
					if (AppContext.isMethodsCompat(7)) {
						bitmap = ImageUtils.loadImgThumbnail(DoctorChatContentStart.this, FileUtils.getFileName(theLarge), 3);
					}
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
					}
				}
				break;
			case 1:// 从相机
				// The camera writes to the photoUri set in uploadPhoto, so its path is used
				// directly, with no thumbnail step.
				theLarge = photoUri.getPath();
				break;
			default:
				break;
			}
			
			// Releases whatever bitmap is held, so the bounded decode below always runs once a
			// path is known.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			if (theLarge == null) {
				return;
			}
			File f = new File(theLarge);
			 if (bitmap == null && !StringUtils.isEmpty(theLarge))
			 {
				 // 按最大720x1280缩放解码
				 BitmapFactory.Options o2 = new BitmapFactory.Options();
				 // This pass only fills outWidth and outHeight. decodeFile returns no pixels here,
				 // and the real decode comes after inSampleSize is set.
				 o2.inJustDecodeBounds = true;
				 bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
				 o2.inJustDecodeBounds = false;
				 int widthtmp = o2.outWidth, heighttmp = o2.outHeight;
				 int maxsize = 720, maxhsize = 1280;
				 int scale = 1;
				 // Example: 3000x2000 gives 3000/720 = 4.16, so 4, which decodes to 750x500. A
				 // 1080x4000 picture gives scale 3. Square pictures are scaled by width.
				 if(widthtmp >= heighttmp && widthtmp > maxsize) {
					 scale = (int) (o2.outWidth / (float) maxsize);
				 } else if(widthtmp < heighttmp && heighttmp > maxhsize) {
					 scale = (int) (o2.outHeight / (float) maxhsize);
				 }
				 // Keeps inSampleSize at least 1, meaning no subsampling.
				 if (scale <= 0) {
					 scale = 1;
				 }
				 o2.inSampleSize = scale;
				 o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
				 o2.inPurgeable = true;
				 o2.inInputShareable = true;
				 
				 bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
			 }
			if (bitmap != null) {
				// Prefixing the full path's hash keeps same-named files from different folders
				// apart. Picking the same picture twice maps to the same cache file, which the
				// contains check below catches.
				File file=new File(getCacheDir(), theLarge.hashCode() + "_" + f.getName());
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream fos = null;
				try {
					// 以JPEG重新压缩写入缓存文件
					fos=new FileOutputStream(file);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JPEG at quality 80, written to memory first and then to the cache file in
					// one write.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					fos.write(baos.toByteArray());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// A zero-length file means compressing or writing failed, so it is neither added
				// nor shown.
				if (file.length() == 0) {
					Util.showToastS(DoctorChatContentStart.this, "选择的是空文件");
				} else {
					if (files.contains(file)) {
						Util.showToastS(DoctorChatContentStart.this, "已经添加了该图片");
						return;
					}
						
					files.add(file);
					imgBtn[currentBtn].setImageBitmap(bitmap);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 添加图片
	 */
	public void uploadPhoto() {
		// The item order matches the request codes: index 0 is the gallery with request 0 and
		// index 1 is the camera with request 1, as onActivityResult expects.
		items = new String[] { getString(R.string.media_library),
				getString(R.string.camera) };
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
							gallery.addCategory(Intent.CATEGORY_OPENABLE);
							gallery.setType("image/*");
				            startActivityForResult(Intent.createChooser(gallery, "选择图片"), 0);
				            
							break;
						case 1:
							// 拍照
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							if (hasSdcard()) {
								// The file is named with a timestamp to the second, so separate
								// shots get separate files.
								String timestamp = new SimpleDateFormat(
										"yyyyMMddHHmmss").format(new Date())
										+ ".jpg";
								photoUri = Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										timestamp));
								intent.putExtra(
										android.provider.MediaStore.EXTRA_OUTPUT,
										photoUri);
								startActivityForResult(intent, 1);
							} else {
								Util.toastS(DoctorChatContentStart.this, R.string.no_storage);
							}
						}
					}
				}).show();

	}

	/**
	 * 是否有SDCard
	 */
	public boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The 200 from initData only opens the popup. The what codes 100, -1 and -2 come
				// from SubmitDoctorMsg.
				if(msg.what == 200){
					uploadImage();
				}
				if (msg.what == 100) {
					Intent intent = new Intent();
					intent.putExtra("id", msg.arg1);
					DoctorChatContentStart.this.setResult(RESULT_OK, intent);
					finish();
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(DoctorChatContentStart.this);
					tv_post.setEnabled(true);
				} else if (msg.what == -2) {
					Toast.makeText(DoctorChatContentStart.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					tv_post.setEnabled(true);
				}
			}
		};
		// Only when yimai is below 1. The short delay and the handler post make the popup open on
		// the main thread once the screen is up. If the sleep is interrupted, -3 is sent, which no
		// branch handles.
		if(yimai < 1)
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = -3;
                try {
                	Thread.sleep(300);
                	msg.what = 200;
                } catch (InterruptedException e) {
                	e.printStackTrace();
                } 
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Sex and age are read on the UI thread before the thread starts. Age text that is not a
	 * number is passed with 0 as its fallback.
	 */
	public void SubmitDoctorMsg(final String sendmessage) {
		// 性别
		RadioButton rbSex = (RadioButton) findViewById(group
				.getCheckedRadioButtonId());
		sex = rbSex.getText().toString();
		// 年龄
		age = AjaxXml.getInt(edit_item.getText().toString().trim(), 0);
		
		// Filled inside the parameter initializer with keys img0, img1 and so on. filenum tells
		// the server how many there are.
		final HashMap getFiles = new HashMap();
		new Thread() {
			public void run() {
				final Message msg = new Message();
				Result fanhui = null;
				try {
					final String sendmessageUTF8 = URLEncoder.encode(sendmessage, "UTF-8");
					final String sexUTF8 = URLEncoder.encode(sex, "UTF-8");
					HashMap params = new HashMap() {{
						put("action", "createProblem"); 
						put("age", age);
						put("sex", sexUTF8);
						put("text", sendmessageUTF8);
						put("userid", DoctorChatContentStart.this.user.getId());
						put("filenum", files.size()+"");
						for(int i=0;i<files.size();i++)
							getFiles.put("img"+i, files.get(i));
						put("sign", Util.getDataToken(app, "config", "data_token"));
					}};
					fanhui = ApiClient.chunyu_httpsendmsg(DoctorChatContentStart.this.app, params, getFiles);
					getFiles.clear();
					// On success arg1 carries the new problem id, parsed from the extra message
					// with 0 as the fallback, and the handler returns it as the id extra.
					msg.what = (fanhui.OK())? 100 : -2;//成功100；-2失败
					msg.arg1 = AjaxXml.getInt(fanhui.getExMessage(), 0);
					msg.obj = fanhui.getMessage();

				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();

	}

	// 弹窗按钮点击：关闭弹窗
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
		}

	};

	public void uploadImage() {
		// 实例化popupWindow
		menuWindow = new DoctorChatContentPopupWindow(this, itemsOnClick);
		// 显示窗口
		View v = (View) findViewById(R.id.tv_title);
		WindowManager wm = getWindowManager();
		int wd = wm.getDefaultDisplay().getWidth();
		int hd = wm.getDefaultDisplay().getHeight();
		// The popup was sized WRAP_CONTENT, so getWidth and getHeight return -2 here. On a
		// 1080x1920 display xd is -541 and yd is -961, placing the popup at 541 and 480 from the
		// top-left.
		int xd = menuWindow.getWidth() / 2 - wd / 2;
		int yd = menuWindow.getHeight() / 2 - hd / 2;
		menuWindow.update();
		menuWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, -xd, -yd / 2);
	}
	
	public int readMode(String moflod,int mo){
		int i;
		SharedPreferences readmode = getSharedPreferences("data", Context.MODE_PRIVATE);
		// The key is built from the user id, the name and the default. For user 7 that gives
		// chunyu_7_yimai_0. The stored string is parsed as an int, and a non-numeric value throws
		// NumberFormatException.
		String key = "chunyu_"+user.getId()+"_"+moflod+"_"+mo;
		i = Integer.parseInt(readmode.getString(key,"0"));
		return i;
	}

}
