package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import bll.Configuration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {
    HttpServer server;
    Context context;
    /** Requests as the server saw them. */
    final LinkedBlockingQueue<Seen> seen = new LinkedBlockingQueue<Seen>();

    static class Seen {
        String path, contentType, cookie;
        byte[] body;
    }

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Seen s = new Seen();
                s.path = ex.getRequestURI().getPath();
                s.contentType = ex.getRequestHeaders().getFirst("Content-Type");
                s.cookie = ex.getRequestHeaders().getFirst("Cookie");
                s.body = readAll(ex.getRequestBody());
                seen.add(s);
                String reply;
                if (s.path.endsWith("/try/praise")) {
                    reply = "{\"error_code\":50003,\"error_message\":\"e\",\"user_message\":\"已经赞过了\",\"data\":{}}";
                } else {
                    if (s.path.endsWith("/user/login")) {
                        ex.getResponseHeaders().add("Set-Cookie", "session=tok123; Path=/");
                    }
                    reply = "{\"error_code\":0,\"error_message\":\"\",\"user_message\":\"\",\"data\":{\"praise_num\":5}}";
                }
                byte[] bytes = reply.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream os = ex.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        Configuration.NetApi.PREFIX = "127.0.0.1:" + server.getAddress().getPort() + "/v1/";
        Configuration.NetApi.refresh();
    }

    @After
    public void tearDown() {
        CookieHandler.setDefault(null);
        server.stop(0);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /** Posts and waits (bounded) until the listener has been called on the main looper. */
    Object postAndWait(String url, Map<String, String> params, File file, String field)
            throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        HttpUtils.IPostResponseListener l = new HttpUtils.IPostResponseListener() {
            @Override
            public void onSuccess(String json_obj_str) {
                result.set(json_obj_str);
            }

            @Override
            public void onNetFail(HttpUtils.ResponseMsg msg) {
                super.onNetFail(msg);
                result.set(msg == null ? "net fail" : msg);
            }
        };
        if (file == null) {
            HttpUtils.post(context, url, params, l);
        } else {
            HttpUtils.post(context, url, params, file, field, l);
        }
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no callback", result.get());
        return result.get();
    }

    static Map<String, String> decodeForm(String body) throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    @Test
    public void formPostReachesServerUrlEncoded() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("article_id", "12");
        params.put("comment", "好表 a&b=c");
        Object r = postAndWait(Configuration.NetApi.WORTH_BUY_COMMENT, params, null, null);

        Seen s = seen.poll(1, TimeUnit.SECONDS);
        assertEquals("/v1/worthbuy/comment/add", s.path);
        assertTrue(s.contentType, s.contentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals(params, decodeForm(new String(s.body, "UTF-8")));
        // onSuccess gets the whole envelope; getDataFieldJson reads its data
        assertEquals(5, HttpUtils.getDataFieldJson((String) r).getInt("praise_num"));
    }

    @Test
    public void errorCodeGoesToOnNetFail() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_try_watch_id", "3");
        Object r = postAndWait(Configuration.NetApi.TRY_PRAISE, params, null, null);

        HttpUtils.ResponseMsg msg = (HttpUtils.ResponseMsg) r;
        assertEquals(50003, msg.error_code);
        assertEquals("已经赞过了", msg.user_message);
    }

    @Test
    public void multipartPostCarriesFieldsAndFile() throws Exception {
        File f = new File(context.getFilesDir(), "try.jpg");
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        fos.close();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("watch_name", "浪琴 L2");
        params.put("device_flag", "d1");
        postAndWait(Configuration.NetApi.TRY_RELEASE, params, f, "try_image");

        Seen s = seen.poll(1, TimeUnit.SECONDS);
        assertEquals("/v1/try/release", s.path);
        assertTrue(s.contentType, s.contentType.startsWith("multipart/form-data; boundary="));
        String boundary = s.contentType.substring(s.contentType.indexOf("boundary=") + 9);
        String body = new String(s.body, "UTF-8");
        assertTrue(body.startsWith("--" + boundary));
        assertTrue(body, body.contains("name=\"watch_name\"\r\n\r\n浪琴 L2\r\n"));
        assertTrue(body, body.contains("name=\"device_flag\"\r\n\r\nd1\r\n"));
        assertTrue(body, body.contains("name=\"try_image\"; filename=\"try.jpg\""));
        String latin = new String(s.body, "ISO-8859-1");
        assertTrue(latin.contains("\r\n\r\n\u00ff\u00d8\u0001\u0002\u0003\r\n--" + boundary + "--"));
    }

    @Test
    public void sessionCookieSurvivesRestart() throws Exception {
        CookieHandler.setDefault(new CookieManager(new HttpUtils.MyCookieStore(context), CookiePolicy.ACCEPT_ALL));
        postAndWait(Configuration.NetApi.LOGIN, new HashMap<String, String>(), null, null);
        seen.clear();

        // a new store on the same context, as after a restart
        CookieHandler.setDefault(new CookieManager(new HttpUtils.MyCookieStore(context), CookiePolicy.ACCEPT_ALL));
        postAndWait(Configuration.NetApi.USER_EDIT_MOBILE, new HashMap<String, String>(), null, null);

        Seen s = seen.poll(1, TimeUnit.SECONDS);
        assertNotNull(s.cookie);
        assertTrue(s.cookie, s.cookie.contains("session=tok123"));
    }
}
