package activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.calvera.wb2014.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // the app's tables outlive a test (the helper is static)
        data.DataBaseHelper.getHelper(RuntimeEnvironment.getApplication()).clearAllTable();
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(list.getAdapter().getItem(i)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void historySuggestionsAndResults() throws Exception {
        MainFrame main = Robolectric.buildActivity(MainFrame.class, new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 1)).setup().get();
        final ExpandableListView brands = (ExpandableListView) main.findViewById(R.id.brand_list);
        StandIn.await("brands", () -> brands.getExpandableListAdapter().getGroupCount() == 9);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        final SearchActivity first = StandIn.next(main, SearchActivity.class);
        final ListView list = (ListView) first.findViewById(R.id.listview);
        final EditText box = (EditText) first.mSearchView.getChildAt(0);
        // brand suggestions while typing
        box.setText("赫");
        StandIn.await("suggestion", () -> rows(list).equals("赫尔维"));
        // five searches; each is kept and opens its results
        for (final String word : new String[]{"海洋", "领航", "城市", "竞速", "表"}) {
            box.setText(word);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            StandIn.await("history", () -> word.equals(bll.Watch.getLast4(first).get(0).input));
        }
        SearchResultActivity result = StandIn.next(first, SearchResultActivity.class);
        // the last four, newest first, when the search screen opens again
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchActivity again = StandIn.next(main, SearchActivity.class);
        assertEquals("表 竞速 城市 领航", rows((ListView) again.findViewById(R.id.listview)));
        // the results of the last search, then the next page at the end of the list
        final GridView grid = (GridView) result.findViewById(R.id.watch_grids);
        StandIn.await("first page", () -> grid.getAdapter().getCount() == 10);
        assertEquals("MC30", FilterResultActivityTest.models(grid).substring(0, 4));
        FilterResultActivityTest.flingUp(grid);
        StandIn.await("next page", () -> grid.getAdapter().getCount() == 20);
    }
}
