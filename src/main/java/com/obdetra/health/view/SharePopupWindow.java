/*
 * Shows a popup with a grid of share targets and a cancel button, and sends the prepared content
 * to the tapped target through ShareSDK. One of the init methods must fill shareParams before a
 * target is tapped, since the share paths read it. An optional listener set beforehand receives
 * the platform's results. The statu given at construction decides which text message goes out for
 * grid position 2, and after any tap the popup dismisses itself.
 */
package com.obdetra.health.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.obdetra.health.ui.adapter.ShareAdapter;

import net.tortavia.app.ui.bean.ShareModel;

import yx.nianjia.com.cn.R;

/**
 * <p>
 * 类功能描述: 分享弹出窗口
 * </p>
 */
public class SharePopupWindow extends PopupWindow {
	private Context context;
	private Platform.ShareParams shareParams;
	private PlatformActionListener platformActionListener;
	//状态：0是短信分享，1是短信分享二维码
	private int statu;

	/**
	 * <p>
	 * 功能描述： 构造函数
	 * </p> 
	 */
	public SharePopupWindow(Context context,int statu) {
		this.context = context;
		this.statu=statu;
	}

	public PlatformActionListener getPlatformActionListener() {
		return platformActionListener;
	}

	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	/**
	 * <p>
	 * 功能描述：显示分享页面
	 * </p>
	 */
	public void showShareWindow() {
		// Builds the content on each call, so calling it again replaces the previous grid.
		View view = LayoutInflater.from(context).inflate(
				R.layout.share_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		gridView.setAdapter(new ShareAdapter(context));
		Button bt = (Button) view.findViewById(R.id.btn_cancel);
		bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Colour 0 is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		// The listener holds this popup so it can dismiss it after starting the share.
		gridView.setOnItemClickListener(new ShareItemClickListener(this));
	}

	private class ShareItemClickListener implements AdapterView.OnItemClickListener {
		private PopupWindow pop;

		public ShareItemClickListener(PopupWindow pop) {
			this.pop = pop;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The share starts before the popup closes; statu is read from the outer popup.
			getShare(position,statu);
			pop.dismiss();
		}
	}

	private void getShare(int position,int statu) {
		// Positions 1 and 2 have their own builders; any other position shares shareParams
		// unchanged to the platform named by getPlatform, which maps 0 to Wechat.
		if (position == 1) {
			qq();
		} else if (position == 2) {
			// A statu other than 0 or 1 shares nothing.
			switch (statu) {
				case 0:
					shortMessage();
					break;
				case 1:
					shortMessageResult();
					break;
			}
		} else {
			Platform platform = ShareSDK.getPlatform(context,
					getPlatform(position));
			// The listener is attached only when one was set.
			if (platformActionListener != null)
				platform.setPlatformActionListener(platformActionListener);
			platform.share(shareParams);
		}
	}

	/**
	 * <p>
	 * 功能描述： 初始化图文分享参数
	 * 参数： shareModel
	 * </p> 
	 */
	public void initShareWebPageParams(ShareModel shareModel) {
		// A null model leaves the previous shareParams in place.
		if (shareModel != null) {
			shareParams = new Platform.ShareParams();
			
			shareParams.setShareType(Platform.SHARE_TEXT);
			// The later call wins, so the type ends as SHARE_WEBPAGE.
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setTitle(shareModel.getTitle());
			shareParams.setText(shareModel.getText());
			shareParams.setImageData(shareModel.getImageData());
			shareParams.setUrl(shareModel.getUrl());
			shareParams.setImageUrl(shareModel.getImageUrl());
		}
	}

	/**
	 * <p>
	 * 功能描述： 初始化图片分享参数
	 * 参数： shareModel
	 * </p> 
	 */
	public void initShareImageParams(ShareModel shareModel) {
		if (shareModel != null) {
			shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_TEXT);
			// Likewise the type ends as SHARE_IMAGE; this variant carries an image path instead of
			// an image URL.
			shareParams.setShareType(Platform.SHARE_IMAGE);
			shareParams.setTitle(shareModel.getTitle());
			shareParams.setText(shareModel.getText());
			shareParams.setImageData(shareModel.getImageData());
			shareParams.setUrl(shareModel.getUrl());
			shareParams.setImagePath(shareModel.getImagePath());
		}
	}

	/**
	 * <p>
	 * 功能描述：分享到QQ空间
	 * </p>
	 */
	@SuppressWarnings("unused")
	private void qzone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareParams.getTitle());
		sp.setTitleUrl(shareParams.getUrl());
		sp.setText(shareParams.getText());
		sp.setImageUrl(shareParams.getImageUrl());
		sp.setImageData(shareParams.getImageData());// 设置分享图片
		sp.setImagePath(shareParams.getImagePath());
		sp.setSite(shareParams.getTitle());
		sp.setSiteUrl(shareParams.getUrl());
		Platform qzone = ShareSDK.getPlatform(context, "QZone");
		qzone.setPlatformActionListener(platformActionListener);
		qzone.share(sp);
	}

	/**
	 * <p>
	 * 功能描述：分享到QQ好友
	 * </p>
	 */
	private void qq() {
		// Builds fresh params from shareParams, using its URL as both the title link and the site
		// link, and its title as the site name.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareParams.getTitle());
		sp.setTitleUrl(shareParams.getUrl());
		sp.setText(shareParams.getText());
		sp.setImageUrl(shareParams.getImageUrl());
		sp.setImageData(shareParams.getImageData());// 设置分享图片
		sp.setImagePath(shareParams.getImagePath());
		sp.setSite(shareParams.getTitle());
		sp.setSiteUrl(shareParams.getUrl());
		Platform qzone = ShareSDK.getPlatform(context, "QQ");
		qzone.setPlatformActionListener(platformActionListener);
		qzone.share(sp);
	}

	/**
	 * <p>
	 * 功能描述：分享短信
	 * </p>
	 */
	private void shortMessage() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setAddress("");
		// The message is the share title, a fixed promotional sentence and the share URL in
		// parentheses; the address is left empty.
		sp.setText(shareParams.getTitle()+
				"一款非常棒的APP，家人安全健康管理，万名三甲医院医生免费咨询,(" + shareParams.getUrl()
				+ ")");
		Platform qzone = ShareSDK.getPlatform(context, "ShortMessage");
		qzone.setPlatformActionListener(platformActionListener);
		qzone.share(sp);
	}

	/**
	 * <p>
	 * 功能描述：分享短信二维码
	 * </p>
	 */
	private void shortMessageResult() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setAddress("");
		// For the QR variant, the image URL rather than the page URL is appended in parentheses
		// after a fixed invitation sentence.
		sp.setText("扫一扫二维码加入家人圈子，就能接收家人消息，给家绑定设备，随时关注家动态。("+ shareParams.getImageUrl() + ")");
		Platform qzone = ShareSDK.getPlatform(context, "ShortMessage");
		qzone.setPlatformActionListener(platformActionListener);
		qzone.share(sp);
	}

	/**
	 * Unlisted positions yield an empty name; getShare handles positions 1 and 2 before reaching
	 * this.
	 */
	private String getPlatform(int position) {
		String platform = "";
		switch (position) {
		case 0:
			platform = "Wechat";
			break;
		case 1:
			platform = "QQ";
			break;
		case 2:
			platform = "ShortMessage";
			break;
		default:
			break;
		}
		return platform;
	}
}
