/*
 * Shows one family circle, chosen by the "fs_id" launch extra, and lets the user act on it. Each
 * time the screen resumes with a network connection, initLoadData requests the circle's info and
 * GetMyFamilyInfo fills the header texts, the two images and the member grid. The "fs_addid"
 * extra, compared with the logged-in uid, marks the creator: it unlocks editing, the manager entry
 * and icon changes, and hides the quit button. An icon change runs as a chain of activity results:
 * a chooser dialog, then gallery (request 0) or camera (request 1), then crop (request 2), then a
 * 128-pixel rescale, a JPEG write to external storage and an upload on a worker thread, whose
 * handler reloads the data on success.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.AddFamilyMember;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.DoubleCustomDialog;
import net.tortavia.app.ui.util.FamilyListView;
import net.tortavia.app.ui.util.ImageUtils;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.adapter.FamilyInfoSearchAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * Listens to its own clicks; onClick dispatches on the view id for every clickable view registered
 * in initView.
 */
public class MyFamilyInfoSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView myFamilyAll_Back;
	private ImageView familyinfo_Image, familyInfo_ErWei, editMyfamilyName;
	private FamilyListView familyinfo_Gridview;
	private AppContext mAppContext;
	private FamilyInfoSearchAdapter familyInfoSearchAdapter;
	private ArrayList<MyFamilyInfo> mHeadpicData;
	private TextView familyinfo_Id, familyinfo_FamilyName, familyInfo_Create,
			familyInfo_AddTime, familyInfo_Num, familyInfo_Manager,
			familyInfoName;
	private LinearLayout fimilyinfo_Linear_Name, fimilyinfo_Linear_Scanning,
			familyInto_EditMyFamily;
	private Button familyInfo_Delete;
	/**
	 * Shared slot that first holds the launching intent and is then overwritten by each outgoing
	 * intent, including the crop intent in startPhotoZoom.
	 */
	private Intent intent;
	/**
	 * Circle id taken from the launch extras, 0 if absent; it is sent with every request and
	 * passed to every child screen.
	 */
	private int family_id;
	/**
	 * fs_AddId is the creator's user id as a string. The other four fields stay null until the
	 * first successful load and are then forwarded to the scanning and build screens.
	 */
	private String fs_AddId, fs_Header, fs_Name, fsCreaterName, fs_ErWeiHeader;
	/**
	 * Shared by the load and quit flows; each flow replaces it with a new progress dialog.
	 */
	private Dialog progressDialog;
	private DoubleCustomDialog.Builder builder;
	/**
	 * One file in the external storage root serves as camera output, crop source and the final
	 * scaled image, so each new photo overwrites the last.
	 */
	private String IMAGE_FILE_NAME = "familyImagelogo.jpg";
	/**
	 * Set on the UI thread in getImageToView before the upload thread starts, which then reads it.
	 */
	private File myFile;
	/**
	 * Loads remote images into views, using the decoded "user" drawable as its placeholder.
	 */
	private BitmapManager mBitmapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamilyinfosearch);
		initView();
	}

	private void initView() {
		mAppContext = (AppContext) getApplicationContext();
		mBitmapManager = new BitmapManager( BitmapFactory.decodeResource(getResources(), R.drawable.user));
		
		myFamilyAll_Back = (TextView) findViewById(R.id.familyinfo_back);
		familyinfo_Image = (ImageView) findViewById(R.id.familyinfo_image);
		familyInfo_ErWei = (ImageView) findViewById(R.id.familyinfo_erwei);
		editMyfamilyName = (ImageView) findViewById(R.id.editmyfamilyname);
		familyinfo_Id = (TextView) findViewById(R.id.familyinfo_id);
		familyinfo_Gridview = (FamilyListView) findViewById(R.id.familyinfo_gridview);
		familyinfo_FamilyName = (TextView) findViewById(R.id.familyinfo_familyname);
		familyInfo_Create = (TextView) findViewById(R.id.familyinfo_create);
		familyInfo_AddTime = (TextView) findViewById(R.id.familyinfo_addtime);
		familyInfo_Num = (TextView) findViewById(R.id.familyinfo_num);
		familyInfo_Manager = (TextView) findViewById(R.id.familyinfo_manager);
		familyInfoName = (TextView) findViewById(R.id.familyinfoname);
		familyInfo_Delete = (Button) findViewById(R.id.familyinfo_delete);
		fimilyinfo_Linear_Name = (LinearLayout) findViewById(R.id.fimilyinfo_linear_name);
		fimilyinfo_Linear_Scanning = (LinearLayout) findViewById(R.id.fimilyinfo_linear_addmember);
		familyInto_EditMyFamily = (LinearLayout) findViewById(R.id.linear_editmyfamily);

		intent = getIntent();
		// getIntExtra falls back to 0 when "fs_id" is missing.
		family_id = intent.getIntExtra("fs_id", 0);
		familyinfo_Id.setText(family_id + "");
		fs_AddId = intent.getStringExtra("fs_addid");
		// The edit row starts disabled and is enabled only for the creator, whose uid matches as a
		// decimal string: uid 57 matches "57". The creator also gets the manager label and edit
		// icon but loses the quit button.
		familyInto_EditMyFamily.setEnabled(false);
		if (fs_AddId.equals("" + mAppContext.getLoginUid())) {
			familyInfo_Manager.setVisibility(View.VISIBLE);
			familyInto_EditMyFamily.setEnabled(true);
			editMyfamilyName.setVisibility(View.VISIBLE);
			familyInfo_Delete.setVisibility(View.GONE);
		}
		myFamilyAll_Back.setOnClickListener(this);
		familyInfo_Delete.setOnClickListener(this);
		familyInfo_Manager.setOnClickListener(this);
		fimilyinfo_Linear_Name.setOnClickListener(this);
		fimilyinfo_Linear_Scanning.setOnClickListener(this);
		familyinfo_Image.setOnClickListener(this);
		// 编辑family
		familyInto_EditMyFamily.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when returning from any launched screen, so changes made there are
		// reloaded here.
		if (!mAppContext.isNetworkConnected()) {

			Util.showToastS(MyFamilyInfoSearchActivity.this, "请连接网络!");
		} else {
			// 加载网络数据
			initLoadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 按钮返回键
		case R.id.familyinfo_back:
			finish();
			break;
		case R.id.familyinfo_delete:
			// 退出家庭圈
			builder = new DoubleCustomDialog.Builder(this);
			LinearLayout linearLayout = new LinearLayout(this);
			TextView textView = new TextView(this);
			linearLayout.addView(textView);
			builder.setTitle("温馨提示");
			builder.setMessage(R.string.remindertwo);
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Only the positive button triggers the quit request; the negative
							// button just closes the dialog.
							deleteEditProfile(family_id);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.familyinfo_image:
			// Only the creator may change the icon; everyone else gets a permission toast.
			if (fs_AddId.equals("" + mAppContext.getLoginUid())) {
				// 修改家庭圈头像
				updateMyFamily_Icon();
			} else {
				Util.toastS(mAppContext, "只有创建者才拥有权限!");
			}

			break;
		case R.id.familyinfo_manager:
			intent = new Intent(MyFamilyInfoSearchActivity.this,
					MyFamilySettingActivity.class);
			intent.putExtra("fs_id", family_id);
			intent.putExtra("fs_addid", fs_AddId);
			intent.putExtra("fs_name", fs_Name);
			// 判断当前用户是不是管理员登录页面加载
			if (fs_AddId.equals("" + mAppContext.getLoginUid())) {
				intent.putExtra("mem_statu", 1);
			} else {
				intent.putExtra("mem_statu", 2);
			}
			startActivity(intent);
			break;
		case R.id.fimilyinfo_linear_addmember:
			intent = new Intent(MyFamilyInfoSearchActivity.this,
					AddFamilyMember.class);
			// This screen receives the id under the key "fsid", not "fs_id".
			intent.putExtra("fsid", family_id);
			startActivity(intent);
			break;
		case R.id.fimilyinfo_linear_name:
			intent = new Intent(MyFamilyInfoSearchActivity.this,
					MyFamilyScanningActivity.class);
			// 传送家人信息
			intent.putExtra("fs_name", fs_Name);// 家庭圈名称
			intent.putExtra("fs_erweihead", fs_ErWeiHeader);// 二维码照片
			intent.putExtra("fs_head", fs_Header);// 家庭圈头像
			intent.putExtra("fs_create", fsCreaterName);// 创建者名称
			startActivity(intent);
			break;
		case R.id.linear_editmyfamily:
			intent = new Intent(MyFamilyInfoSearchActivity.this,
					Myfamily_BuildActivity.class);
			intent.putExtra("updatenickname", "updatenickname");
			intent.putExtra("fs_id", family_id);// 家庭圈ID
			intent.putExtra("fs_name", fs_Name);// 家庭圈名称
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	public void initLoadData() {
		// Dismisses any dialog still showing, so repeated loads (for example after an upload) do
		// not stack dialogs.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// The dialog can be cancelled with back but not by an outside touch; the empty cancel
		// listener leaves the request running.
		progressDialog = ProgressDialog.show(this, null, "正在玩命加载中...",
				true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);
		// 加载参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getFamilyCircleInfo");
		params.put("userid", mAppContext.getLoginUid() + "");
		params.put("fs_id", family_id + "");
		// 执行请求
		((AppContext) mAppContext).httpGetEx("https://app.family-host.example/app_api/v2.4.1/json_201411/family.jsp", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Both parsing and the final dialog dismissal happen in GetMyFamilyInfo.
						GetMyFamilyInfo(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the dialog is closed; views keep whatever the
						// previous load set.
						progressDialog.dismiss();
					}
				});

	}

	// 解析家庭圈信息
	private void GetMyFamilyInfo(JSONObject response) {
		// Everything except the adapter setup runs only when the response has "type" set to true.
		if (response != null) {
			// 获取类型
			if (response.optBoolean("type", false)) {
				// 成员数组
				JSONArray array = response.optJSONArray("memberArr");
				mHeadpicData = new ArrayList<MyFamilyInfo>();
				for (int i = 0; i < array.length(); i++) {
					// 解析数组
					JSONObject jsonObject = array.optJSONObject(i);
					MyFamilyInfo mInfo = new MyFamilyInfo();
					// 成员nickName。
					mInfo.setFs_nickName(jsonObject.optString("nickname"));
					// 成员headpic。
					mInfo.setFs_headpic(jsonObject.optString("headpic"));
					// 成员userId。
					mInfo.setFs_memberId(jsonObject.optString("member_id"));
					// 用户身份
					mInfo.setMana_statu(jsonObject.optInt("manage_status"));
					// 当前用户身份为2时显示管理入口
					if (jsonObject.optString("member_id").equals("" + mAppContext.getLoginUid())) {
						if(mInfo.getMana_statu()==2){
							familyInfo_Manager.setVisibility(View.VISIBLE);
						}
						
					}

					// 数据加入到集合中
					mHeadpicData.add(mInfo);
				}
				// 家庭圈头像。
				fs_Header = "http://app.family-host.example:80" + response.optString("fs_headpic");
				mBitmapManager.loadRoundBitmap(fs_Header, familyinfo_Image);
				// 家庭圈名称。
				fs_Name = response.optString("fs_name");
				fsCreaterName = response.optString("creater");

				// 二维码
				fs_ErWeiHeader = "http://app.family-host.example:80" + response.optString("rqcodeimg");
				mBitmapManager.loadBitmap(fs_ErWeiHeader, familyInfo_ErWei);

				// 创建者
				familyInfo_Create.setText(response.optString("creater"));
				// 家庭圈名字
				familyInfoName.setText(fs_Name);
				familyinfo_FamilyName.setText(fs_Name);
				// 家庭圈创建日期
				familyInfo_AddTime.setText(response.optString("addtime"));
				// 家庭圈人数
				familyInfo_Num.setText("(" + mHeadpicData.size() + "人)");

			}
			// 适配器
			familyInfoSearchAdapter = new FamilyInfoSearchAdapter(this,mHeadpicData);
			familyinfo_Gridview.setAdapter(familyInfoSearchAdapter);
			familyinfo_Gridview.setOnItemClickListener(new FamilyOnItemClick());
			progressDialog.dismiss();
		}
	}

	/**
	 * 退出家庭圈
	 * 
	 * @param family_id
	 */
	public void deleteEditProfile(int family_id) {
		// Unlike initLoadData, this does not dismiss an earlier dialog first.
		progressDialog = ProgressDialog.show(this, null, "正在提交数据到服务器...",
				true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);
		// 加载参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "quitFamilyCircle");
		params.put("userid", mAppContext.getLoginUid() + "");
		params.put("fs_id", family_id + "");
		// 执行请求
		((AppContext) mAppContext).httpPostNormalEx("https://app.family-host.example/app_api/v2.4.1/json_201411/family.jsp", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// 返回信息
							Util.toastS(mAppContext, response.getString("msg"));
							// 关闭Dialog
							progressDialog.dismiss();
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
						progressDialog.dismiss();
					}
				});

	}

	/**
	 * 更改我的家庭图标
	 */
	private void updateMyFamily_Icon() {

		// The item index is reused as the request code: 0 is the gallery and 1 is the camera,
		// matching the cases in onActivityResult.
		String[] items = new String[] { getString(R.string.media_library),
				getString(R.string.camera) };
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog))
				.setTitle("修改头像").setCancelable(true)
				.setItems(items, new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, 0);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							// 判断存储卡是否可以用，可用进行存储
							if (hasSdcard()) {
								// Without mounted storage no output file is given, and the camera
								// result is then rejected in onActivityResult.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture, 1);
							break;
						}
					}
				}).show();

	}

	/*
	 * 判断sdcard是否被挂载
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
	 * 返回回调事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 不管是调用图库还是相机都是返回这个数据
		if (resultCode != 0) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case 0:
				if (data != null) {
					// 判断用户从相册里选的图片是否为空
					Uri uri = data.getData();
					// 先获得路径
					String thePath = ImageUtils
							.getAbsolutePathFromNoStandardUri(uri);
					if (StringUtils.isEmpty(thePath)) {
						thePath = ImageUtils.getAbsoluteImagePath(
								MyFamilyInfoSearchActivity.this, uri);
					}
					if (thePath == null) {
						thePath = ImageUtils.getPath(
								MyFamilyInfoSearchActivity.this, uri);
					}
					if (thePath == null) {
						Util.toastS(MyFamilyInfoSearchActivity.this, "获取数据失败!");
						return;
					}
					Uri url = ImageUtils.queryUriforImage(
							MyFamilyInfoSearchActivity.this, thePath);
					if (url == null) {
						Util.toastS(MyFamilyInfoSearchActivity.this,
								"获取数据失败!");
						return;
					}
					startPhotoZoom(url);
				}
				break;
			// 如果是调用相机拍照时
			case 1:
				// 判断存储卡是否可以用，可用进行存储
				if (hasSdcard()) {
					// The camera wrote its full image to the shared file, which now becomes the
					// crop source.
					File tempFile = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Util.toastL(this, R.string.no_storage);
				}
				break;
			// 取得裁剪后的图片
			case 2:
				// 放弃裁剪时data为空，需要判断
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop returned at 320x320 as a bitmap in the "data" extra, with the
		// result arriving as request 2.
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置剪裁
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}
			// The scale factors force a 128x128 result: a 320x320 crop gives 0.4 on both axes, and
			// a non-square bitmap is stretched to a square.
			int w = photo.getWidth();
			int h = photo.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = 128.0f / w;
			float scaleHeight = 128.0f / h;
			matrix.postScale(scaleWidth, scaleHeight);
			// 缩放图片动作
			Bitmap bmpMyFace = Bitmap.createBitmap(photo, 0, 0, w, h, matrix,
					true);
			// The new icon is shown at once, before the save and upload below and whatever their
			// outcome.
			familyinfo_Image.setImageBitmap(bmpMyFace);
			// 获取路径
			String strPath = Environment.getExternalStorageDirectory() + "/"
					+ IMAGE_FILE_NAME;
			// 将图像初始化为文件
			myFile = new File(strPath);
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(
						myFile);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// Compressed at JPEG quality 80 into memory, then written to the shared file.
				bmpMyFace.compress(Bitmap.CompressFormat.JPEG, 80,
						byteArrayOutputStream);
				outputStream.write(byteArrayOutputStream.toByteArray());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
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
						return;
					}
				}
			}
			// 新起线程上传头像
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 创建消息
					Message msg = handler.obtainMessage(131080);
					try {
						msg.obj = ApiClient.changeMyfamilyIcon(	
								mAppContext, 
								mAppContext.getLoginUid(),
								family_id, 
								myFile);
					} catch (AppException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}).start();

		}
	}

	// 处理Handler
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 131080:
				// A non-null result triggers a full reload so the server's new icon URL replaces
				// the local preview.
				if (msg.obj != null) {
					// 重新加载数据
					initLoadData();
				} else {
					Util.toastS(MyFamilyInfoSearchActivity.this,
							R.string.connection_error);
				}
				break;
			}
		};
	};

	/*
	 * 成员列表点击事件
	 */
	class FamilyOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Items come from the adapter built on the last load.
			MyFamilyInfo mf = (MyFamilyInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			String getUserId = mf.getFs_memberId();
			// 如果是当前的用户ID等于获取的用户ID就编辑个人资料
			if (getUserId.equals("" + mAppContext.getLoginUid() + "")) {
				intent.setClass(MyFamilyInfoSearchActivity.this,
						EditMyProfile.class);
			} else {
				intent.setClass(MyFamilyInfoSearchActivity.this,
						ModifyMyFamilyInfoActivity.class);
				intent.putExtra("fsid", family_id);// 家庭id
			}
			// The chosen member's id goes to the shared static field before launching; parseInt
			// throws on an id that is not a decimal integer.
			MyUtils.memUserId = Integer.parseInt(getUserId);
			startActivity(intent);
		}
	}

}
