/*
 * Shows one day's blood-oxygen or body-temperature reading for a family member, plus that day's
 * list of records, inside a pull-to-refresh scroll view. The hosting MyFamilyOxygenActivity's
 * enterFlag picks the mode: each branch tests it against 0 or 1. onCreateView wires the views,
 * reads key_time from the activity intent and calls loadHistoryList. loadHistoryList sends the
 * request and passes the JSON to showOxyGenInfo, which stores the previous and next dates and
 * fills both the header and the list. The arrow buttons replace key_time with one of those dates
 * and reload.
 */
package net.tortavia.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.activity.IndexActivity;
import com.obdetra.health.ui.activity.WebActivity;
import com.obdetra.health.ui.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.adapter.OxyGenItemAdapter;
import net.tortavia.app.myinterface.ListItemButtonClick;
import net.tortavia.app.ui.MyFamilyOxygenActivity;
import net.tortavia.app.ui.bean.OxyGenBean;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class OxygenBehaviourFragment extends BaseFragment implements View.OnClickListener {
	private Activity activity;
	private ListView lv_sports_baogao;
	private OxyGenItemAdapter oxyGenItemAdapter;
	private List<OxyGenBean> oxyGenBeans = null;
	/**
	 * Header record from the last parse. The tips-link click reads it, so it must be set before
	 * that button can be used.
	 */
	private OxyGenBean oxyGenBean = null;
	private View view;
	private TextView tv_family_sport;
	private LinearLayout linearLayout;
	private TextView tv_oxygen_date;
	private TextView tv_oxygen_value;
	private TextView tv_oxygen_info;
	private TextView tv_oxygen_status;
	private ImageView iv_sports_left;
	private ImageView iv_sports_right;
	private String prvPageTime; //上一页时间
	private String nextPageTime;//下一页时间
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private AppContext mAppContext;
	/**
	 * When true, the next showOxyGenInfo opens the guide overlay once and then clears this flag.
	 */
	private boolean isguide_data = false;
	/**
	 * Day being queried. loadHistoryList cuts it to its first 10 characters, and it must be
	 * non-null before any load.
	 */
	private String key_time;//当前查询的日期
	private Long userId;
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root is inflated with no parent and is later cast to PullToRefreshScrollView, so the
		// layout's root element must be that class.
		view = inflater.inflate(R.layout.my_family_sleep_pull, null);
		activity=getActivity();
		mAppContext = (AppContext) activity.getApplication();
		// initview assigns the intent field, so it has to run before key_time is read from that
		// intent on the next line.
		initview();
		key_time = intent.getStringExtra("key_time");
		loadHistoryList(true);
		mPullRefreshScrollView.doPullRefreshing(true, 20);//自动加载
		isguide_data = Util.isFirstRun(activity, "config", "guide_data");
		return view;
	}
	/**
	 * 数据上下显示刷新代码
	 * */
	@SuppressLint("InflateParams") 
	private void intiPullRefreshScrollView(){
		// The fragment's root view is the pull-to-refresh widget itself. The real content is
		// inflated below and placed inside its ScrollView.
		mPullRefreshScrollView = (PullToRefreshScrollView) view;
		mPullRefreshScrollView.setPullRefreshEnabled(true);
		mPullRefreshScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		mPullRefreshScrollView.setPullLoadEnabled(true);//上拉 加载更多
		mPullRefreshScrollView.setPullRefreshEnabled(true);//下拉刷新
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		linearLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.my_family_oxygen_behaviour, null);
		// Because the content is a descendant of view, the findViewById calls in initview on view
		// can find its widgets.
		mScrollView.addView(linearLayout);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				OxygenBehaviourFragment.this.loadHistoryList(true);
			}

			// Pull-up does nothing here. Both refresh indicators are reset in the response and
			// error listeners instead.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
	}

	
	/**
	 * Public hook that reloads the current key_time and always goes to the network, because
	 * isCache is true.
	 */
	public void doRef(){
		loadHistoryList(true);
	}

	private void initview(){
		intiPullRefreshScrollView();
		intent = activity.getIntent();
		// The member id is parsed from IndexActivity.currentMember. Long.valueOf throws
		// NumberFormatException if the stored text is not a number.
		userId = Long.valueOf(IndexActivity.currentMember.get("key_userid"));
		tv_family_sport = (TextView) view.findViewById(R.id.tv_family_sport);
		tv_oxygen_date =(TextView) view.findViewById(R.id.tv_oxygen_date);
		tv_oxygen_value =(TextView) view.findViewById(R.id.tv_oxygen_value);
		tv_oxygen_info =(TextView) view.findViewById(R.id.tv_oxygen_info);
		tv_oxygen_status =(TextView) view.findViewById(R.id.tv_oxygen_status);
		iv_sports_left =(ImageView) view.findViewById(R.id.iv_sports_left);
		iv_sports_right =(ImageView) view.findViewById(R.id.iv_sports_right);
		lv_sports_baogao =(ListView) view.findViewById(R.id.lv_sports_baogao);
		iv_sports_left.setOnClickListener(this);
		iv_sports_right.setOnClickListener(this);
		// enterFlag 1 labels the screen as temperature in °C; any other value labels it as oxygen
		// saturation.
		if(((MyFamilyOxygenActivity)activity).enterFlag==1){
			tv_family_sport.setText("体温");
			tv_oxygen_info.setText("摄氏度[℃]");
		}else{
			tv_family_sport.setText("血氧");
			tv_oxygen_info.setText("血氧饱和度");
		}
	}
	private Intent intent;
	public void initSleep(){
		// An empty key_time falls back to the intent's "currentTime". A null key_time would throw
		// here.
		if(key_time.equals("")){
			key_time = intent.getStringExtra("currentTime");
			tv_oxygen_date.setText(key_time);
		}else{
			tv_oxygen_date.setText(key_time);
		}
	}

	/**
	 * 加载历史记录
	 * @param isCache
	 */
	private void loadHistoryList(final boolean isCache){
		// Keeps only the date part. For example, a 16-character "yyyy-MM-dd HH:mm" value becomes
		// its first 10 characters.
		if(key_time.length()>10){
			key_time = key_time.substring(0, 10);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getdaydata");
		params.put("nowdate",key_time);
		// Here flag 0 requests "spo2" and any other value requests "temp".
		if(((MyFamilyOxygenActivity)activity).enterFlag==0){
			params.put("signtype", "spo2");
		}else{
			params.put("signtype", "temp");
		}
		params.put("userid", String.valueOf(user.getId()));
		// userid is the signed-in user and foruserid is the member being viewed.
		params.put("foruserid",userId+"");
		final String key = "https://app.health.example/app_api/v2.4.1/json_201411/sleep.jsp";
		// The cache lookup uses a different URL from the request below, together with the same
		// params.
		final JSONObject cacheObject = mAppContext.httpGetCacheData(key, params);
		// With isCache true the network is always queried, and the cache only serves as a fallback
		// on error. With false, a cached entry is shown with no request.
		if(cacheObject == null || isCache){
			mAppContext.httpGetEx("https://app.health.example/xicoo/action/appdata.jsp", params, 
					new Response.Listener<JSONObject>(){
				@SuppressLint("SimpleDateFormat") 
				@Override
				public void onResponse(JSONObject object) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
					// Both completion calls are made so whichever indicator is active stops, and
					// the label records when the refresh happened.
					mPullRefreshScrollView.onPullDownRefreshComplete();
					mPullRefreshScrollView.onPullUpRefreshComplete();
					mPullRefreshScrollView.setLastUpdatedLabel(simpleDateFormat.format(new Date()));
					showOxyGenInfo(object);
				}
			}, 
			new Response.ErrorListener(){
				@SuppressLint("SimpleDateFormat") 
				@Override
				public void onErrorResponse(VolleyError error) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
					mPullRefreshScrollView.onPullDownRefreshComplete();
					mPullRefreshScrollView.onPullUpRefreshComplete();
					mPullRefreshScrollView.setLastUpdatedLabel(simpleDateFormat.format(new Date()));
					// On an error with no cached copy, the view is left unchanged.
					if(cacheObject!=null)
					showOxyGenInfo(cacheObject);
				}
			});
		}else{
			showOxyGenInfo(cacheObject);
		}
	}
	/**
	 * Status colours indexed by the bean's level. A level outside 0–5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] textColor = {R.color.oxygen_zlcolor1,R.color.oxygen_zlcolor2,
			R.color.oxygen_zlcolor3,R.color.oxygen_zlcolor4,R.color.oxygen_zlcolor5,R.color.oxygen_zlcolor6};
	/**
	 * 血氧/体温数据展示
	 * @param oxygenBean
	 */
	public void showOxyGenBehaviour(OxyGenBean oxygenBean){
		tv_oxygen_date.setText(oxygenBean.getMeasure_time());
		if(((MyFamilyOxygenActivity)activity).enterFlag==0){
			tv_oxygen_status.setTextColor(getResources().getColor(textColor[oxygenBean.getOxileve()]));
			tv_oxygen_value.setText(oxygenBean.getOximetry());
			tv_oxygen_status.setText(oxygenBean.getOximetry_state());
		}else{
			tv_oxygen_status.setTextColor(getResources().getColor(textColor[oxygenBean.getTemperleve()]));
			tv_oxygen_value.setText(oxygenBean.getTemperature());
			tv_oxygen_status.setText(oxygenBean.getTemperature_state());
		}
	}

	/**
	 * Parses the day's header record in mode 0 or 1. A null bean shows the no-data toast, and a
	 * null object is ignored without a toast.
	 */
	private void getOxygenDataShow(JSONObject object){
		if(object==null){
			return;
		}
		OxyGenBean oxygenBean = new OxyGenBean();
		if(((MyFamilyOxygenActivity)activity).enterFlag==0){
			oxyGenBean = oxygenBean.getOxyGenBean(object,0);
		}else{
			oxyGenBean = oxygenBean.getOxyGenBean(object,1);
		}
		if(oxyGenBean!=null)
			showOxyGenBehaviour(oxyGenBean);
		else{
			Util.toastS(activity, R.string.no_data);
		}
	}

	/**
	 * Parses the record list and shows it, or hides the list with a toast when it is null-parsed
	 * or empty.
	 */
	private void getOxygenListDataShow(JSONArray array){
		if(array==null){
			return;
		}
		OxyGenBean oxygenBean = new OxyGenBean();
		if(((MyFamilyOxygenActivity)activity).enterFlag==0){
			oxyGenBeans = oxygenBean.getOxyGenBeans(array,0);
		}else{
			oxyGenBeans = oxygenBean.getOxyGenBeans(array,1);
		}
		if(oxyGenBeans!=null&&oxyGenBeans.size()>0){
			lv_sports_baogao.setVisibility(View.VISIBLE);
			// The adapter is built once. Later loads swap its data and notify it, so the click
			// handler is attached only once.
			if(oxyGenItemAdapter==null){
				oxyGenItemAdapter = new OxyGenItemAdapter(mAppContext, oxyGenBeans,((MyFamilyOxygenActivity)activity).enterFlag);
				oxyGenItemAdapter.setItemUrlOnClick(new ListItemButtonClick() {

					@Override
					public void onClicUrl(View v, String Url,String title) {
						Intent intent = new Intent(activity, WebActivity.class);
						intent.putExtra("http",Url);
						intent.putExtra("title", title);
						startActivity(intent);
					}
					@Override
					public void onClicUrl(View v, String Url) {

					}

				});
				lv_sports_baogao.setAdapter(oxyGenItemAdapter);
			}else{
				oxyGenItemAdapter.setOxyGenBeans(oxyGenBeans);
				oxyGenItemAdapter.notifyDataSetChanged();
			}
			// Each row is measured so the ListView, which sits inside a ScrollView, can be sized
			// to show every row.
			int totalHeight = 0;
			for (int i = 0; i < oxyGenBeans.size(); i++) {
				View listItem = (View)oxyGenItemAdapter.getView(i, null, lv_sports_baogao);
				if(listItem!=null){
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params= lv_sports_baogao.getLayoutParams();
			// For example, 3 rows of 100 px with a 2 px divider give 300 + 2×(3−1) = 304.
			params.height = totalHeight + (lv_sports_baogao.getDividerHeight() * (oxyGenItemAdapter.getCount() - 1));
			lv_sports_baogao.getLayoutParams();
		}else{
			lv_sports_baogao.setVisibility(View.GONE);
			Util.toastS(activity, R.string.no_data);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Moves to the previous day using the cache when possible. The refresh indicator starts
		// whether or not a previous date exists.
		case R.id.iv_sports_left://上一页
			if(prvPageTime!=null&&prvPageTime.length()>0){
				key_time = prvPageTime;
				loadHistoryList(false);
			}else{
				Util.toastS(activity, R.string.history_data);
			}
			mPullRefreshScrollView.doPullRefreshing(true, 20);
			break;
		// Moves to the next day only when the server sent one, and starts the indicator only in
		// that case.
		case R.id.iv_sports_right://下一页
			if(nextPageTime!=null&&nextPageTime.length()>0){
				key_time = nextPageTime;
				mPullRefreshScrollView.doPullRefreshing(true, 20);
				loadHistoryList(false);
			}else{
				Util.toastS(activity, R.string.update_data);
			}
			break;
		// Opens the tips link of the current header record in WebActivity, only when the link is
		// non-empty.
		case R.id.btn_sleep_url:
			String Url = oxyGenBean.getTipsUrl();
			if(Url!=null&&Url.length()>0){
				intent = new Intent(activity, WebActivity.class);
				intent.putExtra("http", Url);
				intent.putExtra("title", "血氧健康贴士");
				startActivity(intent);
			}
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A true "type" means success: it stores both paging dates, then fills the header and the
	 * list. Otherwise it shows the server's "msg" or a generic error. A null object also shows the
	 * generic error.
	 */
	private void showOxyGenInfo(final JSONObject jsonobj){
		if(jsonobj!=null){
			if(jsonobj.optBoolean("type")){
				prvPageTime = jsonobj.optString("prvdate");//上一页时间 year-month-day
				nextPageTime = jsonobj.optString("nextdate");//下一页时间 year-month-day
				getOxygenDataShow(jsonobj.optJSONObject("jsonarray"));//当日数据
				getOxygenListDataShow(jsonobj.optJSONArray("listarry"));
			}else{
				Util.showToastS(mAppContext,jsonobj.optString("msg", "发生未知错误"));
			}
		}else{
			Util.showToastS(activity,"发生未知错误");
		}
		// Opens the transparent guide once per fragment, after the first result or error has been
		// handled.
		if(isguide_data){
			Util.toTransparentActivity(activity,  2);
			isguide_data = false;
		}
	}
}
