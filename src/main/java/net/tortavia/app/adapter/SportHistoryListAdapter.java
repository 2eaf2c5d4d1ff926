/*
 * Renders sport history rows from maps keyed by string, and the integer under "type" picks the
 * row's mode. Type 0 shows a step count with the distance block visible, and any other value shows
 * minutes with the distance block hidden. On first inflation the row's views are cached in a
 * holder set as the tag, and a recycled row takes that holder back from its tag.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import yx.nianjia.com.cn.R;

public class SportHistoryListAdapter extends BaseAdapter { 
    /**
     * Each map needs an Integer under "type" and text values under "time", "kcal" and "status".
     * Step rows also need "all_data" and "distance", and minute rows need "minite".
     */
    private ArrayList<HashMap<String, Object>> mData;  
    private LayoutInflater mInflater;
    private Context mContext;
    
    public SportHistoryListAdapter(ArrayList<HashMap<String, Object>> data, Context context){  
        this.mData = data;  
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext); 
    } 

    @Override 
    public int getCount() { 
        return mData.size(); 
    } 

    @Override 
    public HashMap<String, Object> getItem(int i) { 
        return mData.get(i); 
    } 

    @Override 
    public long getItemId(int i) { 
        // The row's position serves as its id.
        return i; 
    } 

    @SuppressLint("InflateParams") 
    @Override 
    public View getView(int i, View view, ViewGroup viewgroup) {
    	ViewHolder holder = null; 
        if (view == null) { 
        	// 使用自定义的list_item作为Layout
            view = mInflater.inflate(R.layout.my_family_sports_cout_list_cell, null);  
            // 减少findView的次数
            holder = new ViewHolder();
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.step = (TextView) view.findViewById(R.id.tv_step);
            
            holder.kcal = (TextView) view.findViewById(R.id.tv_kcal);
            holder.distance = (TextView) view.findViewById(R.id.tv_distance);
            
            holder.status = (TextView) view.findViewById(R.id.tv_status);
            holder.step_hint = (TextView)view.findViewById(R.id.tv_step_hint);
            holder.ll_distance = (LinearLayout)view.findViewById(R.id.ll_distance);
            view.setTag(holder);
         // 设置Tag，供复用
        } else {
        	holder = (ViewHolder) view.getTag();
        } 
        
        HashMap<String, Object> map = mData.get(i);
        // A missing "type" entry gives null here, and unboxing it in the comparison below throws
        // NullPointerException.
        Integer type = (Integer) map.get("type");
        
        // Values must be CharSequence, such as String; a value of any other type throws
        // ClassCastException at the cast.
        holder.time.setText((CharSequence)map.get("time"));
        holder.kcal.setText((CharSequence)map.get("kcal"));
        
        CharSequence status = (CharSequence)map.get("status");
        holder.status.setText(status);
        // Both branches set the hint, the visibility and the main number, because a recycled row
        // may still hold the other mode's state.
        if(type == 0){
        	holder.step_hint.setText("步数[step]");
        	holder.ll_distance.setVisibility(View.VISIBLE);
        	holder.step.setText((CharSequence)map.get("all_data"));
        	
        	holder.distance.setText((CharSequence)map.get("distance"));
        }else{
        	holder.step_hint.setText("分钟[min]");
        	holder.ll_distance.setVisibility(View.GONE);
        	// In minute mode the step text view shows the "minite" value, and the distance view is
        	// left unchanged because its block is hidden.
        	holder.step.setText((CharSequence)map.get("minite"));
        }
        
        return view; 
    }
    
    static class ViewHolder
    {
        TextView time;
        TextView step;
        TextView kcal;
        TextView distance;
        TextView status;
        TextView step_hint;
        TextView tv_targer;
        LinearLayout ll_distance;
    }
    
}
