/*
 * Pops up a menu for one comment inside a feed item, with a copy action and, only for the user's
 * own comment, a delete action. Each action first dismisses the menu and then calls
 * FamilyDynamicView with both the feed item position and the comment position. When isOwn is
 * false, the delete button is hidden and gets no listener. Tapping the root area closes the menu.
 */
package com.obdetra.health.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obdetra.health.ui.view.FamilyDynamicView;

import java.util.Objects;

import yx.nianjia.com.cn.R;

public class FamilyDynamicCommentMenuDialog extends Dialog {

    private FamilyDynamicView familyDynamicView; // 动态页面引用

    private int dynamicPosition; // 动态所在位置
    private int commentPosition; // 评论所在位置

    public FamilyDynamicCommentMenuDialog(@NonNull Context context, FamilyDynamicView familyDynamicView, int dynamicPosition, int commentPosition, boolean isOwn) {
        // Uses the default dialog theme, not the full-screen style of the comment entry dialog.
        super(context);
        this.familyDynamicView = familyDynamicView;
        this.dynamicPosition = dynamicPosition;
        this.commentPosition = commentPosition;
        // Color 0 gives a transparent window background. requireNonNull throws if there is no
        // window.
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawable(new ColorDrawable());
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_family_dynamic_comment_menu, null, false);
        Button btnCopy = view.findViewById(R.id.btn_copy); // 复制按钮
        Button btnDelete = view.findViewById(R.id.btn_delete); // 删除按钮
        this.setContentView(view);

        // 点击无功能区域关闭弹出框
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 复制按钮事件
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the menu is already closing whatever the
                // callback does.
                dismiss();
                familyDynamicView.clickCopyComment(dynamicPosition, commentPosition);
            }
        });

        // 删除按钮
        if (isOwn) {
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    familyDynamicView.clickDeleteComment(dynamicPosition, commentPosition);
                }
            });
        } else {
            // GONE also removes the button from layout, so no empty space is left where it was.
            btnDelete.setVisibility(View.GONE);
        }

    }

}
