/*
 * Overlay view that dims the area outside a rect and draws a white outline around it, once
 * setClipRect has given it that rect; before then it draws nothing.
 */
package ixleZo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens everything around the clip rect and outlines it.
 */
public class CoverPlate extends View {
    private final Paint mShade = new Paint(), mLine = new Paint();
    private final Rect mRect = new Rect();
    private boolean mHasRect;

    public CoverPlate(Context context) {
        super(context);
        init();
    }

    public CoverPlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // ARGB colour: semi-transparent black, so the picture underneath stays visible.
        mShade.setColor(0x99000000);
        mLine.setColor(Color.WHITE);
        mLine.setStyle(Paint.Style.STROKE);
        mLine.setStrokeWidth(2);
    }

    public void setClipRect(ClipRect clip) {
        // Uses the clip's coordinates as this view's pixels. For example, x 10, y 20 and size
        // 480x360 give left 10, top 20, right 490 and bottom 380.
        mRect.set(clip.x, clip.y, clip.x + clip.size.w, clip.y + clip.size.h);
        mHasRect = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mHasRect) {
            return;
        }
        int w = getWidth(), h = getHeight();
        // The top and bottom bands span the full width, and the side bands fill only the space
        // between them, so no area is shaded twice and the corners stay a single shade.
        canvas.drawRect(0, 0, w, mRect.top, mShade);
        canvas.drawRect(0, mRect.bottom, w, h, mShade);
        canvas.drawRect(0, mRect.top, mRect.left, mRect.bottom, mShade);
        canvas.drawRect(mRect.right, mRect.top, w, mRect.bottom, mShade);
        // The 2 px stroke is centred on the rect edge, so half of it lies inside the rect and half
        // over the shade.
        canvas.drawRect(mRect, mLine);
    }
}
