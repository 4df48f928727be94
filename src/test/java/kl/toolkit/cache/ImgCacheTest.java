/*
 * Serves one path from a local HttpServer whose status the test sets, and asks BitmapInMemoryCache
 * twice for the same URL. The first request meets a 404 and must deliver nothing to the listener.
 * Once the status turns 200, a second request for that URL must download again and deliver one
 * picture, taken as element 1 of the Object array the listener gets.
 */
package kl.toolkit.cache;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import kl.toolkit.net.WbHttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImgCacheTest {
    /**
     * The test sets this and the server's thread reads it, hence volatile; every request before
     * the switch gets 404.
     */
    volatile int status = 404;
    volatile int hits;

    @Test
    public void aFailedDownloadIsStartedAgainByTheNextRequest() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] bytes = "picture".getBytes("UTF-8");
                ex.sendResponseHeaders(status, bytes.length);
                OutputStream os = ex.getResponseBody();
                os.write(bytes);
                os.close();
                // hits counts only after the body is closed, so hits == 1 means the first reply
                // has gone out.
                hits++;
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/w.png";
            ImgCache.BitmapInMemoryCache cache =
                    new ImgCache.BitmapInMemoryCache(RuntimeEnvironment.getApplication());
            final List<Object> got = new ArrayList<Object>();
            WbHttpHelper.onResponse listener = new WbHttpHelper.onResponse() {
                @Override
                public void resultBack(Object obj) {
                    got.add(((Object[]) obj)[1]);
                }
            };
            cache.getBitmap(-1, -1, url, listener);
            StandIn.await("the first download", () -> hits == 1);
            // The settle gives a late listener call time to happen before the empty list is
            // checked.
            StandIn.settle(500);
            assertEquals(0, got.size());

            status = 200;
            cache.getBitmap(-1, -1, url, listener);
            StandIn.await("the picture", () -> got.size() == 1);
        } finally {
            // The server stops in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
