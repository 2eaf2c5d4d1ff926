/*
 * Plain holder of five view references for a doctor row: avatar, title, office, description and
 * count.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.widget.TextView;

import com.galrarix.lib.base.view.CircleImageView;

final class DoctorItemHolder {
    CircleImageView avatarView;

    TextView titleView;

    TextView officeView;

    TextView descView;

    TextView countView;
}
