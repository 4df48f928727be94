/*
 * Reuses IndexsView's drawing and touch mapping but takes its rows from the map. count is the map
 * size, and each row shows the value at that index in ascending key order. Every row is drawn as
 * active, and the block is centred vertically.
 */
package kl.toolkit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Letter bar that shows only the letters of its map, in key order, centred vertically. The map
 * keys are positions in the list the bar scrolls; touching a letter reports its place in the bar,
 * that key and the letter.
 */
public class IndexsView2 extends IndexsView {
    private float mItemHeight;

    public IndexsView2(Context context) {
        super(context);
    }

    public IndexsView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexsView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sizes the letters: each takes itemHeight pixels, the letter charSize of them and the gap
     * (itemHeight - charSize) the rest.
     */
    public void init(int itemHeight, int charSize, int gapSize) {
        mItemHeight = itemHeight;
        mCharSize = charSize;
        invalidate();
    }

    @Override
    protected int count() {
        return mMap.size();
    }

    @Override
    protected char charAt(int i) {
        return mMap.valueAt(i);
    }

    @Override
    protected boolean hasEntries(int i) {
        return true;
    }

    @Override
    protected float itemHeight() {
        // Until init sets a height, rows share the view's height evenly, as in IndexsView.
        return mItemHeight > 0 ? mItemHeight : super.itemHeight();
    }

    @Override
    protected float top() {
        // Example: a height of 600, 30-pixel rows and 10 letters give a top of (600 - 300) / 2 =
        // 150. When the rows are taller than the view, they start at 0 and run past the bottom.
        return Math.max(0, (getHeight() - itemHeight() * count()) / 2);
    }

    @Override
    protected void select(int i) {
        // Reports the row index, the list position stored as that row's key, and the row's letter.
        mListener.onItemSelect(i, mMap.keyAt(i), mMap.valueAt(i));
    }
}
