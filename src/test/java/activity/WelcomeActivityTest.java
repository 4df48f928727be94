/*
 * Tests the welcome flow and MainFrame's choice of the starting tab. The first run shows a splash,
 * then the guide pager after two seconds of main-looper time, and the guide's start button opens
 * MainFrame on tab 2. A second run skips the guide and goes on to MainFrame by itself, so the
 * first run leaves a lasting mark that the guide has been shown. selectedTab starts MainFrame with
 * a given intent and checks that the chosen tab's fragment is the one shown.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvera.wb2014.R;

import customView.BottomTabs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void firstRunShowsSplashThenGuideThenMainFrame_secondRunGoesStraightOn() throws Exception {
        // First run: only the splash background is laid out, not the guide pager.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(welcome.findViewById(R.id.welcome_bg));
        assertNull(welcome.findViewById(R.id.welcome_vp));

        // Running two seconds of main-looper time triggers the delayed switch from the splash to
        // the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_vp);
        assertEquals(5, guide.getAdapter().getCount());
        // Moves to the last of the 5 guide pages.
        guide.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // The pager keeps several pages as children; the start button is taken as the one that has
        // a click listener, the last such child if there are several.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View button = guide.getChildAt(i).findViewById(R.id.welcome_test_btn);
            if (button.hasOnClickListeners()) {
                start = button;
            }
        }
        // Throws if no page's button had a listener.
        start.performClick();
        MainFrame main = StandIn.next(welcome, MainFrame.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The guide leads to tab 2.
        assertEquals(2, ((BottomTabs) main.findViewById(R.id.bottomtab)).getSelected());

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Second run: after the same two seconds the guide is never shown.
        assertNull(again.findViewById(R.id.welcome_vp));
        StandIn.next(again, MainFrame.class);
        // The welcome screen finishes once it has started MainFrame.
        assertTrue(again.isFinishing());
    }

    @Test
    public void mainFrameOpensTheTabThatTheIntentNames() {
        // Index 1 selects tab 1.
        assertEquals(1, selectedTab(new Intent().putExtra(MainFrame.AP_selectedIndex, 1)));
        assertEquals(4, selectedTab(new Intent().setData(Uri.parse("dabiaoge://homepage/me"))));
        // An index out of range, 7, falls back to tab 2.
        assertEquals(2, selectedTab(new Intent().putExtra(MainFrame.AP_selectedIndex, 7)));
    }

    private static int selectedTab(Intent intent) {
        // setClass is needed because the intents above name no component.
        intent.setClass(RuntimeEnvironment.getApplication(), MainFrame.class);
        MainFrame main = Robolectric.buildActivity(MainFrame.class, intent).setup().get();
        // Runs pending main-looper work so the tab and its fragment are set up before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        int selected = ((BottomTabs) main.findViewById(R.id.bottomtab)).getSelected();
        // Fragment tags by tab index, from tab 0 to tab 4.
        String[] tags = {"promotion", "watchfilter", "tryon", "identification", "me"};
        // The fragment of the selected tab must be the visible one.
        assertTrue(main.getFragmentManager().findFragmentByTag(tags[selected]).isVisible());
        return selected;
    }
}
