/*
 * Draws count() rows of equal height starting at top(), one character per row, and maps the
 * touch's y to a row index clamped into range. count, charAt, hasEntries, itemHeight, top and
 * select are the hooks a subclass overrides to change which letters appear and how a selection is
 * reported. A row is reported only when the finger moves onto a different row, and the bar shows a
 * tint while a finger is down.
 */
package kl.toolkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z letter bar. The map holds the letters that have entries, keyed by letter number
 * (A is 0); the others are drawn greyed. Touching a letter reports its number, its position in the
 * map (-1 when absent) and the letter; in() and out() tell when a touch starts and ends.
 */
public class IndexsView extends View {
    public interface onItemSelectListener {
        void onItemSelect(int index, int key, char c);

        void in();

        void out();
    }

    /**
     * Keyed by letter number; setMap replaces the reference rather than copying the map.
     */
    protected SparseArray<Character> mMap = new SparseArray<>();
    protected onItemSelectListener mListener;
    protected float mCharSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The row under the finger, or -1 when no touch is active.
     */
    private int mSelected = -1;

    public IndexsView(Context context) {
        super(context);
    }

    public IndexsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMap(SparseArray<Character> map) {
        mMap = map;
        invalidate();
    }

    public void setOnItemSelectListener(onItemSelectListener listener) {
        mListener = listener;
    }

    protected int count() {
        return 26;
    }

    protected char charAt(int i) {
        return (char) ('A' + i);
    }

    protected boolean hasEntries(int i) {
        return mMap.indexOfKey(i) >= 0;
    }

    protected float itemHeight() {
        // Example: a view 520 pixels high gives 20 pixels per letter. The result is 0 when there
        // are no rows.
        return count() == 0 ? 0 : (float) getHeight() / count();
    }

    /** Where the first letter starts. */
    protected float top() {
        return 0;
    }

    protected void select(int i) {
        // For a letter absent from the map, indexOfKey gives a negative value, not a map position.
        mListener.onItemSelect(i, mMap.indexOfKey(i), charAt(i));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelected >= 0) {
            canvas.drawColor(0x22000000);
        }
        float h = itemHeight();
        // Without an explicit size, the text is 70% of a row, which is 14 px for 20-pixel rows.
        mPaint.setTextSize(mCharSize > 0 ? mCharSize : h * 0.7f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < count(); i++) {
            mPaint.setColor(hasEntries(i) ? Color.DKGRAY : Color.LTGRAY);
            // ascent is negative, so this centres the glyph's box in the row. With h 20, ascent
            // -13 and descent 3, the baseline sits (20 + 13 - 3) / 2 = 15 px below the row's top.
            float baseline = top() + h * i + (h - fm.ascent - fm.descent) / 2;
            canvas.drawText(String.valueOf(charAt(i)), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up and cancel end the gesture even when there are no rows, so out() can follow a down
        // that never called in().
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSelected = -1;
            invalidate();
            if (mListener != null) {
                mListener.out();
            }
            return true;
        }
        if (count() == 0 || itemHeight() <= 0) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (mListener != null) {
                mListener.in();
            }
            invalidate();
        }
        // Example: with 20-pixel rows and top 0, y = 75 gives row 3, letter D. Touches above or
        // below the bar clamp to the first or last row.
        int i = (int) ((event.getY() - top()) / itemHeight());
        i = Math.max(0, Math.min(i, count() - 1));
        // Sliding within one row reports it once. The first row of a gesture is always reported,
        // because the previous gesture's end reset mSelected to -1.
        if (i != mSelected) {
            mSelected = i;
            if (mListener != null) {
                select(i);
            }
        }
        // Returning true on every path claims the whole gesture, so move and up events keep
        // arriving.
        return true;
    }
}
