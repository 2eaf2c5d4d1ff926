/*
 * Builds a two-button prompt dialog from an inflated layout. Builder collects the title, the
 * message and each button's text and listener; create() inflates the layout, fills the title and
 * message, sets up or hides each button, drops the window title bar and returns a new dialog. A
 * Builder keeps a reference to the message view of the last dialog it created.
 */
package net.tortavia.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import yx.nianjia.com.cn.R;

/**
 * 提示对话框：标题、消息和“是/否”两个按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Set only inside create(), so setGravityMessageView before create() does nothing; after a
		 * second create() it points at the newer dialog's view.
		 */
		private TextView messageView;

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

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 消息文字的对齐方式，create() 之后调用
		 */
		public void setGravityMessageView(int gravity) {
			if (messageView != null) {
				messageView.setGravity(gravity);
			}
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Inflated with a null parent, so the layout is not attached here; it becomes the
			// dialog content below.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
			messageView = (TextView) layout.findViewById(R.id.custom_dialog_message);
			messageView.setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// Must come before setContentView, because Android refuses window features once
			// content has been added.
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A null text hides the button entirely (GONE). A button with no listener just dismisses
		 * the dialog. A button with a listener does not dismiss it, so that listener must dismiss
		 * the dialog itself if it should close.
		 */
		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so a single listener can
						// serve both buttons.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
