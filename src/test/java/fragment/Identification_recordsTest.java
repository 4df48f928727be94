/*
 * Checks the identification records screen against three saved records. A row view reused for
 * another record must drop the old picture. In select mode, a ticked record must keep the delete
 * button enabled after its view is rebound. A deletion must last through recreation. Records are
 * written with WatchIdentification.save before the activity is built, so the screen reads them
 * when it starts.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import bll.WatchIdentification;

import com.calvera.wb2014.R;
import com.j256.ormlite.table.TableUtils;

import data.DataBaseHelper;

import kl.toolkit.view.ImageViewLoader;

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

    /** A row view given to another record shows that record only; ticks and deletions hold. */
    @Test
    public void recycledRowsAndDeletionsHold() throws Exception {
        // The pictures are served from the StandIn host, so the address StandIn.start returns is
        // used without its "/v1/" segment.
        String host = "http://" + StandIn.start().replace("/v1/", "");
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the table first leaves exactly these three records, which the wait for three
        // child rows relies on.
        TableUtils.clearTable(DataBaseHelper.getHelper(app).getConnectionSource(), WatchIdentificationInfo.class);
        // newest first: 3000 found nothing, 2000 and 1000 have their first picture
        for (long id = 1000; id <= 3000; id += 1000) {
            WatchIdentificationInfo info = new WatchIdentificationInfo();
            info.setId(id);
            info.setResult("[]");
            info.setFirst_img_url(id == 3000 ? null : host + "/img/w14a.png");
            WatchIdentification.save(app, info);
        }
        ActivityController<activity.Identification_records> c =
                Robolectric.buildActivity(activity.Identification_records.class).setup();
        final ListView list = (ListView) c.get().findViewById(R.id.listview);
        StandIn.await("the records", () -> list.getChildCount() == 3);
        // Row 1 shows record 2000, which has a picture; its loader view is kept so it can be
        // checked after the row view is reused.
        final ImageViewLoader picture = (ImageViewLoader) list.getChildAt(1).findViewById(R.id.img_first_watch);
        StandIn.await("the picture", () -> picture.getDrawable() != null);
        // Rebinding that view to position 0, record 3000 with no picture, must clear the drawable,
        // or record 2000's picture would show on it.
        list.getAdapter().getView(0, list.getChildAt(1), list);
        assertNull(picture.getDrawable());

        // select mode: a ticked row's view rebound to an unticked record keeps the delete button on
        shadowOf(c.get()).getOptionsMenu().performIdentifierAction(R.id.action_del, 0);
        // The pause lets the menu action put the rows into select mode before a checkbox is
        // clicked.
        StandIn.settle(50);
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        list.getAdapter().getView(2, list.getChildAt(1), list);
        // Alpha 1 is the enabled look: the tick belongs to record 2000, not to the view now
        // showing unticked record 1000.
        assertEquals(1f, c.get().findViewById(R.id.btn_del).getAlpha(), 0f);
        c.get().findViewById(R.id.btn_del).performClick();
        // Three records less the ticked one leaves two.
        assertEquals(2, list.getCount());

        // the deleted record stays away when the screen is made again
        c.recreate();
        StandIn.await("the list again", () -> c.get().findViewById(R.id.listview) != null);
        assertEquals(2, ((ListView) c.get().findViewById(R.id.listview)).getCount());
    }
}
