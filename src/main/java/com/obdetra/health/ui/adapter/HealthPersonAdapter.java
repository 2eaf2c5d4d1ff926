/*
 * Renders a row of user head images with nicknames, on top of ObdetraAdapter, which supplies
 * context and dataList. The constructor turns dimension resources into pixel sizes and builds one
 * xUtils ImageOptions that every row shares. getView then reuses a ViewHolder per row view, sizes
 * the head by position, and binds the name and image. Position 0 gets a larger head with the
 * selected background. The other positions get a smaller head pushed down by a top margin, and
 * position maxUser shows a "more" label in place of a user.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.model.HealthUserModel;
import com.obdetra.health.utils.CircleDrawable;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class HealthPersonAdapter extends ObdetraAdapter<HealthUserModel> {
    /**
     * Index of the cell that shows the "more" label. With 4, the fifth cell (position 4) never
     * displays a user, even if dataList holds one there.
     */
    final int maxUser = 4;

    /**
     * Pixel size from getDimension, kept as a float and truncated to int when layout params are
     * built, so 48.75 becomes 48.
     */
    private float userHeadSizeFirst;

    private float userHeadSizeNormal;

    private float userHeadNormalMarginTop;

    private int userHeadPadding;

    private ImageOptions imageOptions;

    public HealthPersonAdapter(Context context, List<HealthUserModel> userList) {
        super(context, userList);
        userHeadSizeFirst = context.getResources().getDimension(R.dimen.head_user_head_size_first);//first user head image size
        userHeadSizeNormal = context.getResources().getDimension(R.dimen.head_user_head_size_normal);//normal user head image size
        userHeadNormalMarginTop = context.getResources().getDimension(R.dimen.head_user_head_normal_margin_top);//other head top margin
        userHeadPadding = (int) context.getResources().getDimension(R.dimen.head_user_head_padding);
        initImgOptions();
    }

    /**
     * Circular, center-cropped loading shared by all rows. The same default user bitmap, wrapped
     * in CircleDrawable, shows while the image loads and when the load fails.
     */
    private void initImgOptions() {
        Bitmap loadingFace = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
        imageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawable(new CircleDrawable(loadingFace))
                .setFailureDrawable(new CircleDrawable(loadingFace)).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Inflates once per new row view and caches the looked-up children in the view's tag, so
        // recycled views skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_health_person, parent, false);
            mHolder = new ViewHolder();
            mHolder.imgvHead = (ImageView) convertView.findViewById(R.id.imgv_head);
            mHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            mHolder.tvMore = (TextView) convertView.findViewById(R.id.tv_more);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        //设置头像大小
        if (position == 0) {
            //first user head image
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) userHeadSizeFirst, (int) userHeadSizeFirst);
            // New params are built on every bind so that a recycled view keeps neither the other
            // size nor the other margin. The first head gets no top margin.
            mHolder.imgvHead.setBackgroundResource(R.drawable.bg_health_user_head_selected);
            mHolder.imgvHead.setLayoutParams(layoutParams);
        } else {
            //其他用户头像
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) userHeadSizeNormal, (int) userHeadSizeNormal);
            // Only the smaller, non-first heads are lowered by this margin.
            layoutParams.topMargin = (int) userHeadNormalMarginTop;
            mHolder.imgvHead.setBackgroundResource(R.drawable.bg_health_user_head_default);
            mHolder.imgvHead.setLayoutParams(layoutParams);
        }

        // Every visibility is set in both branches because a recycled view may come from the other
        // case.
        if (position == maxUser) {
            //显示更多用户图标
            mHolder.tvMore.setVisibility(View.VISIBLE);
            mHolder.imgvHead.setVisibility(View.GONE);
            mHolder.tvNickname.setVisibility(View.GONE);
        } else {
            //显示用户头像
            mHolder.tvMore.setVisibility(View.GONE);
            mHolder.imgvHead.setVisibility(View.VISIBLE);
            mHolder.tvNickname.setVisibility(View.VISIBLE);
            // dataList is read only outside the maxUser cell, so that cell needs no matching
            // model.
            HealthUserModel model = dataList.get(position);
            mHolder.tvNickname.setText(model.getName());
            // xUtils loads the head image from the model's address into the view asynchronously,
            // using the shared circular options.
            x.image().bind(mHolder.imgvHead, model.getHeadImg(), imageOptions);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imgvHead;
        TextView tvNickname;
        TextView tvMore;
    }
}
