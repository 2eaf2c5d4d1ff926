/*
 * Shared by every sick row. On click it forwards the row view to the adapter's current
 * itemClickListener, read at that moment, and does nothing while none is set.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.view.View;

final class SickItemClickListener implements View.OnClickListener {
    final SickChooseAdapter adapter;

    SickItemClickListener(SickChooseAdapter sickChooseAdapter) {
        this.adapter = sickChooseAdapter;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(v);
        }
    }
}
