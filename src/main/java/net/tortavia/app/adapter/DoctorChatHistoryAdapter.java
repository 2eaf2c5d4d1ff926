package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;

import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 我的提问历史：每行一个问题，显示问题、回答的医生和时间，未回复的显示“等待医生回复”
 */
public class DoctorChatHistoryAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Doc> listItems;

	public DoctorChatHistoryAdapter(Context context, List<Doc> data) {
		listContainer = LayoutInflater.from(context);
		listItems = data;
	}

	public void setListItems(List<Doc> data) {
		listItems = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = listContainer.inflate(R.layout.doctorchat_list_item, null);
		Doc doc = listItems.get(position);
		((TextView) convertView.findViewById(R.id.tv_problem_title)).setText("Q：" + AjaxXml.getString(doc.get("problem_title")));
		((TextView) convertView.findViewById(R.id.tv_time_str)).setText(AjaxXml.getString(doc.get("time_str")));
		((TextView) convertView.findViewById(R.id.tv_doctor_name)).setText(AjaxXml.getString(doc.get("doctor_name")));
		((TextView) convertView.findViewById(R.id.tv_doctor_title)).setText(AjaxXml.getString(doc.get("doctor_title")));
		String hospital = AjaxXml.getString(doc.get("doctor_hospital"));
		((TextView) convertView.findViewById(R.id.tv_doctor_hospital)).setText(hospital.equals("") ? "" : "来自" + hospital);
		TextView answer = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		answer.setVisibility(View.VISIBLE);
		answer.setText(AjaxXml.getInt(doc.get("yi_huifu"), 0) > 0 ? "医生已回复" : "等待医生回复");
		convertView.findViewById(R.id.iv_answer_audio).setVisibility(View.GONE);
		convertView.findViewById(R.id.iv_problem_image).setVisibility(View.GONE);
		ImageView logo = (ImageView) convertView.findViewById(R.id.iv_doctor_image);
		String url = AjaxXml.getString(doc.get("doctor_image"));
		if (url.equals(""))
			logo.setImageResource(R.drawable.user);
		else
			x.image().bind(logo, url);
		return convertView;
	}
}
