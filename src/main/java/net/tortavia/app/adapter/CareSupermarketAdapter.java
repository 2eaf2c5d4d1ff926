package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortavia.app.myinterface.ListItemClickDiag;
import net.velsaro.app.bean.ChildBean;
import net.velsaro.app.bean.GroupBean;

import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 流量充值列表：组为家庭成员（昵称、头像），子项为其设备（名称、图片、ICCID、到期日）。
 * 每台可充值的设备有“+”“-”按钮选择充值年数：先改设备的年数，再以 1（加）或 2（减）通知 ListItemClickDiag。
 */
public class CareSupermarketAdapter extends BaseExpandableListAdapter {
	private ArrayList<GroupBean> groupList;
	private Context context;
	private ListItemClickDiag listener;

	public CareSupermarketAdapter(ArrayList<GroupBean> groupList, Context context, ListItemClickDiag listener) {
		this.groupList = groupList;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getChildren().size();
	}

	@Override
	public GroupBean getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public ChildBean getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.caresupermarket_group_item, parent, false);
		}
		GroupBean group = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.caresupermarket_group_name)).setText(group.getGroupNickName());
		x.image().bind((ImageView) convertView.findViewById(R.id.caresupermarket_group_head), group.getGroupImgurl());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.caresupermarket_child_item, parent, false);
		}
		final ChildBean child = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.caresupermarket_child_name)).setText(child.getChildNickName());
		((TextView) convertView.findViewById(R.id.caresupermarket_child_iccid)).setText(child.getChildIccid());
		((TextView) convertView.findViewById(R.id.caresupermarket_child_expiredate)).setText("到期：" + child.getChildExpiredate());
		x.image().bind((ImageView) convertView.findViewById(R.id.caresupermarket_child_pic), child.getChildImgurl());
		final TextView num = (TextView) convertView.findViewById(R.id.caresupermarket_child_num);
		num.setText(String.valueOf(child.getChildNum()));
		Button add = (Button) convertView.findViewById(R.id.caresupermarket_child_add);
		Button reduce = (Button) convertView.findViewById(R.id.caresupermarket_child_reduce);
		add.setEnabled(child.isChildIsRecharge());
		reduce.setEnabled(child.isChildIsRecharge());
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				child.setChildNum(child.getChildNum() + 1);
				num.setText(String.valueOf(child.getChildNum()));
				listener.onCLickDeviceDecuce(v, 1, groupPosition, childPosition, child);
			}
		});
		reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (child.getChildNum() > 0) {
					child.setChildNum(child.getChildNum() - 1);
					num.setText(String.valueOf(child.getChildNum()));
					listener.onCLickDeviceDecuce(v, 2, groupPosition, childPosition, child);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
