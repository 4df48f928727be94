package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.wb2014.R;

import customView.PinnedHeaderAdapter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {
    MainFrame main;
    GridView grid;

    /** From the brands tab, the watches of the hot brand 赫尔维 (HP3001 HE3002 HP3003). */
    FilterResultActivity helvet() throws Exception {
        main = Robolectric.buildActivity(MainFrame.class, new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 1)).setup().get();
        final ExpandableListView brands = (ExpandableListView) main.findViewById(R.id.brand_list);
        StandIn.await("brands", () -> brands.getExpandableListAdapter().getGroupCount() == 9);
        StandIn.settle(100);
        fragment.WatchSelectTest.find(brands.getChildAt(1), "赫尔维").performClick();
        FilterResultActivity result = StandIn.next(main, FilterResultActivity.class);
        grid = (GridView) result.findViewById(R.id.watch_grids);
        StandIn.await("watches", () -> grid.getChildCount() == 3);
        return result;
    }

    static String count(View button) {
        return button.getVisibility() != View.VISIBLE ? "hidden"
                : ((TextView) button.findViewById(R.id.cmp_indicator)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // the app's tables outlive a test (the helper is static)
        data.DataBaseHelper.getHelper(RuntimeEnvironment.getApplication()).clearAllTable();
    }

    @Test
    public void markFromListAndDetail() throws Exception {
        FilterResultActivity result = helvet();
        View listButton = result.findViewById(R.id.compare_btn);
        assertEquals("hidden", count(listButton));
        grid.getChildAt(0).findViewById(R.id.btn_compare).performClick();
        assertEquals("1", count(listButton));
        // the detail of the second watch: its own tick adds it
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        final WatchDetailActivity detail = StandIn.next(result, WatchDetailActivity.class);
        final CheckBox tick = (CheckBox) detail.findViewById(R.id.btn_compare);
        StandIn.await("detail", () -> tick.isEnabled());
        View detailButton = detail.findViewById(R.id.cmp_tolist_btn);
        assertEquals("1", count(detailButton));
        tick.performClick();
        assertEquals("2", count(detailButton));
        // the list's tick takes the first one off again
        grid.getChildAt(0).findViewById(R.id.btn_compare).performClick();
        assertEquals("1", count(listButton));
        assertEquals("helvet-he3002", bll.WatchComparison.queryAll(detail).get(0).getWatch_name());
    }

    @Test
    public void compareTwo() throws Exception {
        FilterResultActivity result = helvet();
        grid.getChildAt(0).findViewById(R.id.btn_compare).performClick();
        grid.getChildAt(1).findViewById(R.id.btn_compare).performClick();
        result.findViewById(R.id.compare_btn).performClick();
        CompareListActivity list = StandIn.next(result, CompareListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.cmp_list);
        assertEquals(2, rows.getAdapter().getCount());
        // one selected is a mistake: a hint, nothing opens
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        list.findViewById(R.id.cmp_compare).performClick();
        assertEquals("最多只能选两款对比", ShadowToast.getTextOfLatestToast());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        list.findViewById(R.id.cmp_compare).performClick();
        CompareActivity compare = StandIn.next(list, CompareActivity.class);
        final ListView table = (ListView) compare.findViewById(R.id.cmp_list);
        StandIn.await("table", () -> table.getAdapter() != null);
        LinearLayout heads = (LinearLayout) compare.findViewById(R.id.cmp_brief_container);
        assertEquals("HE3002", ((TextView) heads.getChildAt(0).findViewById(R.id.brief_model)).getText());
        assertEquals("HP3001", ((TextView) heads.getChildAt(1).findViewById(R.id.brief_model)).getText());
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) table.getAdapter();
        assertEquals("价格", adapter.getItem(0).header);
        List<PinnedHeaderAdapter.RowData> prices = adapter.getItem(1).mmRowData;
        // prices formatted, the local row named after the city, the HK row in HK$
        assertEquals("公价 [￥32,800, ￥45,800] true", row(prices.get(0)));
        assertEquals("北京 [￥31,200, ￥43,500] true", row(prices.get(1)));
        assertEquals("香港价 [HK$29,600, HK$41,200] true", row(prices.get(3)));
        assertEquals("品牌 [赫尔维, 赫尔维] false", row(prices.get(4)));
        assertEquals("产地 [瑞士, 瑞士] false", row(adapter.getItem(3).mmRowData.get(2)));
    }

    static String row(PinnedHeaderAdapter.RowData r) {
        return r.fixedRowName + " " + r.cols + " " + r.isDiff;
    }
}
