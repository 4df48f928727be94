package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import activity.FilterResultActivity;
import activity.MainFrame;
import activity.WebViewActivity;
import activity.WelcomeActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import bll.PushJump;

import com.calvera.wb2014.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
    Context app;
    ShadowApplication shadowApp;
    String prefix;

    @Before
    public void setUp() throws Exception {
        // start returns the API prefix ending in /v1/, and the page address below is built from
        // it.
        prefix = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Puts the app's own task on top, as when the user has it open, or takes it away. */
    void foreground(boolean on) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only topActivity is set, and it names a class of this app.
        task.topActivity = new ComponentName(app, MainFrame.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(on ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    void click(String pushUrl) {
        UMessage msg = new UMessage();
        // With a null url, push_url is left out of the extras entirely, and the tap then opens
        // WelcomeActivity.
        if (pushUrl != null) {
            msg.extra.put("push_url", pushUrl);
        }
        // Calls the handler that PushAgent holds, as a tapped notification would.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
    }

    /** Starts the screen that the system finds for an intent, as it would. */
    <T extends Activity> T open(Intent intent, Class<T> expected) {
        // resolveActivity checks that the intent reaches the expected class through the manifest,
        // not merely that it names it.
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void pushClick() throws Exception {
        foreground(true);
        click("dabiaoge://homepage/me");
        MainFrame main = open(shadowApp.getNextStartedActivity(), MainFrame.class);
        // me2_login is on the me tab, so the path /me chose that tab.
        assertNotNull(main.findViewById(R.id.me2_login));
        // From the foreground the target opens alone, with no MainFrame started under it.
        assertNull(shadowApp.getNextStartedActivity());

        // from the background the target opens above MainFrame (the last started comes first)
        foreground(false);
        // Turns the /v1/ prefix into the server's about page.
        String page = "http://" + prefix.replace("/v1/", "/page/about");
        // Encoded so the page's own slashes and colon stay inside the url parameter.
        click("dabiaoge://web?url=" + android.net.Uri.encode(page));
        WebViewActivity web = open(shadowApp.getNextStartedActivity(), WebViewActivity.class);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(MainFrame.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        click(null);
        open(shadowApp.getNextStartedActivity(), WelcomeActivity.class);
    }

    @Test
    public void pushRouting() throws Exception {
        // homepage opens alone even from the background, on the tab its path names
        PushJump.dealWithUri(app, "dabiaoge://homepage/watchfilter");
        // brand_list is on the watch filter tab named by the path.
        MainFrame main = open(shadowApp.getNextStartedActivity(), MainFrame.class);
        assertNotNull(main.findViewById(R.id.brand_list));
        assertNull(shadowApp.getNextStartedActivity());

        foreground(true);
        // JSON has braces and quotes, so it is encoded and then read back whole by
        // getQueryParameter.
        String filters = "{\"brand\":\"rolex\"}";
        PushJump.dealWithUri(app, "dabiaoge://watchselect?filters=" + android.net.Uri.encode(filters));
        Intent list = shadowApp.getNextStartedActivity();
        // AP_FILTER_TERMS also serves as the name of the query parameter.
        assertEquals(filters, list.getData().getQueryParameter(FilterResultActivity.AP_FILTER_TERMS));
        open(list, FilterResultActivity.class);

        // the older push form: a web address keeps its own query; an empty watch name is no name
        PushJump.deal(app, "web?url=http://example.com/a?b=c");
        // Everything after url= is kept, including the address's own ?b=c.
        assertEquals("http://example.com/a?b=c", shadowApp.getNextStartedActivity().getStringExtra("url"));
        PushJump.deal(app, "watchdetail?watchName=");
        // watchName= carries an empty value, and no extra is put for it.
        assertFalse(shadowApp.getNextStartedActivity().hasExtra("watchName"));

        // a push without a scheme opens nothing
        PushJump.dealWithUri(app, "homepage/me");
        assertNull(shadowApp.getNextStartedActivity());
    }
}
