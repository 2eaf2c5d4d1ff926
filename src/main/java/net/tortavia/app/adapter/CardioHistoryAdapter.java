/*
 * Binds a list of EcgBean records to rows of the cardiohistoryitem layout. Each row shows a
 * record's add time, ECG value and a state text. Inflated rows are reused through a ViewHolder
 * kept as the view's tag. setEcgBeans swaps the list; the adapter does not refresh itself, so the
 * caller must trigger the refresh.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.myinterface.CadioHistoryGridView;
import net.tortavia.app.ui.bean.EcgBean;

import yx.nianjia.com.cn.R;

public class CardioHistoryAdapter extends BaseAdapter {

	List<EcgBean> ecgBeans;

	LayoutInflater mInflater;
	Resources mResources;
	ViewHolder vh;

	Context mContext;
	CadioHistoryGridView listItemClickVoice;

	public CardioHistoryAdapter(List<EcgBean> crArrayList, Context context,
			CadioHistoryGridView listItemClickVoice) {
		mInflater = LayoutInflater.from(context);
		this.mResources = context.getResources();
		this.mContext = context;
		this.ecgBeans = crArrayList;
		this.listItemClickVoice = listItemClickVoice;
	}

	public void setEcgBeans(List<EcgBean> ecgBeans) {
		this.ecgBeans = ecgBeans;
	}

	@Override
	public int getCount() {
		// A null list throws here, and an empty list gives no rows.
		return ecgBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return ecgBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A fresh row is inflated once and its three TextViews are cached in the tag; recycled
		// rows read them back instead of searching the layout again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cardiohistoryitem, null);
			vh = new ViewHolder();
			vh.cardio_DistoryTime = (TextView) convertView
					.findViewById(R.id.cardio_nowtime);
			vh.cardio_ShowXinLvNum = (TextView) convertView
					.findViewById(R.id.cardio_showxinlvnum);
			vh.pinJunSuLv=(TextView) convertView.findViewById(R.id.pinjunsulv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Each text comes from the bean at this position, read again for every field.
		vh.cardio_DistoryTime.setText(ecgBeans.get(position).getAddtime());
		vh.pinJunSuLv.setText(ecgBeans.get(position).getHeart_rate_desc());
		vh.cardio_ShowXinLvNum.setText(ecgBeans.get(position).getEcg_value());
		// Replaces the heart rate description set two lines above, so this TextView ends up
		// showing the ECG state.
		vh.pinJunSuLv.setText(ecgBeans.get(position).getEcg_state());
		return convertView;
	}

	/**
	 * Holds the views looked up once per inflated row.
	 */
	class ViewHolder {
		CadioEcgGraphicView cadioEcgGraphicView;
		TextView cardio_DistoryTime, cardio_ShowXinLvNum, pinJunSuLv,
				cardio_ShowXinLvException;
		Button btn_play;
	}
}
