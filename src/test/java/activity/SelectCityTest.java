package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import bll.Location;

import com.calvera.wb2014.R;

import kl.toolkit.view.IndexsView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void chooseFromSettings() throws Exception {
        MainFrame me = Robolectric.buildActivity(MainFrame.class, new Intent(RuntimeEnvironment.getApplication(), MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 4)).setup().get();
        me.findViewById(R.id.me2_config).performClick();
        ConfigActivity config = StandIn.next(me, ConfigActivity.class);
        config.findViewById(R.id.city).performClick();
        final SelectCity select = StandIn.next(config, SelectCity.class);
        final GridView grid = (GridView) select.findViewById(R.id.gridView);
        StandIn.await("cities", () -> grid.getChildCount() > 10);
        // the located cell shows no fix, then the hot cities
        assertEquals("定位中...", cell(grid, 3).getText());
        assertEquals("北京", cell(grid, 9).getText());
        // the letter bar: N in the middle of B C G H N S T W X
        IndexsView2 bar = null;
        ViewGroup parent = (ViewGroup) grid.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof IndexsView2) bar = (IndexsView2) parent.getChildAt(i);
        }
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
        assertEquals("N", ((TextView) parent.getChildAt(parent.getChildCount() - 1)).getText());
        StandIn.settle(100);
        assertEquals("南京", cell(grid, 3).getText());
        // a city of the list: kept, handed back, and the settings hear of it
        grid.performItemClick(grid.getChildAt(9), grid.getFirstVisiblePosition() + 9, 0);
        assertTrue(select.isFinishing());
        assertEquals(SelectCity.RESULT_CODE_OK, shadowOf(select).getResultCode());
        assertEquals("上海", shadowOf(select).getResultIntent().getStringExtra(SelectCity.RESULT_PARAM_CITY));
        assertEquals("上海", Location.getSelectedCity(select));
        assertEquals("上海", ((TextView) config.findViewById(R.id.tv_city)).getText());
    }

    static TextView cell(GridView grid, int i) {
        return (TextView) grid.getChildAt(i).findViewById(R.id.tv);
    }
}
