/*
 * Supplies the image grid inside one dynamic post: each cell is an ImageViewSquare showing the URL
 * returned by StringUtil.getSmallImageUrl for one image. imagePosition identifies the post in the
 * outer list. A tap therefore reports both the post index and the cell index to the
 * FamilyDynamicView.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdetra.health.ui.view.FamilyDynamicView;
import com.obdetra.health.utils.StringUtil;
import com.obdetra.health.view.ImageViewSquare;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * @description: 动态图片Adapter
 */

public class FamilyDynamicGridImageAdapter extends ObdetraAdapter<String> {
    private FamilyDynamicView familyDynamicView;
    private int imagePosition;

    private ImageOptions imageOptions;

    public FamilyDynamicGridImageAdapter(Context context, List<String> imageList, int imagePosition, FamilyDynamicView familyDynamicView) {
        super(context, imageList);
        this.imagePosition = imagePosition;
        this.familyDynamicView = familyDynamicView;

        // CENTER_CROP fills each cell, cropping the image's overflow, and auto-rotation is turned
        // on.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Cells are built in code rather than inflated, and the background colour shows around
            // or before the image.
            ImageViewSquare imageView = new ImageViewSquare(context);
            imageView.setBackgroundResource(R.color.tweet_list_divider_color_light);

            // The listener is attached once per new cell and reads the two keyed tags set on each
            // bind below.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dataPosition = (int) v.getTag(R.id.family_dynamic_image_data_position);
                    int gridPosition = (int) v.getTag(R.id.family_dynamic_image_grid_position);
                    familyDynamicView.onClickDynamicImage(dataPosition, gridPosition);
                }
            });
            convertView = imageView;
        }

        ImageViewSquare imageView = (ImageViewSquare) convertView;
        x.image().bind(imageView, StringUtil.getSmallImageUrl(dataList.get(position)), imageOptions);
        // Tags keyed by resource ids let both indices live on one view; they are rewritten on
        // every bind so a reused cell reports its current post and cell.
        imageView.setTag(R.id.family_dynamic_image_data_position, imagePosition);
        imageView.setTag(R.id.family_dynamic_image_grid_position, position);
        return convertView;
    }
}
