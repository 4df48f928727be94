/*
 * Checks two toolkit views: that TryInView follows a drag spread over several moves, and which
 * horizontal lines VertialCliperView draws for its min and max rects.
 */
package kl.toolkit.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ToolkitViewsTest {
    @Test
    public void theCentreFollowsADragOverSeveralMoves() {
        TryInView view = new TryInView(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        // the finger goes from x 100 to 110 and 120; the view moves along, so in its own
        // coordinates the second move is at 110 again
        float[] xs = {100, 110, 110};
        // The first event is the down and the rest are moves, 1 ms apart and all at y 100.
        for (int i = 0; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        }
        // x ends at 20, two steps of 10, because each move lies 10 pixels past the down point at
        // 100 in the view's own coordinates.
        assertEquals(20f, view.getX(), 0.01f);
        assertEquals(220f, view.getCentreX(), 0.01f);
    }

    @Test
    public void theClipperMarksItsLimitsWithLevelLines() {
        VertialCliperView view = new VertialCliperView(RuntimeEnvironment.getApplication());
        view.setMinRect(new Rect(0, 500, 480, 1300));
        view.setMaxRect(new Rect(0, 100, 480, 1700));
        view.setClipRect(new Rect(0, 300, 480, 1500));
        view.layout(0, 0, 480, 1800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 1800, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        StringBuilder ys = new StringBuilder();
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
            // A horizontal line adds its y and any other line adds -1, so the string lists every
            // drawn line in order.
            ys.append(line.startY == line.stopY ? (int) line.startY : -1).append(' ');
        }
        // Only the min rect's edges, 500 and 1300, and then the max rect's, 100 and 1700, are
        // drawn; the clip rect's 300 and 1500 draw no line.
        assertEquals("500 1300 100 1700 ", ys.toString());
    }
}
