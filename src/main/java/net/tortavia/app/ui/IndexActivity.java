/*
 * Home screen of the app: a pull-to-refresh list whose header shows one tab per family member and
 * a health card for the selected one, and whose rows are articles with photos, audio, health cards
 * and comments. Loading runs on a worker thread through loadData, and parse methods turn server
 * JSON into HashMap rows. familyList and healthDataList are matched by index, and tabViews follows
 * the same order. bindComments records each article's comment layout and list by article id so
 * that handleCommentResult can add a comment later. Views exist only after onCreate has run
 * initViews; onStart registers the local receiver and onResume starts a refresh.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.SlidingMenu;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.obdetra.health.AppContext;
import net.tortavia.app.ui.util.DateUtils;
import net.tortavia.app.ui.util.NameUtils;
import net.tellatra.util.ImageLoader;
import net.tellatra.util.UrlSigner;
import net.velsaro.app.adapter.QuickAdapter;
import net.velsaro.app.adapter.ViewHolder;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 首页
 */
public class IndexActivity extends BaseActivity {

	/**
	 * Created in initViews with the default user drawable as its placeholder bitmap, and used for
	 * both article avatars and tab avatars.
	 */
	ImageLoader imageLoader;
	/**
	 * Static, so code outside this activity can read it; it holds the family entry last chosen
	 * through selectMember.
	 */
	public static HashMap currentItem;

	/**
	 * Written and read nowhere in this class.
	 */
	String statusText = "";
	AppContext appContext;
	/**
	 * Shared by the blood pressure, blood sugar and sport headers; the header shown last sets its
	 * click listener, text and selected state.
	 */
	TextView actionButton;// 任务按钮
	View namesLayout;
	TextView msgCountView;// 未读消息数
	/**
	 * Made visible elsewhere while the comment box is open; sendComment and its own click listener
	 * hide it again.
	 */
	TextView touchView;// 背景屏蔽
	View notLayout;
	private TextView nameView;// 名字
	private TextView timeView;// 时间
	View bpLayout;// 血压
	View sugarLayout;// 血糖
	View sportLayout;// 运动
	View sleepLayout;// 睡眠
	EditText commentEdit;// 评论输入框
	LinearLayout commentLayout;// 评论外层布局
	private LinearLayout familyHeadLayout;// 头像展示

	/**
	 * 60dp converted to pixels in initViews; used only to work out itemWidth.
	 */
	private float avatarWidth;// 头像布局宽度
	private float avatarSpacing;// 头像间隔宽度
	/**
	 * Width in pixels given to each avatar item's margin view so that the avatars spread across
	 * the screen.
	 */
	private int itemWidth;// 间隔item布局宽度

	private SlidingMenu slidingMenu;

	private View headerView;// listView头部

	/**
	 * Registered through the global registerReceiver in onCreate and removed in onDestroy, unlike
	 * syncReceiver, which uses the local broadcast manager.
	 */
	private BroadcastReceiver momentReceiver; // 广播监听-朋友圈、个人信息、健康数据
	PullToRefreshListView refreshListView;
	ListView listView;
	InputMethodManager inputMethodManager;
	/**
	 * Static and filled from parseFamilyMembers, so it always ends with one empty map that stands
	 * for the add button; that makes it one entry longer than healthDataList.
	 */
	public static ArrayList familyList; // 我的家人列表
	ArrayList articleList;// 文章列表
	/**
	 * Holds each avatar's background TextView in familyList order; selection is shown by
	 * setSelected on these views.
	 */
	private ArrayList tabViews = new ArrayList<>();

	QuickAdapter feedAdapter; // listView适配器

	/**
	 * Rows are recycled, so each article id points to the layout that bound it most recently.
	 */
	private HashMap commentLayouts = new HashMap<>(); // 评论布局集合
	/**
	 * Each value is the same ArrayList object held under key_comment in the article's map, so
	 * adding to it also changes articleList.
	 */
	private HashMap commentLists = new HashMap<>(); // 评论集合，key为文章id

	String familyId;
	String familyName;
	ArrayList healthDataList;// 健康数据
	Handler handler = new IndexHandler(this);
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Index of the list page; 0 means the first page, and parseArticles clears articleList before
	 * filling it in that case.
	 */
	int pageNo; // 列表页数
	int pageSize;

	/**
	 * Registered in onStart with the local broadcast manager for family, health data, system
	 * message, member deletion and read-message actions.
	 */
	private BroadcastReceiver syncReceiver = new FamilySyncReceiver(this);

	/**
	 * onResume triggers a pull refresh only while this flag is true.
	 */
	boolean needRefresh = true;
	/**
	 * Set by sendComment just before the background task with mode 2 starts.
	 */
	String pendingComment = "";// 评论文字

	/**
	 * Builds one map per member from memArray and adds its mem_healthjson object to healthDataList
	 * at the same position, which keeps both lists aligned by index. For example, two members give
	 * healthDataList of size 2 and a returned list of size 3.
	 */
	private ArrayList parseFamilyMembers(JSONObject jsonobject) {
		JSONArray jsonarray = jsonobject.optJSONArray("memArray");
		ArrayList list = new ArrayList<>();
		// When memArray is missing or empty, healthDataList is left as it was and the returned
		// list holds only the empty add-button entry.
		if (jsonarray != null && jsonarray.length() > 0) {
			// Cleared before reuse so that old members' health objects do not move the indexes out
			// of line with the new list.
			if (healthDataList == null) {
				healthDataList = new ArrayList<>();
			}
			else
				healthDataList.clear();
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject1 = jsonarray.optJSONObject(i);
				HashMap hashmap = new HashMap<>();
				hashmap.put("key_userid", jsonobject1.optString("mem_userid", ""));
				hashmap.put("key_name", jsonobject1.optString("fs_name", ""));// 家人名称
				hashmap.put("key_headpic", jsonobject1.optString("mem_headpic", ""));// 家人头像地址
				hashmap.put("key_msgnum", jsonobject1.optString("jiankangshu", ""));// 未读数
				hashmap.put("key_time", jsonobject1.optString("data_addtime", ""));// 时间
				// optJSONObject yields null when the member has no health object; null is still
				// added, so the positions stay matched.
				healthDataList.add(jsonobject1.optJSONObject("mem_healthjson"));
				list.add(hashmap);
			}

		}
		// 最后一个加带加号的item
		HashMap hashmap1 = new HashMap<>();
		// The empty map has no key_userid, which is why selectSelfTab skips it and
		// refreshFamilyHeadpics turns the last entry into the add button.
		list.add(hashmap1);
		return list;
	}

	// 在后台线程加载数据
	private void loadData(int i) {
		// Each call starts a new thread running LoadDataTask with the given mode; sendComment
		// passes 2 to post a comment.
		new Thread(new LoadDataTask(this, i)).start();
	}

	/**
	 * view is the list row's blood pressure card and view1 its care button. Missing values show as
	 * 0 and missing status text falls back to the default label.
	 */
	private void bindBloodPressure(View view, View view1, HashMap hashmap, JSONObject jsonobject) {
		view.setOnClickListener(new BloodPressureItemClickListener(this, hashmap, jsonobject));
		((TextView) view.findViewById(R.id.tv_xueya_value1)).setText((new StringBuilder())
				.append(jsonobject.optString("data_bp_sbp", "0")).append("/").append(jsonobject.optString("data_bp_dbp", "0")).toString());// 血压值
		((TextView) view.findViewById(R.id.tv_xueya_value2)).setText(jsonobject.optString("data_bp_pulse", "0"));// 心率值
		((TextView) view.findViewById(R.id.tv_xueya_status)).setText(jsonobject.optString("data_bp_zhuangtai", "正常"));// 血压状态
		((TextView) view.findViewById(R.id.tv_xinlv_status)).setText(jsonobject.optString("data_xl_zhuangtai", "正常"));// 心率状态
		// A missing data_xueya_status counts as normal (1): the care button is hidden and the
		// status text is set to the grey colour. Any other value shows the button and gives it a
		// listener.
		if (jsonobject.optInt("data_xueya_status", 1) == 1)// 血压是否正常，1为正常
		{
			setViewsVisible(false, new View[] { view1 });
			((TextView) view.findViewById(R.id.tv_xueya_status)).setTextColor(this.getResources().getColor(R.color.black_7));
		} else {
			setViewsVisible(true, new View[] { view1 });
			view1.setOnClickListener(new BloodPressureItemCareClickListener(this, hashmap, jsonobject));
		}
	}

	/**
	 * Each label is filled by formatting a resource template with one field of the SOS record;
	 * optString without a default gives an empty string for a missing key.
	 */
	private void bindSos(final View view, HashMap hashmap, JSONObject jsonobject) {
		TextView textview = (TextView) view.findViewById(R.id.tv_sos_info);
		TextView textview1 = (TextView) view.findViewById(R.id.tv_sos_time);
		TextView textview2 = (TextView) view.findViewById(R.id.tv_sos_address);
		TextView textview3 = (TextView) view.findViewById(R.id.tv_sos_linkman);
		TextView textview4 = (TextView) view.findViewById(R.id.tv_sos_linkphone);
		textview4.setOnClickListener(new SosPhoneClickListener(this, jsonobject));
		view.setOnClickListener(new SosItemClickListener(this, hashmap, jsonobject));
		// Wrapping the argument in an Object array passes it to String.format as the single format
		// argument.
		String s = String.format( getResources().  getString(R.string.sos_time), new Object[] { jsonobject.optString("data_addtime") } );
		String s1 = String.format( getResources().  getString(R.string.sos_address), new Object[] { jsonobject.optString("data_SosAddress") } );
		String s2 = String.format( getResources().  getString(R.string.sos_linkman ), new Object[] { jsonobject.optString("data_sosman") } );
		String s3 = String.format( getResources().  getString(R.string.sos_phone), new Object[] { jsonobject.optString("data_sostel") } );
		textview.setText( R.string.sos_info);
		textview1.setText(s);
		textview2.setText(s1);
		textview3.setText(s2);
		textview4.setText(s3);
	}

	/**
	 * Marks only the tapped tab as selected, then changes the header and the current member to
	 * match the health object bound to that tab.
	 */
	private void selectTab(TextView textview, JSONObject jsonobject) {
		TextView textview1;
		for (Iterator iterator = tabViews.iterator(); iterator.hasNext();) {
			textview1 = (TextView) iterator.next();
			if (textview1 == textview) {
				textview1.setSelected(true);
			} else {
				textview1.setSelected(false);
			}

		}

		// With no health data the header and currentItem stay as they were, even though the tab
		// highlight has already moved.
		if (healthDataList != null) {
			if (healthDataList != null && healthDataList.size() > 0) {
				int i = jsonobject.optInt("data_type", -1);
				showHeaderForType( i, jsonobject);
				// indexOf finds the health object's position in healthDataList, and the same
				// position in familyList is the member; a result of -1 would make familyList.get
				// throw.
				selectMember( healthDataList.indexOf(jsonobject));
			}
		}

	}

	/**
	 * Fills the author row of an article: avatar, name, source name, formatted creation time, the
	 * more button and optional text.
	 */
	private void bindFamilyArticle(ViewHolder viewholder, HashMap hashmap) {
		android.widget.ImageView imageview = (ImageView) viewholder.getView(R.id.iv_family_headpic);
		String s = hashmap.get("key_headpic").toString();
		// An empty avatar URL shows the bundled user drawable instead of calling the image loader.
		if (StringUtils.isEmpty(s))
			imageview.setImageResource(R.drawable.user);
		else
			imageLoader.loadImage( s, imageview);
		imageview.setOnClickListener(new ArticleHeadpicClickListener(this, hashmap));
		// key_time_create holds the raw create_time from parseArticles, and DateUtils.format turns
		// it into the text shown.
		s = hashmap.get("key_time_create").toString();
		s = DateUtils.format(s);
		viewholder.setText(R.id.tv_name, hashmap.get("key_name").toString()).setText(R.id.tv_family_from, hashmap.get("key_fs_name").toString()).setText(R.id.tv_family_time, s);
		// The more button's listener gets only the article id, not the whole row map.
		s = hashmap.get("key_fs_art_id").toString();
		viewholder.getView(R.id.iv_hint_more).setOnClickListener(new ArticleMoreClickListener(this, s));
		s = hashmap.get("key_content").toString();
		if (!StringUtils.isEmpty(s)) {
			viewholder.setVisible(R.id.tv_family_content, true).setText(R.id.tv_family_content, s);
		} else {
			viewholder.setVisible(R.id.tv_family_content, false);
		}
	}

	/**
	 * s is the article id. The row's comment container and comment list are stored under it before
	 * drawing, so a later successful comment can add to the right layout.
	 */
	private void bindComments(ViewHolder viewholder, HashMap hashmap, String s) {
		LinearLayout linearlayout = (LinearLayout) viewholder.getView(R.id.ll_comment);
		// 保存评论layout方便动态添加评论内容
		commentLayouts.put(s, linearlayout);
		// Removes views from an earlier binding of this recycled row; without it, another
		// article's comments would stay in the container.
		linearlayout.removeAllViews();
		commentLists.put(s, (ArrayList) hashmap.get("key_comment"));
		ArrayList arraylist = (ArrayList) commentLists.get(s);
		// Each comment becomes a clickable TextView of the form name, full-width colon, content,
		// filling the width and wrapping its height; an article with no comments has its container
		// set to GONE.
		if (arraylist.size() > 0) {
			// 逐条添加该文章的评论
			linearlayout.setVisibility(0);
			for (int j = 0; j < arraylist.size(); j++) {
				HashMap hashmap1 = (HashMap) arraylist.get(j);
				TextView textview = new TextView(appContext);
				textview.setClickable(true);
				textview.setTextColor(getResources().getColor(R.color.black_3));
				textview.setText((new StringBuilder()).append((String) hashmap1.get("key_name")).append("\uFF1A").append((String) hashmap1.get("key_content")).toString());
				LinearLayout.   LayoutParams  layoutparams = new LinearLayout.LayoutParams(-1, -2);
				textview.setLayoutParams(layoutparams);
				linearlayout.addView(textview);
			}
		} else {
			linearlayout.setVisibility(8);
		}
	}

	/**
	 * 0 is View.VISIBLE and 8 is View.GONE, so hidden views also give up their layout space.
	 */
	private void setViewsVisible(boolean flag, View... aview) {
		if (flag) {
			for (int i = 0; i < aview.length; i++)
				aview[i].setVisibility(0);

		} else {
			for (int j = 0; j < aview.length; j++)
				aview[j].setVisibility(8);

		}
	}

	/**
	 * i must be a valid index into both familyList and healthDataList. selectMember runs first so
	 * that currentItem already holds this member when the detail screen opens.
	 */
	private void openHealthDetail(int i) {
		Intent intent = new Intent(IndexActivity.this, MyFamilyHealthActivity.class);
		selectMember( i);
		JSONObject jsonobject = (JSONObject) healthDataList.get(i);
		// getParent() must be the hosting MainActivity with a non-null location; the latitude and
		// longitude are passed as extras.
		double d = ((MainActivity) getParent()).location.getLatitude();
		double d1 = ((MainActivity) getParent()).location.getLongitude();
		intent.putExtra("key_time", jsonobject.optString("data_addtime", ""));
		intent.putExtra("lng", d1);
		intent.putExtra("lat", d);
		// The detail activity also receives the record's data_addtime as key_time and a fixed
		// enterstate of 1.
		intent.putExtra("enterstate", 1);
		startActivity(intent);
	}

	/**
	 * Works like bindBloodPressure for glucose: the reading is shown with its mmol/L unit and
	 * data_timetype is put in front of the label.
	 */
	final void bindBloodSugar(View view, View view1, HashMap hashmap, JSONObject jsonobject) {
		view.setOnClickListener(new BloodSugarItemClickListener(this, hashmap, jsonobject));
		((TextView) view.findViewById(R.id.tv_xuetang_value2)).setText((new StringBuilder()).append(jsonobject.optString("data_bloodglucose", "0")).append("[mmol/L]").toString());// 血糖数值
		((TextView) view.findViewById(R.id.tv_xuetang_value1)).setText((new StringBuilder()).append(jsonobject.optString("data_timetype", "")).append("血糖值").toString());
		((TextView) view.findViewById(R.id.tv_xuetang_status)).setText(jsonobject.optString("data_bloodglucose_zhuangtai", "正常"));
		// A missing data_xuetang_status counts as normal: the care button is hidden and the status
		// text turns grey.
		if (jsonobject.optInt("data_xuetang_status", 1) == 1) {
			setViewsVisible(false, new View[] { view1 });
			((TextView) view.findViewById(R.id.tv_xuetang_status)).setTextColor(getResources().getColor(R.color.black_7));
		} else {
			setViewsVisible(true, new View[] { view1 });
			view1.setOnClickListener(new BloodSugarItemCareClickListener(this, hashmap, jsonobject));
		}
	}

	/**
	 * Shows the audio view only when the article has an audio path; the view's text is set to
	 * empty, and its listener gets both the path and the view.
	 */
	final void bindRecord(ViewHolder viewholder, HashMap hashmap) {
		String s = hashmap.get("key_audio_path").toString();
		if (!StringUtils.isEmpty(s)) {
			viewholder.setVisible(R.id.tv_family_record, true).setText(R.id.tv_family_record, "");
			TextView textview = (TextView) viewholder.getView(R.id.tv_family_record);
			textview.setOnClickListener(new RecordClickListener(this, s, textview));
		} else {
			viewholder.setVisible(R.id.tv_family_record, false);
		}
	}

	/**
	 * Handles data_type -1: only the not-bound block is shown, with the server's data_msg or the
	 * built-in prompt, and a click listener that takes no JSON.
	 */
	private void showUnboundHint(JSONObject jsonobject) {
		setViewsVisible(true, new View[] { notLayout });
		setViewsVisible(false, new View[] { namesLayout, bpLayout, sugarLayout, sportLayout, sleepLayout, actionButton });
		((TextView) notLayout.findViewById(R.id.tv_not_hint)).setText(jsonobject.optString("data_msg", "您的家人尚未绑定任何健康设备，请购买设备。"));
		notLayout.setOnClickListener(new UnboundHintClickListener(this));
	}

	/**
	 * Only sets the static currentItem; familyList.get throws when i is negative or past the end.
	 */
	private void selectMember(int i) {
		currentItem = (HashMap) familyList.get(i);
	}

	/**
	 * Chooses the step fields by data_sport_item. A missing value (-1) reads data_step and
	 * data_dis; 0 with data_type 3 reads data_bushu and data_juli; any other case hides the
	 * distance row and shows data_time in minutes.
	 */
	final void bindSport(View view, View view1, HashMap hashmap, JSONObject jsonobject) {
		view.setOnClickListener(new SportItemClickListener(this, hashmap, jsonobject));
		int i = jsonobject.optInt("data_sport_item", -1);
		if (i == -1) {
			((TextView) view.findViewById(R.id.tv_yundong_value1)).setText(jsonobject.optString("data_step", "0"));
			((TextView) view.findViewById(R.id.tv_yundong_value2)).setText(jsonobject.optString("data_dis", "0"));
		} else if (i == 0 && jsonobject.optInt("data_type", 1) == 3) {
			((TextView) view.findViewById(R.id.tv_yundong_value1)).setText(jsonobject.optString("data_bushu", "0"));
			((TextView) view.findViewById(R.id.tv_yundong_value2)).setText(jsonobject.optString("data_juli", "0"));
		} else {
			view.findViewById(R.id.ll_distance).setVisibility(8);
			((TextView) view.findViewById(R.id.tv_yundong_value1)).setText(jsonobject.optString("data_time", "0"));
			((TextView) view.findViewById(R.id.tv_step_hint)).setText("分钟[min]");
		}
		((TextView) view.findViewById(R.id.tv_yundong_value3)).setText(jsonobject.optString("data_kcal", "0"));
		((TextView) view.findViewById(R.id.tv_yundong_status)).setText(jsonobject.optString("data_status", "正常"));
		// A missing data_yundong_status counts as normal: the care button is hidden and the status
		// text turns grey. Any other value shows the button and gives it a listener.
		if (jsonobject.optInt("data_yundong_status", 1) == 1) {
			setViewsVisible(false, new View[] { view1 });
			((TextView) view.findViewById(R.id.tv_yundong_status)).setTextColor(getResources().getColor(R.color.black_7));
		} else {
			setViewsVisible(true, new View[] { view1 });
			view1.setOnClickListener(new SportItemCareClickListener(this, hashmap, jsonobject));
		}
	}

	/**
	 * Shows the photo grid only when key_picArr has entries, and collects the large-image URLs in
	 * a second list for the adapter.
	 */
	final void bindPhotos(ViewHolder viewholder, HashMap hashmap) {
		int i = 0;
		ArrayList arraylist = (ArrayList) hashmap.get("key_picArr");
		GridView gridview = (GridView) viewholder.getView(R.id.gv_family_photo);
		if (arraylist.size() > 0) {
			gridview.setVisibility(0);
		} else {
			gridview.setVisibility(8);
		}
		if (arraylist.size() > 0) {
			ArrayList arraylist1 = new ArrayList<>();
			for (int j = 0; j < arraylist.size(); j++) {
				arraylist1.add((String) ((HashMap) arraylist.get(j)).get("key_bigpic"));
			}

			// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this turns 76dp into pixels; the value is
			// taken from the screen width and also handed to the adapter.
			i = (int) android.util.TypedValue.applyDimension(1, 76F, getResources().getDisplayMetrics());
			int k;
			// k is the number of grid rows, rounded up: 5 photos give 5 / 3 + 1 = 2 rows, and 6
			// photos give exactly 2.
			if (arraylist.size() % 3 == 0)
				k = arraylist.size() / 3;
			else
				k = 1 + arraylist.size() / 3;
			// One photo uses a single column and keeps the layout's own height; two or more use
			// three columns with an explicit height.
			if (arraylist1.size() == 1) {
				gridview.setNumColumns(1);
			} else {
				gridview.setNumColumns(3);
				android.view.ViewGroup.LayoutParams layoutparams = gridview.getLayoutParams();
				// Each row is assumed square at a third of the usable width. For example, at
				// 1080px wide and density 3: (1080 - 228) / 3 = 284, and two rows give 568.
				int l = k * ((getResources().getDisplayMetrics().widthPixels - i) / 3);
				float f = android.util.TypedValue.applyDimension(1, 8F, getResources().getDisplayMetrics());
				// Adds 8dp of spacing for each gap between rows; in the same example, 568 + 24 * 1
				// = 592px.
				l = (int) (l + f * (float) (k - 1));
				layoutparams.height = l;
			}
			gridview.setAdapter(new PhotoGridAdapter(this, appContext, R.layout.main_list_grid_item, arraylist, arraylist1, i));
		}
	}

	/**
	 * Handles data_type -2 with the same layout as showUnboundHint, but its click listener
	 * receives the JSON object.
	 */
	private void showUnboundEmpty(JSONObject jsonobject) {
		setViewsVisible(true, new View[] { notLayout });
		setViewsVisible(false, new View[] { namesLayout, bpLayout, sugarLayout, sportLayout, sleepLayout, actionButton });
		((TextView) notLayout.findViewById(R.id.tv_not_hint)).setText(jsonobject.optString("data_msg", "您的家人尚未绑定任何健康设备，请购买设备。"));
		notLayout.setOnClickListener(new UnboundEmptyClickListener(this, jsonobject));
	}

	/**
	 * Called from onCreate before initViews, and undone in onDestroy with unregisterReceiver.
	 */
	private void registerReceivers() {
		// 注册朋友圈、个人信息及健康数据广播
		IntentFilter filterMoment = new IntentFilter();
		filterMoment.addAction("yx.nianjia.com.cn.MOMENT");
		filterMoment.addAction("yx.nianjia.com.cn.PROFILE");
		filterMoment.addAction("ACTION_INPUTHEALTHDATA_SUCCEED");
		momentReceiver = new MomentReceiver(this);
		registerReceiver(momentReceiver, filterMoment);

	}

	// 运动header
	private void showSportHeader(JSONObject jsonobject) {
		// Shows the sport card and the name row and hides every other card. The member is found by
		// matching healthDataList's index into familyList, so both lists must still be aligned.
		setViewsVisible(true, new View[] { sportLayout, namesLayout });
		setViewsVisible(false, new View[] { bpLayout, sugarLayout, notLayout, sleepLayout });
		sportLayout.setOnClickListener(new SportHeaderClickListener(this, jsonobject));
		// Compares the member's user id with the logged-in id as text; on a match the name row
		// shows the word for "me" instead of the name.
		if ( ((String) ((HashMap) familyList.get(healthDataList.indexOf(jsonobject))).get("key_userid")).equals((new StringBuilder()).append(appContext.getUserId()).toString()) )
			nameView.setText("我");
		else
			nameView.setText((CharSequence) ((HashMap) familyList.get(healthDataList.indexOf(jsonobject))).get("key_name"));
		timeView.setText(jsonobject.optString("data_addtime", ""));
		((TextView) sportLayout.findViewById(R.id.tv_yundong_value1)).setText(jsonobject.optString("data_bushu", "0"));// 设置运动默认值
		// Here a missing data_sport_item counts as 0, which shows steps and distance; any other
		// value shows data_time in minutes and hides the distance row.
		if (jsonobject.optInt("data_sport_item", 0) == 0) {
			((TextView) sportLayout.findViewById(R.id.tv_yundong_value1)).setText(jsonobject.optString("data_bushu", "0"));
			((TextView) sportLayout.findViewById(R.id.tv_yundong_value2)).setText(jsonobject.optString("data_juli", "0"));
			((TextView) sportLayout.findViewById(R.id.tv_step_hint)).setText(R.string.index_steps);
			sportLayout.findViewById(R.id.ll_distance).setVisibility(0);
		} else {
			((TextView) sportLayout.findViewById(R.id.tv_yundong_value1)).setText(jsonobject.optString("data_time", "0"));
			((TextView) sportLayout.findViewById(R.id.tv_step_hint)).setText("分钟[min]");
			sportLayout.findViewById(R.id.ll_distance).setVisibility(8);
		}
		((TextView) sportLayout.findViewById(R.id.tv_yundong_value3)).setText(jsonobject.optString("data_kcal", "0"));// 设置运动卡路里
		((TextView) sportLayout.findViewById(R.id.tv_yundong_status)).setText((new StringBuilder()).append("运动").append(jsonobject.optString("data_yd_zhuangtai", "正常")).toString());// 设置运动状态
		// Normal status (1, or missing) hides the shared action button and colours the status
		// white; anything else shows the button with a sport care listener and colours the status
		// yellow.
		if (jsonobject.optInt("data_yundong_status", 1) == 1) {
			setViewsVisible(false, new View[] { actionButton });
			((TextView) sportLayout.findViewById(R.id.tv_yundong_status)).setTextColor(Color.parseColor("#ffffff"));
		} else {
			setViewsVisible(true, new View[] { actionButton });
			actionButton.setOnClickListener(new SportHeaderCareClickListener(this, jsonobject));
			((TextView) sportLayout.findViewById(R.id.tv_yundong_status)).setTextColor(Color.parseColor("#ebb843"));
			// 0, 1 and 2 each set their own button label, and only 2 clears the selected state;
			// any other value keeps the label from an earlier header.
			int i = jsonobject.optInt("data_task_status", 0);// 任务状态
			actionButton.setSelected(true);
			if (i == 0)
				actionButton.setText("去关爱");
			else if (i == 1)
				actionButton.setText("已领取");
			else if (i == 2) {
				actionButton.setText("已完成");
				actionButton.setSelected(false);
			}
		}
	}

	/**
	 * Must run after setContentView, because it looks up views in the activity layout and casts
	 * getParent() to MainActivity to get the sliding menu.
	 */
	private void initViews() {
		appContext = (AppContext) getApplicationContext();
		// 图片加载器
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.user));

		// 获取menu实例
		slidingMenu = ((MainActivity) getParent()).getSlidingMenu();

		msgCountView = (TextView) findViewById(R.id.tvMsgCount);
		touchView = (TextView) findViewById(R.id.tv_touch);// 背景屏蔽

		touchView.setOnClickListener(new TouchViewClickListener(this));

		// 加载listView头部view
		headerView = getLayoutInflater().inflate(R.layout.activity_index_head, null);

		// The name row, action button and health cards all come from the inflated header, not from
		// the activity layout, so they are looked up on headerView.
		namesLayout = headerView.findViewById(R.id.ll_name_time);
		TextView nameTime = (TextView) headerView.findViewById(R.id.tv_write);
		nameTime.setSelected(true);

		nameView = (TextView) namesLayout.findViewById(R.id.tv_family_name);
		timeView = (TextView) namesLayout.findViewById(R.id.tv_health_time);

		actionButton = (TextView) headerView.findViewById(R.id.tv_get);
		notLayout = (View) headerView.findViewById(R.id.ll_not);
		bpLayout = (View) headerView.findViewById(R.id.ll_xueya);
		sugarLayout = (View) headerView.findViewById(R.id.ll_xuetang);
		sportLayout = (View) headerView.findViewById(R.id.ll_yundong);
		sleepLayout = (View) headerView.findViewById(R.id.ll_shuimian);

		commentEdit = (EditText) findViewById(R.id.et_comment_msg);
		// Looked up by the service name string, which is the value of
		// Context.INPUT_METHOD_SERVICE.
		this.inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService("input_method");
		commentLayout = (LinearLayout) findViewById(R.id.ll_comment_layout);
		familyHeadLayout = (LinearLayout) headerView.findViewById(R.id.ll_family_headpic);

		// The 40dp spacing is the part of the width left over around five 60dp avatars.
		avatarWidth = android.util.TypedValue.applyDimension(1, 60F, getResources().getDisplayMetrics());
		avatarSpacing = android.util.TypedValue.applyDimension(1, 40F, getResources().getDisplayMetrics());
		// Divides the width that five avatars and the spacing do not use into four gaps. For
		// example, at 1080px and density 3: (1080 - (900 + 120)) / 4 = 15px.
		itemWidth = (int) ((getResources().getDisplayMetrics().widthPixels - (int) (avatarWidth * 5F + avatarSpacing)) / 4);

		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		// 上拉加载更多的底部布局
		int i = (int) android.util.TypedValue.applyDimension(1, 50F, getResources().getDisplayMetrics());
		// Gives the load-more footer a fixed height of 50dp in pixels.
		refreshListView.getFooterLoadingLayout().getLayoutParams().height = i;
		refreshListView.getFooterLoadingLayout().setBackgroundResource(R.color.black_f2);

		// Both pull-down refresh and pull-up load more are enabled.
		refreshListView.setOnRefreshListener(new ListRefreshListener(this));

		refreshListView.setPullLoadEnabled(true);
		refreshListView.setPullRefreshEnabled(true);
		// The inner ListView is the one that receives the header view and the divider settings.
		listView = refreshListView.getRefreshableView();
		// 去除滚动条
		listView.setVerticalScrollBarEnabled(false);
		// 滚动到边时无阴影
		listView.setOverScrollMode(2);
		// 2 is View.OVER_SCROLL_NEVER. The divider is drawn from a colour resource with a height
		// of 1dp converted to pixels.
		listView.setDivider(getResources().getDrawable(R.color.black_d));
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight((int) android.util.TypedValue.applyDimension(1, 1.0F, getResources().getDisplayMetrics()));

		// This check keeps the header from being added twice if initViews runs again.
		if (listView.getHeaderViewsCount() < 1)
			listView.addHeaderView(headerView);

	}

	// 睡眠header
	private void showSleepHeader(JSONObject jsonobject) {

	}

	/**
	 * Rebuilds the avatar tabs from familyList. It must run after parseFamilyMembers, because the
	 * avatar listeners read healthDataList at the same index.
	 */
	final void refreshFamilyHeadpics() {
		familyHeadLayout.removeAllViews(); // 清除之前添加的头像
		// tabViews is emptied with the layout so that its indexes start again from the first
		// member.
		tabViews.clear();

		// More than one entry means at least one member plus the add entry; one entry or fewer
		// shows only the first-member add button.
		if (familyList != null && familyList.size() > 1) {
			for (int i = 0; i < familyList.size(); i++) {
				HashMap hashmap = (HashMap) familyList.get(i);
				RelativeLayout relativelayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_family_headpic_item, null);
				((TextView) relativelayout.findViewById(R.id.tv_margin)).getLayoutParams().width = itemWidth;
				// The background view of every item, including the add item, goes into tabViews,
				// so tabViews.get(i) matches familyList.get(i).
				TextView textview1 = (TextView) relativelayout.findViewById(R.id.tv_background);
				if (!tabViews.contains(textview1))
					tabViews.add(textview1);
				ImageView imageview = (ImageView) relativelayout.findViewById(R.id.iv_my_family_headpic);// 家人头像
				TextView textview2 = (TextView) relativelayout.findViewById(R.id.tv_red_point);// 红点
				TextView textview3 = (TextView) relativelayout.findViewById(R.id.tv_background);// 背景
				TextView textview4 = (TextView) relativelayout.findViewById(R.id.username);// 名称

				// The last entry is the empty add map: its red dot is hidden, its background is
				// INVISIBLE (4) so it keeps its space, and it opens the add-family listener.
				if (i == familyList.size() - 1) {
					textview2.setVisibility(8);
					imageview.setImageResource(R.drawable.add_big);// 添加新加入家人按钮
					textview3.setVisibility(4);
					relativelayout.setOnClickListener(new AddFamilyClickListener(this));
				} else {
					if (i == familyList.size() - 1) {
						imageview.setImageResource(R.drawable.add_big);// 添加新加入家人按钮
						textview3.setVisibility(4);
						textview2.setVisibility(8);
					} else {
						// The red dot is hidden only when the unread count is exactly "0"; any
						// other text shows it.
						String s = (String) hashmap.get("key_msgnum");
						if (s.equals("0"))
							textview2.setVisibility(8);
						else
							textview2.setVisibility(0);
						String s1 = (String) hashmap.get("key_headpic");// 家人头像
						imageLoader.loadHeadImage( s1, imageview);
						String s2 = (String) hashmap.get("key_name");
						setNameLabel( s2, textview4);
					}
					// The listener gets this avatar's background view and its health object; when
					// tapped, selectTab uses them to change the highlight and the header.
					JSONObject jsonobject = (JSONObject) healthDataList.get(i);
					relativelayout.setOnClickListener(new FamilyTabClickListener(this, textview1, jsonobject));
				}
				familyHeadLayout.addView(relativelayout);
			}
		} else {
			// With no members, a single add button is shown, using a separate listener for adding
			// the first member.
			RelativeLayout relativelayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_family_headpic_item, null);
			ImageView imageview1 = (ImageView) relativelayout.findViewById(R.id.iv_my_family_headpic);
			TextView textview6 = (TextView) relativelayout.findViewById(R.id.tv_red_point);
			TextView textview7 = (TextView) relativelayout.findViewById(R.id.tv_background);
			textview6.setVisibility(8);
			imageview1.setImageResource(R.drawable.add_big);
			textview7.setVisibility(4);
			relativelayout.setOnClickListener(new AddFirstFamilyClickListener(this));
			familyHeadLayout.addView(relativelayout);
		}
	}

	// 血糖header
	private void showBloodSugarHeader(JSONObject jsonobject) {
		// Blood sugar version of the header: same member name and time handling as the sport
		// header, showing only the sugar card.
		setViewsVisible(true, new View[] { sugarLayout, namesLayout });
		setViewsVisible(false, new View[] { bpLayout, notLayout, sportLayout, sleepLayout });
		sugarLayout.setOnClickListener(new BloodSugarHeaderClickListener(this, jsonobject));
		// Needs healthDataList.indexOf(jsonobject) to be a valid position in familyList; the name
		// row shows "me" for the logged-in user.
		if ( ((String) ((HashMap) familyList.get(healthDataList.indexOf(jsonobject))).get("key_userid")).equals((new StringBuilder()).append(appContext.getUserId()).toString()) )
			nameView.setText("我");
		else
			nameView.setText((CharSequence) ((HashMap) familyList.get(healthDataList.indexOf(jsonobject))).get("key_name"));
		timeView.setText(jsonobject.optString("data_addtime", ""));
		((TextView) sugarLayout.findViewById(R.id.tv_xuetang_value2)).setText((new StringBuilder()).append(jsonobject.optString("data_bloodglucose", "0")).append("[mmol/L]").toString());// 血糖数值
		((TextView) sugarLayout.findViewById(R.id.tv_xuetang_value1)).setText((new StringBuilder()).append(jsonobject.optString("data_timetype", "0")).append("血糖值").toString());
		((TextView) sugarLayout.findViewById(R.id.tv_xuetang_status)).setText(jsonobject.optString("data_bloodglucose_zhuangtai", "正常"));
		// Normal status (1, or missing) hides the action button and colours the status white; any
		// other value shows the button with a sugar care listener and colours the status yellow.
		if (jsonobject.optInt("data_xuetang_status", 1) == 1) {  
			setViewsVisible(false, new View[] { actionButton });
			((TextView) sugarLayout.findViewById(R.id.tv_xuetang_status)).setTextColor(Color.parseColor("#ffffff"));
		} else {
			setViewsVisible(true, new View[] { actionButton });
			actionButton.setOnClickListener(new BloodSugarHeaderCareClickListener(this, jsonobject));
			((TextView) sugarLayout.findViewById(R.id.tv_xuetang_status)).setTextColor(Color.parseColor("#ebb843"));
			int j = jsonobject.optInt("data_task_status", 0);// 任务状态
			actionButton.setSelected(true);
			if (j == 0) {
				actionButton.setText("去关爱");
			} else if (j == 1) {
				actionButton.setText("已领取");
			} else if (j == 2) {
				actionButton.setText("已完成");
				actionButton.setSelected(false);
			}
		}
	}

	// 血压header
	private void showBloodPressureHeader(JSONObject jsonobject) {
		// Blood pressure version of the header: the card shows systolic/diastolic, the pulse and
		// the two status labels.
		setViewsVisible(true, new View[] { bpLayout, namesLayout });
		setViewsVisible(false, new View[] { sugarLayout, notLayout, sportLayout, sleepLayout });
		bpLayout.setOnClickListener(new BloodPressureHeaderClickListener(this, jsonobject));
		// Same lookup as the other headers: the health object's index in healthDataList picks the
		// member in familyList.
		if ( ((String) ((HashMap) familyList.get(healthDataList.indexOf(jsonobject))).get("key_userid")).equals((new StringBuilder()).append(appContext.getUserId()).toString()) )
			nameView.setText("我");
		else
			nameView.setText((CharSequence) ((HashMap) familyList.get(healthDataList.indexOf(jsonobject))).get("key_name"));
		timeView.setText(jsonobject.optString("data_addtime", ""));
		// Missing readings show as "0", so a record without values reads "0/0".
		String s = (new StringBuilder()).append(jsonobject.optString("data_bp_sbp", "0")).append("/").append(jsonobject.optString("data_bp_dbp", "0")).toString();// 血压数值
		String s1 = jsonobject.optString("data_bp_pulse", "0");// 心率数值
		((TextView) bpLayout.findViewById(R.id.tv_xueya_value1)).setText(s);
		((TextView) bpLayout.findViewById(R.id.tv_xueya_value2)).setText(s1);
		((TextView) bpLayout.findViewById(R.id.tv_xueya_status)).setText(jsonobject.optString("data_bp_zhuangtai", "正常"));// 设置血压状态
		((TextView) bpLayout.findViewById(R.id.tv_xinlv_status)).setText(jsonobject.optString("data_xl_zhuangtai", "正常"));
		// Normal status (1, or missing) hides the action button and colours the status white; any
		// other value shows the button and sets its label from data_task_status.
		if (jsonobject.optInt("data_xueya_status", 1) == 1) {
			setViewsVisible(false, new View[] { actionButton });
			((TextView) bpLayout.findViewById(R.id.tv_xueya_status)).setTextColor(Color.parseColor("#ffffff"));
		} else {
			setViewsVisible(true, new View[] { actionButton });
			actionButton.setOnClickListener(new BloodPressureHeaderCareClickListener(this, jsonobject));
			((TextView) bpLayout.findViewById(R.id.tv_xueya_status)).setTextColor(Color.parseColor("#ebb843"));
			int i = jsonobject.optInt("data_task_status", 0);// 任务状态
			actionButton.setSelected(true);
			if (i == 0) {
				actionButton.setText("去关爱");
			} else if (i == 1) {
				actionButton.setText("已领取");
			} else if (i == 2) {
				actionButton.setText("已完成");
				actionButton.setSelected(false);
			}
		}

	}

	// 解析文章列表
	final void parseArticles(JSONObject jsonobject) {
		// Pages after the first are added to the end of articleList; only pageNo 0 replaces what
		// is there.
		if (articleList == null)
			articleList = new ArrayList<>();
		else // 第一页时清空数据
		if (pageNo == 0)
			articleList.clear();

		// A missing or empty artArr adds nothing, so a first page with no articles leaves the list
		// empty.
		JSONArray jsonarray = jsonobject.optJSONArray("artArr");

		if (jsonarray != null && jsonarray.length() > 0) {
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject  jsonobject1 = jsonarray.optJSONObject(i);
				HashMap      hashmap = new HashMap<>();
				hashmap.put("key_userid", jsonobject1.optString("mem_userid", ""));// 家人userid
				hashmap.put("key_name", jsonobject1.optString("mem_name", ""));// 家人名称
				hashmap.put("key_headpic", jsonobject1.optString("mem_headpic", ""));// 家人头像地址
				hashmap.put("key_time", jsonobject1.optString("time_str", ""));// 时间
				hashmap.put("key_time_create", jsonobject1.optString("create_time", ""));// 时间
				hashmap.put("key_fs_name", jsonobject1.optString("fs_name", ""));
				hashmap.put("key_fs_art_id", jsonobject1.optString("fs_art_id", ""));// fs_art_id文章id
				hashmap.put("key_audio_path", jsonobject1.optString("audio_path", ""));// audio_path语音地址
				// The only field stored as an int; the others are strings that default to empty.
				hashmap.put("key_fs_type", jsonobject1.optInt("fs_type", 0));
				hashmap.put("key_content", jsonobject1.optString("content", ""));// 文章内容

				hashmap.put("key_audio_path", jsonobject1.optString("audio_path", ""));// 语音地址

				// Each photo entry keeps file_path as the small image and file_readme as the large
				// one; bindPhotos uses only the large one.
				JSONArray jsonarray1 = jsonobject1.optJSONArray("picArr");
				ArrayList arraylist = new ArrayList<>();

				if (jsonarray1 != null && jsonarray1.length() > 0) {
					for (int j = 0; j < jsonarray1.length(); j++) {
						JSONObject jsonobject2 = jsonarray1.optJSONObject(j);
						HashMap hashmap1 = new HashMap<>();
						hashmap1.put("key_smallpic", jsonobject2.optString("file_path", ""));
						hashmap1.put("key_bigpic", jsonobject2.optString("file_readme", ""));

						arraylist.add(hashmap1);
					}

				}
				hashmap.put("key_picArr", arraylist);

				// Comments are turned into maps with id, user id, name and content, which
				// bindComments later draws as lines of text.
				JSONArray jsonarray2 = jsonobject1.optJSONArray("comArr");
				ArrayList arraylist1 = new ArrayList<>();

				if (jsonarray2 != null && jsonarray2.length() > 0) {
					for (int k = 0; k < jsonarray2.length(); k++) {
						JSONObject  jsonobject3 = jsonarray2.optJSONObject(k);
						HashMap hashmap2 = new HashMap<>();
						hashmap2.put("key_id", jsonobject3.optString("id", ""));
						hashmap2.put("key_userid", jsonobject3.optString("mem_userid", ""));
						hashmap2.put("key_name", jsonobject3.optString("mem_name", ""));
						hashmap2.put("key_content", jsonobject3.optString("content", ""));

						arraylist1.add(hashmap2);
					}

				}
				hashmap.put("key_comment", arraylist1);
				// optJSONObject stores null when the article has no contentjson.
				hashmap.put("key_health_data", jsonobject1.optJSONObject("contentjson"));

				articleList.add(hashmap);
			}
		}
	}

	/**
	 * Handles the server reply to a posted comment. On success it adds the comment locally instead
	 * of reloading the list.
	 */
	final void handleCommentResult(JSONObject jsonobject) {
		// A null reply shows the load-error toast, and a reply whose type is false shows its msg
		// or the unknown-error text.
		if (jsonobject != null) {
			boolean flag = jsonobject.optBoolean("type", false);
			if (flag) {
				String s = jsonobject.optString("fs_art_id", "");
				// The layout must have been recorded by bindComments for this fs_art_id; otherwise
				// this lookup returns null.
				LinearLayout linearlayout = (LinearLayout) commentLayouts.get(s);
				linearlayout.setVisibility(0);
				TextView textview = new TextView(appContext);
				textview.setClickable(true);
				textview.setTextColor(getResources().getColor(R.color.black_3));
				// The text is read from the edit box here and again below, before it is cleared,
				// so both the shown line and the stored map use the same text.
				textview.setText((new StringBuilder()).append( appContext.getLoginUser().getName() ).append("\uFF1A").append(commentEdit.getText().toString()).toString());
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-1, -2);
				textview.setLayoutParams(layoutparams);
				linearlayout.addView(textview);

				// The stored map has the same keys as the ones parseArticles builds, so the
				// comment draws the same way when the row is bound again.
				HashMap hashmap = new HashMap<>();
				hashmap.put("key_id", jsonobject.optString("id", ""));// key_id
				hashmap.put("key_userid", (new StringBuilder()).append(appContext.getUserId()).toString());// key_userid
				hashmap.put("key_name", appContext.getLoginUser().getName());// key_name
				hashmap.put("key_content", commentEdit.getText().toString());// key_content

				((ArrayList) commentLists.get(s)).add(hashmap);
				// The box is cleared and the soft keyboard hidden only after the text has been
				// copied into the view and the stored list.
				commentEdit.setText("");
				inputMethodManager.hideSoftInputFromWindow(commentEdit.  getApplicationWindowToken(), 0);
			} else {
				// The toasts use the parent activity as their context.
				Toast.makeText( getParent(), jsonobject.optString("msg", getString(R.string.unknow_error)), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getParent(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Gives other code the comment input container that sendComment hides.
	 */
	public LinearLayout getCommentLayout() {
		return commentLayout;
	}

	// 分类，根据健康类型显示不同header
	public void showHeaderForType(int i, JSONObject jsonobject) {
		// Chooses the header by data_type: 1 blood pressure, 2 blood sugar, 3 sport, 4 sleep, -1
		// and -2 the not-bound views. 0, 5, 6, 7 and other values return at once and leave the
		// current header as it is.
		switch (i) {
		case 0:
		case 5:
		case 6:
		case 7:
		default:
			return;

		case 4:
			showSleepHeader(jsonobject); // 睡眠
			return;

		case 3:
			showSportHeader(jsonobject); // 运动
			return;

		case 2:
			showBloodSugarHeader(jsonobject); // 血糖
			return;

		case 1:
			showBloodPressureHeader(jsonobject); // 血压
			return;

		case -1:
			showUnboundHint(jsonobject);
			return;

		case -2:
			showUnboundEmpty(jsonobject);
			break;
		}
	}

	// 设置家人名称的显示
	public void setNameLabel(String s, TextView textview1) {
		// A name equal to the logged-in user's name or account shows "me". Other names are padded
		// or shortened to fit the tab: one character gets four leading spaces, two get one, and
		// three are shown unchanged.
		if (appContext.getLoginUser().getName().equals(s) || appContext.getLoginUser().getAccount().equals(s)) {
			textview1.setText("   我");

		} else if (s.length() <= 2)
		{
			if (s.length() == 1)// 一个字前面补4个空格
				textview1.setText((new StringBuilder()).append("    ").append(s).toString());
			else
				textview1.setText((new StringBuilder()).append(" ").append(s).toString());

		} else if (s.length() == 3)
			textview1.setText(s);
		else if (!NameUtils.isEnglish(s))
		{
			// For a name that fails NameUtils.isEnglish, four characters get one leading space,
			// and longer names show their first four characters followed by "..".
			if (s.length() <= 4) {
				textview1.setText((new StringBuilder()).append(" ").append(s.substring(0, 4)).toString());
			} else
				textview1.setText((new StringBuilder()).append(s.substring(0, 4)).append("..").toString());
		} else if (s.length() > 2) {
			// For a name that passes NameUtils.isEnglish and is at least four characters long, the
			// label is ".." plus the characters at positions 2 and 3; "Alexander" becomes "..ex".
			textview1.setText((new StringBuilder()).append("..").append(s.substring(2, 4)).toString());
		}
	}

	/**
	 * Gives other code the full-screen touch view used while commenting.
	 */
	public TextView getTouchView() {
		return touchView;
	}

	/**
	 * Selects the logged-in user's own tab and header. The trailing add entry has no key_userid,
	 * so the equals check is false for it and healthDataList is never read past its end.
	 */
	public void selectSelfTab() {
		if (familyList.size() > 0) {
			for (int i = 0; i < familyList.size(); i++) {
				String s = (String) ((HashMap) familyList.get(i)).get("key_userid");
				// The uid is turned into a string because key_userid is stored as text.
				if (String.valueOf( appContext.getLoginUser().getUid() )  .equals(s)) {
					// Other tabs are not cleared here, so this is meant to run when no tab is
					// selected yet.
					JSONObject jsonobject = (JSONObject) healthDataList.get(i);
					showHeaderForType( jsonobject.optInt("data_type", -1), jsonobject);
					((TextView) tabViews.get(i)).setSelected(true);
					selectMember(healthDataList.indexOf(jsonobject));
				}
			}
		}
	}

	// 发布返回后刷新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		// -1 is Activity.RESULT_OK; a successful return from publish (request 100) refreshes the
		// list at once.
		super.onActivityResult(requestCode, resultCode, arg2);
		if (resultCode == -1) {
			if (requestCode == 100)
				refreshListView.doPullRefreshing( true, 0L);
		}
	}

	/**
	 * Receivers are registered before initViews, so a broadcast may arrive before the views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		registerReceivers();

		initViews();

	}

	@Override
	protected void onDestroy() {
		// Both receivers are removed here; localBroadcastManager is set in onStart, so onStart
		// must have run.
		unregisterReceiver(momentReceiver);
		localBroadcastManager.unregisterReceiver(syncReceiver);
		super.onDestroy();

	}

	/**
	 * Each resume starts a pull refresh with no delay while needRefresh is true.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			refreshListView.doPullRefreshing(true, 0L);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Unregistering before registering means repeated onStart calls leave the local receiver
		// registered only once.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter( "yx.nianjia.com.cn.ModifyMyFamilyInfo" );
		filter.addAction("ACTION_INPUTHEALTHDATA_SUCCEED");
		filter.addAction("ACTION_NEWSYSMESSAGE");
		filter.addAction("ACTION_DELMEMBER");
		filter.addAction("ACTION_READMSG");
		localBroadcastManager.unregisterReceiver(syncReceiver);
		localBroadcastManager.registerReceiver(syncReceiver, filter);

	}

	/**
	 * Opens the QR capture screen with type "index" so the scanner knows it was opened from this
	 * screen.
	 */
	public void openErweima(View v) {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("type", "index");
		startActivity(intent);
	}

	/**
	 * Hides the unread message badge, then opens the parent's sliding menu.
	 */
	public void openMenu(View v) {
		msgCountView.setVisibility(View.GONE);
		slidingMenu.showMenu();
	}

	// 跳转至文章发布
	public void publish(View v) {
		// Request code 100 is what onActivityResult checks before refreshing after a post.
		Intent intent = new Intent(this,AddTopicActivity.class );
		startActivityForResult(intent, 100);
	}

	// 评论
	public void sendComment(View v) {
		// An empty box shows a prompt and posts nothing; otherwise the text is saved to
		// pendingComment before the background task starts.
		if (commentEdit.getText().toString().length() > 0) {
			pendingComment = commentEdit.getText().toString();
			loadData(  2); // 发表评论
			// The input area becomes INVISIBLE, so it keeps its space, while the touch view is set
			// to GONE.
			commentLayout.setVisibility(View.INVISIBLE);
			touchView.setVisibility(View.GONE);
		} else {
			UrlSigner.showMessage(appContext, "请输入内容后再评论");
		}
	}
}
