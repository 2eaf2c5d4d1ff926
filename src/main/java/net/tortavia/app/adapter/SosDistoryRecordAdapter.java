/*
 * Lists SOS history records, each row showing a formatted time, a formatted address, the voice
 * length and, when a recording exists, a voice control. getView inflates sosmoredistory once per
 * recycled row and caches its views in a ViewHolder tag. Tapping the voice image calls the
 * ListItemClickVoice given to the constructor with three values: the whole row view, the row
 * position and the image's view id.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.myinterface.ListItemClickVoice;
import net.tortavia.app.ui.bean.SosEntitiy;

import yx.nianjia.com.cn.R;

public class SosDistoryRecordAdapter extends BaseAdapter {

	private Activity activity = null;
	private List<SosEntitiy> sosdistorylist;
	private ListItemClickVoice mCallback;

	public SosDistoryRecordAdapter(Activity activity, List<SosEntitiy> sosdistorylist, ListItemClickVoice mCallback) {
		super();
		this.activity = activity;
		this.sosdistorylist = sosdistorylist;
		this.mCallback = mCallback;
	}

	@Override
	public int getCount() {
		// The record list must be non-null; an empty list shows no rows.
		return sosdistorylist.size();
	}

	@Override
	public SosEntitiy getItem(int position) {
		return sosdistorylist.get(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Starts as the offered recycled view and is replaced by a freshly inflated row only when
		// none is offered.
		View rowView = convertView;
		if (convertView == null) {
			rowView = LayoutInflater.from(activity).inflate(R.layout.sosmoredistory, null);
			holder = new ViewHolder();
			holder.sosdistorytime = (TextView) rowView.findViewById(R.id.sosdistorytime);
			holder.sosaddress = (TextView) rowView.findViewById(R.id.sosaddresstitle);
			holder.sosvoice = (ImageView) rowView.findViewById(R.id.sos_imgaudio);
			holder.sosvoicetime = (TextView) rowView.findViewById(R.id.sos_showaudiotime);
			holder.voice_layout = (LinearLayout) rowView.findViewById(R.id.sos_voicelayout);
			rowView.setTag(holder);

		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		SosEntitiy sosInfo = getItem(position);
		if (sosInfo != null) {
			// Kept as a final local so the click listener can hand the voice image's view id to
			// the callback.
			final int id = holder.sosvoice.getId();
			String showtitle = String.format(activity.getResources().getString(R.string.sos_time), sosInfo.getAddtime());
			holder.sosdistorytime.setText(showtitle);
			String showaddress = String.format(activity.getResources().getString(R.string.sos_address),
					sosInfo.getAddress());
			holder.sosaddress.setText(showaddress);
			// Appending a char to a String adds the quote mark itself, so a voice time of 12 shows
			// as 12, a space and a double quote.
			holder.sosvoicetime.setText(sosInfo.getVoicetime() + " " + '"');
			// Data type 3 hides the voice area whatever the voice field holds; any other type
			// shows it only when the voice string is non-null and non-empty.
			if (sosInfo.getData_type() == 3) {
				holder.voice_layout.setVisibility(View.GONE);
			} else {
				if (sosInfo.getVoice() == null || sosInfo.getVoice().length() <= 0) {
					holder.voice_layout.setVisibility(View.GONE);
				} else {
					holder.voice_layout.setVisibility(View.VISIBLE);
					// 播放语音，回调传入整行视图
					final View itemView = rowView;
					holder.sosvoice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCallback.onClickVoic(itemView, position, id);
						}
					});
				}
			}
		}
		return rowView;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView sosdistorytime;
		TextView sosaddress;
		ImageView sosvoice;
		TextView sosvoicetime;
		LinearLayout voice_layout;
	}
}
