package co.elrarix.ayudamotos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener about every change of its scroll position.
 */
public class ObservableStickyScrollView extends ScrollView {

    /**
     * Receives the new and the previous scroll position of the view.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ObservableStickyScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener mScrollViewListener = null;

    public ObservableStickyScrollView(Context context) {
        super(context);
    }

    public ObservableStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableStickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set the listener; null stops the notifications.
     */
    public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
