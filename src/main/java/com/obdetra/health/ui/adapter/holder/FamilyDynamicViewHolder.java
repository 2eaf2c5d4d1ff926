/*
 * Holds the views of one family-feed row and forwards taps on them to a FamilyDynamicView
 * callback. Every view is looked up once by ID from the inflated row layout. Each click handler
 * reads the row position from the clicked view's tag, so binding code must set an Integer tag on
 * these views before they can be tapped: the single image, praise, comment, blood pressure, health
 * scheme, sleep, delete and sport views. Handlers are attached only when a FamilyDynamicView is
 * passed. Delete goes through a confirmation dialog first.
 */
package com.obdetra.health.ui.adapter.holder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.ui.view.FamilyDynamicView;
import com.obdetra.health.view.ConfirmDialog;
import com.obdetra.health.view.MyGridView;

import yx.nianjia.com.cn.R;

public class FamilyDynamicViewHolder extends RecyclerView.ViewHolder {

    /**
     * Supplies the string resources for the praise check and the delete dialog, and is the context
     * the delete dialog is built from.
     */
    private Context context;
    /**
     * May be null; then no click listeners are set and the row only displays data.
     */
    private FamilyDynamicView familyDynamicView;

    public TextView tvNickname; // 用户昵称
    public TextView tvDescribe; // 文字描述
    public TextView tvPraiseName;

    public LinearLayout viewComment; // 评论布局
    public View viewCommentAndPraise; // 评论且点赞布局

    public TextView tvTime; // 动态时间
    public ImageView imgHead; // 用户头像

    public ImageView imgvSingle; // 单张图片
    public MyGridView gvMultiple; // 九宫格图片
    public View viewContent; // 文字、点赞、评论布局
    public TextView tvNotSupported;
    public View viewImage; // 图片布局

    // 血压布局 Begin
    public View viewBP; // 血压布局
    /**
     * Tapping it reports the row to clickHealthSchemes.
     */
    public View viewHealthSchemes;
    public View viewBloodPressure; // 血压布局
    public TextView tvBP; // 血压
    public TextView tvBPType; // 血压状态
    public TextView tvHR; // 心率
    public TextView tvHRType; // 心率状态
    // 血压布局 End

    public TextView tvPraiseOption; // 点赞选项按钮
    public TextView tvCommentOption; // 评论选项按钮

    public View viewSleep; // 睡眠布局
    public TextView tvSleepTime; // 睡眠时间
    public TextView tvSleepType; // 睡眠类型
    public TextView tvDelete; // 删除按钮

    public View viewSport; // 运动布局
    public TextView tvSportStep; // 步数
    public TextView tvSportKcal; // 卡路里
    public TextView tvSportDistance; // 里程

    public FamilyDynamicViewHolder(Context context, View view, FamilyDynamicView familyDynamicView) {
        super(view);

        this.context = context;
        this.familyDynamicView = familyDynamicView;

        // Looking views up once here lets binding code reuse these references across recycles
        // instead of searching the view tree on every bind.
        this.tvNickname = view.findViewById(R.id.tv_nickname);
        this.tvDescribe = view.findViewById(R.id.tv_describe);
        this.tvPraiseName = view.findViewById(R.id.tv_praise_name);
        this.viewComment = view.findViewById(R.id.view_comment);
        this.viewCommentAndPraise = view.findViewById(R.id.view_comment_and_praise);

        this.tvTime = view.findViewById(R.id.tv_time);
        this.imgHead = view.findViewById(R.id.imgv_head);
        this.imgvSingle = view.findViewById(R.id.imgv_single);

        this.gvMultiple = view.findViewById(R.id.gv_multiple);
        this.viewContent = view.findViewById(R.id.view_content);
        this.tvNotSupported = view.findViewById(R.id.tv_not_supported);
        this.viewImage = view.findViewById(R.id.view_image);
        this.viewBP = view.findViewById(R.id.view_bp);

        this.viewHealthSchemes = view.findViewById(R.id.view_health_schemes);
        this.viewBloodPressure = view.findViewById(R.id.view_blood_pressure);
        this.tvBP = view.findViewById(R.id.tv_bp);
        this.tvBPType = view.findViewById(R.id.tv_bp_type);
        this.tvHR = view.findViewById(R.id.tv_hr);
        this.tvHRType = view.findViewById(R.id.tv_hr_type);

        this.tvPraiseOption = view.findViewById(R.id.tv_praise_option);

        this.tvCommentOption = view.findViewById(R.id.tv_comment_option);

        this.viewSleep = view.findViewById(R.id.view_sleep);
        this.tvSleepTime = view.findViewById(R.id.tv_sleep_time);
        this.tvSleepType = view.findViewById(R.id.tv_sleep_type);
        this.tvDelete = view.findViewById(R.id.tv_delete);

        this.viewSport = view.findViewById(R.id.view_sport);
        this.tvSportStep = view.findViewById(R.id.tv_sport_step);
        this.tvSportKcal = view.findViewById(R.id.tv_sport_kcal);
        this.tvSportDistance = view.findViewById(R.id.tv_sport_distance);

        // With a null callback every listener below is skipped, so none of these views respond to
        // taps.
        if (this.familyDynamicView != null) {

            this.imgvSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxes the Integer tag set during binding; a missing tag throws
                    // NullPointerException and a non-Integer tag throws ClassCastException.
                    int position = (int) v.getTag();
                    // The single-image view always stands for the first image, so index 0 is
                    // passed.
                    familyDynamicView.onClickDynamicImage(position, 0);
                }
            });

            this.tvPraiseOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // Praise state is read from the button's label rather than from data. If the
                    // label equals family_dynamic_praise, a praise is added; any other text
                    // cancels one. Binding must therefore set the label to match the current
                    // state.
                    String text = ((TextView) v).getText().toString();
                    if (text.equals(context.getString(R.string.family_dynamic_praise))) {
                        familyDynamicView.addPraiseClick(position);
                    } else {
                        familyDynamicView.cancelPraiseClick(position);
                    }
                }
            });

            this.tvCommentOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    familyDynamicView.clickComment(position);
                }
            });

            this.viewBloodPressure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // Called on the callback as it is named.
                    familyDynamicView.clickBloodBloodPressure(position);
                }
            });

            this.viewHealthSchemes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    familyDynamicView.clickHealthSchemes(position);
                }
            });

            this.viewSleep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    familyDynamicView.clickSleep(position);
                }
            });

            this.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declared final so the confirm button's anonymous listener can capture it.
                    final int position = (int) v.getTag();
                    // 删除确认提示框
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.dialog_message_confirm_delete));
                    builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is closed before the delete callback runs.
                            dialog.dismiss();
                            familyDynamicView.clickDeleteDynamic(position);
                        }
                    });
                    // The cancel listener is empty, so choosing cancel never calls
                    // clickDeleteDynamic.
                    builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Nothing is deleted until the user confirms in this dialog.
                    builder.create().show();
                }
            });

            this.viewSport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    familyDynamicView.clickSport(position);
                }
            });
        }
    }

}
