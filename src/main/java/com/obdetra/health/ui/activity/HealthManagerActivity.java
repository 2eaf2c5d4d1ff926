/*
 * Shows the signed-in user's name and avatar above a list of services built from two parallel
 * resource arrays, one of titles and one of icons. Tapping a row calls ItemOnClick: the first
 * three rows open WebActivity on a web page with the item's title, and the fourth opens
 * OrderActivity. items is filled while the list data is built and is reused for the page titles,
 * so the data must be built before any click.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.adapter.HealthMangerServiceItemAdapter;

import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 类功能描述：我的服务页面
 */
public class HealthManagerActivity extends BaseActivity {
    private TextView mTvName, mIvBehavior, tv_head_name;
    private ListView manageListView;
    private List<HashMap<String, String>> mData;
    private ImageView mIvHeadpic, iv_LeftMenu, iv_headpic;
    private String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_server_manager);
        // Built first because it also fills items, which ItemOnClick reads for titles.
        mData = InitServiceItemData();
        initView();
        manageListView = (ListView) findViewById(R.id.lv_health_server_manager);
        HealthMangerServiceItemAdapter adapter = new HealthMangerServiceItemAdapter(this, mData);
        manageListView.setAdapter(adapter);
        manageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemOnClick(position);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        iv_LeftMenu = (ImageView) findViewById(R.id.ivLeftMenu);
        tv_head_name = (TextView) findViewById(R.id.tv_head_name);
        iv_headpic = (ImageView) findViewById(R.id.iv_headpic);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvHeadpic = (ImageView) findViewById(R.id.health_headpic);
        mIvBehavior = (TextView) findViewById(R.id.tv_behavior);

        iv_LeftMenu.setImageResource(R.drawable.back);
        tv_head_name.setText(R.string.my_service);
        iv_headpic.setVisibility(View.GONE);

        // Falls back to the account when the nickname is null or empty.
        if (!TextUtils.isEmpty(user.getNickname())) {
            mTvName.setText(user.getNickname());
        } else {
            mTvName.setText(user.getAccount());
        }
        x.image().bind(mIvHeadpic, user.getHeadImg());
        mIvBehavior.setVisibility(View.GONE);
    }

    /**
     * 加载相关的数据
     */
    private List<HashMap<String, String>> InitServiceItemData() {
        // Titles and icons are paired by index, and each icon's resource id is stored as a string
        // under "img" beside its title. An icon entry that is not a resource reference gives 0.
        List<HashMap<String, String>> data = null;
        items = getResources().getStringArray(R.array.health_manager_item);
        TypedArray iconResource = getResources().obtainTypedArray(R.array.health_manager_picture);
        // If items were null, the method would return null instead of a list.
        if (null != items) {
            data = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < items.length; i++) {
                int icResourceId = iconResource.getResourceId(i, 0);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", items[i]);
                map.put("img", String.valueOf(icResourceId));
                data.add(map);
            }
        }
        // The TypedArray is recycled once all ids have been read, since it must be released after
        // use.
        iconResource.recycle();
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 打开服务相关的页面
     *
     * @param link
     * @param title
     */
    private void gotoPhoneCareService(String link, String title) {
        // Nothing opens without a signed-in user. The account is appended as the token parameter
        // with "&", which relies on each link already having a query string.
        if (null != user) {
            String token = user.getAccount();
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("http", link + "&token=" + token);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * 列表Item点击事件
     *
     * @param position
     */
    public void ItemOnClick(int position) {
        // Positions 0 to 2 open web pages and 3 opens OrderActivity; any other position does
        // nothing.
        switch (position) {
            case 0:
                //我的订单
                gotoPhoneCareService("https://moli.wy.guahao.com/moli/tokenredirect?target=/my/order/list", items[position]);
                break;
            case 1:
                //就诊人
                gotoPhoneCareService("https://moli.wy.guahao.com/moli/tokenredirect?target=/my/medicalrecord/patientlist", items[position]);
                break;
            case 2:
                //图文咨询
                gotoPhoneCareService("https://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/list", items[position]);
                break;
            case 3:
                startActivity(new Intent(HealthManagerActivity.this, OrderActivity.class));
                break;
        }
    }

    /**
     * initView sets the left menu icon to a back arrow, so this handler closes the screen.
     */
    public void openMenu(View view) {
        finish();
    }

}
