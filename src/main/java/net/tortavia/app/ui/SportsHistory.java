/*
 * Hosts a pager of monthly sports history pages for the logged-in user. onCreate requests the list
 * of months that have data. The handler receives it as message 131081, stores the month strings,
 * removes any fragments from a previous adapter and installs a new PagerAdapter opened on the last
 * page. Pages run in the reverse order of the months array: page i shows months[length-1-i], so
 * months[0] is on the last page. The page listener, arrow buttons and month picker all convert
 * between page index and months index by that rule.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetra.health.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.velsaro.app.common.Util;
import net.velsaro.app.widget.PopupMenu;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SportsHistory extends FragmentActivity {
	
	private AppContext app;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	/**
	 * Fragments cached by page index; each new PagerAdapter replaces this array with an empty one
	 * of months.length.
	 */
	private SportsFragmentHistory[] fragment;
	private TextView tvTime;
	private TextView tvBack;
	private ProgressBar progressBar;
	private PopupMenu popupMenu;
	private Handler handler;
	private long refreshTime;
	private JSONObject pressureData;
	/**
	 * Index of the selected page, updated by the page listener and read by the arrow buttons.
	 */
	private int currentPage = 0;
	/**
	 * Month strings in the order the server returns them; null until the first successful
	 * response.
	 */
	private String[] months;
	private String currentMonth;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext)this.getApplication();
		setContentView(R.layout.heath_data_page);
		
		TextView tvTitle = (TextView) findViewById(R.id.health_tv_title);
		tvTitle.setText("\u8fd0\u52a8\u5386\u53f2\u6570\u636e");
		findViewById(R.id.health_ib_more).setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.health_vp);
		tvTime = (TextView) findViewById(R.id.health_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.health_pb);
		tvBack = (TextView)findViewById(R.id.health_tv_backtoday);
		

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if(msg.what == 131081) {
					if(msg.obj != null) {
						pressureData = (JSONObject) msg.obj;
						if(pressureData.optBoolean("type", false)){
							
							long currentTime = new Date().getTime();
							refreshTime = pressureData.optLong("refresh_time", currentTime);
							// A list older than one day while the device is online starts a forced
							// reload.
							if(((currentTime/1000) - refreshTime) > (3600*24) && app.isNetworkConnected()) {
								loadData(true, currentMonth);
							}
							
							JSONArray moonArray = pressureData.optJSONArray("jsonarray");
							// A missing array is treated as empty, so months becomes zero-length
							// and the no-data toast is shown.
							if(moonArray == null) {
								moonArray = new JSONArray();
							}
							
							months = new String[moonArray.length()];
							
							if(moonArray.length() > 0) {
								JSONObject jsonObject;
								for(int i=0; i < months.length; i++) {
									jsonObject = moonArray.optJSONObject(i);
									months[i] = jsonObject.optString("month");
								}
								
								// months[0] goes in the title because, with the reversed mapping,
								// it is the month on the last page, which is selected below.
								currentMonth = months[0];
								tvTime.setText(currentMonth);
								
								// FragmentPagerAdapter finds existing fragments by their position
								// tag. Without this removal, old pages would be reattached instead
								// of being built by getItem for the new list.
								if(fragment != null){
									FragmentTransaction mBeginTransaction = getSupportFragmentManager().beginTransaction();
									for(int i=0;i<fragment.length;i++){
										if(fragment[i]!=null){
											mBeginTransaction.remove(fragment[i]);
										}
									}
									try{
										// commitAllowingStateLoss lets this run even after the
										// activity state is saved; an IllegalStateException is
										// only logged.
										mBeginTransaction.commitAllowingStateLoss();
									}catch(IllegalStateException e){
										e.printStackTrace();
									}
								}
								 
								// Must come after months is filled, because the constructor sizes
								// the fragment cache from months.length.
								pagerAdapter = new PagerAdapter(getSupportFragmentManager());
								viewPager.setAdapter(pagerAdapter);
								viewPager.setCurrentItem(months.length - 1);
								
								
								
							}else {
								Util.toastS(SportsHistory.this, R.string.no_data);
							}
						}else {
							Util.toastS(SportsHistory.this, pressureData.optString("msg", getString(R.string.unknow_error)));
						}
					} else {
						Util.toastS(SportsHistory.this, R.string.load_failed);
					}
					// Hidden on every outcome, including an error.
					progressBar.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			}
		};
		long now = new Date().getTime();
		// Keeps the yyyy-MM part of today's date as the month shown until the list arrives.
		currentMonth =dateFormat.format(new Date(now)).substring(0,7);
		loadData(false, currentMonth);
		tvTime.setText(currentMonth);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int index) {
				currentPage = index;
				// Page index maps back to months in reverse: with three months, page 0 shows
				// months[2] and page 2 shows months[0].
				tvTime.setText(months[months.length-1-index]);
				
				// The back button is hidden only on the last page, the one opened by default.
				if(index == months.length - 1){
					tvBack.setVisibility(View.GONE);
				}else{
					tvBack.setVisibility(View.VISIBLE);
				}
			}
			
		});
		
		
		popupMenu = new PopupMenu(this, R.layout.health_data_popup_menu, findViewById(R.id.health_ib_more));
		int[] id = {R.id.popup_ll_record, R.id.popup_ll_history, R.id.popup_ll_ranking, R.id.popup_ll_share};
		popupMenu.setOnClickListener(id, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.popup_ll_record:
					startActivityForResult(new Intent(SportsHistory.this, BloodPressureRecord.class), 4);
					break;
				case R.id.popup_ll_history:
					Util.toastS(SportsHistory.this, "history");
					break;
				case R.id.popup_ll_ranking:
					Util.toastS(SportsHistory.this, "ranking");
					break;
				case R.id.popup_ll_share:
					Util.toastS(SportsHistory.this, "share");
					break;
				}
				popupMenu.dismiss();
			}
		});
		
	}

	/**
	 * Dispatches clicks by view id. Left and right move one page and show a no-more toast at
	 * either end; the right arrow also checks that months is loaded.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_tv_title:
			finish();
			break;
		case R.id.health_ib_more:
			popupMenu.show();
			break;
		case R.id.health_ib_left:
			if(currentPage > 0){
				viewPager.setCurrentItem(currentPage - 1);
			}else{
				Util.toastS(this, R.string.no_more);
			}
			break;
		case R.id.health_tv_backtoday:

				viewPager.setCurrentItem(months.length - 1);
			break;
		case R.id.health_ib_right:
			if(months!=null&&currentPage < (months.length - 1)){
				viewPager.setCurrentItem(currentPage + 1);
			}else{
				Util.toastS(this, R.string.no_more);
			}
			break;
		case R.id.health_rl_time:
			if(months!=null && months.length > 0) {
				new AlertDialog.Builder(this)
				.setItems(months, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog lists months in server order, so position which maps to page
						// length-1-which, and the page changes only if it differs from the current
						// one.
						if(pagerAdapter != null && viewPager.getCurrentItem() != (months.length - 1 - which)) {
							viewPager.setCurrentItem(months.length - 1 - which);
						}
					}
				}).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Builds pages lazily and caches them in the activity's fragment array. Every method reads
	 * months, which must be non-null when the adapter is constructed.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
			fragment = new SportsFragmentHistory[months.length];
		}
		@Override
		public Fragment getItem(int index) {
			Fragment fragmentItem;
			if(fragment[index] == null) {
				// Page index is reversed into months, so page 0 gets the last month in the list.
				fragment[index] = SportsFragmentHistory.newInstance(months[months.length-index-1]);
			}
			fragmentItem = fragment[index];
			return fragmentItem;
		}
		
		@Override
		public int getCount() {
			return months.length;
		}
	}

	/**
	 * Shows the progress bar on the calling thread, then fetches the month list in the background
	 * and posts it as message 131081. Only the user ids are sent with the request.
	 */
	public void loadData(final boolean isForceRefresh, String time) {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131081);
				final long uid = app.getLoginUid();
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getsportsmonthlist");
						put("userid", uid);
						put("foruserid", uid);
					}
				};
				try {
					// If the fetch throws, obj stays null and the handler shows a load-failed
					// toast.
					msg.obj = app.getJSONObject("getsportsmonthlist" + uid, "https://app.vendor.example/app_api/v2.4.1/json_201411/sports.jsp", isForceRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
