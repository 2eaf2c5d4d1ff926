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
 * 睡眠历史数据：家人界面当前家人（MyFamily.currentMember）有睡眠的月份，一月一页（SleepFragmentHistory），
 * 最后一页是最近的月份
 */
public class SleepHistory extends FragmentActivity {
	private TextView tvBack;
	private TextView tvTime;
	private ViewPager viewPager;
	private ProgressBar progressBar;
	private AppContext app;
	private Handler handler;
	private String[] months;
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.heath_data_page);
		((TextView) findViewById(R.id.health_tv_title)).setText("睡眠历史数据");
		findViewById(R.id.health_ib_more).setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.health_vp);
		tvTime = (TextView) findViewById(R.id.health_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.health_pb);
		tvBack = (TextView) findViewById(R.id.health_tv_backtoday);
		tvTime.setText(new SimpleDateFormat("yyyy-MM").format(new Date()));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject data = (JSONObject) msg.obj;
				if (data == null) {
					Util.toastS(SleepHistory.this, R.string.load_failed);
				} else if (!data.optBoolean("type", false)) {
					Util.toastS(SleepHistory.this, data.optString("msg", getString(R.string.unknow_error)));
				} else {
					JSONArray array = data.optJSONArray("jsonarray");
					months = new String[array.length()];
					for (int i = 0; i < array.length(); i++)
						months[i] = array.optJSONObject(i).optString("month");
					if (months.length > 0) {
						tvTime.setText(months[0]);
						viewPager.setAdapter(new MonthPagerAdapter(getSupportFragmentManager()));
						viewPager.setCurrentItem(months.length - 1);
					} else {
						Util.toastS(SleepHistory.this, R.string.no_data);
					}
				}
				progressBar.setVisibility(View.GONE);
			}
		};
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				tvTime.setText(months[months.length - 1 - position]);
				tvBack.setVisibility(position == months.length - 1 ? View.GONE : View.VISIBLE);
			}
		});
		loadData();
	}

	/** 第 i 页是 months[months.length - 1 - i] */
	private class MonthPagerAdapter extends FragmentPagerAdapter {
		MonthPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SleepFragmentHistory.newInstance(months[months.length - 1 - position]);
		}

		@Override
		public int getCount() {
			return months.length;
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
			if (months == null || currentPage >= months.length - 1)
				Util.toastS(this, R.string.no_more);
			else
				viewPager.setCurrentItem(currentPage + 1);
			break;
		case R.id.health_rl_time:
			if (months != null && months.length > 0) {
				new AlertDialog.Builder(this).setItems(months, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						viewPager.setCurrentItem(months.length - 1 - pos);
					}
				}).show();
			}
			break;
		case R.id.health_tv_backtoday:
			viewPager.setCurrentItem(months.length - 1);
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
				params.put("action", "getsleepmonthlist");
				params.put("userid", member);
				try {
					msg.obj = app.getJSONObject("getsleepmonthlist" + member, "http://app.vendor.example:80/act/json/sleep.jsp", true, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
