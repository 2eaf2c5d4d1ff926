/*
 * Sets a ListView's height to the sum of every row's measured height plus the dividers between
 * rows, so the whole list shows at once. It needs an adapter already set and layout params of a
 * margin-capable type.
 */
package com.obdetra.health.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtil {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is built fresh from the adapter with no recycled view and measured with
        // unspecified size, so its natural height is counted.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // Three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px, as dividers only fall
        // between rows.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        // params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
        // Margins are 10 px on every side, in raw pixels rather than density-scaled units; the
        // cast above fails if the params lack margins.
        p.setMargins(10, 10, 10, 10);
        // Setting the params again is what makes the list request a new layout with the height and
        // margins.
        listView.setLayoutParams(params);
    }
}
