/*
 * Draws one header view over the top of the list, outside the adapter's rows. The header is
 * measured and laid out together with the list. On every scroll and layout, configureHeaderView
 * asks the adapter for the state at the first visible position, moves the header and sets
 * mHeaderVisible. dispatchDraw then draws the header over the rows. The adapter must implement
 * IPinnedHeaderAdapter, otherwise the header stays hidden.
 */
package customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at the top drawn over the list. The adapter
 * tells the header's state for the first visible position: 0 hidden, 1 shown at the top, 2 shown
 * and pushed up by the next section's header.
 */
public class PinnedHeaderListView extends ListView {
    public interface IPinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        /**
         * alpha runs from 255 down toward 0 as the header is pushed off the top.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private View mHeaderView;
    /**
     * Result of the last configureHeaderView call, read by dispatchDraw.
     */
    private boolean mHeaderVisible;
    private IPinnedHeaderAdapter mAdapter;

    public PinnedHeaderListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                configureHeaderView(firstVisibleItem);
            }
        });
    }

    /**
     * The header is never added as a child; requestLayout makes onMeasure and onLayout size it.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter without the interface leaves mAdapter null, and then the header is never
        // shown.
        mAdapter = adapter instanceof IPinnedHeaderAdapter ? (IPinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, so the header can take the list's full width.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            // Configured after the rows are laid out, so the header's offset matches them.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    private void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null || getAdapter() == null || getAdapter().getCount() == 0) {
            mHeaderVisible = false;
            return;
        }
        int height = mHeaderView.getMeasuredHeight();
        int y = 0;
        int alpha = 255;
        // Any state other than 0 and 2, state 1 included, keeps y at 0 and alpha at full.
        switch (mAdapter.getPinnedHeaderState(position)) {
            case 0:
                mHeaderVisible = false;
                return;
            case 2:
                // the next header pushes this one up as the section's last item scrolls away
                View first = getChildAt(0);
                if (first != null && first.getBottom() < height) {
                    y = first.getBottom() - height;
                    // Example: a header 60 high and a first row whose bottom is at 20 give y = -40
                    // and alpha = 255*20/60 = 85.
                    alpha = 255 * (height + y) / height;
                }
                break;
        }
        mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
        // The header is laid out again only when its offset changed.
        if (mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
        }
        mHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // Drawn after the rows, so it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
