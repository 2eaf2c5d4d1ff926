/*
 * Binds SportBean records to sport report rows. The bean's step flag picks step mode, where the
 * distance block is shown, or minute mode, where it is hidden. A link button appears only when the
 * bean carries a non-empty URL, and a tap on it is passed to the ListItemButtonClick callback
 * given at construction, together with that URL. The list can be swapped with setSportBeans, but
 * nothing here redraws the list, so the caller has to call notifyDataSetChanged afterwards.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.myinterface.ListItemButtonClick;
import net.tortavia.app.ui.bean.SportBean;

import yx.nianjia.com.cn.R;

public class SportsItemAdapter extends BaseAdapter {
	
	static class ViewHolder {
        TextView time;
        TextView minite;
        TextView kcal;
        TextView status;
        TextView juli;
        LinearLayout ll_diatance;
        TextView tv_step_hint;
        Button btn_sport_url;
    }

    private Context context;
    private List<SportBean> sportBeans;
    /**
     * The callback is called only from link button taps, so it must be non-null whenever a bean
     * has a URL; otherwise a tap throws NullPointerException.
     */
    private ListItemButtonClick callback;
    
    public SportsItemAdapter(Context context, List<SportBean> list, ListItemButtonClick _callback) {
        this.context = context;
        this.sportBeans = list;
        callback = _callback;
    }
    
    public List<SportBean> getSportBeans() {
		return sportBeans;
	}

	/**
	 * Replaces the list reference only; getCount and getItem read the new list from then on.
	 */
	public void setSportBeans(List<SportBean> sportBeans) {
		this.sportBeans = sportBeans;
	}

	public int getCount() {
        return sportBeans.size();
    }

    public SportBean getItem(int i) {
        return sportBeans.get(i);
    }

    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        // 获取需要绑定数据的View
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sportsbaogao_list_item, null);

            // 缓存到Holder里面
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.time = (TextView) view.findViewById(R.id.tv_sportsbaogao_time);
            viewHolder.minite = (TextView) view.findViewById(R.id.tv_sportsbaogao_minite);
            viewHolder.kcal = (TextView) view.findViewById(R.id.tv_sportsbaogao_kcal);
            viewHolder.juli = (TextView) view.findViewById(R.id.tv_sportsbaogao_juli);
            viewHolder.tv_step_hint = (TextView)view.findViewById(R.id.tv_step_hint);
            viewHolder.status = (TextView) view.findViewById(R.id.tv_yundong_status);
            viewHolder.ll_diatance = (LinearLayout) view.findViewById(R.id.ll_distance);
            viewHolder.btn_sport_url = (Button)view.findViewById(R.id.btn_sport_baogao);
            
            view.setTag(viewHolder);
        }

        // 获取可重用的ViewHolder，绑定数据
        ViewHolder holder = (ViewHolder) view.getTag();

        SportBean item = getItem(position);
        if (item != null) {
        	// Both modes set time, minutes and kcal, and only step mode also fills the distance
        	// view, since that block is hidden otherwise.
        	if(item.isTv_step_state()){
            	holder.tv_step_hint.setText("步数[step]");
            	holder.ll_diatance.setVisibility(View.VISIBLE);
            	holder.juli.setText(item.getDistance());
            	holder.kcal.setText(item.getKcal());
            	holder.time.setText(item.getTime());
                holder.minite.setText(item.getMinite());
            }else{
            	holder.tv_step_hint.setText("分钟[min]");
            	holder.ll_diatance.setVisibility(View.GONE);
            	holder.time.setText(item.getTime());
            	holder.minite.setText(item.getMinite());
            	holder.kcal.setText(item.getKcal());
            }
            holder.status.setText(item.getStatus());
            // The URL is final so the click listener created below can capture this row's value.
            final String url = item.getSport_url();
            if(url != null && url.length() > 0){
            	holder.btn_sport_url.setVisibility(View.VISIBLE);
            	// A new listener is set on each bind and replaces the old one, so a recycled
            	// button reports the URL of the row it now shows, not the one it showed before.
            	holder.btn_sport_url.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// The callback receives the clicked button view and the captured URL.
    					callback.onClicUrl(v, url);
    				}
    			});
            }else{
            	// 复用的View可能还显示着上一条的按钮
            	holder.btn_sport_url.setVisibility(View.GONE);
            }
            
        }
        return view;
    }
}
