/*
 * Shows doctors' answers to questions as list rows. Each row is a Doc keyed by field name. getView
 * fills in the question title, doctor name, title, hospital, time and photo through
 * AjaxXml.getString. It then picks one answer layout: a non-empty answer_audio shows the audio
 * icon and a fixed label. Otherwise the text answer and the problem image each appear only when
 * their keys hold non-empty values. Text answers are passed through StringUtil.getSpannableString
 * with an emoticon code pattern. Images load through xUtils, and rows are recycled through a
 * ViewHolder kept as the tag.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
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
import net.velsaro.app.api.StringUtil;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class DoctorChatListAdapter extends BaseAdapter {

    //	用来导入布局
    private LayoutInflater listContainer;
    // 内部类，用于显示view 的容器类
    static class ViewHolder{

        TextView problem_title;
        TextView doctor_name;
        TextView doctor_title;
        TextView time_str;
        TextView doctor_hospital;
        TextView doctor_title1;
        ImageView mLogo;
        ImageView answer_audio;
        TextView answerContent;
        ImageView problem_image;
    }

    private List<Doc> listItems;

    private Context mContext;

    /**
     * Matches f000 to f099 and f100 to f107; for example "f042" and "f107" match, but "f108" does
     * not.
     */
    private String pattern = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情

    public DoctorChatListAdapter(Context context, List<Doc> data,int type) {
        mContext = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = data;
    }

    @Override
    public int getCount() {
        // The list given to the constructor is kept by reference, so the row count follows its
        // current size.
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({ "ViewHolder", "InflateParams" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholer=null;
        if (null == convertView) {
            convertView = listContainer.inflate(R.layout.doctorchat_list_item, null);
            viewholer=new ViewHolder();
            viewholer.problem_title = (TextView) convertView.findViewById(R.id.tv_problem_title);
            viewholer.doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            viewholer.doctor_title = (TextView) convertView.findViewById(R.id.tv_doctor_title);
            viewholer.time_str=(TextView)convertView.findViewById(R.id.tv_time_str);
            viewholer.doctor_hospital=(TextView)convertView.findViewById(R.id.tv_doctor_hospital);
            viewholer.doctor_title1=(TextView)convertView.findViewById(R.id.tv_doctor_title);
            viewholer.mLogo=(ImageView)convertView.findViewById(R.id.iv_doctor_image);
            viewholer.answer_audio=(ImageView)convertView.findViewById(R.id.iv_answer_audio);
            viewholer.answerContent=(TextView)convertView.findViewById(R.id.tv_chatcontent);
            viewholer.problem_image=(ImageView)convertView.findViewById(R.id.iv_problem_image);
            convertView.setTag(viewholer);
        }else{
            viewholer=(ViewHolder) convertView.getTag();
        }

        // Position indexes straight into listItems.
        final Doc rowMsg = listItems.get(position); // 这条信息的内容
        viewholer.problem_title.setText("Q："+ AjaxXml.getString(rowMsg.get("problem_title")));
        viewholer.doctor_name.setText( AjaxXml.getString(rowMsg.get("doctor_name")));
        viewholer.doctor_title.setText( AjaxXml.getString(rowMsg.get("doctor_title")));
        viewholer.time_str.setText(AjaxXml.getString(rowMsg.get("time_str")));
        viewholer.doctor_hospital.setText("来自"+AjaxXml.getString(rowMsg.get("doctor_hospital")));
        viewholer.doctor_title1.setText(AjaxXml.getString(rowMsg.get("doctor_title")));
        String url= AjaxXml.getString(rowMsg.get("doctor_image"));
        // An empty photo field falls back to the bundled user drawable; any other string is handed
        // to xUtils to load into this view.
        if (url.equals("")){
        	viewholer.mLogo.setImageResource(R.drawable.user);
        }else {
        	x.image().bind(viewholer.mLogo,url);
        }
        // A non-empty audio reply takes precedence over the text answer. This branch hides
        // problem_image.
        if (rowMsg.containsKey("answer_audio") && !(rowMsg.get("answer_audio").equals(""))){
            // Both branches set the visibility of all three answer views, so a recycled row never
            // keeps the previous row's layout.
            viewholer.problem_image.setVisibility(View.GONE);
            viewholer.answer_audio.setVisibility(View.VISIBLE);
            viewholer.answerContent.setVisibility(View.VISIBLE);
            viewholer.answerContent.setText("语言回复");
        }else{
            viewholer.answer_audio.setVisibility(View.GONE);
            // A missing key and an empty value are treated alike: the answer text is hidden.
            if (rowMsg.containsKey("answer_content") && !(rowMsg.get("answer_content").equals(""))) {
                viewholer.answerContent.setVisibility(View.VISIBLE);
                // The raw answer text and the emoticon pattern go to
                // StringUtil.getSpannableString, and its result is shown as returned.
                viewholer.answerContent.setText(StringUtil.getSpannableString(mContext, rowMsg.get("answer_content"), pattern));
            }else{
                viewholer.answerContent.setVisibility(View.GONE);
            }
            // The problem image can only appear in this non-audio branch.
            if (rowMsg.containsKey("problem_image") && !(rowMsg.get("problem_image").equals(""))){
                viewholer.problem_image.setVisibility(View.VISIBLE);
                x.image().bind(viewholer.problem_image, rowMsg.get("problem_image"));
            }else{
                viewholer.problem_image.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

}
