/*
 * Lists bound devices grouped under the user who owns them. Each row shows the owner's nickname
 * and head image, the device name, id and image, and unbind and settings buttons. getView compares
 * each row's user id only with the previous row's. It uses that to decide whether to show the user
 * header and which separator to draw, so devices of one user share a single header only when they
 * sit next to each other in the list. Button taps report the row position to the DeviceView
 * through tags that are refreshed on every bind.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.em.DeviceType;
import com.obdetra.health.model.DeviceModel;
import com.obdetra.health.view.DeviceView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class DeviceAdapter extends ObdetraAdapter<DeviceModel> {
    private ImageOptions imageOptions;
    private DeviceView deviceView;

    public DeviceAdapter(Context context, List<DeviceModel> dataList, DeviceView deviceView) {
        super(context, dataList);
        this.deviceView = deviceView;

        // The same options serve both the user head and the device image, so either falls back to
        // the user drawable when loading fails.
        imageOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.user)
                .build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
            holderView = new HolderView();
            holderView.imgvUserHead = (ImageView) convertView.findViewById(R.id.imgv_user_head);
            holderView.imgvDevice = (ImageView) convertView.findViewById(R.id.imgv_device);
            holderView.tvUserNickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            holderView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holderView.tvDeviceId = (TextView) convertView.findViewById(R.id.tv_device_id);
            holderView.viewUser = (LinearLayout) convertView.findViewById(R.id.view_user);
            holderView.ibUnbind = (ImageButton) convertView.findViewById(R.id.ib_unbind);
            holderView.ibSetting = (ImageButton) convertView.findViewById(R.id.ib_setting);
            holderView.viewLineTransparent = convertView.findViewById(R.id.view_line_transparent);
            holderView.viewTopLine = convertView.findViewById(R.id.view_top_line);

            // Both button listeners are attached once, when the row is created. They read the
            // position from the button's tag because the view may later be reused for another
            // position.
            holderView.ibUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    deviceView.clickUnbind(position);
                }
            });

            holderView.ibSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    deviceView.clickSetting(position);
                }
            });

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        DeviceModel deviceModel = dataList.get(position);
        holderView.tvUserNickname.setText(deviceModel.getUserNickname());
        holderView.tvDeviceId.setText(deviceModel.getDeviceId());
        holderView.tvName.setText(deviceModel.getName());

        // xUtils loads each image from the model's value into its view with the options above.
        x.image().bind(holderView.imgvUserHead, deviceModel.getUserHeadImg(), imageOptions);
        x.image().bind(holderView.imgvDevice, deviceModel.getImage(), imageOptions);

        // These tags must be updated on every bind, since the listeners set at creation read them.
        holderView.ibSetting.setTag(position);
        holderView.ibUnbind.setTag(position);
        // The user header is hidden when the previous row has the same owner. For user ids [5, 5,
        // 7], rows 0 and 2 show the header and row 1 hides it. The position check runs first, so
        // get(position - 1) is never called for row 0, and longValue compares the ids by value
        // rather than by Long reference.
        if (position != 0 && dataList.get(position - 1).getUserId().longValue() == deviceModel.getUserId().longValue()) {
            holderView.viewUser.setVisibility(View.GONE);
        } else {
            holderView.viewUser.setVisibility(View.VISIBLE);
        }

        // The settings button is shown only for these four device types and hidden for every other
        // type.
        if (DeviceType.BRACELET_801D.getIndex() == deviceModel.getType()
                || DeviceType.HEALTH_801.getIndex() == deviceModel.getType()
                || DeviceType.BLE_NB201.getIndex() == deviceModel.getType()
                || DeviceType.BLE_NB202.getIndex() == deviceModel.getType()) {
            holderView.ibSetting.setVisibility(View.VISIBLE);
        } else {
            holderView.ibSetting.setVisibility(View.GONE);
        }

        // Separator choice, with user ids [5, 5, 7]: row 0 shows neither line, row 1 (same owner
        // as before) shows the top line, and row 2 (new owner) shows the transparent spacer.
        if (position == 0) {
            holderView.viewLineTransparent.setVisibility(View.GONE);
            holderView.viewTopLine.setVisibility(View.GONE);
        } else if (dataList.get(position - 1).getUserId().longValue() == deviceModel.getUserId().longValue()) {
            holderView.viewTopLine.setVisibility(View.VISIBLE);
            holderView.viewLineTransparent.setVisibility(View.GONE);
        } else {
            holderView.viewTopLine.setVisibility(View.GONE);
            holderView.viewLineTransparent.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class HolderView {
        ImageView imgvUserHead;
        ImageView imgvDevice;

        TextView tvUserNickname;
        TextView tvName;
        TextView tvDeviceId;

        LinearLayout viewUser;
        ImageButton ibSetting;
        ImageButton ibUnbind;

        View viewLineTransparent;
        View viewTopLine;
    }
}
