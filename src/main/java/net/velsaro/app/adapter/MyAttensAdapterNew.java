/*
 * Shows a user list held as a JSONArray of user objects, each identified by mem_userid or, failing
 * that, id. addData merges new pages by that id, removeItem drops an entry by id, and getView
 * builds a row with name, sex, age and avatar. When the list's owner is the logged-in user, each
 * row offers a cancel button. The button unfollows on a background thread and posts the result to
 * the MyAttens handler, so the context passed in must be that screen.
 */
package net.velsaro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.MyAttens;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * ListView数据适配器
 */
public class MyAttensAdapterNew extends BaseAdapter {
	private Context context;
	private AppContext app;
	private BitmapManager bmpManager;
	private int userid;
	/**
	 * Backing data, swapped for a new array on removal, so outside references to it go stale.
	 */
	private JSONArray array;

	public MyAttensAdapterNew(Context context, String jsonArrayString,int uid) {
		this.context = context;
		app = (AppContext) context.getApplicationContext();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.context.getResources(),R.drawable.user));
		userid = uid;
		try {
			array = new JSONArray(jsonArrayString);
		} catch (JSONException e) {
			e.printStackTrace();
			// Bad JSON leaves an empty list, so getCount returns 0 instead of failing.
			array = new JSONArray();
		}
	}

	public int getCount() {
		return array.length();
	}

	public JSONObject getItem(int position) {
		return array.optJSONObject(position);
	}

	public long getItemId(int position) {
		// An entry {"id":5} without mem_userid gives 5, and an entry with neither key gives 0.
		return getItem(position).optInt("mem_userid", getItem(position).optInt("id"));
	}
	public void addData(String jsonArrayString) {
		try {
			JSONArray jsonArray = new JSONArray(jsonArrayString);
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				// A known id overwrites that entry in place and keeps its position, while new ids
				// are appended, so repeated pages do not duplicate users.
				int index = containsUser(jsonObject.optInt("mem_userid", jsonObject.optInt("id")));
				if(index != -1) {
					array.put(index, jsonObject);
				} else {
					array.put(jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void removeItem(int id) {
		int index = containsUser(id);
		if(index != -1) {
			// The array is rebuilt without the entry at index through the static remove helper.
			array = remove(index, array);
		}
	}
	/**
	 * Returns a new array, and from itself is left unchanged.
	 */
	public static JSONArray remove(final int idx, final JSONArray from) {
		final List<JSONObject> objs = asList(from);
		objs.remove(idx);

		final JSONArray ja = new JSONArray();
		for (final JSONObject obj : objs) {
			ja.put(obj);
		}

		return ja;
	}
	/**
	* Convert a JSON array to list.
	*/
	public static List<JSONObject> asList(final JSONArray ja) {
		final int len = ja.length();
		final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
		for (int i = 0; i < len; i++) {
			final JSONObject obj = ja.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so positions in the result can differ
			// from those in ja.
			if (obj != null) {
				result.add(obj);
			}
		}

		return result;
	}
	public int containsUser(long id) {
		for (int i = 0; i < array.length(); i++) {
			// A linear scan by the same id rule as getItemId, returning the first match or -1.
			if(getItemId(i) == id) {
				return i;
			}
		}
		return -1;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.invite_friend_list_item, null);
		JSONObject jsonObject = getItem(position);
		TextView nick = (TextView)view.findViewById(R.id.invite_listitem_txt_nick);
		// Missing fields fall back to 游客 for the name, 保密 for sex and 0 for age.
		nick.setText(jsonObject.optString("mem_name", "游客"));
		
		TextView sex = (TextView)view.findViewById(R.id.invite_listitem_txt_sex);
		String sexs = jsonObject.optString("mem_sex");
		if(sexs == null || sexs.equals("")) {
			sexs = "保密";
		}
		sex.setText(sexs);
		
		TextView age = (TextView)view.findViewById(R.id.invite_listitem_txt_age);
		age.setText(jsonObject.optInt("mem_age", 0) + "岁");
		
		ImageView icon = (ImageView)view.findViewById(R.id.invite_listitem_img_icon);
		String iconurl = jsonObject.optString("mem_headpic");
		if(iconurl != null && !iconurl.equals("") && iconurl.startsWith("http://")) {
			bmpManager.loadBitmap(iconurl, icon);
		} else {
			icon.setImageResource(R.drawable.user);
		}
		
		TextView invite = (TextView)view.findViewById(R.id.invite_listitem_txt_invite);
		// Cancel is offered only when the list's owner is the logged-in user, and the button is
		// hidden otherwise.
		if(userid == app.getLoginUid()) {
			invite.setText("取消");
			invite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {

						public void run() {
							Message msg = new Message();
							msg.what = 8206;
							Result res = new Result();
							res.setCode(0);
							// These defaults stand if the API call throws, so the handler still
							// receives a Result with code 0.
							res.setMessage("未知错误");
							
							try {
								res = ApiClient.unfollowFriend(app, app.getLoginUid(), (int)getItemId(position));
							} catch (AppException e) {	
								e.printStackTrace();
							}
							
							// The unfollowed user's id travels in exCode alongside the API result.
							res.setExCode((int) getItemId(position));
							msg.obj = res;
							((MyAttens)context).handler.sendMessage(msg);
						}
					}).start();
				}
			});
		} else {
			invite.setVisibility(View.GONE);
		}
		// Tags the row with its entry serialised as JSON text.
		view.setTag(jsonObject.toString());
		return view;
	}
	
}
