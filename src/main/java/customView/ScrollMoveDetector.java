/*
 * Turns touches on a scrollable view into paired move-start and move-stop callbacks. Touch events
 * reach the gesture listener only through mDetector.onTouchEvent, which the owner must call, since
 * nothing here feeds it. Down and scroll report a start and post stopPoller on the main thread.
 * stopPoller compares the view's position with its last reading and reports a stop once two
 * readings match. A fling reports a start, drops any pending poll and starts mFlingDetector; with
 * the first constructor, that detector's onFlingEnd reports the stop. isPolling, previousItem and
 * previousPos are shared by the listener and the poller.
 */
package customView;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import kl.toolkit.view.FlingDetector;

public class ScrollMoveDetector {
    public GestureDetector mDetector;
    /**
     * Supplies the watched view (mView) that the poller reads. It is cancelled on touch-down and
     * started on fling.
     */
    FlingDetector mFlingDetector;
    ScrollMoveListener mCallback;
    Context mContext;

    public ScrollMoveDetector(Context context, View scrollableParentView, ScrollMoveListener callback) {
        FlingDetector flingDetector = new FlingDetector(scrollableParentView);
        flingDetector.setOnFlingListener(new FlingDetector.FlingListener() {
            @Override
            public void onFlingEnd() {
                mCallback.onMoveStop();
            }
        });
        mDetector = new GestureDetector(context, mListener);
        mFlingDetector = flingDetector;
        mContext = context;
        mCallback = callback;
        init();
    }

    public ScrollMoveDetector(Context context, FlingDetector flingDetector, ScrollMoveListener callback) {
        mFlingDetector = flingDetector;
        mContext = context;
        mCallback = callback;
        init();
    }

    /**
     * True while a stopPoller run is pending, so down and scroll never post a second one.
     */
    boolean isPolling = false;
    /**
     * The last reading: the scroll offset, or for an AdapterView the top of its first child.
     */
    int previousPos = 0;

    private void init() {
        mDetector = new GestureDetector(mContext, mListener);
        // With long press off, a held finger produces no long-press callback and the gesture can
        // still become a scroll.
        mDetector.setIsLongpressEnabled(false);
        // Posting to the main looper runs the poller on the UI thread, where the view's position
        // is read.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    Handler mainHandler;
    GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.e("klllll", "detector onDown");
            mCallback.onMoveStart();
            // Even a touch that never scrolls starts a poll, so onMoveStop still follows
            // onMoveStart; the flag keeps onScroll from starting a second one. Touching down also
            // cancels a running fling.
            if (!isPolling) {
                isPolling = true;
                mainHandler.postDelayed(stopPoller, 100);
            }
            mFlingDetector.cancel();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e("klllll", "onScroll");
            mCallback.onMoveStart();
            if (!isPolling) {
                isPolling = true;
                mainHandler.postDelayed(stopPoller, 100);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e("klllll", "onFling");
            mCallback.onMoveStart();
            // The stop now comes from the fling detector, so the pending poll is removed and the
            // flag cleared.
            isPolling = false;
            mainHandler.removeCallbacks(stopPoller);
            mFlingDetector.start();
            return false;
        }
    };

    public interface ScrollMoveListener {
        void onMoveStart();

        void onMoveStop();
    }

    /**
     * For an AdapterView, the first visible position from the last reading.
     */
    int previousItem;
    // Polls the scroll position until it stops changing, then reports the stop
    final Runnable stopPoller = new Runnable() {

        @Override
        public void run() {
            View parentView = mFlingDetector.mView;
            // An AdapterView moves its children rather than its own scroll offset, so its position
            // is the first visible item plus that child's top.
            if (parentView instanceof AdapterView) {
                int item = ((AdapterView) parentView).getFirstVisiblePosition();
                View v = ((AdapterView) parentView).getChildAt(0);
                // With no children, top stays 0.
                int top = 0;
                if (v != null) {
                    top = v.getTop();
                }
                // If the list has not moved since the last reading, for example still at item 3
                // with top -20, the stop is reported on this run. If it now reads item 4 with top
                // -5, those values are stored and checked again 400 ms later.
                if (item == previousItem && top == previousPos) {
                    mCallback.onMoveStop();
                    isPolling = false;
                } else {
                    previousItem = item;
                    previousPos = top;
                    mainHandler.postDelayed(this,
                            400);
                }
            } else {
                // Other views compare getScrollY with the last value every 100 ms. For example,
                // 250 followed by 250 reports the stop.
                int curPos = mFlingDetector.mView.getScrollY();
                if (curPos == previousPos) {
                    mCallback.onMoveStop();
                    isPolling = false;
                } else {
                    previousPos = curPos;
                    mainHandler.postDelayed(this, 100);
                }
            }
        }
    };

}
