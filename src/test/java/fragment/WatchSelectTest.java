package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activity.FilterActivity;
import activity.FilterResultActivity;
import activity.MainFrame;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.calvera.wb2014.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import kl.toolkit.view.IndexsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WatchSelectTest {
    MainFrame main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        main = Robolectric.buildActivity(MainFrame.class, new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 1)).setup().get();
    }

    /** The first view under root that shows this text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView tv = find(((ViewGroup) root).getChildAt(i), text);
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }

    /** Waits for the result grid of a FilterResultActivity and gives the titles it shows. */
    static String shown(FilterResultActivity result) throws Exception {
        final GridView grid = (GridView) result.findViewById(R.id.watch_grids);
        StandIn.await("results", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        StandIn.settle(100);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            sb.append(((TextView) cell.findViewById(R.id.watch_series)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void brandsOpenTheirWatches() throws Exception {
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.brand_list);
        StandIn.await("brands", () -> list.getExpandableListAdapter().getGroupCount() == 9);
        StandIn.settle(100);
        // the recommended grid, then the letter groups
        assertEquals("热门", ((TextView) list.getChildAt(0)).getText());
        View hot = find(list.getChildAt(1), "赫尔维");
        assertEquals("A", ((TextView) list.getChildAt(2)).getText());
        // the letter bar: H selects its group
        ViewGroup parent = (ViewGroup) list.getParent();
        IndexsView bar = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof IndexsView) bar = (IndexsView) parent.getChildAt(i);
        }
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 7.5f / 26, 0));
        assertEquals("H", ((TextView) main.findViewById(R.id.tv)).getText());
        StandIn.settle(100);
        assertEquals("H", ((TextView) list.getChildAt(0)).getText());
        // a recommended brand: its watches, under the default title
        hot.performClick();
        FilterResultActivity result = StandIn.next(main, FilterResultActivity.class);
        assertEquals("筛选", result.getActionBar().getTitle());
        assertEquals("HP3001 HE3002 HP3003", shown(result));
        // a brand of the list: its watches under its name
        list.performItemClick(list.getChildAt(1), list.getFirstVisiblePosition() + 1, 0);
        result = StandIn.next(main, FilterResultActivity.class);
        assertEquals("赫尔维", result.getActionBar().getTitle());
        assertEquals("HP3001 HE3002 HP3003", shown(result));
    }

    @Test
    public void hotTagsAndMoreFilters() throws Exception {
        main.findViewById(R.id.toggle_tab).findViewById(R.id.right_tab).performClick();
        final GridView tags = (GridView) main.findViewById(R.id.hottags);
        StandIn.await("tags", () -> tags.getAdapter() != null && tags.getChildCount() == 9);
        // a long price tag is shortened
        TextView tag = find(tags, "1万-3万");
        tags.performItemClick(tag, tags.indexOfChild(tag), 0);
        FilterResultActivity result = StandIn.next(main, FilterResultActivity.class);
        assertEquals("10,000-30,000", result.getActionBar().getTitle());
        assertEquals("BM101 KX501 DL01 DL02 BS201 KX502", shown(result));

        main.findViewById(R.id.toMoreFilter).performClick();
        StandIn.next(main, FilterActivity.class);
    }

    @Test
    public void filterBySections() throws Exception {
        main.findViewById(R.id.toggle_tab).findViewById(R.id.right_tab).performClick();
        StandIn.settle(100);
        main.findViewById(R.id.toMoreFilter).performClick();
        FilterActivity filter = StandIn.next(main, FilterActivity.class);
        ViewGroup acc = (ViewGroup) filter.findViewById(R.id.filter_accordion);
        final View brands = acc.getChildAt(3);
        StandIn.await("brands", () -> ((StickyGridHeadersBaseAdapterWrapper) ((GridView) brands).getAdapter())
                .getWrappedAdapter().getCount() == 11);
        String[] picks = {"男士", "百蒙", "10000-30000", "自动机械", "商务"};
        for (int i = 0; i < 5; i++) {
            acc.getChildAt(2 * i).performClick();
            StandIn.settle(50);
            find(acc.getChildAt(2 * i + 1), picks[i]).performClick();
        }
        View toResult = filter.findViewById(R.id.filter_result);
        toResult.performClick();
        FilterResultActivity result = StandIn.next(filter, FilterResultActivity.class);
        assertEquals("男士,百蒙,10000-30000,自动机械,商务", result.getActionBar().getTitle());
        assertEquals("BM101", shown(result));
        // unselect all: the section titles come back and the buttons are off
        filter.findViewById(R.id.filter_unselect_all).performClick();
        assertEquals("人群", ((TextView) acc.getChildAt(0).findViewById(R.id.group_title)).getText());
        assertEquals("品牌", ((TextView) acc.getChildAt(2).findViewById(R.id.group_title)).getText());
        assertTrue(!toResult.isEnabled());
    }
}
