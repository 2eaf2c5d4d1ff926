/*
 * Shows task rows whose title, summary and icon come from a JSON string in each Doc's content
 * field. getView inflates a fresh row on every call, attaches a ClickEvent to the go button, then
 * parses the JSON. The ClickEvent forwards the row position and mode 1 to the listener set through
 * setOnBtnClickListener.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.velsaro.app.api.Doc;
import net.velsaro.app.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class TaskAdapter extends BaseAdapter {

    RelativeLayout rl_family_list_head;
    /**
     * Receives the row position and a mode value; this adapter only sends mode 1.
     */
    public interface OnBtnClickListener {
		public void onClick(int pos, int mode);
	}

	private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;

	private Context context;// 运行上下文
	private List<Doc> listItems;// 数据集合
    Boolean xianshi = false;
    private OnBtnClickListener btnClickListener = null;

	public TaskAdapter(Context context, List<Doc> listItems, int resource) {
		this.context = context;
		this.listItems = listItems;

		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
	}

	public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
		btnClickListener = onBtnClickListener;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// 页面布局
		LayoutInflater inflater = LayoutInflater.from(context);

		View itemView = inflater.inflate(itemViewResource, null);

		// 信息内容
		Doc doc = listItems.get(position);

		if (doc != null) {
			int ms_type = doc.getI("ms_type");
			int ms_num = doc.getI("ms_num");
			Long create_time_stamp = doc.getL("create_time_stamp");

			// Attached before parsing, so the button still works when the content JSON fails to
			// parse.
			itemView.findViewById(R.id.tvGo).setOnClickListener(new ClickEvent(position, 1));

            try {
				// getString throws when a key is missing, so the fields after the first absent key
				// stay unset; a missing summary, for example, also leaves the icon unbound.
				JSONObject content = new JSONObject(doc.get("content"));
				TextView tv1 = (TextView) itemView.findViewById(R.id.tvTitle);
				// Each text is followed by a "|" character.
				tv1.setText(content.getString("title") + "|");    //获取任务内容title
				TextView tv2 = (TextView) itemView.findViewById(R.id.tvSummary);
				tv2.setText(content.getString("summary") +  "|");     //任务概要介绍

				ImageView icon = (ImageView) itemView.findViewById(R.id.icon);

				String pic_file = content.getString("pic_file");
				if(pic_file.isEmpty()){
					icon.setVisibility(View.GONE);
				}else{
					if(pic_file.startsWith("http://") || pic_file.startsWith("https://")){
						x.image().bind(icon, pic_file);
					}else{
						x.image().bind(icon, "http://app.familyhealth.example" + pic_file);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return itemView;
	}

	public class ClickEvent implements View.OnClickListener {
		private int pos;
		private int mode;

		ClickEvent(int pos, int mode) {
			this.pos = pos;
			this.mode = mode;
		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored until a listener has been set.
			if (btnClickListener != null) {
				btnClickListener.onClick(pos, mode);
			}
		}
	}

}
