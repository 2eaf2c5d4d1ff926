/*
 * Binds family-circle members to list rows showing a head picture, nickname, a delete control and
 * a management toggle. getView reuses row views through a Holder kept in the view tag. Each bind
 * sets the toggle from the member's mana_statu, then forces it on for the member whose id equals
 * fsAddId, whom the toasts call the circle creator. For other members, delete taps go to the
 * OnClickItem callback with the row position, and mem_Statu, fixed at construction, decides
 * whether a toggle change is passed on or reverted.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdetra.health.AppContext;

import java.util.ArrayList;

import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.OnClickItem;
import net.velsaro.app.common.Util;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class MyFamilySettingMemberAdapter extends BaseAdapter {
    private OnClickItem onClickItem;
    Context context;
    private LayoutInflater inflater;
    private ArrayList<MyFamilyInfo> memArrayList;
    private String fsAddId;
    private AppContext mAppContext;
    private int mem_Statu;

    /**
     * mem_Statu selects the toggle behaviour in getView: 1 passes changes to the callback, 2
     * reverts them, and any other value lets the toggle change with no action.
     */
    public MyFamilySettingMemberAdapter(Context context, ArrayList<MyFamilyInfo> memArrayList, OnClickItem onClickItem, String fsAddId, int mem_Statu) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.memArrayList = memArrayList;
        this.onClickItem = onClickItem;
        this.fsAddId = fsAddId;
        this.mem_Statu = mem_Statu;
        mAppContext = (AppContext) context.getApplicationContext();
        // Head pictures are centre-cropped and show the user drawable both while loading and when
        // loading fails.
        headImageOption = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.user).setFailureDrawableId(R.drawable.user).build();
    }

    @Override
    public int getCount() {
        return memArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return memArrayList.get(position);
    }

    private ImageOptions headImageOption;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A null convertView means a new row, so its views are looked up once and cached in a
        // Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.myfamilysetting_member, null);
            holder.member_Nickname = (TextView) convertView.findViewById(R.id.member_nickname);
            holder.member_delete = (TextView) convertView.findViewById(R.id.member_delete);
            holder.member_Toogle = (ToggleButton) convertView.findViewById(R.id.member_toogle);
            holder.member_Headpic = (ImageView) convertView.findViewById(R.id.member_headpic);
            holder.member_Nickname_Statu = (TextView) convertView.findViewById(R.id.member_nickname_statu);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final MyFamilyInfo mInfo = memArrayList.get(position);
        holder.member_Nickname.setText(mInfo.getFs_nickName());
        // The stored head picture is a path appended to a fixed host to form the full image URL.
        String uu = "http://app.familyhealth.example";
        uu += mInfo.getFs_headpic();
        x.image().bind(holder.member_Headpic,   uu,headImageOption);

        // Cleared on every bind so a recycled row never keeps text from an earlier member.
        holder.member_Nickname_Statu.setText("");

        // Detaching the listener first keeps the setChecked calls below from firing the listener
        // of the member this recycled row showed before.
        holder.member_Toogle.setOnCheckedChangeListener(null);
        // mana_statu 0 clears the toggle and 2 sets it; 1 and any other value leave the toggle as
        // it is.
        switch (mInfo.getMana_statu()) {
            case 0:
                holder.member_Toogle.setChecked(false);
                break;
            case 1:
                break;
            case 2:
                holder.member_Toogle.setChecked(true);
                break;
            default:
                break;
        }
        // Runs after the switch, so the fsAddId member shows as checked even when its mana_statu
        // is 0.
        if (mInfo.getFs_memberId().equals(fsAddId)) {
            holder.member_Toogle.setChecked(true);
        }
        final int memStatu = mem_Statu;
        holder.member_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fsAddId member cannot be removed; for any other member the callback receives
                // the row position and does the deletion.
                if (mInfo.getFs_memberId().equals(fsAddId)) {
                    Util.toastS(mAppContext, "不能删除圈子创建者!");
                } else {
                    onClickItem.deleteMyFamilyMember(v, position);
                }
            }
        });
        final View rowView = convertView;
        final Holder finalHolder = holder;
        holder.member_Toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (memStatu) {
                    // For the fsAddId row, setChecked(true) after an uncheck re-enters this
                    // listener once with isChecked true, which takes the same branch and changes
                    // nothing more. Other rows report the change, then setChecked repeats the
                    // current state, which does not fire again.
                    case 1:
                        if (mInfo.getFs_memberId().equals(fsAddId)) {
                            Util.toastS(mAppContext, "圈子创建者已拥有管理权!");
                            finalHolder.member_Toogle.setChecked(true);
                        } else {
                            onClickItem.familyConferManage(rowView, position, isChecked);
                            finalHolder.member_Toogle.setChecked(isChecked);
                        }
                        break;
                    case 2:
                        if (mInfo.getFs_memberId().equals(fsAddId)) {
                            Util.toastS(mAppContext, "该成员为创建者!");
                            finalHolder.member_Toogle.setChecked(true);
                        } else {
                            // The stored status overrides the user's change: with mana_statu 0 a
                            // check becomes unchecked, with 2 an uncheck becomes checked, and with
                            // 1 the new state is kept.
                            switch (mInfo.getMana_statu()) {
                                case 0:
                                    isChecked = false;
                                    break;
                                case 1:
                                    break;
                                case 2:
                                    isChecked = true;
                                    break;
                                default:
                                    break;
                            }
                            finalHolder.member_Toogle.setChecked(isChecked);
                            Util.toastS(mAppContext, "必须是创建者才能赋予有权限!");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        TextView member_Nickname;
        ToggleButton member_Toogle;
        TextView member_delete;
        ImageView member_Headpic;
        TextView member_Nickname_Statu;
    }

}
