/*
 * Lists the subtasks of a task as rows with a title, a status label, a picture and a tappable
 * content area. getView inflates guanaitask_list_item once per recycled row. It keeps the row's
 * views in a ViewHolder tag, together with the status view's original colour list. Each bind
 * passes the picture view and URL to x.image().bind. It also replaces the content area's listener,
 * which sends the subtask's content URL and title to the ListItemButtonClick given to the
 * constructor.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.myinterface.ListItemButtonClick;
import net.tortavia.app.ui.bean.ChildTaskdetailBean;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class TaskItemAdapter extends BaseAdapter {
    private Context                     context;
    private List<ChildTaskdetailBean>   childTaskdetails;

    private ListItemButtonClick         callback;

    public TaskItemAdapter(Context context, List<ChildTaskdetailBean> childTaskdetails, ListItemButtonClick callback) {
        super();
        this.context = context;
        this.childTaskdetails = childTaskdetails;
        this.callback = callback;
    }

    public List<ChildTaskdetailBean> getChildTaskdetailbeans() {
        return childTaskdetails;
    }

    /**
     * Swaps the list reference only; notifyDataSetChanged must follow for the rows to change.
     */
    public void setChildTaskdetailbeans(List<ChildTaskdetailBean> childTaskdetails) {
        this.childTaskdetails = childTaskdetails;
    }

    @Override
    public int getCount() {
        // The subtask list must be non-null; an empty list shows no rows.
        return childTaskdetails.size();
    }

    @Override
    public ChildTaskdetailBean getItem(int position) {
        return (ChildTaskdetailBean) childTaskdetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.guanaitask_list_item, null);
            holder = new ViewHolder();
            holder.childTaskTitle = (TextView) convertView.findViewById(R.id.tv_childTaskTitle);
            holder.childTaskStatus = (TextView) convertView.findViewById(R.id.tv_childTaskStatus);
            // Read right after inflation and before any setTextColor call, so it holds the
            // layout's own colours and can restore them on a reused row.
            holder.childTaskStatusColors = holder.childTaskStatus.getTextColors();
            holder.childTaskPic = (ImageView) convertView.findViewById(R.id.iv_childTaskPic);
            holder.childTaskContentUrl = (LinearLayout) convertView.findViewById(R.id.ll_childTaskContentUrl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChildTaskdetailBean b = getItem(position);
        // A null bean leaves the recycled row's previous content and listener in place.
        if (b != null) {
            holder.childTaskTitle.setText(b.getChildTaskTitle());
            // Status 0 shows 查看 in the main colour, status 1 shows the digit 1, and any other
            // value shows 已完成. Text colour starts from the layout colour and is changed only in the
            // status 0 branch.
            holder.childTaskStatus.setTextColor(holder.childTaskStatusColors);
            // The reset must run before this check; without it, a row recycled from status 0 would
            // keep the main colour while showing 1 or 已完成.
            if (b.getChildTaskStatus() == 0) {
                holder.childTaskStatus.setText("查看");
                holder.childTaskStatus.setTextColor(context.getResources().getColor(R.color.main));
            } else if (b.getChildTaskStatus() == 1) {
                holder.childTaskStatus.setText(String.valueOf(b.getChildTaskStatus()));
            } else {
                holder.childTaskStatus.setText("已完成");
            }
            x.image().bind(holder.childTaskPic, b.getChildTaskPic());
            // Copied into final locals so the anonymous listener keeps this bean's values, not
            // whatever the recycled row shows later.
            final String content_url = b.getChildTaskContentUrl();
            final String content_title = b.getChildTaskTitle();
            // The listener is replaced on every bind, so a tap always reports the subtask
            // currently shown in the row.
            holder.childTaskContentUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClicUrl(v, content_url, content_title);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the views and the original status colours once per inflated row.
     */
    static class ViewHolder {
        TextView     childTaskTitle;
        TextView     childTaskStatus;
        ColorStateList childTaskStatusColors;
        ImageView    childTaskPic;
        LinearLayout childTaskContentUrl;
    }
}
