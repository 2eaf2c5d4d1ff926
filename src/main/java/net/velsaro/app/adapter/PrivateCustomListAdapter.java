/*
 * Shows purchased custom services as list rows with an icon, shop name, payment time and
 * description. getView inflates a new row on every call without reusing convertView and stores the
 * bound PrivateCustom in the row's tag, while getItem reads the list one position behind getView.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.velsaro.app.bean.PrivateCustom;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class PrivateCustomListAdapter extends BaseAdapter {

    private Context context;
    private List<PrivateCustom> listItems;

    public PrivateCustomListAdapter(Context context, List<PrivateCustom> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int position) {

        // Position is shifted down by one: position 1 returns element 0, and 0 or anything above
        // the list size returns null.
        position -= 1;
        if (position < 0)
            return null;
        if (position >= listItems.size())
            return null;

        return listItems.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Unlike getItem, getView indexes the list directly by position.
        PrivateCustom PrivateCustom = listItems.get(position);
        // 页面布局
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.custom_allservice_list2, null);
        // 图标

        ImageView iv_custom_listicon = (ImageView) itemView
                .findViewById(R.id.iv_custom_listicon);

        // The icon URL comes straight from the item, with no host prefix.
        x.image().bind(iv_custom_listicon, PrivateCustom.getAppfile());

        //店铺名称
        TextView shopname = (TextView) itemView
                .findViewById(R.id.tv_custom_shop_name);
        shopname.setText(PrivateCustom.getShopname());

        //时间
        TextView paytime = (TextView) itemView
                .findViewById(R.id.tv_custom_time);
        paytime.setText(PrivateCustom.getPaytime());

        //介绍
        TextView js = (TextView) itemView
                .findViewById(R.id.tv_custom_js);
        js.setText(PrivateCustom.getJs());

        // Lets code holding the row view read the PrivateCustom it shows through getTag().
        itemView.setTag(PrivateCustom);

        return itemView;
    }


}
