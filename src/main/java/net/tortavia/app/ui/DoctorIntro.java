/*
 * Shows one doctor's profile, passed in as intent extras, above a pull-to-refresh list of that
 * doctor's answered questions that loads from a JSON service one page at a time. onCreate reads
 * the intent, builds the header and list, then starts the first load. loadData runs each request
 * on a worker thread and posts the result to txHandler with the action in arg1 (1 first load, 2
 * pull-down, 3 next page). The handler merges rows into tixinglistData, the list the adapter also
 * reads, and updates the paging state. Tapping a row opens DoctorChatContent with comment and
 * reply flags kept in SharedPreferences.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;
import net.velsaro.app.api.StringUtil;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.LoadingDialog;

import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class DoctorIntro extends BaseActivity implements View.OnClickListener{
	//标题
	private TextView tv_title;
	private PullToRefreshListView tixinglist;
	
	private int tixinglistSumData;
	
	private ListView lvMsg;

	/**
	 * The same list instance is handed to DoctorIntroAdapter, so the handler's edits show up after
	 * notifyDataSetChanged without building a new adapter.
	 */
	private List<Doc> tixinglistData=new ArrayList<Doc>();
	private  DoctorIntroAdapter tixinglistAdapter=null;
	/**
	 * Paging state: mnCurpage is the last page requested and mnPageCount is the total page count
	 * from the last successful response; more can be loaded only while mnCurpage < mnPageCount.
	 */
	int mnCurpage=1;
	int mnPageCount=0;
	private Handler txHandler;
	Intent intent;
	/**
	 * Server timestamp in seconds, written by the worker thread and later multiplied by 1000 for
	 * the "last updated" label.
	 */
	long refresh_time=0;
	private AppContext app;
	private LinearLayout ll_doctor_list;
	private ImageButton img_history;
	private TextView tv_name;
	private TextView tv_hospital;
	private TextView tv_title_clinic;
	private TextView tv_answer_num;
	private ImageView iv_image;
	private ImageView[] imageviews;
	private LoadingDialog loading;
	
	String doctor_id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_intro);
		// Order matters: init sets intent, which initview reads for the header, and initview
		// creates tixinglist and the adapter, which the handler from initData uses.
		init();
		initview();
		initData();//加载数据
	}

	/**
	 * 初始化医生信息和问答列表控件
	 */
	public void initview(){ 
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setOnClickListener(UIHelper.finish(this));
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_title_clinic=(TextView)findViewById(R.id.tv_title_clinic);
		tv_hospital=(TextView)findViewById(R.id.tv_hospital);
		tv_answer_num=(TextView)findViewById(R.id.tv_answer_num);
		iv_image=(ImageView)findViewById(R.id.iv_image);
		
		String title=intent.getStringExtra("title");
		String clinic=intent.getStringExtra("clinic");
		// Adds a slash only when both parts are present: title "A" and clinic "B" show "A/B",
		// while an empty title shows just "B".
		if(!title.equals("") && !clinic.equals("")){
			title+="/";
		}
		tv_title_clinic.setText(title+clinic);
		tv_name.setText(intent.getStringExtra("name"));
		tv_hospital.setText("来自"+intent.getStringExtra("hospital"));
		tv_answer_num.setText(intent.getStringExtra("answer_num"));
		
		String image=intent.getStringExtra("image");
		// An empty image extra falls back to the bundled user drawable; otherwise xUtils loads the
		// URL into the view.
		if(image.equals("")){
			iv_image.setImageResource(R.drawable.user);
		}else{
			x.image().bind(iv_image, image);
		}
		
		tixinglistAdapter=new DoctorIntroAdapter(this, tixinglistData,R.layout.doctor_intro_item);
		tixinglist=(PullToRefreshListView)findViewById(R.id.listview);
		// Pull-up loading is on and scroll loading is off, so the next page is fetched only
		// through onPullUpToRefresh.
		tixinglist.setPullLoadEnabled(true);  
		tixinglist.setScrollLoadEnabled(false);//加载时是否要滚动
	
		lvMsg = tixinglist.getRefreshableView();
		lvMsg.setDividerHeight(1);
		lvMsg.setAdapter(tixinglistAdapter);
		tixinglist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	Util.println("onPullDownToRefresh>>>>");
            	// Pull-down starts paging over, requesting page 0 as action 2, which replaces the
            	// whole list.
            	mnCurpage=0;
		    	mnPageCount=0;
		    	loadData(0,txHandler, 2);
			}   
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Asks for the next page only while pages remain; mnCurpage is raised before the
            	// request and lowered again by the handler if the request fails.
            	if(mnCurpage<mnPageCount){
			    	mnCurpage=mnCurpage+1;
					loadData(mnCurpage,txHandler, 3);
			       }
            }
        });  
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_doctor_list://医生列表
			Intent intent=new Intent(DoctorIntro.this,DoctorList.class);
			startActivity(intent);
			break;
		case R.id.img_history://问诊历史
			intent=new Intent(DoctorIntro.this,DoctorChatHistory.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	//初始化
	public void init(){
		app =(AppContext)getApplication();
		intent=getIntent();
		doctor_id=intent.getStringExtra("id");
	}
	
	private void initData() {
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread and can
		// touch the list and views posted from the worker.
		txHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				// A non-negative what is a success and carries the total page count; -1 carries
				// the exception and -2 means the response had no dataArr.
				if (msg.what >= 0) {
					mnPageCount = msg.what;
					List<Doc> li = (List<Doc>) msg.obj;
					switch (msg.arg1) {
					// No break: a first load falls through to the pull-down case and replaces the
					// list contents.
					case 1:

					case 2:
						tixinglistData.clear();// 先清除原有数据
						tixinglistData.addAll(li);
						break;
					case 3: //底部加载
						// A page is merged by problem_id, skipping rows already shown, so a page
						// that overlaps rows already listed adds no duplicates; each new row is
						// checked against the whole list.
						if (tixinglistData.size() > 0) {
							boolean temp = false;
							for (Doc doc : li) {
								temp = false;
								for (Doc d : tixinglistData) {
									if (doc.get("problem_id").equals(
											d.get("problem_id"))) {
										temp = true;
										break;
									}
								}
								if (!temp) {
									tixinglistData.add(doc);
								}
							}
						} else {
							tixinglistData.addAll(li);
						}
					}
					tixinglistAdapter.notifyDataSetChanged();
					tixinglist.onPullDownRefreshComplete();// 下拉刷新完成
					tixinglist.onPullUpRefreshComplete();// 上拉刷新完成
					// Example: after page 2 of 3 is loaded, mnCurpage 2 < mnPageCount 3, so more
					// data is still offered.
					tixinglist.setHasMoreData(mnCurpage >= mnPageCount ? false : true);// 设置是否加载更多
					if (msg.arg1 == 1) {
						// refresh_time is in seconds; the label takes milliseconds.
						tixinglist.setLastUpdatedLabel(refresh_time*1000);
					}

				} else if (msg.what == -1) {
					Throwable excep = (Throwable) msg.obj;
					if (excep instanceof AppException) {
						((AppException) excep).makeToast(DoctorIntro.this);
					} else {
						Toast.makeText(DoctorIntro.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}
				int count = tixinglistData.size();
				// A failed next-page load undoes the increment from onPullUpToRefresh, so the next
				// pull asks for the same page again.
				if (msg.what < 0 && msg.arg1 == 3) {
					mnCurpage = mnCurpage - 1;
				}
				// Runs on success and failure alike, so the refresh indicator also stops when a
				// pull-down or next-page request fails.
				if (msg.arg1 == 2 || msg.arg1 == 3) {
					
					tixinglist.onPullDownRefreshComplete();// 下拉刷新完成
					tixinglist.onPullUpRefreshComplete();// 上拉刷新完成
				}
			}
		};
		// 获取数据
		mnCurpage = 1;
		mnPageCount = 0;
		loadData(0, txHandler, 1);
	}

	//pageIndex第N页 Handler 异步执行完成后的消息事件  action 状态（1首次加载，2下拉刷新，3底部加载）
	private void loadData(final int pageIndex, final Handler handler, final int action) {
		// Network and cache work runs off the UI thread; the only result path back is the single
		// message sent at the end of run.
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// First loads pass false to getJSONArray, and pull-down and next-page loads pass
				// true.
				if (action == 2 || action == 3) {
					isRefresh = true;
				}
				//提交数据
				HashMap<String,Object> map = new HashMap<String,Object>(){
					{
						put("action", "doctorDetail");//action
						put("pages", pageIndex);//加载第几页
						put("doctor_id", doctor_id);
						put("userid", user.getId());
					}
				};
				// When page 1 is requested the page count is reset before it becomes part of the
				// cache name below.
				if (pageIndex == 1) {
					mnPageCount = 0;
				}
				// Name passed to getJSONArray, built from doctor id, user id, page index and
				// current page count, so each combination gets its own entry.
				String name  = "JSON_CHUNYU_doctorDetail_"+doctor_id+"_"+user.getId()+"_"+pageIndex+"_"+mnPageCount;
				try {
					JSONString json_arr = app.getJSONArray(pageIndex, name, "https://api.example/act/json/chunyu.jsp", isRefresh, map);
					List<Doc> list = new ArrayList<Doc>();
					
					// Only the first object of the returned array is read; it holds refresh_time,
					// pagesize and dataArr.
					JSONObject json = json_arr.getArrry().getJSONObject(0);
					
					if(json.has("refresh_time")){
						refresh_time=json.getLong("refresh_time");
						if(action == 1){//首次加载时先检测缓存是否过期
							long nowtime=System.currentTimeMillis()/1000;
							// Example: refresh_time 1000 and now 90000 give 89000 > 86400 seconds,
							// so a pull-down load is started instead and this thread returns
							// without sending a message; only that load's result reaches the
							// handler.
							if(nowtime-refresh_time>(24*60*60)){//大于一天，更新缓存
								Util.println("REFRESH>>>>>>>>>>>>");
								loadData(0, txHandler, 2);//更新
								return;
							}
						}
					}
					// 设置加载到数据
					int pagesize = 1;
					if(json.has("pagesize")){
						 pagesize = json.getInt("pagesize"); //总页数

					}
					if(json.has("dataArr")){
						list =JSONString.getlist(json.getString("dataArr"));
						msg.what = pagesize;
						msg.obj = list;
						Util.println("pagesize "+msg.what);
					}else{
						msg.what=-2;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				}
				// arg1 is set on every path, including failures, so the handler knows which list
				// operation to finish.
				msg.arg1 = action; // 告知handler当前的列表操作是什么
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * Binds each question row; it reads the activity's shared list and calls the activity's
	 * readMode and saveMode on tap.
	 */
	public class DoctorIntroAdapter extends BaseAdapter {
		
		private Context mContext;//上下文类
		private List<Doc> listItems;//数据集合
		private LayoutInflater listContainer;//视图容器
		private int itemViewResource;//自定义项视图源 
		private AppContext app;
		ImageView imageview;
		TextView textView;
		private ImageView[] iv_xings;
		public DoctorIntroAdapter(Context context, List<Doc> data, int resource) {
	        this.mContext = context;               
	        this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
	        this.itemViewResource = resource;  
	        this.listItems = data;
	    }
		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Doc; rows are read straight from listItems
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		private String nowtext="";
		/**
		 * Matches the strings f000 to f099 and f100 to f107, which getSpannableString marks in the
		 * answer text.
		 */
		String pattern = "f0[0-9]{2}|f10[0-7]";
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Doc doc=listItems.get(position);
			// A new row is inflated on every call, so no recycled view carries over visibility or
			// star images from another question.
			convertView = LayoutInflater.from(DoctorIntro.this).inflate(R.layout.doctor_intro_item, null);
			
			textView = (TextView)convertView.findViewById(R.id.tv_title);//标题
			textView.setText("Q："+AjaxXml.getString(doc.get("title")));
			textView = (TextView)convertView.findViewById(R.id.tv_time_str);//时间
			textView.setText(AjaxXml.getString(doc.get("time_str")));
			
			imageview = (ImageView)convertView.findViewById(R.id.iv_answer_audio);//语言回复按钮
			textView = (TextView)convertView.findViewById(R.id.tv_chatcontent);
			// A non-empty audio URL shows the audio icon with a fixed label; only without audio is
			// the text answer and the problem image shown.
			if(doc.containsKey("answer_audio_url") && !doc.get("answer_audio_url").equals("")){
				imageview.setVisibility(View.VISIBLE);
				textView.setText("语言回复");
			}else{
				imageview.setVisibility(View.GONE);
				if(doc.containsKey("answer_content") && !doc.get("answer_content").equals("")){
					textView.setText(StringUtil.getSpannableString(mContext, doc.get("answer_content"), pattern));
					Util.println("answer_content>>>>");
					Util.println(doc.get("answer_content"));
					Util.println(textView.getText().toString());
				}else{
					// With neither audio nor text the answer line is hidden entirely.
					textView.setVisibility(View.GONE);
				}
				imageview = (ImageView)convertView.findViewById(R.id.iv_problem_image);//问题上传的图片
				if(doc.containsKey("problem_image") && !doc.get("problem_image").equals("")){
					imageview.setVisibility(View.VISIBLE);
					x.image().bind(imageview, doc.get("problem_image"));
				}else{
					imageview.setVisibility(View.GONE);
				}
			}
			//绘制星星
			iv_xings =new ImageView[]{
							(ImageView) convertView.findViewById(R.id.iv_xing1),
							(ImageView) convertView.findViewById(R.id.iv_xing2),
							(ImageView) convertView.findViewById(R.id.iv_xing3),
							(ImageView) convertView.findViewById(R.id.iv_xing4),
							(ImageView) convertView.findViewById(R.id.iv_xing5),
			};
			// Missing or unparsable ratings default to 3, and values outside 1..5 are also forced
			// to 3: 0 or 7 give 3 stars, 4 fills the first four images.
			int num=AjaxXml.getInt(doc.get("problem_star"), 3);
			if(num<=0 || num>iv_xings.length){
				num=3;
			}
			for (int i = 0; i < num; i++) {
				iv_xings[i].setImageResource(R.drawable.dc_xing1);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id=AjaxXml.getInt(doc.get("problem_id"), 0);
					// The locally saved flag wins when non-zero; otherwise the server's value is
					// used and saved once it is positive, so a positive flag, once stored, is not
					// replaced by a later zero from the server.
					int yi_pinglun=readMode("ypl",id);  //读取本地保存的评论状态
					if(yi_pinglun==0){
						yi_pinglun=AjaxXml.getInt(doc.get("yi_pinglun"), 0);
						if(yi_pinglun>0){
							saveMode("ypl", id, yi_pinglun);
						}
					}
					int yi_huifu=readMode("yhf",id);     //读取本地保存的回复状态
					if(yi_huifu==0){
						yi_huifu=AjaxXml.getInt(doc.get("yi_huifu"), 0);
						if(yi_huifu>0){
							saveMode("yhf", id, yi_huifu);
						}
					}
					
					// DoctorChatContent receives the question id as an int plus the two flags and
					// the is_my value.
					Intent intent=new Intent(DoctorIntro.this,DoctorChatContent.class);
					intent.putExtra("id", id);
					intent.putExtra("yi_pinglun", yi_pinglun);
					intent.putExtra("yi_huifu", yi_huifu);
					intent.putExtra("is_my", doc.getB("is_my"));
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
	
	public int readMode(String type,int id){
		// Key example: type "ypl", id 42 gives "chunyu_<user id>_ypl_42"; the value is stored as a
		// string and parsed back, with "0" when absent.
		int play_mode= Integer.parseInt(getSharedPreferences("data", MODE_PRIVATE).getString("chunyu_"+user.getId()+"_"+type+"_"+id, "0"));
		return play_mode;
	}
	public void saveMode(String type,int id,int mode){
		SharedPreferences.Editor mEditor = getSharedPreferences("data", MODE_PRIVATE).edit(); 
		mEditor.putString("chunyu_"+user.getId()+"_"+type+"_"+id, mode+"");  
		// commit writes synchronously, so a following readMode sees the new value.
		mEditor.commit();	
	}

}
