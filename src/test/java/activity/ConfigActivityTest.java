/*
 * Robolectric tests of what the settings screen changes: the user kept by UserBll, the stored data
 * and preferences a wipe must clear, and the library agents and screens its rows start. Each test
 * starts StandIn and lets the start-up user info come back. It then opens ConfigActivity from the
 * Me tab through openConfig, logging in through StandIn.login beforehand when a user is needed.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import bll.TryOn;
import bll.UserBll;
import bll.Watch;

import com.calvera.wb2014.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import data.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import kl.toolkit.cache.HttpResponseCache;
import kl.toolkit.view.TtfStateDrawable;

import net.ResponseMessage;
import net.WbwNetLazy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.StandIn;

import wb2014.bean.SearchHistory;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    Context app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // lets the start-up user info (not logged in) come back before a test logs in
        StandIn.settle(500);
    }

    /** Opens the settings from the Me tab of MainFrame. */
    ConfigActivity openConfig() throws Exception {
        MainFrame main = Robolectric.buildActivity(MainFrame.class,
                new Intent(app, MainFrame.class).putExtra(MainFrame.AP_selectedIndex, 4)).setup().get();
        // The settle lets the Me tab finish loading before its settings row is clicked.
        StandIn.settle(300);
        main.findViewById(R.id.me2_config).performClick();
        return StandIn.next(main, ConfigActivity.class);
    }

    static void confirm() {
        // Confirms the most recent dialog through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editNameAndMobile() throws Exception {
        // Logging in before openConfig brings the Me tab and the settings up for a logged-in user.
        StandIn.login("config-mobile");
        ConfigActivity config = openConfig();
        config.findViewById(R.id.edituser).performClick();
        final MobileActivity mobile = StandIn.next(config, MobileActivity.class);
        Button submit = (Button) mobile.findViewById(R.id.submit_info);
        // Submit stays off until both fields are valid. 1380013800 has ten digits and keeps it
        // off; 13800138001 has eleven and turns it on.
        assertFalse(submit.isEnabled());
        ((EditText) mobile.findViewById(R.id.name)).setText("张三");
        ((EditText) mobile.findViewById(R.id.mobile)).setText("1380013800");
        assertFalse(submit.isEnabled());
        ((EditText) mobile.findViewById(R.id.mobile)).setText("13800138001");
        assertTrue(submit.isEnabled());
        submit.performClick();
        StandIn.await("saved", () -> mobile.isFinishing());
        assertEquals(app.getString(R.string.info_success), ShadowToast.getTextOfLatestToast());
        // the user as the server now gives it back
        StandIn.await("user info", () -> "13800138001".equals(UserBll.getCurrentUser(app).getMobile()));
        assertEquals("张三", UserBll.getCurrentUser(app).getReal_name());
    }

    @Test
    public void logout() throws Exception {
        StandIn.login("config-logout");
        final ConfigActivity config = openConfig();
        config.findViewById(R.id.logout).performClick();
        confirm();
        StandIn.await("logged out", () -> !UserBll.isLogin(app));
        // The logout row is gone once the user has logged out.
        assertEquals(View.GONE, config.findViewById(R.id.logout).getVisibility());
        // the server ended the session: the user info is refused with 21002
        final ResponseMessage[] refused = {null};
        // Asks for the user info directly after logout; the refusal must carry error code 21002 in
        // its header.
        UserBll.getUserInfo(app, new WbwNetLazy.IResponse() {
            public void onSuccess(Object data, int flag) {
            }

            public void onFailed(ResponseMessage msg) {
                refused[0] = msg;
            }
        });
        StandIn.await("user info refused", () -> refused[0] != null);
        assertEquals(21002, refused[0].getHeader().getError_code());
    }

    @Test
    public void wipeCache() throws Exception {
        ConfigActivity config = openConfig();
        // Seeds every store the wipe must clear: one search-history row, HTTP cache entry 4242,
        // two preferences, the try-on guide flag and a file under img.
        Watch.searchHistorySave(app, "wipe-me");
        new HttpResponseCache(app).put(4242L, "{}");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("Selected_City", "上海").putBoolean("show_guide_0", false).commit();
        TryOn.setShouldShowTryOnGuide(app, false);
        File file = new File(app.getFilesDir(), "img/some.png");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();

        config.findViewById(R.id.wipe_cache).performClick();
        confirm();
        StandIn.await("wiped", () -> app.getString(R.string.wipe_cache_finish).equals(ShadowToast.getTextOfLatestToast()));
        // Every seeded item must be gone, and the try-on guide flag must be back to showing.
        assertEquals(0, DataBaseHelper.getHelper(app).getDao(SearchHistory.class).countOf());
        assertNull(new HttpResponseCache(app).getIfExist(4242L));
        assertFalse(prefs.contains("Selected_City") || prefs.contains("show_guide_0"));
        assertTrue(TryOn.shouldShowTryOnGuide(app));
        assertFalse(file.exists());
    }

    @Test
    public void feedbackAndUpdate() throws Exception {
        ConfigActivity config = openConfig();
        // The counters are read before the clicks and compared as differences, so counts left by
        // earlier tests do not matter.
        int feedback = FeedbackAgent.startCount;
        int update = UmengUpdateAgent.forceUpdateCount;
        config.findViewById(R.id.feedback).performClick();
        config.findViewById(R.id.upgrade).performClick();
        assertEquals(feedback + 1, FeedbackAgent.startCount);
        assertEquals(update + 1, UmengUpdateAgent.forceUpdateCount);
    }

    @Test
    public void versionPage() throws Exception {
        ConfigActivity config = openConfig();
        config.findViewById(R.id.tv_version).performClick();
        VersionActivity version = StandIn.next(config, VersionActivity.class);
        // The version page's button has a TtfStateDrawable background, and its image view has a
        // drawable set.
        assertTrue(version.findViewById(R.id.btn).getBackground() instanceof TtfStateDrawable);
        assertTrue(((ImageView) version.findViewById(R.id.img)).getDrawable() != null);
    }
}
