/*
 * Fills the member grid of one family group with one cell per member plus one trailing cell that
 * has no member. The trailing cell is shown with an empty nickname and the add_photo image. Each
 * cell records the group position given at construction and its own position in keyed tags, and a
 * tap reports both to FamilyGroupMemberView. A tap on the trailing cell is recognizable because
 * its child position equals the member count.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.model.FamilyGroupAndMemberModel;
import com.obdetra.health.ui.view.FamilyGroupMemberView;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * @description: 家庭群成员Adapter
 */

public class FamilyGroupMemberAdapter extends BaseAdapter {
    private Context context;

    private List<FamilyGroupAndMemberModel.Member> members;

    private FamilyGroupMemberView familyView;
    /**
     * Fixed for the adapter's lifetime; FamilyGroupAndMemberAdapter creates a new instance on each
     * bind, so it stays in step with the outer row.
     */
    private int groupPosition;

    private ImageOptions imageOptions;

    public FamilyGroupMemberAdapter(Context context, List<FamilyGroupAndMemberModel.Member> members, FamilyGroupMemberView familyView, int groupPosition) {
        this.context = context;
        this.members = members;
        this.groupPosition = groupPosition;
        this.familyView = familyView;

        // Head images are cropped to 80 dp squares (dip2px converts dp to pixels for the device
        // density) with 3 dp corners, showing the user drawable while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setCrop(true)
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .setRadius(DensityUtil.dip2px(3))
                .setLoadingDrawableId(R.drawable.user)
                .setFailureDrawableId(R.drawable.user)
                .build();
    }

    @Override
    public int getCount() {
        // One extra cell follows the members: with 3 members there are 4 cells, positions 0 to 2
        // are members and 3 is the extra cell. A null list gives 0 cells, so getView never reaches
        // members.size() with a null list.
        return members != null ? members.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; callers work with positions through clickMember instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_family_group_and_member_child, parent, false);
            holder = new ViewHolder();
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.imgvHeadImg = (ImageView) convertView.findViewById(R.id.imgv_head);
            convertView.setTag(holder);

            // The listener is created once per new cell and reads the group and child positions
            // from the keyed tags that every bind rewrites.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int groupPosition = (int) v.getTag(R.id.family_group_member_group_position);
                    int childPosition = (int) v.getTag(R.id.family_group_member_child_position);
                    familyView.clickMember(groupPosition, childPosition);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // the last cell is the "add member" entry
        if (position < members.size()) {
            FamilyGroupAndMemberModel.Member member = members.get(position);
            holder.tvNickname.setText(member.getNickname());
            x.image().bind(holder.imgvHeadImg, member.getHeadImg(), imageOptions);
        } else {
            // Both fields are reset because a recycled cell may still show a member's nickname and
            // head image.
            holder.tvNickname.setText("");
            holder.imgvHeadImg.setImageResource(R.drawable.add_photo);
        }

        // Keyed tags are used because the plain tag already holds the ViewHolder; both are
        // rewritten on every bind so a reused cell reports its current positions.
        convertView.setTag(R.id.family_group_member_group_position, groupPosition);
        convertView.setTag(R.id.family_group_member_child_position, position);
        return convertView;
    }

    class ViewHolder {
        TextView tvNickname;
        ImageView imgvHeadImg;
    }
}
