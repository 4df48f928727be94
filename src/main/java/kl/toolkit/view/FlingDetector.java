/*
 * Sampling runs on the view's message queue through postDelayed, so the listener is called on the
 * UI thread. start takes a baseline sample; mSample then re-posts itself while the position keeps
 * changing and stops after calling onFlingEnd. cancel removes the pending sample.
 */
package kl.toolkit.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tells when a fling of a scrolling view has come to rest: after start() it samples the view's
 * position every 100 ms and reports onFlingEnd() once two samples match.
 */
public class FlingDetector {
    static final int INTERVAL = 100;

    public View mView;
    private FlingListener mListener;
    private int mLastItem, mLastPos;

    public interface FlingListener {
        void onFlingEnd();
    }

    public FlingDetector(View view) {
        mView = view;
    }

    public void setOnFlingListener(FlingListener listener) {
        mListener = listener;
    }

    public void start() {
        // Removing the pending sample first keeps repeated start calls from running two sample
        // chains at once.
        mView.removeCallbacks(mSample);
        // The result is ignored: this sample only records the baseline for the first comparison.
        sampleMoved();
        mView.postDelayed(mSample, INTERVAL);
    }

    public void cancel() {
        mView.removeCallbacks(mSample);
    }

    /**
     * Samples the position (for an AdapterView the first visible item and its top, otherwise
     * scrollY) and tells whether it changed since the last sample.
     */
    private boolean sampleMoved() {
        int item = -1, pos;
        if (mView instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) mView;
            View first = av.getChildAt(0);
            item = av.getFirstVisiblePosition();
            pos = first == null ? 0 : first.getTop();
        } else {
            pos = mView.getScrollY();
        }
        // The item number is compared as well as the top, because after scrolling exactly one row
        // the first child's top can repeat. Example: tops of 0, -40, -55 and -55 at 100 ms steps
        // report the end at the fourth sample, about 300 ms after start.
        boolean moved = item != mLastItem || pos != mLastPos;
        mLastItem = item;
        mLastPos = pos;
        return moved;
    }

    private final Runnable mSample = new Runnable() {
        @Override
        public void run() {
            // onFlingEnd fires once per start; a view that never comes to rest keeps being sampled
            // until cancel.
            if (sampleMoved()) {
                mView.postDelayed(this, INTERVAL);
            } else if (mListener != null) {
                mListener.onFlingEnd();
            }
        }
    };
}
