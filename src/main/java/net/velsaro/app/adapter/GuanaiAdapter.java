/*
 * Shows news rows from a Doc list in a caller-supplied item layout: title, add time and an
 * optional thumbnail. Each getView inflates a new view instead of reusing convertView, then fills
 * it directly without a holder.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.velsaro.app.api.Doc;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 贯爱新闻适配器
 */
public class GuanaiAdapter extends BaseAdapter {

	private List<Doc> listItems;
	private Context context;
	private int itemViewResource;
	/**
	 * Shared by every thumbnail: a 48 dp square, cropped, with a default drawable when binding
	 * fails.
	 */
	private ImageOptions imageOptions = new ImageOptions.Builder()
	.setSize(DensityUtil.dip2px(48), DensityUtil.dip2px(48))
	.setCrop(true)
	.setFailureDrawableId(R.drawable.defaultimg)
	.build();
	
	public GuanaiAdapter(Context context, List<Doc> data,
			int resource) {
		this.context = context;
		this.listItems = data;
		this.itemViewResource = resource;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = LayoutInflater.from(context).inflate(itemViewResource, null);
		Doc listItem = listItems.get(position);
		// A null entry returns the freshly inflated layout unchanged.
		if (listItem != null) {
			((TextView) layout.findViewById(R.id.tvTitle)).setText(listItem.get("newstitle"));
			((TextView) layout.findViewById(R.id.tvDatatime)).setText(listItem.get("addtime"));
			ImageView imageView = (ImageView) layout.findViewById(R.id.icon);
			String smallfile = listItem.get("smallfile");
			// A missing or empty smallfile hides the icon instead of leaving a blank slot.
			if (smallfile == null || smallfile.length() == 0) {
				imageView.setVisibility(View.GONE);
			} else {
				if(smallfile.startsWith("http://") || smallfile.startsWith("https://"))
				{
					x.image().bind(imageView,smallfile,imageOptions);
				} else {
					String smallFiles = "http://app.service.example" + smallfile;
					x.image().bind(imageView,smallFiles,imageOptions);
				}
			}
		}
		return layout;
	}

}
