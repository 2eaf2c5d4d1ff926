/*
 * Caches a grid cell's name label, stored as that cell view's tag.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.widget.TextView;

final class NameViewHolder {
    TextView nameView;
}
