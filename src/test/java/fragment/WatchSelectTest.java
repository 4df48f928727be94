/*
 * Drives MainFrame on its second tab against StandIn: it waits for brand lists, tag grids and
 * filter sections to fill, clicks or taps them, and checks the FilterResultActivity that
 * StandIn.next hands back. setUp starts StandIn before open, so the loads a new frame begins have
 * a server to answer them. The static helpers keep no state. find and child look views up, models
 * reads a grid's model names, and tap and flingUp feed synthetic touch events. shown and pick
 * build on these to read a result screen or work one filter section. Every result check goes
 * through shown, which waits for a non-empty grid before reading it.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.FilterActivity;
import activity.FilterResultActivity;
import activity.MainFrame;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TableRow;
import android.widget.TextView;

import bll.Configuration;

import com.calvera.wb2014.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import java.time.Duration;

import kl.toolkit.view.IndexsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

import wb2014.bean.Brand;

/** Jobs J11 to J13 from tab 1, against the stand-in server; the helpers serve the other job tests too. */
@RunWith(RobolectricTestRunner.class)
public class WatchSelectTest {
    /**
     * The frame setUp opens for each test; brandsBeforeTheRecommendedOnes opens a second one of
     * its own after changing an endpoint.
     */
    MainFrame main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        main = open();
    }

    static MainFrame open() {
        // setup() runs the activity through create, start and resume, and AP_selectedIndex 1 picks
        // the tab under test.
        return Robolectric.buildActivity(MainFrame.class, new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 1)).setup().get();
    }

    /** The first view under root that shows this text, or null. */
    public static TextView find(View root, String text) {
        // The search is depth-first and pre-order: a view is tested before its children, and
        // children go in index order, so the first match in that order wins. The text argument
        // must not be null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Because instanceof is tested in the loop condition, a plain View ends the search at once
        // and no children are visited.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView tv = find(((ViewGroup) root).getChildAt(i), text);
            if (tv != null) {
                return tv;
            }
        }
        return null;
    }

    /** The direct child of that class. */
    public static View child(ViewGroup parent, Class<?> type) {
        // Only direct children are checked, nothing deeper; isInstance also accepts subclasses of
        // type, and null comes back when nothing matches.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    /** The models a watch grid shows, in order. */
    public static String models(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh with a null convertView, so the result does not depend on
            // what the grid has laid out or recycled; every cell must hold a TextView with id
            // watch_series.
            View cell = grid.getAdapter().getView(i, null, grid);
            // Names are joined by single spaces with none before the first, so three cells give a
            // string such as "HP3001 HE3002 HP3003".
            sb.append(i == 0 ? "" : " ").append(((TextView) cell.findViewById(R.id.watch_series)).getText());
        }
        return sb.toString();
    }

    public static void tap(View v, float x, float y) {
        // Down and up share the down time t and the same point, and the up comes 50 ms later; x
        // and y are in v's own coordinates.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Flings a list up, as a finger does to reach its end, and lets the fling run. */
    public static void flingUp(View v) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at x 50, ten pixels above v's bottom edge.
        float y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Five moves, 10 ms apart and each 40 pixels above the last, reach y - 200 at t + 50. The
        // up at t + 60 lands 40 pixels further, at y - 240, so the finger is still moving when it
        // lifts.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y - i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y - 240, 0));
        // A hundred idle steps of 16 ms move the main looper on 1.6 seconds, frame by frame, so
        // the fling animation can run out.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The models that the result screen lists once they came. */
    static String shown(FilterResultActivity result) throws Exception {
        final GridView grid = (GridView) result.findViewById(R.id.watch_grids);
        // This waits for an adapter holding at least one model, because the results reach the grid
        // only after the activity has started.
        StandIn.await("results", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return models(grid);
    }

    @Test
    public void brands() throws Exception {
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.brand_list);
        // Nine groups are 热门 and eight letter groups, the last of them X, as
        // brandsBeforeTheRecommendedOnes checks.
        StandIn.await("brands", () -> list.getExpandableListAdapter().getGroupCount() == 9);
        // The short settle lets the list lay out its children before getChildAt is used.
        StandIn.settle(100);
        // the recommended grid, then the letter groups
        assertEquals("热门", ((TextView) list.getChildAt(0)).getText());
        // The recommended view is kept now, because after the letter-bar jump child 1 is a
        // different row.
        View hot = find(list.getChildAt(1), "赫尔维");
        assertEquals("A", ((TextView) list.getChildAt(2)).getText());
        // the letter bar: H brings its group up
        View bar = child((ViewGroup) list.getParent(), IndexsView.class);
        // The y is the middle of the eighth of 26 equal bands of the bar's height (7.5 / 26),
        // which is the band of H when A is the first.
        tap(bar, 5, bar.getHeight() * 7.5f / 26);
        StandIn.settle(100);
        // After the jump, the H header is the first visible child.
        assertEquals("H", ((TextView) list.getChildAt(0)).getText());
        // a recommended brand: its watches under the default title
        hot.performClick();
        FilterResultActivity result = StandIn.next(main, FilterResultActivity.class);
        // A recommended brand leaves the default title 筛选 in place.
        assertEquals("筛选", result.getActionBar().getTitle());
        assertEquals("HP3001 HE3002 HP3003", shown(result));
        // a brand of the list: its watches under its name
        list.performItemClick(list.getChildAt(1), list.getFirstVisiblePosition() + 1, 0);
        result = StandIn.next(main, FilterResultActivity.class);
        // A brand picked from its letter group puts its own name in the title; the models match
        // those of the recommended entry, since both are 赫尔维.
        assertEquals("赫尔维", result.getActionBar().getTitle());
        assertEquals("HP3001 HE3002 HP3003", shown(result));
    }

    /** Without recommended brands yet, 热门 still heads the list and the last letter shows. */
    @Test
    public void brandsBeforeTheRecommendedOnes() throws Exception {
        // REC_BRANDS is pointed at port 9 on the loopback address, where StandIn does not answer,
        // and this is done before a new frame is opened so its request uses it.
        Configuration.NetApi.REC_BRANDS = "127.0.0.1:9/v1/brand/rec";
        MainFrame other = open();
        final ExpandableListView list = (ExpandableListView) other.findViewById(R.id.brand_list);
        // The group count is still nine, because the 热门 group stays even without its brands.
        StandIn.await("brands", () -> list.getExpandableListAdapter().getGroupCount() == 9);
        // Group 8, the last of the nine, is X.
        assertEquals("X", list.getExpandableListAdapter().getGroup(8));
    }

    @Test
    public void hotTags() throws Exception {
        // The right tab of the toggle brings up the hot tag grid.
        main.findViewById(R.id.toggle_tab).findViewById(R.id.right_tab).performClick();
        final GridView tags = (GridView) main.findViewById(R.id.hottags);
        // Nine tag children must be laid out and not only loaded, because find searches the grid's
        // children.
        StandIn.await("tags", () -> tags.getAdapter() != null && tags.getChildCount() == 9);
        // a long price tag is shortened; it opens the watches in that range
        TextView tag = find(tags, "1万-3万");
        // The tag's child index stands in as its position; this matches the adapter position only
        // while the grid shows from its first item.
        tags.performItemClick(tag, tags.indexOfChild(tag), 0);
        FilterResultActivity result = StandIn.next(main, FilterResultActivity.class);
        // The title gives the full range, 10,000-30,000, where the tag itself shows the shorter
        // 1万-3万.
        assertEquals("10,000-30,000", result.getActionBar().getTitle());
        assertEquals("BM101 KX501 DL01 DL02 BS201 KX502", shown(result));
        main.findViewById(R.id.toMoreFilter).performClick();
        StandIn.next(main, FilterActivity.class);
    }

    /** Opens a filter section and picks a tag, which has to lie on the screen. */
    static void pick(ViewGroup acc, int section, String text) throws Exception {
        // The accordion alternates headers and bodies: section n has its header at child 2n and
        // its tag body at child 2n + 1, so section 2 uses children 4 and 5. Clicking the header
        // opens the body, and the settle lets it lay out.
        acc.getChildAt(2 * section).performClick();
        StandIn.settle(50);
        TextView tag = find(acc.getChildAt(2 * section + 1), text);
        // on the screen, and a row of tags starts at the section's left edge
        int[] at = new int[2];
        tag.getLocationOnScreen(at);
        View row = (View) tag.getParent();
        // The tag must have a width and end within the accordion's width, and a TableRow holding
        // it must start at x 0; the assertion message names the tag that failed.
        assertTrue(text, tag.getWidth() > 0 && at[0] + tag.getWidth() <= acc.getWidth()
                && (!(row instanceof TableRow) || row.getLeft() == 0));
        tag.performClick();
        // A picked tag replaces the text of the section header's group_title.
        assertEquals(text, ((TextView) acc.getChildAt(2 * section).findViewById(R.id.group_title)).getText());
    }

    @Test
    public void filterBySections() throws Exception {
        main.findViewById(R.id.toggle_tab).findViewById(R.id.right_tab).performClick();
        StandIn.settle(100);
        main.findViewById(R.id.toMoreFilter).performClick();
        FilterActivity filter = StandIn.next(main, FilterActivity.class);
        ViewGroup acc = (ViewGroup) filter.findViewById(R.id.filter_accordion);
        // Child 3 is the body of section 1, the brand grid.
        final GridView brands = (GridView) acc.getChildAt(3);
        // Eleven brands are the three recommended ones plus one for each of the eight letters, as
        // the expected string below shows.
        StandIn.await("brands", () -> ((StickyGridHeadersBaseAdapterWrapper) brands.getAdapter())
                .getWrappedAdapter().getCount() == 11);
        // 热门 over the recommended brands, then each letter over its own brands
        StickyGridHeadersBaseAdapter grid = ((StickyGridHeadersBaseAdapterWrapper) brands.getAdapter()).getWrappedAdapter();
        StringBuilder sections = new StringBuilder();
        // pos keeps counting across headers: header h covers the getCountForHeader(h) items after
        // those of earlier headers, so 热门 takes items 0 to 2 and A takes item 3.
        for (int h = 0, pos = 0; h < grid.getNumHeaders(); h++) {
            sections.append(((TextView) grid.getHeaderView(h, null, brands).findViewById(android.R.id.text1)).getText());
            for (int n = grid.getCountForHeader(h); n > 0; n--, pos++) {
                sections.append(' ').append(((Brand) grid.getItem(pos)).getBrand_chs_title());
            }
            // A space follows every section, including the last, so the expected string ends with
            // one.
            sections.append(' ');
        }
        assertEquals("热门 奥瑞尔 百蒙 赫尔维 A 奥瑞尔 B 百蒙 D 朵里安 H 赫尔维 K 克罗尼 M 美里典 T 天马 X 星岚 ",
                sections.toString());
        // crowd, brand, price, movement, style; the price is in its second row
        String[] picks = {"男士", "赫尔维", "30000-", "自动机械", "商务"};
        for (int i = 0; i < 5; i++) {
            // Section i gets picks[i], so the title below joins the picks in section order.
            pick(acc, i, picks[i]);
        }
        View toResult = filter.findViewById(R.id.filter_result);
        toResult.performClick();
        FilterResultActivity result = StandIn.next(filter, FilterResultActivity.class);
        assertEquals("男士,赫尔维,30000-,自动机械,商务", result.getActionBar().getTitle());
        // Only HP3003 meets all five picks.
        assertEquals("HP3003", shown(result));
        // unselect all: the section titles come back and the buttons are off
        filter.findViewById(R.id.filter_unselect_all).performClick();
        // Unselecting puts back each header's own section title.
        assertEquals("人群", ((TextView) acc.getChildAt(0).findViewById(R.id.group_title)).getText());
        assertEquals("品牌", ((TextView) acc.getChildAt(2).findViewById(R.id.group_title)).getText());
        // With nothing picked, the result button is off.
        assertFalse(toResult.isEnabled());
        // the second rows of price, movement and style
        pick(acc, 2, "30000-");
        pick(acc, 3, "光动能");
        pick(acc, 4, "正装");
        toResult.performClick();
        result = StandIn.next(filter, FilterResultActivity.class);
        // The terms extra holds only the three sections picked since the unselect, keyed by
        // section and in the order picked.
        assertEquals("{\"attr_price\":\"30000-\",\"attr_machine\":\"光动能\",\"attr_place\":\"正装\"}",
                result.getIntent().getStringExtra(FilterResultActivity.AP_FILTER_TERMS));
    }
}
