/*
 * Lists devices grouped under section rows. A map that also appears in splitData is drawn as a
 * section title with the owner's image; any other map becomes a device row with an image, an id
 * and delete and settings actions. The two kinds are separate view types, so recycled views are
 * reused only within their kind, and a Holder kept in the view tag records which widgets exist.
 * Images load through a Volley ImageLoader on the shared MySingleton queue, and actions go back to
 * the ListItemClickDiag callback.
 */
package net.tortavia.viewpager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;
import java.util.Map;

import com.obdetra.health.AppContext;
import net.tortavia.app.MySingleton;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.myinterface.ListItemClickDiag;
import net.tortavia.app.ui.util.BitmapCache;

import yx.nianjia.com.cn.R;

public class DeviceAdapter extends BaseAdapter {

	class Holder {

		private TextView txttitle;
		private TextView txtitem;

		private TextView txtTagtitle;

		private LinearLayout linearLayout;

		private NetworkImageView deviceimg;

		private NetworkImageView userNameImage;

		private TextView txtdelete;

		private TextView txtSet;

	}

	private LayoutInflater mInflater;

	private List<Map<String, String>> listData;

	private List<Map<String, String>> splitData;

	Context context;

	private ListItemClickDiag callback;

	private RequestQueue queue;

	private ImageLoader imageLoader;

	private AppContext app;

	private BitmapManager bmpManager;

	public DeviceAdapter(Context context, List<Map<String, String>> listData, List<Map<String, String>> splitData, ListItemClickDiag callback) {
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.splitData = splitData;
		this.context = context;
		this.callback = callback;
		MySingleton.getInstance(context);
		queue = MySingleton.getRequestQueue();
		imageLoader = new ImageLoader(this.queue, new BitmapCache());
		app = (AppContext) context.getApplicationContext();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));

	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a section and type 1 a device. contains compares maps by equality, so a device
		// map with the same entries as a section map also counts as a section.
		return splitData.contains(listData.get(position)) ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section rows can't be clicked or selected.
		return !splitData.contains(listData.get(position)) && super.isEnabled(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		Map<String, String> strMap = listData.get(position);

		if (convertView == null) {
			holder = new Holder();

			// Only the widgets of the chosen layout are filled and the rest stay null; the null
			// checks below rely on this to tell the row kinds apart.
			if (splitData.contains(strMap)) {

				convertView = mInflater.inflate(R.layout.list_items_tag, null);

				holder.txtTagtitle = (TextView) convertView.findViewById(R.id.item_tag);

				holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.mylistItem);
				// 加载用户图片
				holder.userNameImage = (NetworkImageView) convertView.findViewById(R.id.ib_user_showimg);
			} else {
				convertView = mInflater.inflate(R.layout.list_items, null);
				// 加载头像
				holder.deviceimg = (NetworkImageView) convertView.findViewById(R.id.ib_device_showimg);

				holder.txttitle = (TextView) convertView.findViewById(R.id.item_tag_title);

				holder.txtdelete = (TextView) convertView.findViewById(R.id.tv_binding_isdelete);
				holder.txtSet = (TextView) convertView.findViewById(R.id.tv_binding_setting);

			}

			holder.txtitem = (TextView) convertView.findViewById(R.id.item);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (holder.txtTagtitle != null) {

			holder.txtTagtitle.setText(strMap.get("nickname") + "的设备");

			// Every section except the first gets 25 px of top padding to space the groups apart.
			if (position > 0) {
				holder.linearLayout.setPadding(0, 25, 0, 0);
			} else {
				holder.linearLayout.setPadding(0, 0, 0, 0);
			}
		} else {
			holder.txttitle.setText(strMap.get("nickname"));
		}

		holder.txtitem.setText(strMap.get("deve_id"));
		String imgUrl = (String) strMap.get("imgurl");

		// With no URL the image URL is set to null, so a recycled view drops its old picture and
		// shows the default.
		if (holder.userNameImage != null && imgUrl != null && !imgUrl.equals("")) {
			holder.userNameImage.setDefaultImageResId(R.drawable.user);
			holder.userNameImage.setErrorImageResId(R.drawable.user);
			holder.userNameImage.setImageUrl(imgUrl, imageLoader);
		} else if (holder.userNameImage != null) {
			holder.userNameImage.setDefaultImageResId(R.drawable.user);
			holder.userNameImage.setImageUrl(null, imageLoader);
		}

		// Every row, sections included, needs a numeric id entry; a missing or non-numeric id
		// makes parseInt throw.
		final int id = Integer.parseInt(strMap.get("id"));

		if (holder.deviceimg != null && imgUrl != null && !imgUrl.equals("")) {
			holder.deviceimg.setDefaultImageResId(R.drawable.user);
			holder.deviceimg.setErrorImageResId(R.drawable.user);
			holder.deviceimg.setImageUrl(imgUrl, imageLoader);
		} else if (holder.deviceimg != null) {
			holder.deviceimg.setDefaultImageResId(R.drawable.user);
			holder.deviceimg.setImageUrl(null, imageLoader);
		}

		// Listeners are set again on each bind, because a recycled view would otherwise report the
		// id and position of the row it last showed. Delete passes the map's id, and settings
		// passes the list position.
		if (holder.txtdelete != null && holder.txtSet != null) {
			holder.txtdelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					callback.onClickDiag(v, id);
				}
			});

			holder.txtSet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					callback.onClickDeviceDiag(v, position);
				}
			});
		}

		return convertView;
	}
}
