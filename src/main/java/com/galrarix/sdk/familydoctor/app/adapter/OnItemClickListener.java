/*
 * Receives the clicked row view, and declares three mode constants numbered 1 to 3.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.view.View;

public interface OnItemClickListener {
    int MODE_FIRST = 1;
    int MODE_SECOND = 2;
    int MODE_THIRD = 3;

    void onItemClick(View view);
}
