/*
 * Checks that in the watch collection's delete mode a tick stays with its watch and not with the
 * row view. Two watches are added with Watch.addToCollection, and delete mode is entered from the
 * options menu. The first row is then ticked and its view is rebound to the second, unticked
 * watch.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListView;

import bll.Watch;

import com.calvera.wb2014.R;
import com.j256.ormlite.table.TableUtils;

import data.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

import wb2014.bean.WatchBrief;

@RunWith(RobolectricTestRunner.class)
public class WatchCollectionTest {

    /** In delete mode, a ticked row's view given to an unticked watch keeps the delete button on. */
    @Test
    public void tickHoldsWhenItsRowViewIsReused() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Clearing WatchBrief first leaves exactly these two watches, which the wait for two child
        // rows relies on.
        TableUtils.clearTable(DataBaseHelper.getHelper(app).getConnectionSource(), WatchBrief.class);
        for (String name : new String[]{"aurel-ao1001", "seiran-xg10"}) {
            WatchBrief watch = new WatchBrief();
            watch.setWatch_name(name);
            watch.setWatch_title("a;b;c;d");
            Watch.addToCollection(app, watch);
        }
        activity.WatchCollection coll = Robolectric.buildActivity(activity.WatchCollection.class).setup().get();
        StandIn.await("collection", () -> coll.findViewById(R.id.listview) != null
                && ((ListView) coll.findViewById(R.id.listview)).getChildCount() == 2);
        ListView list = (ListView) coll.findViewById(R.id.listview);
        shadowOf(coll).getOptionsMenu().performIdentifierAction(R.id.action_del, 0);
        // The pause lets the menu action switch the rows into delete mode before the tick is
        // clicked.
        StandIn.settle(100);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.ly)).getChildAt(1).performClick();
        list.getAdapter().getView(1, list.getChildAt(0), list);
        // Alpha 1 means the delete button stays enabled: the first watch is still ticked after its
        // view shows the unticked second one.
        assertEquals(1f, coll.findViewById(R.id.btn_del).getAlpha(), 0f);
    }
}
