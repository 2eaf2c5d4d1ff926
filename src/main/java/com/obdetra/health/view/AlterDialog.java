/*
 * Builds a one-button message dialog. The Builder collects the message, button text and click
 * listener, and create inflates the layout and wires them up. Styling comes from the ConfirmDialog
 * style resource, and a null button text keeps the layout's own label.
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
 * 提示对话框：一条提示信息和一个按钮
 */
public class AlterDialog extends Dialog {

    public AlterDialog(Context context) {
        super(context, R.style.ConfirmDialog);
    }

    public static class Builder {

        private Context context;
        private String message;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public AlterDialog create() {
            // Message and button text are applied when create runs. The listener field, however,
            // is read at click time, so a later setPositiveButton still changes what a click does.
            final AlterDialog dialog = new AlterDialog(context);
            dialog.setContentView(R.layout.dialog_alter);
            ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
            Button btnPositive = (Button) dialog.findViewById(R.id.btn_dialog_positive);
            if (positiveButtonText != null) {
                btnPositive.setText(positiveButtonText);
            }
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, the click only calls the listener, and the dialog stays
                    // open unless the listener dismisses it. Without one, the click just closes
                    // the dialog.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }
    }
}
