/*
 * Adapts a list of map markers to two-line list rows, with each marker's title on the first line
 * and its snippet on the second. A row is inflated and its two text views are looked up only when
 * no recycled view is passed in; they are kept in a holder set as the view's tag, so later binds
 * only change the text.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;

import java.util.List;

import yx.nianjia.com.cn.R;

public class SosPositionItemAdapter extends BaseAdapter {
	
	static class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
    }

    private Context context;
    private List<Marker> itemMarkers;
    
    public SosPositionItemAdapter(Context context, List<Marker> list) {
    	this.itemMarkers = list;
        this.context = context;
    }

    public int getCount() {
        // Reads the list passed to the constructor by reference, so changes the caller makes to
        // that list show after the list view next asks for rows.
        return itemMarkers.size();
    }

    public Marker getItem(int i) {
        return itemMarkers.get(i);
    }

    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint({ "ViewHolder", "InflateParams" })
    public View getView(int position, View view, ViewGroup parent) {
        // 获取需要绑定数据的View
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.two_line_list_item, null);

            // 缓存到Holder里面
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.list_item_tv_title);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.list_item_tv_content);

            view.setTag(viewHolder);
        }

        // 获取可重用的ViewHolder，绑定数据
        ViewHolder holder = (ViewHolder) view.getTag();

        Marker item = getItem(position);
        // A null entry skips binding, so the row keeps whatever text its recycled view last
        // showed.
        if (item != null) {
            holder.tvTitle.setText(item.getTitle());
            holder.tvContent.setText(item.getSnippet());
        }
        return view;
    }
}
