/*
 * Loading dialog in the Dialog style that shows the loadingdialog layout centered at full opacity;
 * setLoadText changes its message.
 */
package net.velsaro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import yx.nianjia.com.cn.R;

public class LoadingDialog extends Dialog {

    private Context mContext;
    private TextView loadtext;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loadingdialog, null);
        loadtext = (TextView) view.findViewById(R.id.loading_text);
        this.setContentView(view);
        // The window attributes are changed on this object, then written back through
        // setAttributes so they take effect.
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.0f; // 去背景遮盖
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Works before or after show, because loadtext is bound in the constructor.
     */
    public void setLoadText(String str) {
        loadtext.setText(str);
    }

}
