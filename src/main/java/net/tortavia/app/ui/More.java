/*
 * Drives the account page: onCreate loads the logged-in user into the avatar, nickname and account
 * views and registers a receiver for the profile action, which onDestroy unregisters. onClick maps
 * each row's view id to an action, mostly starting another activity. The logout row asks for
 * confirmation first, and the invite row saves a JPEG, copies a download link to the clipboard and
 * opens a share chooser.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.obdetra.health.AppContext;
import net.tellatra.util.UrlSigner;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.BitmapManager;
import net.velsaro.app.common.BitmapUtils;
import net.velsaro.app.common.StringUtils;

import yx.nianjia.com.cn.R;

public class More extends BaseActivity{
	BitmapManager imageLoader;
	AppContext app;
	User user;
	ImageView iconView;
	TextView nickView;
	private TextView accountView;
	/**
	 * Registered in onCreate and unregistered in onDestroy; keep the two calls paired, as
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver profileReceiver;
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.more_ll_myprofile:
			intent = new Intent(this, MyProfile.class);
			intent.putExtra("userid", app.getLoginUid());
			startActivity(intent);
			break;
		case R.id.more_ll_edtprofile:
			startActivity(new Intent(this,EditMyProfile.class));
			break;
		case R.id.more_ll_service:
			intent=new Intent(this,PhoneCareService.class);
			// Both web rows open PhoneCareService with a page URL in the "http" extra and a
			// heading in "title", with the login uid appended as the last query parameter.
			intent.putExtra("http", "https://app.careservice.example/action/json/call/call_my.html?userid="+app.getLoginUid());
			intent.putExtra("title", "一键关爱服务");
			startActivity(intent);
			break;
			case R.id.more_ll_bean:
				startActivity(new Intent(this,HappyBean.class));
				break;
			case R.id.more_ll_myorder:
				intent=new Intent(this,PhoneCareService.class);
				intent.putExtra("http", "https://app.careservice.example/html/shop_dingdan.html?weixin_id=WEIXIN_ID&userid="+app.getLoginUid());
				intent.putExtra("title", "我的订单");
				startActivity(intent);
				break;
		case R.id.more_ll_appointment:
			startActivity(new Intent(this,MyAppointment.class));
			break;
		case R.id.more_ll_history:
			startActivity(new Intent(this,DoctorChatHistory.class));
			break;
		case R.id.more_ll_setting:
			startActivity(new Intent(this,Settings.class));
			break;
		case R.id.more_ll_logout:
			new AlertDialog.Builder(this).setTitle("退出").setMessage("退出帐号无法了解家人状况").
			setPositiveButton(R.string.confirm, new LogoutConfirmListener(this))
			.setNegativeButton(R.string.cancel,new LogoutCancelListener(this))
			.show();
			break;
		case R.id.more_ll_invite:
			Bitmap icon=BitmapUtils.getActivityBitmap(getParent());
			// The bitmap comes through getParent(), not this activity; the fixed file name in the
			// external storage root means each invite overwrites the previous image.
			String path = Environment.getExternalStorageDirectory()+"/tmp_yishihu_icon.jpg";  
			File file = new File(path);  
			FileOutputStream os = null;
			try {  
				os = new FileOutputStream(file);  
				// Compressed to JPEG at quality 80 in memory, then written to the file in one
				// call; write errors are only printed, and the sharing below still runs.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				icon.compress(Bitmap.CompressFormat.JPEG, 80, baos);  
				byte[] bytes = baos.toByteArray();  
				os.write(bytes);  
			}catch (FileNotFoundException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}  
			
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);   
			cmb.setText("https://app.appvendor.example/update/android/yishihu.apk");
			Intent sendIntent=new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			// The authority must match a FileProvider declared in the manifest, and the file must
			// lie under one of its configured paths, or getUriForFile throws
			// IllegalArgumentException.
			sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "yx.nianjia.com.cn.fileProvider", file));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "AppVendor");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "https://app.appvendor.example/update/android/yishihu.apk");
			// The read-grant flag lets the app picked in the chooser open the content URI.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(sendIntent, getTitle()));
			// Runs right after the chooser starts, so the notice shows even if sharing is
			// cancelled.
			UrlSigner.showMessage(getParent(), "内容已复制到剪贴板");
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user object is used below without a null check, so a login user must exist when this
		// page opens.
		app=(AppContext)getApplication();
		user=app.getLoginUser();
		imageLoader=new BitmapManager(BitmapFactory.decodeResource(getResources(),R.drawable.logo_default1));
		setContentView(R.layout.more);
		
		iconView=(ImageView)findViewById(R.id.more_iv_icon);
		nickView=(TextView)findViewById(R.id.more_tv_nick);
		accountView=(TextView)findViewById(R.id.more_tv_account);
		String face=user.getFace();
		if(!StringUtils.isEmpty(face)){
			if(face.startsWith("http://")){
				imageLoader.loadBitmap(face, iconView);
			}
		}
		nickView.setText(user.getName());
		accountView.setText(user.getAccount());
		IntentFilter filter=new IntentFilter();
		filter.addAction("yx.nianjia.com.cn.PROFILE");
		profileReceiver=new ProfileReceiver(this);
		registerReceiver(profileReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(profileReceiver);
		super.onDestroy();
	}
	
}
