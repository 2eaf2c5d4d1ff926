/*
 * Shows family members' head pictures and highlights one of them. getView loads each
 * UserCircleBean's headpic URL into the logo through xUtils. It marks the background image as
 * selected only at the position equal to selected. Callers move the highlight with setSelected and
 * must refresh the adapter before the rows redraw.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.tortavia.app.ui.bean.UserCircleBean;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class FamilyIconAdapter extends BaseAdapter {
	private List<UserCircleBean> userCircleBeans;
	private Context context;
	/**
	 * Position of the highlighted item; it starts at 0, so the first item is highlighted, and any
	 * value outside the list highlights nothing.
	 */
	private int selected = 0;

	public FamilyIconAdapter(Context context,
			List<UserCircleBean> userCircleBeans) {
		super();
		this.userCircleBeans = userCircleBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return userCircleBeans.size();
	}

	@Override
	public UserCircleBean getItem(int position) {
		// Returns the typed bean, so getView uses it without a cast.
		return userCircleBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only stores the index; the background images change on the next getView pass, for example
	 * after notifyDataSetChanged.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getSelected() {
		return selected;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.family_logo_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivLogo = (ImageView) convertView
					.findViewById(R.id.family_item_iv_logo);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.family_item_iv_background);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null headpic URL is passed straight to xUtils.
		UserCircleBean bean = getItem(position);
		String url = bean.getHeadpic();
		x.image().bind(viewHolder.ivLogo,url);
		// Both branches set the state explicitly, so a recycled row drops the highlight of the
		// item it showed before.
		if (position == selected) {
			viewHolder.imageView.setSelected(true);
		} else {
			viewHolder.imageView.setSelected(false);
		}

		return convertView;
	}

	/**
	 * Logo and background views cached per inflated row.
	 */
	static class ViewHolder {
		ImageView ivLogo;
		ImageView imageView;
	}
}
