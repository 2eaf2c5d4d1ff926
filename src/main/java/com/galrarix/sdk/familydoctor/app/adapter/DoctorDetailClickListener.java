/*
 * Forwards a tap on a specialist row's video button to the adapter's fragment, passing the row's
 * DoctorDTO to startConsult.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.view.View;

import com.galrarix.sdk.familydoctor.dto.DoctorDTO;

/**
 * The row's video button: a video consult with this doctor.
 */
final class DoctorDetailClickListener implements View.OnClickListener {
    private final SpecialistConsultAdapter adapter;
    private final DoctorDTO doctor;

    DoctorDetailClickListener(SpecialistConsultAdapter adapter, DoctorDTO doctor) {
        this.adapter = adapter;
        this.doctor = doctor;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.startConsult(doctor);
    }
}
