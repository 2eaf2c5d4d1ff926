/*
 * Displays one family circle's QR code, head image, name and creator, all read from the launching
 * intent's extras, and lets the user share the QR image through a popup. ShareSDK is initialised
 * in initView, before any share click can open the popup. Share outcomes arrive through the
 * PlatformActionListener callbacks, which post messages to this activity's handleMessage.
 * handleMessage closes the popup and shows a toast only for errors. onResume also closes a popup
 * left open after returning from a sharing app.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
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

import com.obdetra.health.view.SharePopupWindow;

import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.bean.ShareModel;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

public class MyFamilyScanningActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {
	private TextView myFamilyAll_Back;
	private TextView myfamily_Name;
	private ImageView familyscanning_ErWeiMa;
	private ImageView familyscanning_Header;
	private TextView familyscanning_Name;
	private TextView familyScanning_CreateName;
	private TextView myfamily_Share;
	private SharePopupWindow bitmapShare;
	private Intent intent;
	private BitmapManager mBitmapManager;
	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamilyname_scanning);
		initView();
	}

	private void initView() {
		mAppContext = (AppContext) getApplication();
		mBitmapManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.user));
		intent = getIntent();
		this.myFamilyAll_Back = (TextView) this
				.findViewById(R.id.familyscanning_back);
		this.myfamily_Name = (TextView) this
				.findViewById(R.id.familyscanning_allname);
		
		familyscanning_ErWeiMa = (ImageView) this
				.findViewById(R.id.familyscanning_erweima);
		familyscanning_Header = (ImageView) this
				.findViewById(R.id.familyscanning_head);
		familyscanning_Name = (TextView) this
				.findViewById(R.id.familyscanning_name);

		myfamily_Share = (TextView) this.findViewById(R.id.familyscanning_share);
		familyScanning_CreateName = (TextView) this
				.findViewById(R.id.familyscanning_createname);
		this.myfamily_Name.setText("圈子二维码");
		familyscanning_Name.setText(intent.getStringExtra("fs_name"));
		familyScanning_CreateName.setText(intent.getStringExtra("fs_create")
				+ "创建");
		// The QR image and the head image both come from URLs in the extras, and the head is drawn
		// in round form.
		mBitmapManager.loadBitmap(intent.getStringExtra("fs_erweihead"),
				familyscanning_ErWeiMa);
		mBitmapManager.loadRoundBitmap(intent.getStringExtra("fs_head"),
				familyscanning_Header);
		ShareSDK.initSDK(this);
		this.myFamilyAll_Back.setOnClickListener(this);
		this.myfamily_Name.setOnClickListener(this);
		this.myfamily_Share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.familyscanning_back:
			finish();
			break;
		case R.id.familyscanning_share:
			// A new popup is built on every click, and the field keeps only the latest one, which
			// onResume and handleMessage dismiss.
			bitmapShare = new SharePopupWindow(this,1);
			bitmapShare.setPlatformActionListener(this);
			ShareModel model = new ShareModel();
			model.setTitle("念家健康");
			model.setImageUrl(intent.getStringExtra("fs_erweihead"));
			model.setText("扫一扫二维码加入家人圈子，就能接收家人消息，给家绑定设备，随时关注家动态。");
			// The same fs_erweihead URL serves as both the shared image and the shared link.
			model.setUrl(intent.getStringExtra("fs_erweihead"));
			bitmapShare.initShareWebPageParams(model);
			// 显示窗口 (设置layout在PopupWindow中显示的位置)
			bitmapShare.showShareWindow();
			bitmapShare.showAtLocation((View) this
					.findViewById(R.id.familyscanning_share), Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bitmapShare != null) {
			bitmapShare.dismiss();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		// A what value of 0 means handleMessage only closes the popup and shows no toast.
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> result) {
		Message msg = new Message();
		// Only arg1 and arg2 are set, so what stays 0, and handleMessage treats a completed share
		// like a cancel by just closing the popup.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		// 1 is the only what value that handleMessage turns into a toast.
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only onError sets what to 1. Cancel and complete both reach the dismiss step below
		// without a toast.
		if (msg.what == 1) {
			Util.showToastS(mAppContext,"手机安装后,才能分享!");
		}
		if (bitmapShare != null) {
			bitmapShare.dismiss();
		}
		// Returning false reports the message as not handled by this callback.
		return false;
	}
}
