/*
 * Shows the settings page. onCreate adds up the sizes of the internal files dir, the cache dir
 * and, when the SDK check passes, the external cache dir, and shows the total in the clear-cache
 * row. onClick opens sub-screens, clears those caches, or closes the page.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import com.obdetra.health.AppContext;
import net.velsaro.app.common.FileUtils;
import net.velsaro.app.common.StorageUtils;

import yx.nianjia.com.cn.R;

public class Settings extends Activity {
	private TextView cacheView,shareView;
	private AppContext app;
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_tv_title:
			finish();
			break;
		case R.id.share_to_friend:
			startActivity(new Intent(this,EditMyProfile.class));
			break;
		case R.id.tv_setting_msg:
			startActivity(new Intent(this,SettingsMsg.class));
			break;
		case R.id.tv_setting_updateversion:
			startActivity(new Intent(this,About.class));
			break;
		case R.id.feedback:
			startActivity(new Intent(this,FeedBack.class));
			break;
		case R.id.modify_cleanCookie:
			app.clearFilesCache();
			app.clearCacheDir();
			app.clearExternalCache();
			Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
			// After the three clears the label is set to 0KB directly rather than measured again.
			cacheView.setText("清除缓存("+"0KB)");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(AppContext)getApplication();
		setContentView(R.layout.settings);
		//计算出缓存大小
		File cacheDir=getFilesDir();
		File cacheDir2=getCacheDir();
		long cacheSize=0L;
		cacheSize+=FileUtils.getDirSize(cacheDir);
		cacheSize+=FileUtils.getDirSize(cacheDir2);
		if(AppContext.isSdkAtLeast(8)){
			cacheSize+=FileUtils.getDirSize(StorageUtils.getExternalCacheDir(this));
		}
		String strCacheSize;		
		
		// A zero total shows as "0KB" instead of going through formatFileSize.
		if(cacheSize>0){
			strCacheSize=FileUtils.formatFileSize(cacheSize);
		}else{
			strCacheSize="0KB";
		}
	
		cacheView=(TextView)findViewById(R.id.modify_cleanCookie);
		cacheView.setText("清除缓存("+strCacheSize+")");
		shareView=(TextView)findViewById(R.id.share_to_friend);
		// Without a login the feedback and share rows are hidden; the share row is also made
		// unclickable and given the disabled background.
		if(!app.isLogin()){
			//隐藏反馈
			findViewById(R.id.feedback).setVisibility(View.GONE);
			shareView.setBackgroundResource(R.color.register_disable_bg);
			shareView.setVisibility(View.GONE);
			shareView.setClickable(false);
		}
	}

}
