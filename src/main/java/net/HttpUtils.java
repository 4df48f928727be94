/*
 * Posts forms or multipart uploads on a shared thread pool and hands the reply envelope back on
 * the main thread. It also builds encoded parameter strings and MD5 signatures, and keeps a cookie
 * store that survives restarts. post goes to send, which builds either a URL-encoded body or a
 * multipart body with a fixed boundary. doPost then writes that body over HttpURLConnection with
 * version headers and reads the reply body even on error status codes. deliver parses the reply
 * and routes it to onSuccess or onNetFail by error_code. HttpResponseLite routes another
 * transport's replies through the same deliver. MyCookieStore mirrors an in-memory JDK cookie
 * store into SharedPreferences.
 */
package net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kl.toolkit.net.HttpResponseKL;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单/文件 POST, 参数拼接与签名, 以及持久化的 Cookie 存储.
 * 回复都是 {"error_code", "error_message", "user_message", "data"} 的信封.
 */
public class HttpUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * The multipart body and its Content-Type header both read this constant, so they always
     * agree.
     */
    private static final String BOUNDARY = "----wb2014FormBoundary7MA4YWxkTrZu0gW";
    private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    /**
     * A cached pool creates threads as needed and reuses idle ones, so posts run concurrently and
     * their replies may arrive in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * k1=v1&k2=v2, 键和值都做 UTF-8 URL 编码; null 值作空串.
     */
    public static String assembleParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            // Pairs follow the map's iteration order; because sign hashes the string exactly as
            // given, a HashMap yields an order the caller does not control.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String v = e.getValue() == null ? "" : e.getValue();
                // URLEncoder turns a space into '+' and escapes '&' and '=', so "a b&c" becomes
                // "a+b%26c".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed on every Java platform, so this wrap only converts the
            // checked exception.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * 同 assembleParams, 另加参数 timestamp (毫秒).
     */
    public static String assembleParamsWithTimestamp(Map<String, String> params) {
        // Copying keeps the caller's map unchanged and puts timestamp last; if the caller already
        // has a "timestamp" key, its value is overwritten but it keeps its original position.
        Map<String, String> all = new LinkedHashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        all.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return assembleParams(all);
    }

    /**
     * 对参数串原样签名, 例如 "limit=20&offset=0".
     */
    public static String sign(String params) {
        return md5(params);
    }

    /**
     * UTF-8 字节的 MD5, 小写十六进制.
     */
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A new MessageDigest is created on each call, so concurrent callers share no digest
            // state.
            byte[] digest = md.digest(s.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte 0..255, so -1 prints as "ff" rather than a
                // negative number; two digits per byte give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 取信封里的 data 对象 (data 也可以是 JSON 文本). 取不到时返回空对象, 调用方随后的
     * getXxx 会抛 JSONException.
     */
    public static JSONObject getDataFieldJson(String message) {
        try {
            JSONObject obj = new JSONObject(message);
            // opt returns null for a missing key, which matches neither branch and ends in the
            // empty object.
            Object data = obj.opt("data");
            if (data instanceof JSONObject) {
                return (JSONObject) data;
            }
            if (data instanceof String) {
                // A string that is not JSON object text throws here, is caught below, and also
                // yields the empty object.
                return new JSONObject((String) data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * multipart/form-data 请求体: 文本参数加一个文件域. 边界固定, 与 getMultipartContentType 一致.
     * 读文件失败时返回 null.
     */
    public static byte[] genMultipartBody(Map<String, String> params, File file, String fieldName) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(UTF8);
        builder.setBoundary(BOUNDARY);
        ContentType text = ContentType.create("text/plain", UTF8);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values become empty text parts, as in assembleParams.
                builder.addTextBody(e.getKey(), e.getValue() == null ? "" : e.getValue(), text);
            }
        }
        if (file != null) {
            // The file part is always labelled image/jpeg, whatever the file holds, and takes the
            // file's own name as its filename.
            builder.addBinaryBody(fieldName, file, ContentType.create("image/jpeg"), file.getName());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The whole body, file included, is built in memory, so a large file costs that much
            // heap.
            builder.build().writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.toByteArray();
    }

    public static String getMultipartContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /**
     * 表单 POST 到 "http://" + url; 结果在主线程交给 listener.
     */
    public static void post(Context context, String url, Map<String, String> params,
            IPostResponseListener listener) {
        send(context, url, params, null, null, listener);
    }

    /**
     * multipart POST, 文件放在 fieldName 域.
     */
    public static void post(Context context, String url, Map<String, String> params, File file,
            String fieldName, IPostResponseListener listener) {
        send(context, url, params, file, fieldName, listener);
    }

    private static void send(Context context, final String url, final Map<String, String> params,
            final File file, final String fieldName, final IPostResponseListener listener) {
        // Using the application context keeps the caller, such as an Activity, from being held
        // during the background request; the caller's context is the fallback when none is
        // returned.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A Handler on the main looper makes deliver run on the UI thread whichever thread called
        // post.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    byte[] body;
                    String type;
                    if (file == null) {
                        // Null or empty params give an empty body.
                        body = assembleParams(params).getBytes(UTF8);
                        type = FORM_TYPE;
                    } else {
                        body = genMultipartBody(params, file, fieldName);
                        type = getMultipartContentType();
                    }
                    // A null body comes only from a failed multipart build; result then stays null
                    // and the listener gets onNetFail(null).
                    if (body != null) {
                        result = doPost(app, url, body, type);
                    }
                } catch (IOException e) {
                    Log.w("HttpUtils", "post " + url + " failed: " + e);
                }
                // A final copy is needed so the posted Runnable can capture the result.
                final String response = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response, listener);
                    }
                });
            }
        });
    }

    private static String doPost(Context context, String url, byte[] body, String contentType)
            throws IOException {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 7 s to connect and 30 s to read; a timeout surfaces as an IOException and ends in
            // onNetFail(null).
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            addAppHeaders(context, conn);
            // Fixed-length streaming sends a Content-Length header and writes the body without
            // buffering it again.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            int code = conn.getResponseCode();
            // 非 2xx 的回复也可能是信封, 照样读出
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // The reply is always decoded as UTF-8, whatever charset the server declares.
            return new String(buf.toByteArray(), UTF8);
        } finally {
            // This runs on every path, including exceptions and the early null return.
            conn.disconnect();
        }
    }

    // 与 NetworkTask3 相同的 api-version, app-version 头
    private static void addAppHeaders(Context context, HttpURLConnection conn) {
        try {
            PackageManager pm = context.getPackageManager();
            // A missing api-version meta-data key reads as 0.0. Any failure here is only logged,
            // and the request goes on with whichever headers were already set.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                conn.setRequestProperty("api-version", String.valueOf(ai.metaData.getFloat("api-version")));
            }
            conn.setRequestProperty("app-version",
                    "android " + pm.getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * error_code 为 0 时把整个信封交给 onSuccess; 否则 onNetFail(ResponseMsg);
     * 没有回复或不是 JSON 时 onNetFail(null).
     */
    static void deliver(String response, IPostResponseListener listener) {
        if (listener == null) {
            return;
        }
        JSONObject obj = null;
        if (response != null) {
            try {
                obj = new JSONObject(response);
            } catch (JSONException e) {
                Log.w("HttpUtils", "not an envelope: " + response);
            }
        }
        if (obj == null) {
            listener.onNetFail(null);
        } else if (obj.optInt("error_code", -1) == 0) {
            // onSuccess gets the raw response string, not the data field; callers extract data
            // with getDataFieldJson.
            listener.onSuccess(response);
        } else {
            // Example: {"error_code":3,"error_message":"x"} reaches onNetFail with error_code 3
            // and error_message "x".
            listener.onNetFail(new ResponseMsg(obj));
        }
    }

    /**
     * Subclasses must implement onSuccess; onNetFail has a logging default and may be overridden.
     */
    public static abstract class IPostResponseListener {
        /**
         * @param json_obj_str 整个回复信封
         */
        public abstract void onSuccess(String json_obj_str);

        /**
         * msg 为 null 表示网络失败或回复无法解析.
         */
        public void onNetFail(ResponseMsg msg) {
            if (msg == null) {
                Log.w("HttpUtils", "network failed");
            } else {
                Log.w("HttpUtils", "error " + msg.error_code + ": " + msg.error_message);
            }
        }
    }

    public static class ResponseMsg {
        public int error_code;
        public String error_message;
        public String user_message;

        public ResponseMsg(JSONObject envelope) {
            error_code = envelope.optInt("error_code", -1);
            // Missing message keys give null rather than an empty string.
            error_message = envelope.optString("error_message", null);
            user_message = envelope.optString("user_message", null);
        }
    }

    /**
     * 让 IPostResponseListener 用在 WbwNetLazy.postWithVolleyRaw 上.
     */
    public static class HttpResponseLite extends HttpResponseKL {
        IPostResponseListener listener;

        public HttpResponseLite(IPostResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponseInString(String response) {
            // Unlike send, nothing is posted to the main thread here, so the listener runs on
            // whatever thread calls onResponseInString.
            deliver(response, listener);
        }

        @Override
        public void onExceptionThrow(Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                // Exceptions from that transport become onNetFail(null), the same signal send uses
                // for a network failure.
                listener.onNetFail(null);
            }
        }
    }

    /**
     * 存在 SharedPreferences 里的 CookieStore, 重启后会话仍在.
     * 匹配规则交给 JDK 的内存存储, 这里只负责落盘与恢复.
     */
    public static class MyCookieStore implements CookieStore {
        private static final String PREF_NAME = "cookie_store";
        private static final String KEY = "cookies";

        /**
         * All lookups and matching go to this in-memory store from a fresh CookieManager; saved
         * only records what must be written to disk.
         */
        private final CookieStore mem = new CookieManager().getCookieStore();
        // name|domain|path -> [uri, cookie, 过期时刻(毫秒, -1 为不过期)]
        private final Map<String, Object[]> saved = new LinkedHashMap<String, Object[]>();
        private final SharedPreferences pref;

        public MyCookieStore(Context context) {
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            load();
        }

        /**
         * Cookies with the same name, domain and path share a key and replace each other; a null
         * domain or path appears as "null" in the key.
         */
        private static String keyOf(HttpCookie c) {
            return c.getName() + "|" + c.getDomain() + "|" + c.getPath();
        }

        private void load() {
            String s = pref.getString(KEY, null);
            if (s == null) {
                return;
            }
            long now = System.currentTimeMillis();
            try {
                JSONArray arr = new JSONArray(s);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    long expires = o.optLong("expires", -1);
                    // Expired entries are skipped but stay in the preferences until the next save
                    // rewrites the whole list.
                    if (expires != -1 && expires <= now) {
                        continue;
                    }
                    HttpCookie c = new HttpCookie(o.getString("name"), o.optString("value"));
                    if (o.has("domain")) {
                        c.setDomain(o.getString("domain"));
                    }
                    if (o.has("path")) {
                        c.setPath(o.getString("path"));
                    }
                    c.setSecure(o.optBoolean("secure"));
                    c.setVersion(o.optInt("version"));
                    // Max-age is recomputed from the time left: an expiry 90 s from now gives a
                    // max-age of 90.
                    c.setMaxAge(expires == -1 ? -1 : (expires - now) / 1000);
                    URI uri = o.has("uri") ? new URI(o.getString("uri")) : null;
                    mem.add(uri, c);
                    // Entries use the same key as add, so a later add of the same cookie replaces
                    // the loaded entry.
                    saved.put(keyOf(c), new Object[]{uri, c, expires});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void save() {
            JSONArray arr = new JSONArray();
            try {
                for (Object[] entry : saved.values()) {
                    HttpCookie c = (HttpCookie) entry[1];
                    JSONObject o = new JSONObject();
                    if (entry[0] != null) {
                        o.put("uri", entry[0].toString());
                    }
                    o.put("name", c.getName());
                    o.put("value", c.getValue());
                    if (c.getDomain() != null) {
                        o.put("domain", c.getDomain());
                    }
                    if (c.getPath() != null) {
                        o.put("path", c.getPath());
                    }
                    o.put("secure", c.getSecure());
                    o.put("version", c.getVersion());
                    o.put("expires", entry[2]);
                    arr.put(o);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every change rewrites the full list; apply commits it asynchronously.
            pref.edit().putString(KEY, arr.toString()).apply();
        }

        @Override
        public synchronized void add(URI uri, HttpCookie cookie) {
            mem.add(uri, cookie);
            String key = keyOf(cookie);
            // Removing first means a cookie with max-age 0, which is a deletion, drops out of
            // persistence, and a re-added cookie moves to the end of the order.
            saved.remove(key);
            if (cookie.getMaxAge() != 0) {
                long expires = cookie.getMaxAge() < 0 ? -1
                        : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
                saved.put(key, new Object[]{uri, cookie, expires});
            }
            save();
        }

        @Override
        public synchronized List<HttpCookie> get(URI uri) {
            // Every method synchronizes on this store, so mem and saved never change independently
            // of each other.
            return mem.get(uri);
        }

        @Override
        public synchronized List<HttpCookie> getCookies() {
            return mem.getCookies();
        }

        @Override
        public synchronized List<URI> getURIs() {
            return mem.getURIs();
        }

        @Override
        public synchronized boolean remove(URI uri, HttpCookie cookie) {
            boolean removed = mem.remove(uri, cookie);
            // Preferences are rewritten only when the cookie's key was tracked.
            if (saved.remove(keyOf(cookie)) != null) {
                save();
            }
            return removed;
        }

        @Override
        public synchronized boolean removeAll() {
            boolean removed = mem.removeAll();
            saved.clear();
            save();
            return removed;
        }
    }
}
