/*
 * Creates a dialog with the full-screen dialog style. load accepts an image path, and its body is
 * empty.
 */
package com.obdetra.health.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import yx.nianjia.com.cn.R;

public class ImagePreviewDialog extends Dialog {

    public ImagePreviewDialog(@NonNull Context context) {
        super(context, R.style.DialogFullScreen);

    }

    public void load(String imagePath) {

    }

}
