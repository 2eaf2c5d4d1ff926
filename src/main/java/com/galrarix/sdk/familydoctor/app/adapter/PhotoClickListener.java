/*
 * Opens the photo preview screen for the bound record's image URL, with the adapter's host screen
 * as context; the adapter attaches a new instance on each photo row bind.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.view.View;

import com.galrarix.lib.base.RCPhotoPreviewActivity;
import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;

final class PhotoClickListener implements View.OnClickListener {
    final HbpConsultAdapter adapter;
    final RCHBPRecordListDTO record;

    PhotoClickListener(HbpConsultAdapter adapter, RCHBPRecordListDTO mRecord) {
        this.adapter = adapter;
        record = mRecord;
    }

    @Override
    public final void onClick(View view) {
        RCPhotoPreviewActivity.goActivity(adapter.activity, record.getImg_url(), true);
    }
}
