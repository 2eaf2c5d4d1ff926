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
 * 医生列表：头像、姓名、职称/科室、医院、回答数
 */
public class DoctorListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Doc> listItems;

	public DoctorListAdapter(Context context, List<Doc> data) {
		listContainer = LayoutInflater.from(context);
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
			convertView = listContainer.inflate(R.layout.doctor_list_item, null);
		Doc doc = listItems.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(AjaxXml.getString(doc.get("name")));
		String title = AjaxXml.getString(doc.get("title"));
		String clinic = AjaxXml.getString(doc.get("clinic"));
		((TextView) convertView.findViewById(R.id.tv_title_clinic)).setText(title + (!title.equals("") && !clinic.equals("") ? "/" : "") + clinic);
		((TextView) convertView.findViewById(R.id.tv_hospital)).setText("来自" + AjaxXml.getString(doc.get("hospital")));
		((TextView) convertView.findViewById(R.id.tv_answer_num)).setText(AjaxXml.getString(doc.get("answer_num")));
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
		String url = AjaxXml.getString(doc.get("image"));
		if (url.equals(""))
			image.setImageResource(R.drawable.user);
		else
			x.image().bind(image, url);
		return convertView;
	}
}
