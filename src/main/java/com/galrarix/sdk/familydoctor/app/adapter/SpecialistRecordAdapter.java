/*
 * Backs an AdapterView list with doctor records. getView inflates a row only when no recycled view
 * is supplied. It stores a DoctorItemHolder as the view's tag so later calls skip the findViewById
 * lookups. It then fills the avatar, name, job, description and a time line from the DoctorRecord
 * at that position.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCDateUtil;
import com.galrarix.lib.base.unit.RCImageShow;
import com.galrarix.lib.base.view.CircleImageView;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.dto.DoctorRecord;

import java.util.ArrayList;

public final class SpecialistRecordAdapter extends BaseAdapter {
    /**
     * Raw list whose elements must be DoctorRecord objects, because getView casts them.
     */
    private ArrayList records;
    private LayoutInflater inflater;

    public SpecialistRecordAdapter(ArrayList records, Context context) {
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.records.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.records.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with a record if the list changes.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        DoctorItemHolder doctorItemHolder;
        // A non-null view is a recycled row that already carries its holder in the tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.rc_fd_item_specialist_record_list, viewGroup, false);
            doctorItemHolder = new DoctorItemHolder();
            doctorItemHolder.avatarView = (CircleImageView) view.findViewById(R.id.iv_item_doctor_record_head);
            doctorItemHolder.titleView = (TextView) view.findViewById(R.id.tv_item_doctor_record_name);
            doctorItemHolder.officeView = (TextView) view.findViewById(R.id.tv_item_doctor_record_job);
            doctorItemHolder.descView = (TextView) view.findViewById(R.id.tv_item_doctor_record_desc);
            doctorItemHolder.countView = (TextView) view.findViewById(R.id.tv_item_doctor_record_time);
            view.setTag(doctorItemHolder);
        } else {
            doctorItemHolder = (DoctorItemHolder) view.getTag();
        }
        DoctorRecord doctorRecord = (DoctorRecord) this.records.get(i);
        RCImageShow.loadUrl(doctorRecord.portraitUrl, doctorItemHolder.avatarView, 1);
        doctorItemHolder.titleView.setText(doctorRecord.name);
        doctorItemHolder.officeView.setText(doctorRecord.job);
        doctorItemHolder.descView.setText(doctorRecord.desc);
        // The time value is turned into a string before formatting, so RCDateUtil.formatTime
        // receives its text form.
        String formatTime = RCDateUtil.formatTime(doctorRecord.time + "", "yyyy-MM-dd  HH:mm ");
        // Appends the note in parentheses: a note of X yields the formatted time followed by " ( X
        // )".
        doctorItemHolder.countView.setText(formatTime + " ( " + doctorRecord.timeNote + " )");
        return view;
    }
}
