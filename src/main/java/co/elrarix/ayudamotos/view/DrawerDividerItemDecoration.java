package co.elrarix.ayudamotos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Draws a divider line above each of the given adapter positions of a vertical list.
 */
public class DrawerDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final List<Integer> mDividerPositions;
    private final int mDividerHeight;

    /**
     * @param context the context whose theme gives the default divider
     * @param divider the divider drawable, or null for the theme's list divider
     * @param dividerPositions adapter positions that get a divider above them
     * @param dividerHeight the height of the divider, in pixels
     */
    public DrawerDividerItemDecoration(Context context, Drawable divider, List<Integer> dividerPositions, int dividerHeight) {
        if (divider == null) {
            TypedArray typedArray = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
            divider = typedArray.getDrawable(0);
            typedArray.recycle();
        }
        mDivider = divider;
        mDividerPositions = dividerPositions;
        mDividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDividerPositions.contains(parent.getChildAdapterPosition(view))) {
            outRect.set(0, mDividerHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mDividerPositions.contains(parent.getChildAdapterPosition(child))) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - params.topMargin;
                mDivider.setBounds(left, bottom - mDividerHeight, right, bottom);
                mDivider.draw(canvas);
            }
        }
    }
}
