/*
 * Robolectric tests of the watch beans: WatchBrief equality by watch name, a FlagableParcel list
 * written to and read back from an android Parcel, and WatchDetail's empty images by default.
 */
package wb2014.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchBeansTest {

    static WatchBrief brief(String name, String title) {
        WatchBrief b = new WatchBrief();
        b.setWatch_name(name);
        b.setWatch_title(title);
        return b;
    }

    @Test
    public void briefsAreOneWatchByNameAndSurviveAParcel() {
        // equal briefs hash alike, with or without a title
        HashSet<WatchBrief> set = new HashSet<WatchBrief>(Arrays.asList(brief("aurel-ao1001", "奥瑞尔"),
                brief("aurel-ao1001", "Aurel"), brief("aurel-ao1001", null)));
        // Three briefs with the same name but different or null titles collapse to one, so equals
        // and hashCode do not depend on the title.
        assertEquals(1, set.size());

        // a list kept in saved state is read back
        ArrayList<FlagableParcel<WatchBrief>> ls = FlagableParcel.toArrayList(Arrays.asList(brief("helvet-hp3001", "赫尔维")));
        ls.get(0).flag = 1;
        Parcel p = Parcel.obtain();
        p.writeTypedList(ls);
        // Rewinds the parcel; otherwise reading would start at the end of what was written.
        p.setDataPosition(0);
        FlagableParcel<?> back = p.createTypedArrayList(FlagableParcel.CREATOR).get(0);
        assertEquals("helvet-hp3001", ((WatchBrief) back.data).getWatch_name());
        // The flag comes back along with the data.
        assertEquals(1, back.flag);
        p.recycle();
    }

    @Test
    public void detailWithoutImagesHasNone() {
        assertTrue(new WatchDetail().getImages().isEmpty());
    }
}
