package net.velsaro.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.tortavia.app.BitmapManager.BitmapManager;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SterListAdapter extends BaseAdapter {
	
	private Context context;
	private JSONArray array;
	private BitmapManager bmpManager;
	
	/**
	 * 
	 * @param context
	 * @param array	json格式 [{fs_id:" ",fs_name:"  " ,fs_headpic:" ",
	 * fs_num:" "},{},...,{}]
	 */
	public SterListAdapter(Context context, JSONArray array){
		this.context = context;
		this.array = array;
		bmpManager = new BitmapManager(
				BitmapFactory.decodeResource(context.getResources(), R.drawable.user));
	}
	@Override
	public int getCount() {
		// A null array is treated as an empty list, so the view shows no rows.
		return array!=null?array.length() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Missing "fs_id" gives 0.
		return getItem(position).optLong("fs_id");
	}
	
	/**
	 * Returns the first position whose fs_id equals id, or -1; bounded by getCount, so a null
	 * array returns -1.
	 */
	public int contains(long id){
		for(int i=0; i<getCount(); i++){
			if(getItemId(i) == id){
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused, and a row without a
		// usable logo keeps the layout's default image.
		View view = LayoutInflater.from(context).inflate(R.layout.ster_item, null);
		JSONObject jsonObject = getItem(position);
		String logo = jsonObject.optString("fs_headpic");
		if(!StringUtils.isEmpty(logo) && logo.startsWith("http://")){
			ImageView ivLogo = (ImageView) view.findViewById(R.id.ster_iv_logo);
			bmpManager.loadBitmap(logo, ivLogo);
		}
		((TextView)view.findViewById(R.id.ster_tv_name)).setText(jsonObject.optString("fs_name"));
		((TextView)view.findViewById(R.id.ster_tv_note)).setText(jsonObject.optInt("fs_num", 0)+"关注");
		return view;
	}

	
}
