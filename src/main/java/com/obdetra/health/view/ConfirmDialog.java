/*
 * Builds a two-button confirmation dialog through a Builder that collects an optional title, the
 * message, the button texts and their listeners; create inflates the confirm layout and applies
 * them. The title view is hidden when no title is set, and a null button text keeps the layout
 * label. The buttons behave differently: the positive button either hands the click to its
 * listener or closes the dialog, while the negative button always closes the dialog and then
 * notifies its listener.
 */
package com.obdetra.health.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import yx.nianjia.com.cn.R;

/**
 * 确认对话框：标题（可无）、提示信息、确定和取消两个按钮
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context, R.style.ConfirmDialog);
    }

    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource is resolved at once with the builder's context, so the ID must exist in
         * that context's resources.
         */
        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public ConfirmDialog create() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setContentView(R.layout.dialog_confirm);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            if (title != null) {
                tvTitle.setText(title);
            } else {
                // GONE rather than INVISIBLE, so the missing title takes no space.
                tvTitle.setVisibility(View.GONE);
            }
            ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
            Button btnPositive = (Button) dialog.findViewById(R.id.btn_dialog_positive);
            if (positiveButtonText != null) {
                btnPositive.setText(positiveButtonText);
            }
            // Listeners are read from the builder when a button is clicked, so setting one after
            // create still takes effect, while titles and texts are fixed at create.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog stays open until the listener or other code
                    // dismisses it.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            Button btnNegative = (Button) dialog.findViewById(R.id.btn_dialog_negative);
            if (negativeButtonText != null) {
                btnNegative.setText(negativeButtonText);
            }
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取消按钮无论监听器做什么都关闭对话框
                    dialog.dismiss();
                    // The listener runs after dismissal, so it sees an already closed dialog.
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            return dialog;
        }
    }
}
