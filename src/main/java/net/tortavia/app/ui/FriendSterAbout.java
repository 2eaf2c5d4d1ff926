/*
 * Shows a pull-to-refresh list of entries fetched with the "getfuwu" action for the logged-in
 * user, and opens FriendSterNew with the tapped entry's JSON. onCreate wires the views, then
 * initdata starts loadfuwuData on a worker thread, which posts its result back to the main-thread
 * handler as a message. The handler checks the response, merges its "fuwuArr" array into
 * ListView_jigou_Adapter, and starts a forced network load when the cached copy is over an hour
 * old. A pull-down gesture repeats the load with refresh forced, while pull-up loading is turned
 * off. Header buttons go through onClickListener, which acts only while isJoin is true.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class FriendSterAbout extends BaseActivity {
	
	public static final String TAG = "FriendSterNew";
	
	/**
	 * Gates every action of the header buttons in onClickListener; while it is false their clicks
	 * do nothing.
	 */
	private  boolean isJoin = false;
	private int            fsid;
	private JSONArray      tweets;
	private List<Doc>   listdata =new ArrayList<Doc>();
	private AppContext     app;
	private PullToRefreshListView pullListView;
	private ListView      tweetListView;
	private ListView_jigou_Adapter listAdapter;
	private ImageView      search_jigou;
	private BitmapManager  bmpManager;
	/**
	 * friendster holds the last successful response object; the header button handlers read fs_id
	 * and fs_name from it.
	 */
	private JSONObject     friendster,sterListObject;
	/**
	 * Seconds since the epoch, taken from the response's refresh_time and multiplied by 1000 when
	 * the last-updated label is formatted.
	 */
	private long           refreshTime;
	private Context        context;
	private Button         joinBtn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		context = this;
		
		// Built before initview so that the adapter's getView can pass row images to it from the
		// very first row.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.loading_face_def));
		
		setContentView(R.layout.friend_ster_about); 
		// Order matters: initview creates the adapter and list that the handler writes into, so it
		// must run before initdata starts the first load.
		init();
		initview();
		initdata();
    }
	
	public void init() {
	}
	
	public void initview() {
		search_jigou=(ImageView) findViewById(R.id.search_jigou);
		findViewById(R.id.friendster_head_item_invite).setOnClickListener(onClickListener);
		findViewById(R.id.friendster_head_item_setting).setOnClickListener(onClickListener);
		findViewById(R.id.friendster_head_item_share).setOnClickListener(onClickListener);
		search_jigou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SearchCircle.class);
				startActivity(intent);
			}
		});
		pullListView = (PullToRefreshListView) findViewById(R.id.friend_ster_listview);
	    // Only pull-down refresh is active; loading more on pull-up or scroll is disabled, so
	    // onPullUpToRefresh below only logs.
	    pullListView.setPullLoadEnabled(false);
	    pullListView.setScrollLoadEnabled(false);		
	    tweetListView = pullListView.getRefreshableView();
	    // Starts from an empty JSON array, so getCount is 0 until the first response is merged in.
	    listAdapter = new ListView_jigou_Adapter(context, "[]", R.layout.search_jigou_list_item); 
	    tweetListView.setAdapter(listAdapter);
	    tweetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String fanhui;
				// The row's title TextView carries the entry's JSON string as its tag (set in
				// getView); a tap that lands on a bare TextView reads that tag directly, otherwise
				// the title is looked up inside the row.
				if (view instanceof TextView) {
					fanhui = (String) view.getTag();
				}else{
					TextView title = (TextView) view.findViewById(R.id.search_circle_txt_name);
					fanhui = (String) title.getTag();
				}
				Intent intent = new Intent(context, FriendSterNew.class);
				intent.putExtra("friendster", fanhui);
				startActivity(intent);
			}
		});
	    pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				Util.println("下拉");
				// Forces a network load rather than a cached one; the handler ends the refresh
				// animation when the result arrives.
				loadfuwuData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Util.println("上扬");
			}
		});
	}
	
	public void initdata() {
		// The first load passes isRefresh false, so app.getJSONObject may answer from its cache
		// under the key built in loadfuwuData.
		loadfuwuData(false);
	}
	
	/**
	 * Closes the screen when the view with the friend_ster_txt_title id is clicked; other ids are
	 * ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.friend_ster_txt_title:
			finish();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Keeps its rows as a JSONArray of objects identified by fs_id; addData merges new rows into
	 * it, and getView binds one object to each row.
	 */
	public class ListView_jigou_Adapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private Context mContext;
		private JSONArray sterArray;
		private int itemViewResource;
		private List<Doc> listItems;
		public ListView_jigou_Adapter(Context c, String jsonArrayString, int resource){
			mContext = c;
			this.listContainer = LayoutInflater.from(c);
			this.itemViewResource = resource;
			try {
				// With an empty string sterArray stays unset; a parse failure is only logged.
				if(!jsonArrayString.equals("")){
					this.sterArray = new JSONArray(jsonArrayString);	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public int getCount() {
			return sterArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return sterArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is the object's fs_id, or 0 when that key is absent; containsSter
			// compares against this value.
			return getItem(position).optInt("fs_id", 0);
		}

		/**
		 * Merges by fs_id: an incoming object whose id already exists replaces the old one in
		 * place, and the others are appended. Example: held ids [5, 7] plus incoming [7, 9] give
		 * [5, 7 (new), 9], so reloading the same data does not duplicate rows. Invalid JSON is
		 * logged and leaves the rows unchanged.
		 */
		public void addData(String jsonArrayString){
			try {
				JSONArray jsonArray = new JSONArray(jsonArrayString);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);//根据索引取出jsonObject
					int index = containsSter(jsonObject.optInt("fs_id"));
					if(index!=-1){
						sterArray.put(index, jsonObject);
					}else {
						sterArray.put(jsonObject);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		//检查是否有已存在该微幸
		public int containsSter(long id){
			for(int i=0;i<sterArray.length();i++){
				if(getItemId(i)==id)return i;
			}
			return -1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			// Inflates a row and caches its four child views in a ListItemView tag only for new
			// rows; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = listContainer.inflate(this.itemViewResource, null);
				listItemView = new ListItemView();
				listItemView.xinxi_title = (TextView) convertView.findViewById(R.id.search_circle_txt_name);
				listItemView.xinxi_title3 = (TextView) convertView.findViewById(R.id.search_circle_txt_time); 
				listItemView.xinxi_info_image = (ImageView) convertView.findViewById(R.id.search_circle_img_logo);
				listItemView.search_circle_txt_note=(TextView) convertView.findViewById(R.id.search_circle_txt_note);
				convertView.setTag(listItemView);
			}else{
				listItemView = (ListItemView) convertView.getTag();
			}
			JSONObject ster = getItem(position);
			String imgUrl = ster.optString("fs_headpic");
			if(imgUrl!=null&&!imgUrl.equals("")&&imgUrl.startsWith("http://")){
				bmpManager.loadBitmap(imgUrl, listItemView.xinxi_info_image);
			}else{
				listItemView.xinxi_info_image.setImageResource(R.drawable.user);
			}
			listItemView.xinxi_title.setText(ster.optString("name"));
			listItemView.xinxi_title3.setText(ster.optString("last_comment_time"));
			listItemView.search_circle_txt_note.setText(ster.optString("last_post"));
			// This tag feeds the item click listener, which passes the string on to FriendSterNew.
			listItemView.xinxi_title.setTag(ster.toString());
			return convertView;
		}
	}
	/**
	 * Holds one row's child views and is stored as the row's tag; getView fills four of its
	 * fields.
	 */
	static class ListItemView{
		public TextView xinxi_info_text;
		public TextView xinxi_title;
		public ImageView xinxi_info_image;
		public TextView xinxi_title3;
		public TextView search_circle_txt_note;
	}
	/**
	 * Runs the request off the main thread and posts the result to handler under the same what
	 * code that its switch checks. When getJSONObject throws, msg.obj stays null and the handler
	 * shows load_failed.
	 */
	private void loadfuwuData(boolean isRefresh) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(131088);
				// The cache key includes the user id, so cached results of different users stay
				// apart.
				String key="getfuwu"+app.getLoginUid();
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getfuwu");
						put("userid", app.getLoginUid());
						put("pic", "all");
					}
				};	
				String url = "https://app.host.example/app_api/v2.4.1/json_201411/apppush.jsp";		
				try {
					msg.obj = app.getJSONObject(key, url, isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");


	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 131088:
				if (msg.obj != null) {
                    friendster = (JSONObject) msg.obj;
                    tweets = friendster.optJSONArray("fuwuArr");
                    // A missing or false "type" flag means the server rejected the request, and
                    // its "msg" is shown instead.
                    if (friendster.optBoolean("type", false)) {
                        long current_time = new Date().getTime();
                        // A missing refresh_time defaults to now, giving an age of 0 and no
                        // reload. Example: a refresh_time 7200 s in the past exceeds 3600 and,
                        // when online, triggers a forced load whose answer is merged again by
                        // fs_id.
                        refreshTime = friendster.optLong("refresh_time", current_time / 1000);
                        // reload from the network when the cached data is older than an hour
                        if (current_time / 1000 - refreshTime > 3600L) {
                            if (app.isNetworkConnected()) {
                            	loadfuwuData(true);
                            }
                        }
                        tweets = friendster.optJSONArray("fuwuArr");
                        pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(refreshTime * 1000)));
                        listAdapter.addData(tweets.toString());
                        // Setting the adapter again makes the list redraw from the merged data.
                        tweetListView.setAdapter(listAdapter);
                    } else {
                        Util.toastS(FriendSterAbout.this, friendster.optString("msg"));
                    }
                } else {
                    Util.toastS(FriendSterAbout.this, R.string.load_failed);
			}
			// Runs on every outcome for this message, so a pull-down spinner is always stopped.
			pullListView.onPullDownRefreshComplete();
			break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isJoin){
				// Each target screen receives values from friendster: invite gets fs_id plus the
				// login info, setting gets the full JSON, and share gets fs_id and fs_name with
				// isShare false.
				switch (v.getId()) {
				case R.id.friendster_head_item_invite:
					Intent invite = new Intent(FriendSterAbout.this, InviteFriend.class);
					invite.putExtra("user", app.getLoginInfo());
					invite.putExtra("friendsterId", friendster.optInt("fs_id"));
					startActivity(invite);
					break;
				case R.id.friendster_head_item_setting:
					Intent setting = new Intent(FriendSterAbout.this, EditFriendSter.class);
					setting.putExtra("ster", friendster.toString());
					startActivity(setting);
					break;
				case R.id.friendster_head_item_share:
					Intent share = new Intent(FriendSterAbout.this, PostMoment.class);
					share.putExtra("isShare", false);
					share.putExtra("fsid", friendster.optInt("fs_id"));
					share.putExtra("fsname", friendster.optString("fs_name"));
					startActivity(share);
					break;
				default:
					break;
				}
			}
		}
	};
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
          return true;
       }
       // Only Back is consumed; every other key reaches default handling.
       return super.onKeyDown(keyCode, event);
    }
}
