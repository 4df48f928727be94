/*
 * Tracks a two-finger twist and reports each move's angle change to one listener. When a second
 * finger goes down, it records the angle of the line from pointer 0 to pointer 1, with both points
 * mapped through the view's matrix. Each later move takes the difference from that baseline, wraps
 * it into -180..180, stores it for getAngle() and calls the listener. Any finger lifting or a
 * cancel stops tracking until exactly two fingers are down again.
 */
package kl.toolkit.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger twist detector. The finger points are mapped through the view's own transform, so
 * the angle stays right while the listener rotates the view. getAngle() gives the change since
 * the last report in degrees, positive when the fingers turn anticlockwise.
 */
public class RotationGestureDetector {
    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    private final View mView;
    private final OnRotationGestureListener mListener;
    private float mAngle, mLastAngle;
    private boolean mRotating;

    public RotationGestureDetector(View view, OnRotationGestureListener listener) {
        mView = view;
        mListener = listener;
    }

    public float getAngle() {
        return mAngle;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the step up to exactly two pointers sets the baseline, so a third finger
                // going down neither restarts nor resets tracking.
                if (event.getPointerCount() == 2) {
                    mLastAngle = fingerAngle(event);
                    mRotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRotating && event.getPointerCount() >= 2) {
                    float angle = fingerAngle(event);
                    // The delta is previous minus current, with a wrap for crossing the atan2
                    // seam: last 170 and new -170 give 340, which wraps to -20.
                    mAngle = mLastAngle - angle;
                    if (mAngle > 180) {
                        mAngle -= 360;
                    } else if (mAngle < -180) {
                        mAngle += 360;
                    }
                    // The baseline moves after every report, so each listener call sees only the
                    // change since the previous move, not the total twist.
                    mLastAngle = angle;
                    mListener.OnRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Tracking stops even if two or more fingers are still down; it resumes only when
                // a later pointer-down brings the count back to exactly two.
                mRotating = false;
                break;
        }
    }

    private float fingerAngle(MotionEvent e) {
        // Only pointer indices 0 and 1 are used, so with three fingers the third is ignored.
        float[] p = {e.getX(0), e.getY(0), e.getX(1), e.getY(1)};
        mView.getMatrix().mapPoints(p);
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
