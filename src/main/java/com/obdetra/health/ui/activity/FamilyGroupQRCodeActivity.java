/*
 * Shows a family circle's QR code, header image, name and creator, all taken from the launching
 * intent's extras. It shares the QR image through a ShareSDK popup opened from the title bar's
 * option button. Share results arrive on PlatformActionListener and are passed to the UI thread
 * through UIHandler, where handleMessage shows a toast on error and closes the popup in every
 * case.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.obdetra.health.AppContext;
import com.obdetra.health.view.SharePopupWindow;

import java.util.HashMap;

import net.tortavia.app.ui.bean.ShareModel;
import net.velsaro.app.common.Util;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class FamilyGroupQRCodeActivity extends BaseTitleActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {
	// 二维码图片
	private ImageView familyscanning_ErWeiMa;
	// Header图片
	private ImageView familyscanning_Header;
	// 家庭圈名称
	private TextView familyscanning_Name;
	// 创建名称
	private TextView familyScanning_CreateName;
	private Intent intent;
	private AppContext mAppContext;
	//分享窗口
	private SharePopupWindow bitmapShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_group_qrcode);
		// The share icon becomes the title bar option button (ib_option), whose taps reach onClick
		// through setOptionListener.
		initTitleBar(this, R.string.title_family_group_qrcode,R.drawable.bindfenxiang);
		initView();
	}

	private void initView() {
		mAppContext = (AppContext) getApplication();
		intent = getIntent();
		familyscanning_ErWeiMa = (ImageView) findViewById(R.id.familyscanning_erweima);
		familyscanning_Header = (ImageView) findViewById(R.id.familyscanning_head);
		familyscanning_Name = (TextView) findViewById(R.id.familyscanning_name);
		familyScanning_CreateName = (TextView) findViewById(R.id.familyscanning_createname);
		familyscanning_Name.setText(intent.getStringExtra("fs_name"));
		// String concatenation means a missing fs_create extra displays as "null创建".
		familyScanning_CreateName.setText(intent.getStringExtra("fs_create")
				+ "创建");
		// xUtils loads both images from the URL extras without blocking onCreate.
		x.image().bind(familyscanning_ErWeiMa,intent.getStringExtra("fs_erweihead"));
		x.image().bind(familyscanning_Header,intent.getStringExtra("fs_head"));
		//分享
		 ShareSDK.initSDK(this);
		 setOptionListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		//分享
		if(id==R.id.ib_option)
		{
			// A new popup is made on each tap; the field keeps only the latest one, for onResume
			// and handleMessage to close.
			bitmapShare = new SharePopupWindow(FamilyGroupQRCodeActivity.this,1);
	    	bitmapShare.setPlatformActionListener(FamilyGroupQRCodeActivity.this);
	    	ShareModel share = new ShareModel();
	    	share.setTitle("示例健康");
	    	share.setImageUrl(intent.getStringExtra("fs_erweihead"));
	    	share.setText("扫一扫二维码加入家人圈子，就能接收家人消息，给家绑定设备，随时关注家动态。");
	    	// The same fs_erweihead URL serves as both the shared image and the shared link.
	    	share.setUrl(intent.getStringExtra("fs_erweihead"));
	    	bitmapShare.initShareWebPageParams(share);
	    	bitmapShare.showShareWindow();
	    	bitmapShare.showAtLocation((View) findViewById(R.id.ib_option),Gravity.BOTTOM, 0, 0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes any open popup each time the activity returns to the foreground.
		if(bitmapShare!=null)
		{
			bitmapShare.dismiss();
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		// Cancel sends what=0, and completion leaves what at its default of 0, so neither produces
		// the toast; only onError sends what=1.
		Message msg = new Message();
    	msg.what = 0;
    	UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		Message msg = new Message();
    	msg.arg1 = 1;
    	msg.arg2 = action;
    	msg.obj = platform;
    	UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable arg2) {
		Message msg=new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Shown on any share error: the app must be installed on the phone before sharing.
		if(msg.what == 1){
        	Util.showToastS(mAppContext,"手机安装后,才能分享!");
        }
		if(bitmapShare!=null)
		{
			bitmapShare.dismiss();
		}
		// Returning false reports the message as not handled.
		return false;
	}
}
