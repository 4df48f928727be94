/*
 * Tests the identification-records screen under Robolectric. Records are saved through
 * WatchIdentification with a result that points at an image under the address StandIn.start
 * returns. The screen is then reached from MainFrame's tabs, and the tests check the row order,
 * opening a row, delete mode and the list after the screen's state was saved. setUp empties the
 * record table before each test, so the ids and counts each test asserts are the only rows
 * present.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import bll.WatchIdentification;

import com.calvera.wb2014.R;
import com.j256.ormlite.table.TableUtils;

import java.util.List;

import data.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.StandIn;

import wb2014.bean.WatchIdentificationInfo;

@RunWith(RobolectricTestRunner.class)
public class Identification_recordsTest {
    /**
     * The application context the database helper and WatchIdentification are called with.
     */
    Application app;
    /**
     * Base of the image URLs that keep writes into each record's result.
     */
    String host;

    @Before
    public void setUp() throws Exception {
        // Removing every "/v1/" from the prefix StandIn.start returns and adding the scheme gives
        // the base that the "/img/..." picture URLs are built on.
        host = "http://" + StandIn.start().replace("/v1/", "");
        app = RuntimeEnvironment.getApplication();
        // The database helper is shared by the tests of one run: start from no records.
        TableUtils.clearTable(DataBaseHelper.getHelper(app).getConnectionSource(), WatchIdentificationInfo.class);
    }

    /** Keeps a record as an identification does: the server's watches as the result. */
    void keep(long id, int count, String watchName, String picture) {
        // The id stands for the record's time: the higher id is expected as the first row.
        WatchIdentificationInfo info = new WatchIdentificationInfo();
        info.setId(id);
        // One watch in a JSON array, with a four-part ';' title and the picture at
        // host/img/<picture>.png; the first test later expects that URL kept as the record's first
        // picture.
        info.setResult("[{\"watch_name\":\"" + watchName + "\",\"watch_title\":\"a;b;c;d\",\"image_url\":\""
                + host + "/img/" + picture + ".png\"}]");
        // The count is what the row shows, as "<count>款相似"; a count of 5 gives "5款相似".
        info.setCount(count);
        WatchIdentification.save(app, info);
    }

    /**
     * setup runs create, start and resume, so the returned MainFrame already shows the tab whose
     * index is passed as AP_selectedIndex.
     */
    MainFrame tab(int index) {
        return Robolectric.buildActivity(MainFrame.class, new Intent(app, MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, index)).setup().get();
    }

    @Test
    public void listsNewestFirstOpensAndDeletes() throws Exception {
        // Record 2000 with count 5 is expected as row 0, ahead of record 1000 with count 3.
        keep(1000L, 3, "aurel-ac2001", "w03a");
        keep(2000L, 5, "seiran-xg10", "w14a");
        MainFrame main = tab(3);
        // Tab 3's toolbar menu item opens the records screen; StandIn.next then yields the
        // activity it started.
        main.getToolBar().getMenu().performIdentifierAction(R.id.action_records, 0);
        final Identification_records records = StandIn.next(main, Identification_records.class);
        // getChildCount counts only laid-out rows, so this waits until both records are drawn, not
        // just loaded.
        StandIn.await("the records", () -> records.findViewById(R.id.listview) != null
                && ((ListView) records.findViewById(R.id.listview)).getChildCount() == 2);
        final ListView list = (ListView) records.findViewById(R.id.listview);
        assertEquals("5款相似", ((TextView) list.getChildAt(0).findViewById(R.id.tv)).getText().toString());

        // Newest first: the row opens that record's result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The click only records the started intent, which is read back here instead of launching
        // the result screen.
        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals(IdentificationResult.class.getName(), open.getComponent().getClassName());
        WatchIdentificationInfo opened = open.getParcelableExtra(IdentificationResult.AP_WatchIdentificationInfo);
        // Row 0 carried record 2000, which confirms the newest-first order.
        assertEquals(2000L, opened.getId());
        // Parsing the row back stored its first picture.
        StandIn.await("the first picture kept", () -> (host + "/img/w14a.png").equals(
                WatchIdentification.queryAll(app).get(0).getFirst_img_url()));

        // Delete mode: tick the newest, delete.
        shadowOf(records).getOptionsMenu().performIdentifierAction(R.id.action_del, 0);
        // Gives delete mode 50 through StandIn.settle to show the checkboxes before one is
        // clicked.
        StandIn.settle(50);
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        records.findViewById(R.id.btn_del).performClick();
        // The adapter drops the row at once; the database delete is awaited separately below.
        assertEquals(1, list.getCount());
        StandIn.await("the record deleted", () -> WatchIdentification.queryAll(app).size() == 1);
        List<WatchIdentificationInfo> left = WatchIdentification.queryAll(app);
        // The remaining row must be the older record, so the ticked row 0 was record 2000.
        assertEquals(1000L, left.get(0).getId());

        // The Me tab leads to the same list.
        MainFrame me = tab(4);
        // The Me tab's item must start the same records activity; StandIn.next is the check.
        me.findViewById(R.id.me2_identity_log).performClick();
        StandIn.next(me, Identification_records.class);
    }

    /** The records are read while the screen is away (its state saved): back on it, they are listed. */
    @Test
    public void listsRecordsReadWhileAway() throws Exception {
        keep(1000L, 3, "aurel-ac2001", "w03a");
        // Final so the await lambdas below can reach the controller.
        final ActivityController<Identification_records> c;
        // Holding the lock on DataBaseHelper.class makes the screen's record reading wait until
        // the screen is stopped and its state saved.
        synchronized (DataBaseHelper.class) { // the reading waits for the database helper
            c = Robolectric.buildActivity(Identification_records.class).setup().pause().stop()
                    .saveInstanceState(new Bundle());
        }
        // The list fragment, tagged "Identification_records", must exist before the screen comes
        // back.
        StandIn.await("the list", () -> c.get().getFragmentManager().findFragmentByTag("Identification_records") != null);
        // Restarting and resuming must still fill the list with the one record read while the
        // screen was away.
        c.restart().resume();
        StandIn.await("the record", () -> ((ListView) c.get().findViewById(R.id.listview)).getChildCount() == 1);
    }
}
