/*
 * Shows one notification switch per message source for the bracelet, each starting from its stored
 * BleBraceletSP value. The activity passes itself to the adapter as the BraceletNotifySettingView,
 * and changeSwitch writes each toggle back to the matching stored flag.
 */
package com.obdetra.health.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.ui.adapter.BraceletNotifySettingAdapter;
import com.obdetra.health.ui.view.BraceletNotifySettingView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

/**
 * 消息提醒设置
 */
@ContentView(R.layout.activity_bracelet_notify_setting)
public class BraceletNotifySettingActivity extends BaseTitleActivity implements BraceletNotifySettingView {

    @ViewInject(R.id.lv_content)
    private ListView lvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_bracelet_notify, null);
        initMenu();
    }

    private void initMenu() {
        // The icon, title and flag arrays are parallel: index i describes row i, so they must stay
        // the same length and in the same order.
        int[] iconIds   = {
                R.mipmap.ic_msg_push_msg,
                R.mipmap.ic_msg_push_call,
                R.mipmap.ic_msg_push_wechat,
                R.mipmap.ic_msg_push_qq,
                R.mipmap.ic_msg_push_else
        };
        int[] titleIds  = {
                R.string.item_msg_push_msg,
                R.string.item_msg_push_telephone,
                R.string.item_msg_push_wechat,
                R.string.item_msg_push_qq,
                R.string.item_msg_push_else
        };
        // Sized from titleIds. Indices 0 to 4 here must match the cases in changeSwitch.
        boolean[] isPushs = new boolean[titleIds.length];
        isPushs[0] = BleBraceletSP.getNotifySMS(this);
        isPushs[1] = BleBraceletSP.getNotifyTelephone(this);
        isPushs[2] = BleBraceletSP.getNotifyWeChat(this);
        isPushs[3] = BleBraceletSP.getNotifyQQ(this);
        isPushs[4] = BleBraceletSP.getNotifyElse(this);
        lvContent.setAdapter(new BraceletNotifySettingAdapter(getBaseContext(), this, iconIds, titleIds, isPushs));

    }

    /**
     * Maps a row position to its stored flag, using the same order as initMenu. A position outside
     * 0 to 4 is ignored.
     */
    @Override
    public void changeSwitch(int position, boolean isChecked) {
        switch (position) {
            case 0:
                BleBraceletSP.setNotifySMS(this, isChecked);
                break;
            case 1:
                BleBraceletSP.setNotifyTelephone(this, isChecked);
                break;
            case 2:
                BleBraceletSP.setNotifyWeChat(this, isChecked);
                break;
            case 3:
                BleBraceletSP.setNotifyQQ(this, isChecked);
                break;
            case 4:
                BleBraceletSP.setNotifyElse(this, isChecked);
                break;
        }
    }
}
