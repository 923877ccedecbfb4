package co.elrarix.ayudamotos.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts half the spacing on every side of each grid item, so neighbouring items end up one
 * spacing apart and the outer items half a spacing from the edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfSpacing;

    /**
     * @param spacing the space between two items, in pixels
     */
    public GridSpacingItemDecoration(int spacing) {
        mHalfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalfSpacing, mHalfSpacing, mHalfSpacing, mHalfSpacing);
    }
}
