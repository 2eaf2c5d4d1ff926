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
import java.util.HashMap;

import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 睡眠报告：家人界面当前家人（MyFamily.currentMember）本月有睡眠的每一天，一天一页（SleepFragment），
 * 最后一页是最近的一天
 */
public class Sleep extends FragmentActivity {
	private TextView tvBack;
	private TextView tvTime;
	private ViewPager viewPager;
	private ProgressBar progressBar;
	private AppContext app;
	private Handler handler;
	private String[] dates;
	private JSONObject[] days;
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.heath_data_page);
		((TextView) findViewById(R.id.health_tv_title)).setText("睡眠报告");
		findViewById(R.id.health_ib_more).setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.health_vp);
		tvTime = (TextView) findViewById(R.id.health_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.health_pb);
		tvBack = (TextView) findViewById(R.id.health_tv_backtoday);
		tvTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject data = (JSONObject) msg.obj;
				if (data == null) {
					Util.toastS(Sleep.this, R.string.load_failed);
				} else if (!data.optBoolean("type", false)) {
					Util.toastS(Sleep.this, data.optString("msg", getString(R.string.unknow_error)));
				} else {
					JSONArray array = data.optJSONArray("jsonarray");
					dates = new String[array.length()];
					days = new JSONObject[array.length()];
					for (int i = 0; i < array.length(); i++) {
						days[i] = array.optJSONObject(array.length() - 1 - i);
						dates[i] = days[i].optString("uploadtime");
					}
					if (dates.length > 0) {
						tvTime.setText(dates[0]);
						viewPager.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
						viewPager.setCurrentItem(dates.length - 1);
					} else {
						Util.toastS(Sleep.this, R.string.no_data);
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

	/** 第 i 页是 days[days.length - 1 - i]（days、dates 从最近的一天起，dates 是其日期） */
	private class DayPagerAdapter extends FragmentPagerAdapter {
		DayPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SleepFragment.newInstance(days[days.length - 1 - position].toString());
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
				HashMap<String, Object> params = new HashMap<String, Object>();
				String month = new SimpleDateFormat("yyyy-MM").format(new Date());
				params.put("action", "sleeplist");
				params.put("userid", member);
				params.put("month", month);
				try {
					msg.obj = app.getJSONObject("sleeplist" + member + month, "http://app.vendor.example:80/act/json/sleep.jsp", true, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
