/*
 * Drives the Me tab of MainFrame: WeChat login through LoginActivity and WXEntryActivity, the
 * greeting and avatar after a login, and the rows that open the account screens. Each test starts
 * from setUp, with MainFrame on tab index 4 in its logged-out state. wxAnswer builds WeChat's
 * reply, and building WXEntryActivity with that reply makes the waiting LoginActivity finish with
 * a result. tearDown resets the client-installed flag so a test's setting does not reach the next
 * one.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ArticleCollectActivity;
import activity.CompareListActivity;
import activity.ConfigActivity;
import activity.Identification_records;
import activity.LoginActivity;
import activity.MainFrame;
import activity.TryRecordActivity;
import activity.WatchCollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bll.UserBll;

import com.calvera.wb2014.R;
import com.calvera.wb2014.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import customView.CircleImageViewLoader2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testing.StandIn;

import wb2014.bean.User;

@RunWith(RobolectricTestRunner.class)
public class Me2Test {
    Context app;
    ActivityController<MainFrame> controller;
    MainFrame main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // AP_selectedIndex 4 opens MainFrame on the Me tab; the wait that follows needs the login
        // button shown and the greeting hidden.
        controller = Robolectric.buildActivity(MainFrame.class,
                new Intent(app, MainFrame.class).putExtra(MainFrame.AP_selectedIndex, 4)).setup();
        main = controller.get();
        StandIn.await("logged-out view", () -> main.findViewById(R.id.me2_login).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.me2_greeting).getVisibility() == View.GONE);
        // lets the user info asked at start-up and on resume (not logged in) come back first
        StandIn.settle(500);
    }

    @After
    public void tearDown() {
        // setClientInstalled is static, so without this reset a test that sets it true would
        // change how the next test's login click behaves.
        UMWXHandler.setClientInstalled(false);
    }

    /** WeChat's answer to a login, as WeChat hands it to the app's WXEntryActivity. */
    static Intent wxAnswer(Context ctx, String code) {
        // The response is marked successful and carries the given code; whether the login then
        // succeeds depends on how that code is answered.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle b = new Bundle();
        // toBundle writes the response fields into the bundle, and they reach WXEntryActivity as
        // extras of the intent below.
        resp.toBundle(b);
        String content = "weixin://sendresp";
        // The token, content, SDK version and package extras mirror those a reply from the WeChat
        // client carries; the checksum is computed over the same content, SDK version and package
        // name put in the intent.
        return new Intent(ctx, WXEntryActivity.class).putExtras(b)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT,
                        ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME));
    }

    /** Taps the login button on the Me tab and then the WeChat panel on the login screen. */
    LoginActivity tapLogin() {
        main.findViewById(R.id.me2_login).performClick();
        // The click on the login button must start LoginActivity; the WeChat panel is then clicked
        // on that screen.
        LoginActivity login = StandIn.next(main, LoginActivity.class);
        login.findViewById(R.id.login_weixin).performClick();
        return login;
    }

    @Test
    public void loginWithWeChat() throws Exception {
        LoginActivity login = tapLogin();
        // With the client reported as not installed, tapping the panel only shows a toast and the
        // login screen stays up.
        assertEquals(app.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_weixin).getVisibility() == View.VISIBLE);

        UMWXHandler.setClientInstalled(true);
        final LoginActivity refused = tapLogin();
        // A blank code comes as a successful WeChat reply that the login still refuses: the screen
        // must finish cancelled, with a toast and no user stored.
        Robolectric.buildActivity(WXEntryActivity.class, wxAnswer(app, " ")).setup();
        StandIn.await("refusal", () -> refused.isFinishing());
        assertEquals("缺少参数 code", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertTrue(!UserBll.isLogin(app));

        // A fresh login screen is needed each time, since the refused one has finished.
        final LoginActivity ok = tapLogin();
        Robolectric.buildActivity(WXEntryActivity.class, wxAnswer(app, "me2-login")).setup();
        StandIn.await("login", () -> ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        User user = UserBll.getCurrentUser(app);
        assertNotNull(user);
        // Me2 hears of the login through the application's login listeners
        TextView greeting = (TextView) main.findViewById(R.id.me2_greeting);
        assertEquals(View.VISIBLE, greeting.getVisibility());
        // Checked on the same MainFrame with no pause or resume in between, so only the listener
        // can have set the text.
        assertEquals("Hi," + user.getNickname(), greeting.getText().toString());
    }

    @Test
    public void showsUserOnResumeAndOpensRows() throws Exception {
        // a login made behind the tab's back shows when the tab comes back
        StandIn.serverLogin("me2-resume");
        // Pausing and resuming makes the tab ask for the user again and pick up the login made
        // through StandIn.serverLogin.
        controller.pause().resume();
        final TextView greeting = (TextView) main.findViewById(R.id.me2_greeting);
        StandIn.await("greeting", () -> greeting.getVisibility() == View.VISIBLE);
        assertEquals("Hi," + UserBll.getCurrentUser(app).getNickname(), greeting.getText().toString());
        final CircleImageViewLoader2 avatar = (CircleImageViewLoader2) main.findViewById(R.id.me2_header);
        // The avatar bitmap arrives separately from the greeting, so it is waited for on its own.
        StandIn.await("avatar", () -> avatar.getBitmap() != null);

        // rows and screens are parallel arrays: the row at index i must start the activity at
        // index i.
        int[] rows = {R.id.me2_watch_collect, R.id.me2_article_collect, R.id.me2_identity_log, R.id.me2_try_log,
                R.id.me2_compare, R.id.me2_config};
        Class<?>[] screens = {WatchCollection.class, ArticleCollectActivity.class, Identification_records.class,
                TryRecordActivity.class, CompareListActivity.class, ConfigActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // asSubclass narrows the Class<?> to an Activity class for StandIn.next, which waits
            // for that screen type to be started from main.
            StandIn.next(main, screens[i].asSubclass(Activity.class));
        }
    }
}
