/*
 * Exercises custom views that hold no content yet, the scroll detector's stop callback, and
 * LazyViewPager's page removal, all on a plain Activity. layout measures a view and lays it out at
 * exactly 480 by 800, giving drawing and paging a size to work with.
 */
package customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.view.ImageViewLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void viewsWithoutContentYetTakeTapsAndDraws() {
        // the brand group holds the brand list
        FilterView filter = new FilterView(activity);
        // Group 1, child 0 is the brand list, which is itself a ListView.
        assertTrue(filter.getExpandableListAdapter().getChild(1, 0) instanceof ListView);

        // A banner slider with no pages takes a click without throwing.
        new ViewSliderForBanner(activity).performClick();

        ImageViewDiskLoaderAutoFit2 image = new ImageViewDiskLoaderAutoFit2(activity);
        layout(image);
        // Drawn with no source set, onto a bitmap the size of the layout.
        image.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // a picture shown from the cache is not the view's to recycle
        Bitmap shared = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        image.setImageBitmap(shared);
        // Setting a source that does not exist replaces the shown bitmap, and that must not
        // recycle the shared one.
        image.setSource(activity.getCacheDir() + "/none.jpg");
        assertFalse(shared.isRecycled());
    }

    @Test
    public void aTouchThenADragReportOneStop() {
        final int[] stops = {0};
        ScrollMoveDetector detector = new ScrollMoveDetector(activity, new View(activity),
                new ScrollMoveDetector.ScrollMoveListener() {
                    public void onMoveStart() {
                    }

                    public void onMoveStop() {
                        stops[0]++;
                    }
                });
        long t = SystemClock.uptimeMillis();
        // Events go straight to mDetector, so the view's own touch handling is not involved.
        detector.mDetector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A 60-pixel move, 20 ms after the down, makes the drag.
        detector.mDetector.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 160, 0));
        // Running the main looper a second ahead lets any delayed stop fire; the touch and the
        // drag together must give exactly one stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, stops[0]);
    }

    @Test
    public void aPageOfAnEmptiedPagerIsTheOneRemoved() {
        LazyViewPager pager = new LazyViewPager(activity);
        activity.setContentView(pager);
        ImageViewLoader first = new ImageViewLoader(activity);
        // A key with an empty path is enough, because the test checks only which views are pages.
        pager.addImageViewLoader(first, new ImgCache.ImgKey("", -1, -1));
        layout(pager);
        // clear empties the pager, then three new pages take its place.
        pager.clear();
        for (int i = 0; i < 3; i++) {
            pager.addImageViewLoader(new ImageViewLoader(activity), new ImgCache.ImgKey("", -1, -1));
        }
        layout(pager);
        // Moving to the last page without animation and laying out again lets the pager drop
        // children; the first page, already cleared, must not be among them.
        pager.setCurrentItem(2, false);
        layout(pager);
        assertEquals(-1, pager.indexOfChild(first));
    }
}
