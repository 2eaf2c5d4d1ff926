/*
 * Shows a full-screen comment entry box for the feed item at the given position. Send trims the
 * input. Empty input shows a toast and keeps the dialog open; otherwise the text and position go
 * to clickCommentSend and the dialog closes. show and dismiss are overridden so the soft keyboard
 * opens with the dialog and closes before it goes away.
 */
package com.obdetra.health.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdetra.health.ui.view.FamilyDynamicView;

import java.util.Objects;

import yx.nianjia.com.cn.R;

public class FamilyDynamicCommentDialog extends Dialog {

    private FamilyDynamicView familyDynamicView;
    private int position;

    private EditText etContent; // 输入框

    public FamilyDynamicCommentDialog(@NonNull Context context, FamilyDynamicView familyDynamicView, int position) {
        super(context, R.style.DialogFullScreen);
        this.familyDynamicView = familyDynamicView;
        this.position = position;
        // new ColorDrawable() has color 0, giving a transparent window background. requireNonNull
        // throws if the dialog has no window.
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawable(new ColorDrawable());
        // Inflated with no parent because the dialog window becomes its root, which is why the
        // lint warning is suppressed.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_family_dynamic_comment, null, false);

        this.etContent = view.findViewById(R.id.et_content);
        Button btnSend = view.findViewById(R.id.btn_send);

        this.setContentView(view);

        // 点击取消关闭弹出框
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 发表评论事件
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input such as three spaces becomes empty and triggers the toast
                // instead of sending.
                String content = etContent.getText().toString().trim();
                if (content.length() == 0) {
                    Toast.makeText(getContext(), getContext().getString(R.string.toast_please_input_comment_content), Toast.LENGTH_SHORT).show();
                } else {
                    familyDynamicView.clickCommentSend(content, position);
                    dismiss(); // 关闭弹出框
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // 关闭对话框前，需要关闭键盘
        etContent.setFocusable(false);
        etContent.setFocusableInTouchMode(false);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // 显示对话框后，需要弹出输入法
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        // Posting delays the keyboard request until the field is laid out in the shown window.
        // toggleSoftInput flips the current keyboard state rather than forcing it open.
        etContent.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
}
