/*
 * Supplies a fixed three-cell grid of share targets from two parallel static arrays, one of string
 * resources and one of drawables, both indexed by position. getCount takes the size from the name
 * array, and getItem resolves the name to text through the context. getView reuses a recycled cell
 * but looks up its two child views on every bind.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import yx.nianjia.com.cn.R;

/**
 * 分享平台宫格：位置与 SharePopupWindow.getPlatform 一致（0 微信，1 QQ，2 短信）
 */
public class ShareAdapter extends BaseAdapter {
    /**
     * Names and icons must keep the same order and length, since getView reads both arrays with
     * the same position.
     */
    private static final int[] NAMES = {R.string.share_wechat, R.string.share_qq, R.string.share_short_message};
    private static final int[] ICONS = {R.drawable.family_share_wechat, R.drawable.family_share_qq, R.drawable.family_share_short_message};

    private Context context;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(NAMES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.share_icon)).setImageResource(ICONS[position]);
        ((TextView) convertView.findViewById(R.id.share_name)).setText(NAMES[position]);
        return convertView;
    }
}
