/*
 * Turns a JSON array string into a fixed set of banner pages for a ViewPager. Every page is
 * inflated in the constructor, showing the item's title and its picture loaded through
 * BitmapManager, with a default bitmap as placeholder. A tap opens PostDetails when the item has a
 * positive article id, and otherwise opens its web address in a viewer app. The pager callbacks
 * only attach and detach these prebuilt views.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.PostDetails;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class AdPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Context context;
	private JSONArray array;
	private BitmapManager bmpManager;

	public AdPagerAdapter(Context con, String jsonArrayString) {
		this.context = con;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				(context).getResources(), R.drawable.loginlog_top));
		views = new ArrayList<View>();
		try {
			// A malformed string throws here before any page is built, so the catch leaves views
			// empty and getCount returns 0.
			this.array = new JSONArray(jsonArrayString);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			for (int i = 0; i < this.array.length(); i++) {
				final JSONObject jsonObject = this.array.optJSONObject(i);
				View view = LayoutInflater.from(context).inflate(
						R.layout.ad_item, null);
				ImageView iv = (ImageView) view
						.findViewById(R.id.ad_iv_content);
				String imgUrl=jsonObject.optString("c_pic_file");
				if (!StringUtils.isEmpty(imgUrl)&&imgUrl.startsWith("http://")) {
					bmpManager.loadBitmap(
							imgUrl.replace("_100.", "_550."), iv);
				}
				TextView tv = (TextView) view.findViewById(R.id.ad_tv_title);
				tv.setText(jsonObject.optString("title"));
				view.setClickable(true);
				// The item's JSON is carried on the view, so the listener reads the data of the
				// page that was tapped.
				view.setTag(jsonObject);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject jsonObject = (JSONObject) v.getTag();
						int fsArtID = jsonObject.optInt("fs_art_id", 0);
						// optInt gives 0 for a missing or non-numeric id, which sends the tap to
						// the browser branch instead.
						if (fsArtID > 0) {
							int fsType = jsonObject.optInt("fs_type", 0);
							Intent h5 = new Intent(context, PostDetails.class);
							h5.putExtra("fsArtId", fsArtID);
							h5.putExtra("fsType", fsType);
							context.startActivity(h5);
						} else {
							// 在浏览器中打开
							String url = jsonObject.optString("urladdress");
							if (!StringUtils.isEmpty(url)&&url.startsWith("http://")) {
								Uri uri = Uri.parse(url);
 								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								context.startActivity(intent);
							}
						}
					}
				});
				views.add(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the list after removal, so the same instance is added again when the
		// page comes back.
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so identity is the matching test.
		return arg0 == arg1;
	}
}
