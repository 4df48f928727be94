package kl.toolkit.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TryInViewTest {
    @Test
    public void theCentreFollowsADragOverSeveralMoves() {
        TryInView view = new TryInView(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        // the finger goes from x 100 to 110 and 120; the view moves along, so in its own
        // coordinates the second move is at 110 again
        float[] xs = {100, 110, 110};
        for (int i = 0; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        }
        assertEquals(20f, view.getX(), 0.01f);
        assertEquals(220f, view.getCentreX(), 0.01f);
    }
}
