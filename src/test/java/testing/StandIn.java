/*
 * Shared helpers for Robolectric tests that talk to ApiServer. start must run first: it points
 * Configuration.NetApi at the server and installs a new Volley queue whose event listener tracks
 * unanswered requests. answered, await and settle then drive the paused main looper, and the login
 * helpers build on them. The server is static and lasts for the whole JVM, while the queue and the
 * unanswered set are replaced or cleared on every start.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import apiserver.ApiServer;

import bll.Configuration;
import bll.UserBll;

import bolts.Task;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import kl.toolkit.net.NetworkTask3;

import net.ResponseMessage;
import net.WbwNetLazy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wb2014.bean.User;

/**
 * Test harness: starts the stand-in API server once, points the app at it the way a run does
 * (the setting wb2014.api.prefix), and runs the paused main looper while the app waits for it.
 */
public final class StandIn {
    /**
     * Started once with port 0, so the system picks the port. It is never stopped here, so later
     * tests reuse it.
     */
    private static HttpServer server;
    /** The requests sent to the server whose answers are not handled yet. */
    private static final Set<Request<?>> unanswered = ConcurrentHashMap.newKeySet();

    private StandIn() {
    }

    /** Starts the server if needed and points NetApi at it; call from @Before. */
    public static synchronized String start() throws IOException {
        // start is synchronized, so two callers cannot both create a server.
        if (server == null) {
            server = ApiServer.start(0);
        }
        String prefix = "127.0.0.1:" + server.getAddress().getPort() + "/v1/";
        System.setProperty("wb2014.api.prefix", prefix);
        Configuration.NetApi.PREFIX = prefix;
        Configuration.NetApi.refresh();
        // Cleared before the new queue is installed, so requests from an earlier queue cannot keep
        // answered waiting.
        unanswered.clear();
        NetworkTask3.requestQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        // QUEUED adds the request and FINISHED removes it; other events are ignored.
        NetworkTask3.requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                unanswered.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                unanswered.remove(request);
            }
        });
        return prefix;
    }

    /**
     * Runs the main looper until what the screens asked the server is answered: no background task
     * (such as the cache read before a request) runs, and every request sent has its answer handled.
     * A late answer can then no longer undo what the test does next.
     */
    public static void answered() throws Exception {
        // All three conditions must hold after an idle pass: the Bolts background executor has no
        // active task, the main looper has nothing pending, and no Volley request is unanswered.
        await("the server's answers", () -> ((ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR).getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle() && unanswered.isEmpty());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so one that holds on the last pass
            // still returns.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, so that replies that may come are handled. */
    public static void settle(long millis) throws InterruptedException {
        // Checks no condition; it just idles for the given time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Logs in at the server with a WeChat code, as the app does with the code WeChat hands it, and
     * returns the user it answers with. The app's user checks (no session yet) are let answer
     * first: answered later, they would log this user out again.
     */
    public static User serverLogin(String code) throws Exception {
        answered();
        final User[] user = new User[1];
        UserBll.weixinCodeToServer(RuntimeEnvironment.getApplication(), code, new WbwNetLazy.IResponse() {
            public void onSuccess(Object data, int flag) {
                user[0] = (User) data;
            }

            public void onFailed(ResponseMessage msg) {
            }
        });
        // onFailed does nothing, so a failed login shows up as "timed out waiting for login
        // <code>".
        await("login " + code, () -> user[0] != null);
        return user[0];
    }

    /** Logs in with a WeChat code and keeps the user, as LoginActivity does. */
    public static User login(String code) throws Exception {
        User user = serverLogin(code);
        UserBll.setCurrentUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares the component's class name. A null intent or any other activity fails and names
        // the intent it got.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + intent);
        }
        // setup takes the activity through creation until it is resumed and visible.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
