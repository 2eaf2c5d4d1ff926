/*
 * Shows the members of one family group, each row with the member's nickname and head image loaded
 * through xUtils. The inflater is created once from the context and reused for every new row.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.model.FamilyGroupDetailModel;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * @description: 家庭群详情-成员Adapter
 */

public class FamilyGroupDetailMemberAdapter extends BaseAdapter {
    private Context fContext;
    private LayoutInflater inflater;
    private List<FamilyGroupDetailModel.MembersBean> mInfoList;

    private ImageOptions imageOptions;

    public FamilyGroupDetailMemberAdapter(Context mContext, List<FamilyGroupDetailModel.MembersBean> mInfoList) {
        this.fContext = mContext;
        this.inflater = LayoutInflater.from(fContext);
        this.mInfoList = mInfoList;

        // Head images are drawn with a corner radius of 10 and fall back to img_head when loading
        // fails.
        imageOptions = new ImageOptions.Builder()
                .setRadius(10)
                .setFailureDrawableId(R.drawable.img_head)
                .build();
    }

    @Override
    public int getCount() {
        // There is no null check here, so the member list must be non-null before the adapter is
        // attached.
        return mInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // A null parent is passed, so the layout params of the layout's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.familyinfosearchadapter, null);
            holder.myfamilyinfo_Headpic = (ImageView) convertView.findViewById(R.id.myfamilyinfoadapter_headpic);
            holder.myfamilyinfo_Username = (TextView) convertView.findViewById(R.id.myfamilyinfoadapter_username);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        mInfoList.get(position);
        FamilyGroupDetailModel.MembersBean model = mInfoList.get(position);
        holder.myfamilyinfo_Username.setText(model.getNickname());
        // The head image is loaded from the member's value into the view with the rounded-corner
        // options.
        x.image().bind(holder.myfamilyinfo_Headpic, model.getHeadImg(), imageOptions);
        return convertView;
    }

    class Holder {
        ImageView myfamilyinfo_Headpic;
        TextView myfamilyinfo_Username;
    }
}
