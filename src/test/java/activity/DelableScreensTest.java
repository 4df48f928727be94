/*
 * For both ArticleCollectActivity and TryRecordActivity, builds the screen, recreates it, then
 * runs the delete menu item. Select mode is read from the fragment's selectMode field by
 * reflection, since the test has no other way to see it.
 */
package activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;

import com.calvera.wb2014.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testing.StandIn;

/** The screens with a delete mode (ActivityDelable). */
@RunWith(RobolectricTestRunner.class)
public class DelableScreensTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** After a turn the menu still starts the list's delete mode; with nothing ticked, delete is off. */
    @Test
    public void deleteModeAfterATurn() {
        for (Class<? extends ActivityDelable> screen : Arrays.asList(ArticleCollectActivity.class, TryRecordActivity.class)) {
            ActivityDelable a = Robolectric.buildActivity(screen).setup().recreate().get();
            shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_del, 0);
            Fragment list = a.getFragmentManager().findFragmentById(R.id.container);
            // The screen's class name is the assertion message, so a failure names which screen
            // broke.
            assertTrue(screen.getName(), ReflectionHelpers.<Boolean>getField(list, "selectMode"));
            assertFalse(a.findViewById(R.id.btn_del).isEnabled());
        }
    }
}
