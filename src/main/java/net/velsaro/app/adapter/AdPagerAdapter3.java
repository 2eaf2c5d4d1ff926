/*
 * Creates ViewPager banner pages from a JSON array string, loading each "smallfile" picture
 * through the xUtils image binder with a fallback drawable. All pages are inflated in the
 * constructor and kept in a list, and the pager callbacks attach and detach them. A tap opens
 * PhoneCareService with the item's title and web address; each page's own title text is hidden.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.ui.PhoneCareService;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class AdPagerAdapter3 extends PagerAdapter {

	private List<View> views;
	private Context context;
	private JSONArray array;
	private String  imgUrl,newstitle;
	/**
	 * Converts dp to pixels and rounds to the nearest whole pixel. At density 1.5, 11 dp gives
	 * 16.5 + 0.5 = 17; at density 2.0, 10 dp gives 20.5, which truncates to 20.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * Field initializers run before the constructor body, so these options are ready when the loop
	 * binds images.
	 */
	private ImageOptions imageOptions = new ImageOptions.Builder()
	.setFailureDrawableId(R.drawable.health_top)
	.build();



	public AdPagerAdapter3(Context con, String jsonArrayString) {

		this.context = con;
		views = new ArrayList<View>();
		try {
			this.array = new JSONArray(jsonArrayString);
			
			for (int i = 0; i < this.array.length(); i++) {
				JSONObject jsonObject = this.array.optJSONObject(i);
				View view = LayoutInflater.from(context).inflate(
						R.layout.ad_item, null);
				ImageView iv = (ImageView) view
						.findViewById(R.id.ad_iv_content);
				
				// These fields are overwritten on each pass, so after construction they hold the
				// last item's values.
				imgUrl=jsonObject.optString("smallfile");
				newstitle=jsonObject.optString("newstitle");
				if (!StringUtils.isEmpty(imgUrl)&&imgUrl.startsWith("http://")) {
					String userIcon=imgUrl.replace("_100.", "_550.");
					x.image().bind(iv, userIcon, imageOptions);
				}
				TextView tv = (TextView) view.findViewById(R.id.ad_tv_title);
				tv.setText(newstitle);
				tv.setVisibility(View.GONE);
				view.setClickable(true);
				view.setTag(jsonObject);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject jsonObject = (JSONObject) v.getTag();
						// The tag is set for every page in the constructor; the check keeps a
						// missing tag from starting the activity.
						if(null!=jsonObject){
							Intent h5 = new Intent(context, PhoneCareService.class);
							h5.putExtra("title", jsonObject.optString("newstitle",""));
							// Both extras default to an empty string when the key is absent, so
							// the target screen never receives null for them.
							h5.putExtra("http", jsonObject.optString("urladdress", ""));
							context.startActivity(h5);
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
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
