/*
 * Draws a light grey line one pixel wide on the right edge, after the text; each constructor sets
 * the colour.
 */
package customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a thin line on its right edge, the column divider of the compare table.
 */
public class BorderTextView extends TextView {
    private final Paint mPaint = new Paint();

    public BorderTextView(Context context) {
        super(context);
        mPaint.setColor(0xffdddddd);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xffdddddd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the line lies over the background and the text; it covers
        // the last pixel column, x from width-1 to width.
        canvas.drawRect(getWidth() - 1, 0, getWidth(), getHeight(), mPaint);
    }
}
