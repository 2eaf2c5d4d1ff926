/*
 * Handles a specialist row's add button and the add request's result in one object. The click asks
 * the adapter's fragment to add the row's doctor. On success it marks that same DoctorDTO as mine
 * and redraws the list.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.view.View;

import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.sdk.familydoctor.dto.DoctorDTO;

/**
 * Adds the row's doctor to my doctors; the row then shows the "my doctor" label.
 */
final class AddDoctorClickListener implements View.OnClickListener, IRCPostListener {
    private final SpecialistConsultAdapter adapter;
    private final DoctorDTO doctor;

    AddDoctorClickListener(SpecialistConsultAdapter adapter, DoctorDTO doctor, int position) {
        this.adapter = adapter;
        this.doctor = doctor;
    }

    @Override
    public void onClick(View v) {
        // Doctors already added are skipped, so repeated taps send no request.
        if (doctor.myDoctor) {
            return;
        }
        adapter.fragment.addMyDoctor(doctor.doctorId, this);
    }

    @Override
    public void getDataSuccess() {
        // Marks the shared DTO so that the redrawn row shows the doctor as mine.
        doctor.myDoctor = true;
        adapter.notifyDataSetChanged();
        RCToast.Center(adapter.context, "添加成功");
    }

    @Override
    public void getDataError(int code, String message) {
        RCToast.Center(adapter.context, message);
    }
}
