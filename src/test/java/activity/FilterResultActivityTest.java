package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvera.wb2014.R;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FilterResultActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** The models the grid shows, in order. */
    static String models(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            sb.append(((TextView) cell.findViewById(R.id.watch_series)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Flings the grid up, as a finger does to reach its end, and lets the fling run. */
    static void flingUp(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y - i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y - 240, 0));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void deepLinkSortAndLoadMore() throws Exception {
        Uri uri = Uri.parse("dabiaoge://watchselect?filters=" + URLEncoder.encode("{\"attr_crowd\":\"男士\"}", "UTF-8"));
        FilterResultActivity a = Robolectric.buildActivity(FilterResultActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        final GridView grid = (GridView) a.findViewById(R.id.watch_grids);
        StandIn.await("first page", () -> grid.getAdapter().getCount() == 10);
        assertEquals("筛选", a.getActionBar().getTitle());
        // by sales, then the next page at the end of the list
        assertEquals("MC30 XG10 XD20 BM101 KX501 HP3001 BS201 AO1001 KX502 HP3003", models(grid));
        flingUp(grid);
        StandIn.await("next page", () -> grid.getAdapter().getCount() == 12);
        assertTrue(models(grid).endsWith("HP3003 AC2001 TK88"));
        // by price, highest first, from the first page again
        a.findViewById(R.id.toggle_tab).findViewById(R.id.right_tab).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cover).getVisibility());
        a.findViewById(R.id.price_desc).performClick();
        StandIn.await("by price", () -> models(grid).startsWith("AC2001 TK88 HP3003 AO1001 HP3001"));
        assertEquals(10, grid.getAdapter().getCount());
        a.findViewById(R.id.price_asc).performClick();
        StandIn.await("by price", () -> models(grid).startsWith("MC30 XG10 XD20 KX501 BM101"));
    }
}
