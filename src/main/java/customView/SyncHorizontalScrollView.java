/*
 * Passes every scroll change to a single ScrollListener. When made unscrollable it declines all
 * touch events, so only code can scroll it.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scrolling, so that others can follow it, and that can be
 * kept from scrolling by touch.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
    public interface ScrollListener {
        void onScroll(SyncHorizontalScrollView shsv, int l, int t, int oldl, int oldt);
    }

    private ScrollListener mListener;
    private boolean mScrollable = true;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(ScrollListener listener) {
        mListener = listener;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Also fires for scrolls made by code, so a listener that scrolls another
        // SyncHorizontalScrollView in turn sets off that one's listener as well.
        if (mListener != null) {
            mListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while unscrollable means touches are never intercepted and go on to the
        // children.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here leaves the gesture unconsumed, so it goes back to the parent.
        return mScrollable && super.onTouchEvent(ev);
    }
}
