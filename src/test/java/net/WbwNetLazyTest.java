/*
 * Tests WbwNetLazy and the NetWorkTask2 queue against a local HttpServer. The server answers every
 * request with whatever the status and body fields hold when the request arrives, so each step
 * sets those two before it sends. Listeners record one string per callback into events, and
 * awaitEvents idles the paused main looper until enough strings have come, because the callbacks
 * are delivered there. The steps cover parsing the envelope into beans, failure messages, the
 * cache-first flow of requestWithCache, and how tasks for the same request are queued, sent again
 * and released. setUp resets NetworkTask3.requestQueue to null at the start of every test.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import kl.toolkit.fragment.IProgress;
import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestPost;
import kl.toolkit.net.NetWorkTask2;
import kl.toolkit.net.NetworkTask3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testing.StandIn;

import wb2014.bean.WorthArticleDetail;
import wb2014.bean.WorthItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WbwNetLazyTest {
    HttpServer server;
    /**
     * Base of every request URL: the loopback address, the port the server got, and the /v1/ path.
     * It has no scheme, because HttpRequestGet takes "http" as a separate argument.
     */
    String host;
    /** What the server answers next: status and body. */
    volatile int status = 200;
    /**
     * Written on the test thread and read on the server's dispatcher thread; volatile makes a new
     * value visible to the next request.
     */
    volatile String body;
    /** What the listener got, e.g. "0:[1]" (flag 0, article ids) or "fail:已经赞过了". */
    final List<String> events = new ArrayList<String>();
    Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        NetworkTask3.requestQueue = null;
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // status and body are read only when a request comes in, so a test changes the
                // next answer just by assigning them before it sends.
                byte[] bytes = body.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // The exact byte length is passed, so the reply goes out with a fixed
                // Content-Length; status 400 and 500 are used for the failure cases.
                ex.sendResponseHeaders(status, bytes.length);
                OutputStream os = ex.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * data is inserted raw, so callers pass JSON text: an object, an array, or "\"\"" for an empty
     * string. userMessage is not escaped and must not contain quotes. For example, envelope(1,
     * "x", "\"\"") gives {"error_code":1,"error_message":"m","user_message":"x","data":""}.
     */
    static String envelope(int code, String userMessage, String data) {
        return "{\"error_code\":" + code + ",\"error_message\":\"m\",\"user_message\":\""
                + userMessage + "\",\"data\":" + data + "}";
    }

    WbwNetLazy.IResponse listener() {
        return new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object data, int flag) {
                // An array of items becomes its article ids joined by spaces; any other data is
                // read as a single detail. For example, flag 0 with items 2 and 3 is recorded as
                // "0:2 3". A null failure message is recorded as "fail:null".
                StringBuilder ids = new StringBuilder();
                if (data instanceof WorthItem[]) {
                    for (WorthItem item : (WorthItem[]) data) {
                        ids.append(item.getArticle_id()).append(' ');
                    }
                } else {
                    ids.append(((WorthArticleDetail) data).getArticle_id());
                }
                events.add(flag + ":" + ids.toString().trim());
            }

            @Override
            public void onFailed(ResponseMessage msg) {
                events.add("fail:" + (msg == null ? null : msg.getHeader().getUser_message()));
            }
        };
    }

    /** Runs the main looper until count events have come (at most 5 s). */
    void awaitEvents(int count) throws InterruptedException {
        // At most 250 passes with a 20 ms sleep each, about 5 s in all. The count is checked
        // before each pass, so nothing is idled once enough events are in.
        for (int i = 0; i < 250 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("events so far: " + events, events.size() >= count);
    }

    void list() throws InterruptedException {
        // Waits are counted from the events already recorded. The first call with no cache gives
        // one event, "1:1". A later call gives the cached "0:1" first, then the network's "1:2 3",
        // which is why a second wait follows.
        int before = events.size();
        WbwNetLazy.requestWithCache(context, new HttpRequestGet("http", host + "worthbuy/list",
                "offset=0&limit=10"), true, WorthItem.class, listener());
        awaitEvents(before + 1);
        // a network answer follows a cached one
        if (events.get(events.size() - 1).startsWith("0:")) {
            awaitEvents(before + 2);
        }
    }

    @Test
    public void envelopeParsedIntoBeansAndFailureMessageReachesListener() throws Exception {
        body = envelope(0, "", "{\"article_id\":7,\"praise_num\":3,\"percentage\":0.75}");
        WbwNetLazy.requestWithCache(context, new HttpRequestGet("http", host + "worthbuy/detail",
                "article_id=7"), false, WorthArticleDetail.class, new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object data, int flag) {
                WorthArticleDetail detail = (WorthArticleDetail) data;
                events.add(flag + ":" + detail.getArticle_id() + "," + detail.getPraise_num()
                        + "," + detail.getPercentage());
            }

            @Override
            public void onFailed(ResponseMessage msg) {
                events.add("fail");
            }
        });
        awaitEvents(1);
        // Flag 1 marks the network answer. Ints and the double are joined as given, so 7, 3 and
        // 0.75 become "1:7,3,0.75".
        assertEquals("1:7,3,0.75", events.get(0));

        body = envelope(0, "", "[{\"article_id\":1,\"title\":\"表一\",\"labels\":[\"新品\",\"热卖\"]},"
                + "{\"article_id\":2,\"title\":\"表二\"}]");
        final List<WorthItem[]> got = new ArrayList<WorthItem[]>();
        // This handler only has a success callback. It adds "list" to events so that
        // awaitEvents(2) can count it.
        WbwNetLazy.requestWithCache(context, new HttpRequestGet("http", host + "worthbuy/list",
                "offset=0"), true, WorthItem.class, new ResponseHandler2_KLLazy.IResponseSuccess() {
            @Override
            public void onSuccess(Object data, int flag) {
                got.add((WorthItem[]) data);
                events.add("list");
            }
        });
        awaitEvents(2);
        assertEquals(2, got.get(0).length);
        assertEquals("表一", got.get(0)[0].getTitle());
        // A JSON array field is read into a String[] on the bean.
        assertArrayEquals(new String[]{"新品", "热卖"}, got.get(0)[0].getLabels());
        assertEquals(2, got.get(0)[1].getArticle_id());

        // a failure answered with status 400 and an envelope
        status = 400;
        body = envelope(50003, "已经赞过了", "\"\"");
        // A POST with a form body. The 400 reply still reaches onFailed with the envelope's
        // user_message, as the third event.
        WbwNetLazy.post(context, new HttpRequestPost(host + "worthbuy/praise",
                "article_id=7".getBytes("UTF-8")), WorthArticleDetail.class, listener());
        awaitEvents(3);
        assertEquals("fail:已经赞过了", events.get(2));

        // a success whose data is not of the asked shape is a parse error, not a success
        status = 200;
        body = envelope(0, "", "{\"article_id\":7}");
        // WorthItem is asked for as an array, but data is an object. This test checks that the
        // result is a toast and no callback.
        WbwNetLazy.request(context, new HttpRequestGet("http", host + "worthbuy/list", "offset=9"),
                true, WorthItem.class, listener());
        StandIn.await("parse-error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("解析错误，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Still three events, so neither onSuccess nor onFailed ran for the parse error.
        assertEquals(3, events.size());
    }

    @Test
    public void requestWithCacheGivesCachedDataFirstAndCachesSuccessesOnly() throws Exception {
        body = envelope(0, "", "[{\"article_id\":1}]");
        list();
        assertEquals("[1:1]", events.toString());

        body = envelope(0, "", "[{\"article_id\":2},{\"article_id\":3}]");
        list();
        assertEquals("[1:1, 0:1, 1:2 3]", events.toString());

        // Status 200 with a non-zero error_code: the cached "0:2 3" comes first, then the failure.
        body = envelope(1, "服务器忙", "\"\"");
        list();
        assertEquals("[1:1, 0:1, 1:2 3, 0:2 3, fail:服务器忙]", events.toString());

        // the failure did not replace the cached data
        list();
        // Index 5 is the first event of the fourth call. Five came before it: 1:1, 0:1, 1:2 3, 0:2
        // 3 and the failure.
        assertEquals("0:2 3", events.get(5));
    }

    @Test
    public void requestsWithOneKeyAreSentAgainAfterAFailureAndQueuedOnesEnd() throws Exception {
        // An array, so the anonymous IProgress can change the count. progressing adds one and
        // progressed takes one away.
        final int[] shown = {0};
        IProgress progress = new IProgress() {
            public void progressing() {
                shown[0]++;
            }

            public void progressed() {
                shown[0]--;
            }
        };
        // a failing request and a task with the same key queued behind it, without a handler
        status = 500;
        body = envelope(1, "", "\"\"");
        for (int i = 0; i < 2; i++) {
            new NetWorkTask2.Builder(context).HttpRequestKL(new HttpRequestGet("http",
                    host + "watch/search", "keyword=a")).IProgress(progress).build().run();
        }
        // Both runs have called progressing by the time run returns.
        assertEquals(2, shown[0]);
        // Back to 0 means each task called progressed once, including the one queued behind the
        // failing request.
        StandIn.await("progress ended", () -> shown[0] == 0);
        assertEquals(0, shown[0]);

        // the same request is sent again; one queued without a handler shares its answer
        status = 200;
        body = envelope(0, "", "[{\"article_id\":4}]");
        WbwNetLazy.request(context, new HttpRequestGet("http", host + "watch/search",
                "keyword=a"), true, WorthItem.class, listener());
        new NetWorkTask2.Builder(context).HttpRequestKL(new HttpRequestGet("http",
                host + "watch/search", "keyword=a")).build().run();
        awaitEvents(1);
        // One event only: the handler-less task with the same URL and query adds no callback of
        // its own.
        assertEquals("[1:4]", events.toString());

        // a cancelled request frees its key too
        new NetWorkTask2.Builder(context).HttpRequestKL(new HttpRequestGet("http",
                host + "watch/search", "keyword=b")).build().run().cancel(true);
        // body still holds article 4, so this answer is also "1:4". awaitEvents(2) would time out
        // if the cancelled task still held keyword b.
        WbwNetLazy.request(context, new HttpRequestGet("http", host + "watch/search",
                "keyword=b"), true, WorthItem.class, listener());
        awaitEvents(2);
        assertEquals("[1:4, 1:4]", events.toString());
    }
}
