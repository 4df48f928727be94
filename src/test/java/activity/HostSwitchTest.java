/*
 * Checks that a /switch command typed into the search box changes the host in the static
 * Configuration.NetApi addresses. "test" moves them to the test host and "release" to the release
 * host.
 */
package activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import bll.Configuration;

import com.calvera.wb2014.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HostSwitchTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // StandIn.start() runs again after the test, because the switch commands change static
        // NetApi fields that later tests share.
        StandIn.start();
    }

    @Test
    public void switchCommandsChangeTheHost() throws Exception {
        MainFrame main = Robolectric.buildActivity(MainFrame.class, new Intent(RuntimeEnvironment.getApplication(),
                MainFrame.class).putExtra(MainFrame.AP_selectedIndex, 1)).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchActivity search = StandIn.next(main, SearchActivity.class);
        // The settle lets the search screen finish opening before the commands are typed.
        StandIn.settle(100);

        search.mSearchView.setText("/switch test");
        search.mSearchView.triggerSearch();
        // One address is checked after each switch: USER_INFO after the test command,
        // WORTH_BUY_LIST after the release command.
        assertEquals("dbgtest.app.shop.example/v1/user/info", Configuration.NetApi.USER_INFO);
        search.mSearchView.setText("/switch release");
        search.mSearchView.triggerSearch();
        assertEquals("mapi.shop.example/v1/worthbuy/list", Configuration.NetApi.WORTH_BUY_LIST);
    }
}
