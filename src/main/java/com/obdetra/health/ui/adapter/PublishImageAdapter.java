/*
 * Feeds a grid of chosen images for a post, capped at maxSize cells, with an "add photo" cell
 * after the images while there is room. getCount and getView agree on which position is the add
 * cell. isAddImage exposes the same test so a click handler can tell that cell apart.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdetra.health.view.ImageViewSquare;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class PublishImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> imagePaths;
    private ImageOptions options;

    private final int maxSize = 9;

    public PublishImageAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        // Images are decoded at 100dp by 100dp, center-cropped, and rotated according to their
        // orientation data.
        options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(100), DensityUtil.dip2px(100))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
    }

    @Override
    public int getCount() {
        // No images gives 1, the add cell alone. 3 images give 4 and 8 give 9. 9 or more give 9
        // with no add cell, and only the first nine are shown.
        if (imagePaths == null || imagePaths.size() == 0) {
            return 1;
        } else {
            return (imagePaths.size() < maxSize) ? imagePaths.size() + 1 : maxSize;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Cells are created in code rather than inflated, and sized to fill their grid slot.
            convertView = new ImageViewSquare(context);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ImageViewSquare imgv = (ImageViewSquare) convertView;
        imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An empty list, or any position past the last image, shows the add drawable.
        if (imagePaths == null || imagePaths.size() == 0 || position >= imagePaths.size()) {
            //最后一张显示添加照片图
            imgv.setImageResource(R.drawable.add_photo);
        } else {
            //显示图片
            String imgPath = imagePaths.get(position);
            x.image().bind(imgv, imgPath, options);
        }
        return convertView;
    }

    public boolean isAddImage(int position) {
        // Same condition as getView, so a true result means the cell at that position is the
        // add-photo cell.
        return (imagePaths == null || imagePaths.size() == 0 || position >= imagePaths.size());
    }
}
