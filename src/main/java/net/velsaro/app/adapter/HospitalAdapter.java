/*
 * Lists contacts from SosContactsViewModel entries, showing relation, name and mobile, plus a
 * trailing icon whose drawable depends on isFlag. Row views are kept in lmap by position rather
 * than taken from convertView. Each position's view is therefore built once and rebound on every
 * later call. Taps on the icon and on the row area go to the OnClickItem callback, together with
 * the row view, its widgets and the contact id.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.model.SosContactsViewModel;

import java.util.HashMap;
import java.util.List;

import net.tortavia.app.ui.util.OnClickItem;

import yx.nianjia.com.cn.R;

public class HospitalAdapter extends BaseAdapter {

	private List<SosContactsViewModel> sosContactsViewModels;
	Context context;
	private LayoutInflater inflater;
	private OnClickItem onClickItem;
	boolean isFlag;
	/**
	 * Maps each position seen to the row view built for it; it holds at most one view per
	 * position.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	public HospitalAdapter(Context context,List<SosContactsViewModel> sosContactsViewModels, OnClickItem onClickItem, boolean isFlag) {
		this.context = context;
		this.onClickItem = onClickItem;
		inflater = LayoutInflater.from(context);
		this.sosContactsViewModels = sosContactsViewModels;
		this.isFlag = isFlag;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown and no exception is thrown.
		return sosContactsViewModels != null ? sosContactsViewModels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return sosContactsViewModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		Holder holder;
		// Because the cache is keyed by position, convertView is not used. The first call for a
		// position inflates and stores the row, and later calls fetch the stored one.
		if (lmap.get(position) == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.hospitallistview_item, null);
			holder.txtPosition = (TextView) view.findViewById(R.id.txtposition);
			holder.txtName = (TextView) view.findViewById(R.id.txtname);
			holder.txtPhone = (TextView) view.findViewById(R.id.txtphone);
			holder.imageviewMobile = (ImageView) view
					.findViewById(R.id.imageviewmobile);
			holder.linearOnclick = (LinearLayout) view.findViewById(R.id.linearonclick);
			view.setTag(holder);
			lmap.put(position, view);
		} else {
			view = lmap.get(position);
			holder = (Holder) view.getTag();
		}
		SosContactsViewModel sosContactsViewModel = sosContactsViewModels
				.get(position);
		holder.txtPosition.setText(sosContactsViewModel.getRelation());
		holder.txtName.setText(sosContactsViewModel.getName());
		holder.txtPhone.setText(sosContactsViewModel.getMobile());
		// A false isFlag shows the phone drawable; true shows the reduce drawable.
		if (!isFlag) {
			holder.imageviewMobile.setBackgroundResource(R.drawable.hospital_phone);
		} else {
			holder.imageviewMobile
					.setBackgroundResource(R.drawable.hospita_reduce);

		}
		// Final copies let the listeners below capture this row's widgets and contact id.
		final TextView txtPosition = holder.txtPosition;
		final TextView txtName = holder.txtName;
		final TextView txtphone = holder.txtPhone;
		final ImageView imageMoblie = holder.imageviewMobile;
		final long family_id = sosContactsViewModel.getId();
		// Both listeners are set again on each bind and replace the older ones, so they report the
		// position of the current bind.
		holder.imageviewMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickItem.IsPlayPhone(view, position, txtPosition, txtName,
						txtphone, imageMoblie, family_id);
			}
		});

		holder.linearOnclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickItem.addOnClidkItem(view, position, txtPosition, txtName, txtphone, family_id);
			}
		});
		return view;
	}

	class Holder {
		TextView txtPosition, txtName, txtPhone;
		ImageView imageviewMobile, imageReduceAndAdd;
		LinearLayout linearOnclick;
	}

}
