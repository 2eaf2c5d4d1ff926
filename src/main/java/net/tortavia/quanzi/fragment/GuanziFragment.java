/*
 * Lists one user's posts, comments or favorites in a pull-to-refresh scroll view, with the kind
 * chosen by the "type" argument (1, 2 or 3). A pull calls loadData, which builds the request on a
 * background thread. It fetches through AppContext.getJSONObject under an MD5 key of the URL, the
 * action and the user id, then posts the reply to handler. The handler calls addView on success,
 * or shows a toast and ends the refresh. addView appends one inflated row per article, clearing
 * old rows on page 1, then advances page and turns pull-up loading on or off by comparing against
 * artCounts.
 */
package net.tortavia.quanzi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.PostDetails;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

@SuppressLint("ValidFragment")
public class GuanziFragment extends Fragment {

	private static final String GUANZI_URL = "https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp";

	private AppContext appcontext;
	private PullToRefreshScrollView refreshScrollView;
	private LayoutInflater inflater;
	private ScrollView scrollView;
	private LinearLayout linearLayout;
	private BitmapManager bitmap_manager;
	
	private static final int LOAD = 1;
	/**
	 * Page number sent as "pages". Pull-down resets it to 1, and addView advances it after each
	 * load that still leaves rows to fetch.
	 */
	private int page = 1;
	private int type;
	/**
	 * Total row count from the last reply. It is 0 when the reply omits artCounts, which turns
	 * pull-up loading off.
	 */
	private int art_count = 0;
	private boolean is_init = true;
	
	public GuanziFragment() {
	}

	/** type is kept in the arguments, so a fragment the system recreates lists the same type. */
	public GuanziFragment(int type){
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	
	/**
	 * Handler() binds to the looper of the thread that builds the fragment. loadData posts its
	 * replies here, so addView edits views on that thread.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD:
				// A null obj means the fetch threw or returned nothing. Both failure paths end the
				// pull-down and pull-up animations themselves, because addView, which normally
				// ends them, is skipped.
				if(msg.obj != null){
					JSONObject object = (JSONObject) msg.obj;
					if(object.optBoolean("type", false)){
						addView(object);
					}else{
						Toast.makeText(appcontext, object.optString("msg", "未知错误"), Toast.LENGTH_SHORT).show();
						refreshScrollView.onPullDownRefreshComplete();
						refreshScrollView.onPullUpRefreshComplete();
					}
				}else{
					Toast.makeText(appcontext, "获取数据失败", Toast.LENGTH_SHORT).show();
					refreshScrollView.onPullDownRefreshComplete();
					refreshScrollView.onPullUpRefreshComplete();
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void addView(final JSONObject json){
		art_count = json.optInt("artCounts", 0);
		JSONArray array = json.optJSONArray("artArr");
		if(null != array && array.length()>0){
			// Old rows are cleared only when page 1 brings at least one article, so an empty first
			// page leaves the previous rows shown.
			if(page == 1){
				if(linearLayout.getChildCount() > 0){
					linearLayout.removeAllViews();
				}
			}
			for(int i=0;i<array.length();i++){
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_guanai_item, null);
				linearLayout.addView(layout);
				final JSONObject object = array.optJSONObject(i);
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(appcontext, PostDetails.class);
						// A null article still gets a click listener and opens PostDetails with
						// both ids set to 0.
						intent.putExtra("fsArtId", null == object ? 0 : object.optInt("fs_art_id", 0));
						intent.putExtra("fsType", null == object ? 0 : object.optInt("fs_type", 0));
						startActivity(intent);
					}
				});
				if(null != object){
					JSONArray picArray = object.optJSONArray("picArr");
					ImageView img1 = (ImageView) layout.findViewById(R.id.iv_img1);
					ImageView img2 = (ImageView) layout.findViewById(R.id.iv_img2);
					ImageView img3 = (ImageView) layout.findViewById(R.id.iv_img3);
					DisplayMetrics displayMetrics= appcontext.getResources().getDisplayMetrics();
					// With no picArr, the three image views keep their layout defaults.
					if(null != picArray){
						if(picArray.length() == 0){
							img1.setVisibility(View.GONE);
							img2.setVisibility(View.GONE);
							img3.setVisibility(View.GONE);
						}else if(picArray.length() < 3){
							JSONObject jsonObject = picArray.optJSONObject(0);
							float width = displayMetrics.widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics);
							float height = width*0.618f;
							img1.getLayoutParams().height=(int) height;
							img1.getLayoutParams().width=(int) width;
							bitmap_manager.loadBitmap(jsonObject.optString("file_path", ""), img1);
							img2.setVisibility(View.GONE);
							img3.setVisibility(View.GONE);
						}else{
							// Three or more pictures show the first three as squares that share
							// the width less 40dp. At 1080 px and density 3, each side is (1080 -
							// 120) / 3 = 320 px.
							float width = (displayMetrics.widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics))/3f;
							img1.getLayoutParams().height=(int) width;
							img1.getLayoutParams().width=(int) width;
							img2.getLayoutParams().height=(int) width;
							img2.getLayoutParams().width=(int) width;
							img3.getLayoutParams().height=(int) width;
							img3.getLayoutParams().width=(int) width;
							bitmap_manager.loadBitmap(picArray.optJSONObject(0).optString("file_path", ""), img1);
							bitmap_manager.loadBitmap(picArray.optJSONObject(1).optString("file_path", ""), img2);
							bitmap_manager.loadBitmap(picArray.optJSONObject(2).optString("file_path", ""), img3);
						}
					}
					TextView flag = (TextView) layout.findViewById(R.id.tv_flag);
					// Only one badge shows, checked in the order new, hot, jing, top. An article
					// with none of these hides the badge.
					if(object.optInt("is_new", 0) == 1){
						flag.setBackgroundResource(R.color.base_green);
						flag.setText("新");
					}else if(object.optInt("is_hot", 0) == 1){
						flag.setBackgroundResource(R.color.base_red);
						flag.setText("热");
					}else if(object.optInt("is_jing", 0) == 1){
						flag.setBackgroundResource(R.color.base_blue);
						flag.setText("精");
					}else if(object.optInt("is_top", 0) == 1){
						flag.setBackgroundResource(R.color.base_orange);
						flag.setText("顶");
					}else{
						flag.setVisibility(View.GONE);
					}
					TextView title = (TextView) layout.findViewById(R.id.tv_title);
					title.setText(object.optString("title", ""));
					TextView name = (TextView) layout.findViewById(R.id.tv_name);
					// The name comes from the top-level reply, not from the article, so every row
					// on a page shows the same name.
					name.setText(json.optString("mem_name", ""));
					TextView love = (TextView) layout.findViewById(R.id.tv_love);
					love.setText(object.optString("love_num", "0"));
					TextView comment = (TextView) layout.findViewById(R.id.tv_comment);
					comment.setText(object.optString("comment_num", "0"));
					TextView collect = (TextView) layout.findViewById(R.id.tv_collect);
					collect.setText(object.optString("favorites_num", "0"));
					TextView share = (TextView) layout.findViewById(R.id.tv_share);
					share.setText(object.optString("share_num", "0"));
					TextView time = (TextView) layout.findViewById(R.id.tv_time);
					time.setText(object.optString("time_str", ""));
				}
			}
		}
		
		// page advances only while fewer rows are shown than artCounts. Otherwise pull-up loading
		// is turned off until a later load finds more rows to fetch.
		if(linearLayout.getChildCount() < art_count){
			page++;
			refreshScrollView.setPullLoadEnabled(true);
		}else{
			refreshScrollView.setPullLoadEnabled(false);
		}
		refreshScrollView.onPullDownRefreshComplete();
		refreshScrollView.onPullUpRefreshComplete();
	}
	
	/**
	 * Runs the request off the main thread. page and type are read when the thread runs, not when
	 * loadData is called.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = handler.obtainMessage(what);
				HashMap<String, Object> params = new HashMap<String, Object>();
				switch (what) {
				case LOAD:
					switch (type) {
					case 1:
						params.put("action", "getUserDetail");// 主题
						params.put("userid", appcontext.getLoginUid());// 用户id
						params.put("pages", page);//页数
						break;
					case 2:
						params.put("action", "getUserCommentList");// 评论
						params.put("userid", appcontext.getLoginUid());// 用户id
						params.put("pages", page);//页数
						break;
					case 3:
						params.put("action", "getFavoritesList");// 收藏
						params.put("userid", appcontext.getLoginUid());// 用户id
						params.put("pages", page);//页数
						break;

					default:
						break;
					}
					break;

				default:
					break;
				}
				try {
					if (what == LOAD) {
						// Each type gets its own cache key, so one user's topics, comments and
						// favorites are stored apart.
						String key = "";
						switch (type) {
						case 1:
							key = Util
									.MD5Lower16(GUANZI_URL + "getUserDetail"+appcontext.getLoginUid());
							break;
						case 2:
							key = Util
									.MD5Lower16(GUANZI_URL + "getUserCommentList"+appcontext.getLoginUid());
							break;
						case 3:
							key = Util
									.MD5Lower16(GUANZI_URL + "getFavoritesList"+appcontext.getLoginUid());
							break;

						default:
							break;
						}
						// is_init stays true only while every load so far has found a cached file
						// for its key. The first load without one, and every load after it, sets
						// it false. The same getJSONObject call runs in each branch.
						if (is_init) {
							if(appcontext.isExistDatafile(key)){
								msg.obj = appcontext.getJSONObject(key, GUANZI_URL, params);
								is_init = true;
							}else{
								msg.obj = appcontext.getJSONObject(key, GUANZI_URL, params);
								is_init = false;
							}
						} else {
							msg.obj = appcontext.getJSONObject(key, GUANZI_URL, params);
							is_init = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even after an exception, with obj left null, so the handler
				// still reports the failure and ends the refresh.
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// getArguments() must hold "type": the no-argument constructor sets no arguments, and this
		// line reads them without a null check.
		type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.fragment_guanai, null);
		// appcontext and bitmap_manager are built once and survive view recreation, while the row
		// container below is new for each view.
		if(null == appcontext){
			appcontext = (AppContext) getActivity().getApplicationContext();
		}
		if(null == bitmap_manager){
			bitmap_manager = new BitmapManager(BitmapFactory.decodeResource(appcontext.getResources(), R.drawable.user));
		}
		refreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.refreshScrollView);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Resetting page makes the next addView clear the old rows before it appends.
				page = 1;
				loadData(LOAD);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up fetches the page that addView has already advanced to.
				loadData(LOAD);
			}
		});
		scrollView = refreshScrollView.getRefreshableView();
		// Pull-up loading starts enabled. addView turns it off once the shown rows reach
		// artCounts.
		refreshScrollView.setPullLoadEnabled(true);
		refreshScrollView.setPullRefreshEnabled(true);
		linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.addView(linearLayout);
		
		// Starts a pull-down load when the view is created, so a recreated view fills its new
		// container.
		refreshScrollView.doPullRefreshing(true, 0);
		return view;
	}
}
