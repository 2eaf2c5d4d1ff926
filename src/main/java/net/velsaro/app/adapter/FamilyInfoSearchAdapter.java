/*
 * Shows family members as rows of avatar and nickname, reusing recycled rows through a holder that
 * caches the two views. Avatar paths are normalised to a full URL or to null before xUtils binds
 * them with a corner radius and a failure drawable.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortavia.app.ui.bean.MyFamilyInfo;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class FamilyInfoSearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Context fContext;
    private ArrayList<MyFamilyInfo> mInfoList;

    private ImageOptions imageOptions;

    public FamilyInfoSearchAdapter(Context context,
                                   ArrayList<MyFamilyInfo> mInfoList) { // 构造方法
        super();
        this.fContext = context;
        this.inflater = LayoutInflater.from(this.fContext);
        this.mInfoList = mInfoList;

        imageOptions = new ImageOptions.Builder()
                .setRadius(10).setFailureDrawableId(R.drawable.img_head)
                .build();

    }


    @Override
    public int getCount() {

        return mInfoList.size();
    }

    @Override
    public Object getItem(int position) {

        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Views are looked up only when a row is first inflated; recycled rows get them back from
        // the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.familyinfosearchadapter,
                    null);
            holder.myfamilyinfo_Headpic = (ImageView) convertView
                    .findViewById(R.id.myfamilyinfoadapter_headpic);

            holder.myfamilyinfo_Username = (TextView) convertView
                    .findViewById(R.id.myfamilyinfoadapter_username);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MyFamilyInfo mInfo = mInfoList.get(position);

        holder.myfamilyinfo_Username.setText(mInfo.getFs_nickName());
        String imageUrl = mInfo.getFs_headpic() == null ? null : mInfo.getFs_headpic().toString();
        // Paths of five or more characters that don't start with "http" are treated as relative
        // and prefixed with a fixed host, so "/a/b.jpg" becomes that host followed by "/a/b.jpg".
        // Null or shorter values become null.
        if (imageUrl != null && imageUrl.length() > 4) {
            // 相对路径补全为完整地址
            if (!imageUrl.substring(0, 4).equals("http")) {
                imageUrl = "http://app.service.example:80" + imageUrl;
            }
        } else {
            imageUrl = null;
        }
        // Binding happens on every call, whether or not the URL is null, so each recycled row is
        // rebound for its new position.
        x.image().bind(holder.myfamilyinfo_Headpic, imageUrl, imageOptions);


        return convertView;
    }

    class Holder {
        ImageView myfamilyinfo_Headpic;
        TextView myfamilyinfo_Username;
    }

}
