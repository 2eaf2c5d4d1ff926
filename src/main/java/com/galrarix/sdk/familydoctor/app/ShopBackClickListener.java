/*
 * Back button for the shop web screen. It steps back through the page history first, and finishes
 * the activity only when pageGoBack returns false.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

final class ShopBackClickListener implements View.OnClickListener {
    final ShopShowActivity activity;

    ShopBackClickListener(ShopShowActivity rcfdShopShowActivity) {
        this.activity = rcfdShopShowActivity;
    }

    @Override
    public final void onClick(View view) {
        if (!activity.mView.pageGoBack()) {
            activity.finishActivity();
        }
    }
}
