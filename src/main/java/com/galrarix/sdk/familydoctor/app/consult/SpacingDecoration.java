/*
 * Gives every item in a RecyclerView the same margin on each side.
 */
package com.galrarix.sdk.familydoctor.app.consult;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格条目间距（像素）
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpacingDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets half the gap on every side, so two neighbours together leave the full
        // gap: horizontal 10 gives 5 + 5 between columns. Integer division drops an odd pixel, so
        // 9 gives 4 + 4 = 8. Outer edges also get the half gap.
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
    }
}
