/*
 * Feeds a doctor–user chat list. Each Doc row is shown in one shared item layout as either a
 * doctor reply block or a user question block, chosen by the row's isuser value. Row widgets are
 * looked up once per inflated view and kept in a Holder stored as the view's tag, so recycled rows
 * skip the findViewById calls. Each bind first hides both blocks and the picture, then shows only
 * what the current row needs.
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

import com.obdetra.health.AppContext;

import java.util.List;

import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.api.Doc;

import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 医生聊天界面的Adapter
 */
public class DoctorChatContentAdapter extends BaseAdapter {
	/* 上下文 */
	private Context mContext;
	/**
	 * Backing list, held by reference rather than copied; getCount and getView read it directly on
	 * every call.
	 */
	private List<Doc> listItems;
	private LayoutInflater listContainer;
	private int status;
	private AppContext app;

	public DoctorChatContentAdapter(Context context, List<Doc> data,
			int status_) {
		mContext = context;
		// 创建视图容器并设置上下文
		listContainer = LayoutInflater.from(context);
		listItems = data;
		status = status_;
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
		// The row position serves as the id.
		return position;
	}

	/**
	 * Caches the widgets of one inflated row. It is stored as the row view's tag so a recycled
	 * view can be rebound without new lookups.
	 */
	class Holder {
		TextView txtTime;// 显示时间
		TextView tv_RepeatSubmitQuesion;// 显示用户提交的问题
		TextView doctor_RepeatQuesion;// 显示医生的回复
		TextView doctor_RepeatTime;// 显示回复时间
		ImageView iv_ShowImg;// 显示用户提交的图片
		ImageView doctor_Header, iv_UserImger;// 显示头像
		LinearLayout doctory_Linear;// 显示医生问题
		LinearLayout doctor_SubmitLinear;// 用户提问
		TextView doctor_Name, doctor_Title;// 医生名称 职位
		TextView tv_Txt_UserName;// 用户名称
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		/** 自定义视图 */
		final Holder holder;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// widgets looked up once. Otherwise the Holder saved in the tag is reused.
		if (convertView == null) {
			/** 获取list_item布局文件的视图 */
			holder = new Holder();
			convertView = listContainer.inflate(
					R.layout.appxiaoxi_chatting_item_msg_text_left, null);
			holder.tv_RepeatSubmitQuesion = (TextView) convertView
					.findViewById(R.id.tv_repeatsubmitquesion);
			holder.txtTime = (TextView) convertView
					.findViewById(R.id.txtitemtime);
			holder.doctor_RepeatQuesion = (TextView) convertView
					.findViewById(R.id.doctor_repeatquesion);
			holder.doctor_RepeatTime = (TextView) convertView
					.findViewById(R.id.doctor_repeattimes);
			holder.iv_ShowImg = (ImageView) convertView
					.findViewById(R.id.iv_showimg);
			holder.doctor_Header = (ImageView) convertView
					.findViewById(R.id.doctor_header);
			holder.iv_UserImger = (ImageView) convertView
					.findViewById(R.id.iv_userimger);
			holder.doctory_Linear = (LinearLayout) convertView
					.findViewById(R.id.doctory_linear);
			holder.doctor_SubmitLinear = (LinearLayout) convertView
					.findViewById(R.id.doctor_submitlinear);
			holder.doctor_Name = (TextView) convertView
					.findViewById(R.id.doctor_nickname);
			holder.doctor_Title = (TextView) convertView
					.findViewById(R.id.doctor_title);
			holder.tv_Txt_UserName = (TextView) convertView
					.findViewById(R.id.tv_txt_username);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Reset every optional part first. A recycled view may still show the other kind of block
		// or an earlier row's picture, and that would carry over into this row.
		holder.doctory_Linear.setVisibility(View.GONE);
		holder.doctor_SubmitLinear.setVisibility(View.GONE);
		holder.iv_ShowImg.setVisibility(View.GONE);
		// 获取到显示的数据
		Doc doc = (Doc) listItems.get(position);
		// An isuser value below 1 (for example 0) marks a doctor message; 1 or more marks a user
		// message.
		if (doc.getIn("isuser") < 1) {
			// 显示医生给的问题
			holder.doctory_Linear.setVisibility(View.VISIBLE);
			holder.doctor_RepeatQuesion.setText(doc.get("problem_title"));

			x.image().bind(holder.doctor_Header, doc.get("doctor_image"));
			holder.doctor_Name.setText(doc.get("doctor_name"));
			holder.doctor_Title.setText(doc.get("doctor_title"));
			// 显示当前时间
			holder.txtTime.setText(doc.get("time_str"));
		} else {
			holder.doctor_SubmitLinear.setVisibility(View.VISIBLE);
			// 显示用户的问题
			if (!doc.get("problem_image").equals("")) {
				holder.iv_ShowImg.setVisibility(View.VISIBLE);
				String imgUri = "http://app.service.example"
						+ doc.get("problem_image");
				x.image().bind(holder.iv_ShowImg,imgUri);
			}

			holder.tv_RepeatSubmitQuesion.setText(doc.get("problem_title"));
			holder.txtTime.setText(doc.get("time_str"));// 用户的时间
		}
		// The listener is set on every bind, even when the picture is hidden. It replaces any
		// earlier listener and opens the holder's picture through MyUtils.getBigPicture.
		holder.iv_ShowImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUtils.getBigPicture(mContext, holder.iv_ShowImg);
			}
		});
		return convertView;
	}
}
