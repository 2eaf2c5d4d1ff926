/*
 * Holds the views of one specialist row. Its fields are package-private and are set and read by
 * other classes in this package, and the class itself does no work.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.galrarix.sdk.familydoctor.view.RCMyRatingBar;

/**
 * View cache for a specialist row.
 */
final class SpecialistItemHolder {
    TextView addView;
    TextView arrowView;
    TextView descView;
    TextView nameView;
    TextView countView;
    TextView officeView;
    TextView videoView;
    ImageView statusView;
    ImageView headView;
    RCMyRatingBar ratingBar;
    TextView starCountView;
}
