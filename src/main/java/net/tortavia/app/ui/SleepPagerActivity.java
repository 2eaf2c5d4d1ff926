package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetra.health.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 家人界面当前家人（MyFamily.currentMember）的睡眠，一项一页，最后一页是最近的一项（Sleep 按天，SleepHistory 按月）
 */
public abstract class SleepPagerActivity extends FragmentActivity {
	private TextView tvBack;
	private TextView tvTime;
	private ViewPager viewPager;
	private ProgressBar progressBar;
	private AppContext app;
	private Handler handler;
	private final String title, timePattern;
	/** 各页的日期，从最近的一项起 */
	private String[] dates;
	private int currentPage = 0;

	protected SleepPagerActivity(String title, String timePattern) {
		this.title = title;
		this.timePattern = timePattern;
	}

	/** 读服务器的列表，返回各项的日期（从最近的一项起） */
	protected abstract String[] read(JSONArray array);

	/** 第 i 项（从最近的一项起）的页 */
	protected abstract Fragment page(int i);

	/** 向服务器要这位家人的列表 */
	protected abstract JSONObject load(AppContext app, int member) throws Exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.heath_data_page);
		((TextView) findViewById(R.id.health_tv_title)).setText(title);
		findViewById(R.id.health_ib_more).setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.health_vp);
		tvTime = (TextView) findViewById(R.id.health_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.health_pb);
		tvBack = (TextView) findViewById(R.id.health_tv_backtoday);
		tvTime.setText(new SimpleDateFormat(timePattern).format(new Date()));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject data = (JSONObject) msg.obj;
				if (data == null) {
					Util.toastS(SleepPagerActivity.this, R.string.load_failed);
				} else if (!data.optBoolean("type", false)) {
					Util.toastS(SleepPagerActivity.this, data.optString("msg", getString(R.string.unknow_error)));
				} else {
					JSONArray array = data.optJSONArray("jsonarray");
					dates = read(array != null ? array : new JSONArray());
					if (dates.length > 0) {
						tvTime.setText(dates[0]);
						viewPager.setAdapter(new ItemPagerAdapter(getSupportFragmentManager()));
						viewPager.setCurrentItem(dates.length - 1);
					} else {
						Util.toastS(SleepPagerActivity.this, R.string.no_data);
					}
				}
				progressBar.setVisibility(View.GONE);
			}
		};
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				tvTime.setText(dates[dates.length - 1 - position]);
				tvBack.setVisibility(position == dates.length - 1 ? View.GONE : View.VISIBLE);
			}
		});
		loadData();
	}

	/** 第 i 页是第 dates.length - 1 - i 项 */
	private class ItemPagerAdapter extends FragmentPagerAdapter {
		ItemPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return page(dates.length - 1 - position);
		}

		@Override
		public int getCount() {
			return dates.length;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.health_ib_left:
			if (currentPage > 0)
				viewPager.setCurrentItem(currentPage - 1);
			else
				Util.toastS(this, R.string.no_more);
			break;
		case R.id.health_ib_right:
			if (dates == null || currentPage >= dates.length - 1)
				Util.toastS(this, R.string.no_more);
			else
				viewPager.setCurrentItem(currentPage + 1);
			break;
		case R.id.health_rl_time:
			if (dates != null && dates.length > 0) {
				new AlertDialog.Builder(this).setItems(dates, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						viewPager.setCurrentItem(dates.length - 1 - pos);
					}
				}).show();
			}
			break;
		case R.id.health_tv_backtoday:
			viewPager.setCurrentItem(dates.length - 1);
			break;
		case R.id.health_tv_title:
			finish();
			break;
		}
	}

	private void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		final int member = MyFamily.currentMember == null ? app.getLoginUid() : MyFamily.currentMember.optInt("mem_userid");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131081);
				try {
					msg.obj = load(app, member);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
