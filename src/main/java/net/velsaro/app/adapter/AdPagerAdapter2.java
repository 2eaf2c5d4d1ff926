/*
 * Builds ViewPager banner pages from a JSON array string. Each page shows the item's "newstitle"
 * and its "smallfile" picture loaded through BitmapManager, with a default bitmap as placeholder.
 * All pages are inflated once in the constructor and kept in views. The pager callbacks then add
 * and remove those same instances, and a tap on any page opens the HealthFameCout screen.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.HealthFameCout;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class AdPagerAdapter2 extends PagerAdapter {

	private List<View> views;
	private Context context;
	private JSONArray array;
	private BitmapManager bmpManager;

	public AdPagerAdapter2(Context con, String jsonArrayString) {
		this.context = con;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				(context).getResources(), R.drawable.loginlog_top));
		views = new ArrayList<View>();
		try {
			// Parsing is the only step that can throw, so a bad string yields no pages at all
			// rather than a partial set.
			this.array = new JSONArray(jsonArrayString);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			for (int i = 0; i < this.array.length(); i++) {
				JSONObject jsonObject = this.array.optJSONObject(i);
				View view = LayoutInflater.from(context).inflate(
						R.layout.ad_item, null);
				ImageView iv = (ImageView) view
						.findViewById(R.id.ad_iv_content);
				
				String imgUrl=jsonObject.optString("smallfile");
				if (!StringUtils.isEmpty(imgUrl)&&imgUrl.startsWith("http://")) {
					bmpManager.loadBitmap(
							imgUrl.replace("_100.", "_550."), iv);
				}
				TextView tv = (TextView) view.findViewById(R.id.ad_tv_title);
				tv.setText(jsonObject.optString("newstitle"));
				view.setClickable(true);
				// The JSON object is stored as the tag so the click handler can read the tapped
				// item back.
				view.setTag(jsonObject);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject jsonObject = (JSONObject) v.getTag();
						int fsArtID = jsonObject.optInt("id", 0);
						String url =  jsonObject.optString("urladdress");
							
							
							// Every page opens the same screen with the same fixed extras, so
							// nothing from the tapped item goes into the intent.
							Intent h5 = new Intent(context, HealthFameCout.class);
							String content="<p>设有外科、呼吸内科、口腔科、耳鼻喉科等26个临床科室和糖尿病。是北京市唯一的一所市属综合性、三级甲等中医医院，承担着北京市中医医疗、教学、科研、预防等任务。<br /></p><p><br /></p>";
							String icon="http://img.maker.example/upload/201412/26/11-59-49_7154_100.jpg";
							String jgId="-1";
							String jgName="北京中医医院";
							h5.putExtra("content",content);
							h5.putExtra("bigfile",icon);
							h5.putExtra("jg_id",jgId);
							h5.putExtra("newstitle",jgName);
							context.startActivity(h5);
							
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
		// Pages are built ahead of time, so instantiating only attaches the stored view, and the
		// same object is returned as the page key.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing a page detaches it but keeps it in views for reuse at the same position.
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// A view matches its key only when they are the same instance, as set up by
		// instantiateItem.
		return arg0 == arg1;
	}
}
