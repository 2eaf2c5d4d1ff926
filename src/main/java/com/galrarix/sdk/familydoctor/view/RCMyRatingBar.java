/*
 * RatingBar subclass whose only addition is setStar, an alias for setRating; both constructors
 * pass straight to the platform class.
 */
package com.galrarix.sdk.familydoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 五星评分
 */
public class RCMyRatingBar extends RatingBar {

    public RCMyRatingBar(Context context) {
        super(context);
    }

    public RCMyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The value is forwarded unchanged; nothing here converts or clamps it.
     */
    public void setStar(float star) {
        setRating(star);
    }
}
