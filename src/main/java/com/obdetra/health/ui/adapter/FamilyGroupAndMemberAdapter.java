/*
 * Lists family groups, each row holding the group name and a MyGridView of its members. Every bind
 * gives the grid a new FamilyGroupMemberAdapter that carries the group's position. Taps on members
 * can then tell the FamilyGroupMemberView which group they came from.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.health.model.FamilyGroupAndMemberModel;
import com.obdetra.health.ui.view.FamilyGroupMemberView;
import com.obdetra.health.view.MyGridView;

import java.util.List;

import yx.nianjia.com.cn.R;

/**
 * @description: 家庭群和成员列表Adapter
 */

public class FamilyGroupAndMemberAdapter extends ObdetraAdapter<FamilyGroupAndMemberModel> {
    private FamilyGroupMemberView familyView;

    public FamilyGroupAndMemberAdapter(Context context, List<FamilyGroupAndMemberModel> groups, FamilyGroupMemberView familyView) {
        super(context, groups);
        this.familyView = familyView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_family_group_and_member_group, parent, false);
            holder = new GroupViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.gvMember = (MyGridView) convertView.findViewById(R.id.gv_member);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        FamilyGroupAndMemberModel group = dataList.get(position);

        holder.tvName.setText(group.getName());
        // A fresh member adapter is created on every bind, so a recycled row never keeps the
        // previous group's members or group position.
        holder.gvMember.setAdapter(new FamilyGroupMemberAdapter(context, group.getMembers(), familyView, position));
        holder.gvMember.setTag(position);

        return convertView;
    }

    class GroupViewHolder {
        TextView tvName;
        MyGridView gvMember;
    }
}
