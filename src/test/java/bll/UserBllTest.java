/*
 * Checks when UserBll keeps the current user and when it drops it, depending on how the server's
 * user-info call fails, and that the session cookie decides which user is reported. userInfo turns
 * the asynchronous getUserInfo into a blocking call: both callbacks set a flag, the test waits on
 * it, then reads the current user. StandIn.start runs before and after each test, so an address
 * changed in one test does not carry over.
 */
package bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import net.ResponseMessage;
import net.WbwNetLazy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

import wb2014.bean.User;

@RunWith(RobolectricTestRunner.class)
public class UserBllTest {
    Context app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Gives any calls already under way 500 ms before the test sets its own user.
        StandIn.settle(500);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.start();
    }

    /** Asks the server who is logged in; the current user is what it answers. */
    User userInfo() throws Exception {
        // An array so the anonymous callbacks can set it.
        final boolean[] done = {false};
        UserBll.getUserInfo(app, new WbwNetLazy.IResponse() {
            public void onSuccess(Object data, int flag) {
                done[0] = true;
            }

            public void onFailed(ResponseMessage msg) {
                done[0] = true;
            }
        });
        StandIn.await("user info", () -> done[0]);
        return UserBll.getCurrentUser(app);
    }

    @Test
    public void notLoggedInAtTheServerLogsTheUserOut() throws Exception {
        User stale = new User();
        // a failure other than 21002 (no server there) keeps the user
        UserBll.setCurrentUser(app, stale);
        // Port 1 on the local host: the call fails without any server answer, so it never sees
        // 21002.
        Configuration.NetApi.PREFIX = "127.0.0.1:1/v1/";
        // Called after PREFIX changes so that the addresses built from it follow.
        Configuration.NetApi.refresh();
        UserBll.getUserInfoWhenStartUp(app);
        // No change is expected, so a fixed wait is used instead of an await.
        StandIn.settle(1000);
        assertSame(stale, UserBll.getCurrentUser(app));
        // and a refresh tells its caller of the failure
        assertSame(stale, userInfo());

        // 21002 (no session) clears it, at start-up and on a refresh
        StandIn.start();
        UserBll.getUserInfoWhenStartUp(app);
        StandIn.await("start-up logout", () -> !UserBll.isLogin(app));
        UserBll.setCurrentUser(app, stale);
        // On a refresh, the 21002 answer clears the user just set, so getCurrentUser returns null.
        assertNull(userInfo());
    }

    @Test
    public void cookieSessionCarriesTheUser() throws Exception {
        // Each serverLogin sets a different session, and the reported user follows the latest one.
        User a = StandIn.serverLogin("session-a");
        assertEquals(a.getUser_id(), userInfo().getUser_id());
        User b = StandIn.serverLogin("session-b");
        assertEquals(b.getUser_id(), userInfo().getUser_id());
    }
}
