/*
 * Shows a list of messages, each a Doc read by key, with a push time formatted through
 * AjaxXml.Get_Date followed by the message content. Row views are recycled through a holder stored
 * as the view's tag, so findViewById runs only when a row is first inflated.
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

import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;

import yx.nianjia.com.cn.R;

public class ListView_xiaoxi_Adapter extends BaseAdapter {
    private String nowtext = "";
    private LayoutInflater listContainer; // 视图容器
    private int itemViewResource; // 列表子项视图资源
    private List<Doc> listItems; // 数据
    private Context mContext;

    public ListView_xiaoxi_Adapter(Context c, List<Doc> data, int resource) {
        mContext = c;
        // 创建视图容器时，必须根据当前的Context构建
        listContainer = LayoutInflater.from(c);
        itemViewResource = resource; // 设置列表子项视图资源
        listItems = data;
    }

    // 返回条目数
    @Override
    public int getCount() {
        return listItems.size();
    }

    // 返回条目位置
    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the Doc at that position.
        return position;
    }

    // 条目id固定为0
    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 绘制列表项
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        if (convertView == null) {
            // Inflated without a parent from itemViewResource, which must contain the ids looked
            // up below.
            convertView = listContainer.inflate(itemViewResource, null);
            // convertView中控件的id
            listItemView = new ListItemView();
            listItemView.xinxi_title = (TextView) convertView
                    .findViewById(R.id.xinxi_title);
            listItemView.xinxi_title3 = (TextView) convertView
                    .findViewById(R.id.xinxi_title3);
            listItemView.xinxi_info_image = (ImageView) convertView
                    .findViewById(R.id.xinxi_info_image);
            // 设置控件的tag，视图容器
            convertView.setTag(listItemView);
        } else {
            // 取出listItemView
            listItemView = (ListItemView) convertView.getTag();
        }

        // 单控件设置
        Doc listItem = listItems.get(position);

        // The "pushtime" value is passed to Get_Date together with the pattern string exactly as
        // written, and the result fills the first title.
        listItemView.xinxi_title.setText(AjaxXml.Get_Date(
                listItem.get("pushtime"), "YY04-MM-DD"));
        listItemView.xinxi_title3.setText(listItem.get("content"));
        return convertView;
    }

    /**
     * Caches a row's views; only the first title, the third title and the image are assigned.
     */
    static class ListItemView { // 自定义控件集合
        public TextView xinxi_title;
        public TextView xinxi_title2;
        public TextView xinxi_title3;
        public TextView xinxi_info_text;
        public ImageView xinxi_info_image;
    }
}
