/*
 * Lists family invitation or join entries as myfamilyseting_invited rows, one per MyFamilyInfo,
 * each with a nickname, a head image and two buttons. The isInvitedAndMember flag given at
 * construction sets the button labels for every row. Both buttons call the OnClickItem given at
 * construction, passing the row view, the constructor's fs_id, the tapped button and the entry's
 * joinId.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.OnClickItem;

import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 确定即将要加入这个组织or邀请是否成功
 * 
 */
public class MyFamilySettingJoinAndInvitAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<MyFamilyInfo> isInvitedAndMemberArrayList;
	/**
	 * Only compared with 1: the value 1 gives the 重发/取消 labels, and any other value gives 同意/拒绝.
	 */
	private int isInvitedAndMember;
	private OnClickItem onClickItem;
	/**
	 * The same fs_id is sent with every button tap, whatever the row.
	 */
	private String fs_id;
	/**
	 * 向家庭组织邀请的成员列表
	 */
	public MyFamilySettingJoinAndInvitAdapter(Context context,
			ArrayList<MyFamilyInfo> isInvitedAndMemberArrayList,
			int isInvitedAndMember,OnClickItem onClickItem,String fs_id) {
		this.context = context;
		this.isInvitedAndMemberArrayList = isInvitedAndMemberArrayList;
		this.isInvitedAndMember = isInvitedAndMember;

		inflater = LayoutInflater.from(context);

		this.onClickItem = onClickItem;

		this.fs_id = fs_id;
	}

	 class Holder {
		 ImageView invited_Headpic;
		 TextView invited_NickName;
		 Button invited_RepeatSend;
		 Button invited_Cancle;

	}
	@Override
	public int getCount() {
		return isInvitedAndMemberArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return isInvitedAndMemberArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myfamilyseting_invited,
					null);
			holder = new Holder();
			holder.invited_Headpic = (ImageView) convertView
					.findViewById(R.id.invited_headpic);
			holder.invited_NickName = (TextView) convertView
					.findViewById(R.id.invited_nickname);
			holder.invited_RepeatSend = (Button) convertView
					.findViewById(R.id.invited_repeatsend);
			holder.invited_Cancle = (Button) convertView
					.findViewById(R.id.invited_cancle);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		MyFamilyInfo myFamilyInfo = isInvitedAndMemberArrayList.get(position);
	
		 // The labels are set on every bind, so a recycled row gets them again; all rows share one
		 // pair.
		 if (isInvitedAndMember == 1) {
			 holder.invited_RepeatSend.setText("重发");
			 holder. invited_Cancle.setText("取消");
		}else{
			holder. invited_RepeatSend.setText("同意");
			holder.invited_Cancle.setText("拒绝");
		}
		 holder.invited_NickName.setText(myFamilyInfo.getFs_nickName());
		 // A URL longer than 4 characters without an http start gets a fixed host prefix. A null
		 // URL, or one of 4 or fewer characters, binds an empty string instead.
		 String imageUrl = myFamilyInfo.getFs_headpic() == null ? null : myFamilyInfo.getFs_headpic().toString();// 图片的url
		 if (imageUrl!=null&&imageUrl.length()>4) {
				String subStr= imageUrl.substring(0,4);
				if (!subStr.equals("http")) imageUrl ="http://app.example"+ imageUrl;
				x.image().bind(holder.invited_Headpic, imageUrl);
			}else{
				x.image().bind(holder.invited_Headpic, "");
			}
		
		// Captured as finals so that the listeners, which are rebuilt on each bind, pass this
		// row's view, its buttons and its joinId.
		final TextView joinMember = holder.invited_RepeatSend;
		final TextView refuseMember = holder.invited_Cancle;
		final int joinId = myFamilyInfo.getJoinId();
		final View rowView = convertView;
		// Replaced on every bind, so a recycled row reports the current entry's joinId rather than
		// an earlier one's.
		holder.invited_RepeatSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickItem.repeatSend(rowView, fs_id, joinMember,joinId);
			}
		});
		holder.invited_Cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickItem.repeatRefuseSend(rowView, fs_id, refuseMember,joinId);
			}
		});

		return convertView;
	}
}
