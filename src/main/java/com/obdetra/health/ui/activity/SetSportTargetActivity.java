/*
 * Shows a wheel of sport targets from 2,000 to 31,000 in steps of 1,000, preselects the stored
 * target and saves the one chosen on done, then closes.
 */
package com.obdetra.health.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.utils.StringUtil;
import com.obdetra.health.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

/**
 * 设置运动目标activity
 */

@ContentView(R.layout.activity_set_sport_target)
public class SetSportTargetActivity extends BaseTitleActivity {

    @ViewInject(R.id.wv_sport)
    private WheelView wvSport;

    private List<String> targetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化标题栏
        initTitleBar(this, R.string.title_set_sport_target, null);
        //初始化运动目标列表
        targetList = new ArrayList<>();
        //获取当前已设置的运动目标
        int sportTarget = BleBraceletSP.getSportTarget(this);
        //开始运动目标
        int target = 2000;
        //运动目标索引
        int targetIndex = 0;

        // Builds 30 entries, 2000, 3000 up to 31000; if the stored target is none of them, the
        // wheel starts at index 0, which is 2000.
        for (int i = 0; i < 30; i++) {
            targetList.add(StringUtil.formatInteger(target));
            if(target == sportTarget) {
                targetIndex = i;
            }
            target += 1000;
        }
        //设置wheelView偏移
        wvSport.setOffset(2);
        //初始化wheelView
        wvSport.setItems(targetList);
        //滚动条目选中索引，并设置项目与当前实际运动目标匹配
        wvSport.setSelection(targetIndex);
    }

    @Event(R.id.tv_done)
    private void onDone(View v) {
        //获取wheelView选中项文本，并进行过滤、转换
        String sportTargetStr = wvSport.getSelectedItem().replace(",", "");
        // Commas in the shown text are stripped first, so a grouped value such as 12,000 parses as
        // 12000.
        int sportTarget = Integer.valueOf(sportTargetStr);
        //持久化数据
        BleBraceletSP.setSportTarget(this, sportTarget);
        //延迟去往上一个页面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

}
