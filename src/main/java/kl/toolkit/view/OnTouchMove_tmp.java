/*
 * On down it records the finger's raw position and the view's x and y. Each move sets the view to
 * that start plus the finger's raw offset, clamped to the outer rect.
 */
package kl.toolkit.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the touched view with the finger, kept inside the outer rect (in the parent's
 * coordinates) when one is set. Raw screen coordinates are used, so a touch delegate that moves
 * the event does not disturb the drag.
 */
public class OnTouchMove_tmp implements View.OnTouchListener {
    private Rect mRectOuter;
    private float mDownRawX, mDownRawY, mStartX, mStartY;

    public void setRect_restrict_outer(Rect rect) {
        mRectOuter = rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = v.getX();
                mStartY = v.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a view at x 100 that is dragged 30 px to the right lands at 130,
                // however far the view itself has moved under the finger.
                float x = mStartX + event.getRawX() - mDownRawX;
                float y = mStartY + event.getRawY() - mDownRawY;
                if (mRectOuter != null) {
                    // Keeps the view's left edge between left and right minus the view's width.
                    // With left 0, right 300 and width 50, x ranges from 0 to 250. A rect narrower
                    // than the view pins it to left.
                    x = Math.max(mRectOuter.left, Math.min(x, mRectOuter.right - v.getWidth()));
                    y = Math.max(mRectOuter.top, Math.min(y, mRectOuter.bottom - v.getHeight()));
                }
                v.setX(x);
                v.setY(y);
                break;
        }
        // Consuming every event, down included, keeps the moves coming to this listener.
        return true;
    }
}
