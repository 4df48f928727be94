package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import bll.UserBll;

import net.ResponseMessage;
import net.WbwNetLazy;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.StandIn;

import wb2014.bean.User;

@RunWith(RobolectricTestRunner.class)
public class TryRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** Logs in through the app's WeChat code exchange with the given code. */
    public static User login(String code) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final User[] user = new User[1];
        UserBll.weixinCodeToServer(app, code, new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object data, int flag) {
                user[0] = (User) data;
                UserBll.setCurrentUser(app, user[0]);
            }

            @Override
            public void onFailed(ResponseMessage msg) {
            }
        });
        StandIn.await("login", () -> user[0] != null);
        return user[0];
    }
}
