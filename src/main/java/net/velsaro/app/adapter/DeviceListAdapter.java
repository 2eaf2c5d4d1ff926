/*
 * Turns a JSON array string into list rows of devices. Each row is inflated from utility_item,
 * shows the image named by sb_pic through a BitmapManager built with pic1 as its default bitmap,
 * and fills the name, device id and family member texts. The item's JSONObject is set as the tag
 * of both the row and its binding text view, which gets a BindingClickListener holding the adapter
 * and the row position.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import net.velsaro.app.common.BitmapManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class DeviceListAdapter extends BaseAdapter {
	Context context;
	AppContext app;
	private JSONArray array;
	private BitmapManager bmpManager;

	public DeviceListAdapter(Context context,String huanxin_urls) {
		this.context = context;
		app = (AppContext) context.getApplicationContext();
		// One BitmapManager serves every row of this adapter.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.pic1));
		// If the string is not a JSON array, the error is printed and an empty array is used.
		try{
			array = new JSONArray(huanxin_urls);
		}catch (JSONException e) {
			e.printStackTrace();
			array = new JSONArray();
		}
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public JSONObject getItem(int i) {
		// optJSONObject returns null when the position holds no JSON object or is outside the
		// array.
		return array.optJSONObject(i);
	}

	@Override
	public long getItemId(int i) {
		// Dereferences getItem's result, so every entry must be a JSON object; a missing "id"
		// gives 0.
		return (long)getItem(i).optInt("id");
	}

	
	
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		
		final JSONObject item = getItem(i);
		// A new row is inflated on each call, and the view argument is not used.
		View v = LayoutInflater.from(context).inflate(R.layout.utility_item, null);
		
		ImageView ib = (ImageView) v.findViewById(R.id.ib_device_img);
		String pics = item.optString("sb_pic");
		bmpManager.display("http://health.example" + pics, ib);
		TextView tv = (TextView) v.findViewById(R.id.list_title);
		// When sb_name is absent the fallback text "未知设备" is shown instead.
		tv.setText((String)item.optString("sb_name", "未知设备"));
		
		TextView tv_id = (TextView) v.findViewById(R.id.tv_device_id);
		tv_id.setText("ID："+item.optString("deve_id"));
		
		TextView tv_ln = (TextView) v.findViewById(R.id.tv_connect_family);
		tv_ln.setText("家人："+item.optString("mem_name"));
		
		TextView v_Gamification= (TextView)v.findViewById(R.id.tv_binding_istrue);
		// The tag lets the click listener reach this row's JSON object alongside the position it
		// was given.
		v_Gamification.setTag(item);
		v_Gamification.setOnClickListener(new BindingClickListener(this,i));
		v.setTag(item);
		return v;
	}

	

}
