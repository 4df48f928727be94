/*
 * Widens the touch area of small children. One ExpandedAreas delegate per parent holds every
 * registered child with its margin. On each ACTION_DOWN it picks the first visible child whose
 * widened rectangle holds the touch, then forwards the rest of that gesture to a plain
 * TouchDelegate built for that child.
 */
package customView;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {
    /**
     * Lets touches up to size pixels around child, inside parent, reach child. A parent may
     * expand several children; the area is taken where the child is at the time of the touch.
     */
    public static void expandTouchArea(View parent, View child, int size) {
        TouchDelegate current = parent.getTouchDelegate();
        // Reuses the parent's ExpandedAreas, so several children can share it; any other delegate
        // already set on the parent is replaced.
        ExpandedAreas areas = current instanceof ExpandedAreas ? (ExpandedAreas) current : new ExpandedAreas(parent);
        areas.add(child, size);
        parent.setTouchDelegate(areas);
    }

    static class ExpandedAreas extends TouchDelegate {
        final View mParent;
        final List<View> mChildren = new ArrayList<>();
        final List<Integer> mSizes = new ArrayList<>();
        TouchDelegate mTarget;

        ExpandedAreas(View parent) {
            // The base delegate gets an empty rectangle and is never used, because onTouchEvent is
            // overridden.
            super(new Rect(), parent);
            mParent = parent;
        }

        void add(View child, int size) {
            // Registering a child a second time only updates its size.
            int i = mChildren.indexOf(child);
            if (i >= 0) {
                mSizes.set(i, size);
            } else {
                mChildren.add(child);
                mSizes.add(size);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The target is chosen only on ACTION_DOWN and later events of the gesture go to it; a
            // down outside every area leaves it null, so the event is not consumed.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mTarget = null;
                for (int i = 0; i < mChildren.size(); i++) {
                    View child = mChildren.get(i);
                    if (child.getVisibility() != View.VISIBLE) {
                        continue;
                    }
                    Rect r = areaInParent(child);
                    // A negative inset grows the rectangle. Example: a 40x40 child at (100,100)
                    // with size 20 accepts touches from (80,80) to (160,160).
                    r.inset(-mSizes.get(i), -mSizes.get(i));
                    if (r.contains((int) event.getX(), (int) event.getY())) {
                        mTarget = new TouchDelegate(r, child);
                        break;
                    }
                }
            }
            return mTarget != null && mTarget.onTouchEvent(event);
        }

        private Rect areaInParent(View child) {
            Rect r = new Rect();
            // A direct child's hit rect is already in parent coordinates. A deeper descendant is
            // mapped through offsetDescendantRectToMyCoords, which needs the parent to be a
            // ViewGroup that contains it.
            if (child.getParent() == mParent) {
                child.getHitRect(r);
            } else {
                r.set(0, 0, child.getWidth(), child.getHeight());
                ((ViewGroup) mParent).offsetDescendantRectToMyCoords(child, r);
            }
            return r;
        }
    }
}
