/*
 * Stands in for the app's API server, which cannot be had. It answers every
 * bll.Configuration.NetApi path under /v1/ from the data file beside it
 * (data.json), keeps what the app posts (votes, comments, favourites, users, try-on uploads) in
 * memory, and serves its own placeholder images (/img/<name>.png), uploads (/upload/<file>) and
 * small web pages (/page/...).
 *
 * Run: java -cp <classes> apiserver.ApiServer <port> [data file]; in-process: ApiServer.start(port),
 * port 0 picks a free port, read it back with server.getAddress().getPort().
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    public static final String DATA_FILE = "stubs/server/apiserver/data.json";
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");
    static final Set<String> POSTS = new HashSet<String>(Arrays.asList("worthbuy/praise", "worthbuy/tread",
            "worthbuy/comment/add", "worthbuy/fav/add", "worthbuy/fav/remove", "try/praise", "try/unpraise",
            "try/release", "event/bind", "try/del", "watch/identification", "user/login", "user/edit_mobile",
            "user/logout"));

    /** A failed call: the envelope's error_code and the Chinese text for user_message. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String userMessage) {
            super(userMessage);
            this.code = code;
        }
    }

    static class User {
        long id;
        String nickname, headimgurl, realName = "", mobile = "", deviceToken = "";
    }

    /** An article, comment or show: kept in id order, paged newest first. */
    static class Item {
        long id, time;
    }

    static class Article extends Item {
        String title, watch, content;
        List<Object> labels;
        int praise, tread;
        Set<String> voters = new HashSet<String>();
    }

    static class Comment extends Item {
        long article;
        String nickname, headimgurl, text;
    }

    static class Show extends Item {
        long userId;
        String watch, image, device = "", thumbSize = "400x400";
        int praise;
        Set<String> likers = new HashSet<String>();
    }

    // data from the file
    final List<Object> attrKeys;
    final List<Map<String, Object>> brands, watches, cities, shops, banners, tags, tryWatches;
    final List<Object> promotion;
    final Map<String, Object> config;
    final Map<String, Map<String, Object>> watchByName = new HashMap<String, Map<String, Object>>();
    final Map<String, Map<String, Object>> brandByName = new HashMap<String, Map<String, Object>>();
    // state kept while running
    final List<Article> articles = new ArrayList<Article>();
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Show> shows = new ArrayList<Show>();
    final Map<Long, User> users = new HashMap<Long, User>();
    final Map<String, User> usersByCode = new HashMap<String, User>();
    final Map<String, Long> sessions = new HashMap<String, Long>();
    final Map<Long, LinkedHashSet<Long>> favs = new HashMap<Long, LinkedHashSet<Long>>();
    final Map<Long, String[]> contacts = new HashMap<Long, String[]>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    final Map<String, double[]> histograms = new HashMap<String, double[]>();
    final SecureRandom random = new SecureRandom();
    final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    long nextCommentId, nextShowId, nextUserId = 1;

    @SuppressWarnings("unchecked")
    ApiServer(Map<String, Object> data) {
        attrKeys = (List<Object>) data.get("attr_keys");
        brands = maps(data.get("brands"));
        watches = maps(data.get("watches"));
        cities = maps(data.get("cities"));
        shops = maps(data.get("shops"));
        banners = maps(data.get("banners"));
        tags = maps(data.get("tags"));
        tryWatches = maps(data.get("try_watches"));
        promotion = (List<Object>) data.get("promotion");
        config = (Map<String, Object>) data.get("config");
        for (Map<String, Object> b : brands) {
            brandByName.put(str(b, "brand_name"), b);
        }
        for (Map<String, Object> w : watches) {
            watchByName.put(str(w, "name"), w);
        }
        // names the code asks for that are not in the data (a demo screen's fixed watch, a name with
        // a space, & and +)
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("aliases")).entrySet()) {
            watchByName.put(e.getKey(), watchByName.get(String.valueOf(e.getValue())));
        }
        long now = System.currentTimeMillis();
        for (Map<String, Object> m : maps(data.get("articles"))) {
            Article a = new Article();
            a.id = num(m, "id");
            a.title = str(m, "title");
            a.watch = str(m, "watch");
            a.content = str(m, "content");
            a.labels = (List<Object>) m.get("labels");
            a.praise = (int) num(m, "praise");
            a.tread = (int) num(m, "tread");
            a.time = now - num(m, "hours") * 3600000L;
            articles.add(a);
        }
        List<Map<String, Object>> seedComments = maps(data.get("comments"));
        // older comments get the lower ids
        Collections.sort(seedComments, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(num(b, "hours"), num(a, "hours"));
            }
        });
        for (Map<String, Object> m : seedComments) {
            Comment c = new Comment();
            c.id = ++nextCommentId;
            c.article = num(m, "article");
            c.nickname = str(m, "nickname");
            c.headimgurl = "/img/c" + c.id + ".png";
            c.text = str(m, "comment");
            c.time = now - num(m, "hours") * 3600000L;
            comments.add(c);
        }
        for (Map<String, Object> m : maps(data.get("shows"))) {
            Show s = new Show();
            s.id = num(m, "id");
            s.watch = str(m, "watch");
            s.image = String.format("/img/s%02d.png", s.id);
            s.praise = (int) num(m, "praise");
            s.time = now - num(m, "hours") * 3600000L;
            shows.add(s);
            nextShowId = Math.max(nextShowId, s.id);
        }
    }

    // ---------------------------------------------------------------- start

    public static HttpServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts a server on 127.0.0.1; a null data file means the default beside this source. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        ApiServer api = new ApiServer(asMap(parseJson(readData(dataFile))));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = start(port, args.length > 1 ? args[1] : null);
        InetSocketAddress at = server.getAddress();
        System.out.println("ApiServer: http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + "/v1/");
    }

    static String readData(String path) throws IOException {
        InputStream in;
        if (path != null) {
            in = new FileInputStream(path);
        } else if (new File(DATA_FILE).exists()) {
            in = new FileInputStream(DATA_FILE);
        } else {
            in = ApiServer.class.getResourceAsStream("data.json");
            if (in == null) {
                throw new IOException("data.json not found");
            }
        }
        try {
            return new String(readAll(in), UTF8);
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: its parameters (query, form or multipart text), uploaded files and session. */
    class Req {
        final String method, base, rawQuery;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        String token, setCookie;
        User user;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host
                    : ex.getLocalAddress().getAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort());
            rawQuery = ex.getRequestURI().getRawQuery();
            parseForm(rawQuery, params);
            if (method.equals("POST")) {
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
                if (type != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
                    parseMultipart(body, m.group(1), params, files);
                } else {
                    parseForm(new String(body, LATIN1), params);
                }
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals("session") && sessions.containsKey(kv[1])) {
                            token = kv[1];
                            user = users.get(sessions.get(kv[1]));
                        }
                    }
                }
            }
        }

        String get(String key) {
            String v = params.get(key);
            return v == null ? null : v.trim();
        }

        String need(String key) throws ApiError {
            String v = get(key);
            if (v == null || v.length() == 0) {
                throw new ApiError(40001, "缺少参数 " + key);
            }
            return v;
        }

        int getInt(String key, int def) throws ApiError {
            String v = get(key);
            try {
                return v == null || v.length() == 0 ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError(40001, "参数 " + key + " 格式不正确");
            }
        }

        long needLong(String key) throws ApiError {
            try {
                return Long.parseLong(need(key));
            } catch (NumberFormatException e) {
                throw new ApiError(40001, "参数 " + key + " 格式不正确");
            }
        }

        /** The selected city from city_name (or city), without a trailing 市; null when unset. */
        String city() {
            String c = get("city_name");
            if (c == null || c.length() == 0) {
                c = get("city");
            }
            if (c == null || c.length() == 0 || c.equals("null")) {
                return null;
            }
            return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
        }

        User needUser() throws ApiError {
            if (user == null) {
                throw new ApiError(21002, "请先登录");
            }
            return user;
        }

        String url(String path) {
            return path == null || !path.startsWith("/") ? path : base + path;
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring(5, path.length() - 4);
                send(ex, 200, "image/png", placeholder(name), null);
            } else if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
                byte[] b = uploads.get(path.substring(8));
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b, null);
            } else if (path.startsWith("/page/")) {
                String html = page(new Req(ex), path.substring(6));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<h1>页面不存在</h1>" : html).getBytes(UTF8), null);
            } else if (path.startsWith("/v1/")) {
                String api = path.substring(4);
                while (api.endsWith("/")) {
                    api = api.substring(0, api.length() - 1);
                }
                Req r = new Req(ex);
                if (POSTS.contains(api) != r.method.equals("POST")) {
                    throw new ApiError(40500, "请求方式不正确");
                }
                Object data = api(r, api);
                envelope(ex, 200, 0, "", data, r.setCookie);
            } else {
                envelope(ex, 404, 40400, "页面不存在", null, null);
            }
        } catch (ApiError e) {
            envelope(ex, e.code == 40400 ? 404 : 200, e.code, e.getMessage(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            envelope(ex, 500, 50000, "服务器开小差了，请稍后再试", null, null);
        }
    }

    void envelope(HttpExchange ex, int status, int code, String message, Object data, String cookie)
            throws IOException {
        Map<String, Object> env = obj("error_code", code, "error_message", code == 0 ? "ok" : message,
                "user_message", message, "data", data == null ? new LinkedHashMap<String, Object>() : data);
        send(ex, status, "application/json; charset=utf-8", toJson(env).getBytes(UTF8), cookie);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    Object api(Req r, String p) throws Exception {
        switch (p) {
            case "worthbuy/list": return worthList(r);
            case "banner/list": return bannerList(r);
            case "worthbuy/detail": return articleDetail(article(r));
            case "worthbuy/praise": return vote(r, true);
            case "worthbuy/tread": return vote(r, false);
            case "worthbuy/comment/list": return commentList(r);
            case "worthbuy/comment/add": return commentAdd(r);
            case "worthbuy/fav/add": return fav(r, true);
            case "worthbuy/fav/remove": return fav(r, false);
            case "worthbuy/fav/list": return favList(r);
            case "watch/filter": return watchFilter(r);
            case "watch/search": return watchSearch(r);
            case "watch/compare": return watchCompare(r);
            case "watch/detail": return detail(r, watch(r.need("watch_name")));
            case "shop/nearshops": return nearShops(r);
            case "watch/similar": return similar(r);
            case "watch/sameprice": return samePrice(r);
            case "watch/samebrand": return sameBrand(r);
            case "city/list": return cityList();
            case "try/show": return tryShows(r);
            case "try/praise": return tryPraise(r, true);
            case "try/unpraise": return tryPraise(r, false);
            case "try/watches": return tryWatchList(r);
            case "try/watch": return tryWatch(r);
            case "try/release": return tryRelease(r);
            case "event/bind": return eventBind(r);
            case "try/likes": return tryLikes(r);
            case "try/records": return tryRecords(r);
            case "try/del": return tryDel(r);
            case "watch/identification": return identify(r);
            case "user/login": return login(r);
            case "user/info": return userJson(r, r.needUser());
            case "user/edit_mobile": return editMobile(r);
            case "user/logout": return logout(r);
            case "promotion/bander": return banderPromotion(r);
            case "promotion/nearby": return nearbyPromotion(r);
            case "promotion/hotsale": return hotsale(r);
            case "brand/all": return brandList(r, false);
            case "brand/recommend": return brandList(r, true);
            case "tag/hot": return tags;
            case "app/config": return appConfig(r);
            default: throw new ApiError(40400, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- watches

    Map<String, Object> watch(String name) throws ApiError {
        Map<String, Object> w = watchByName.get(name);
        if (w == null) {
            throw new ApiError(40004, "手表不存在");
        }
        return w;
    }

    String attr(Map<String, Object> w, String key) {
        int i = attrKeys.indexOf(key);
        return i < 0 ? null : String.valueOf(((List<?>) w.get("attr")).get(i));
    }

    String firstImage(Map<String, Object> w) {
        return String.valueOf(((List<?>) w.get("images")).get(0));
    }

    String mainTitle(Map<String, Object> w) {
        String[] p = str(w, "title").split(";", -1);
        return p[0] + " " + p[1] + " " + p[2];
    }

    /** Price at one shop: the list price times the shop's rate, to the nearest hundred. */
    static long shopPrice(Map<String, Object> shop, Map<String, Object> w) {
        return Math.round(num(w, "price") * dbl(shop, "rate") / 100.0) * 100;
    }

    List<Map<String, Object>> shopsFor(String city, Map<String, Object> w) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : shops) {
            if (str(s, "city").equals(city) && ((List<?>) s.get("brands")).contains(w.get("brand"))) {
                list.add(s);
            }
        }
        return list;
    }

    /** Lowest shop price in the city, 0 when no city is set or no shop there sells the watch. */
    long localPrice(String city, Map<String, Object> w) {
        long best = 0;
        if (city != null) {
            for (Map<String, Object> s : shopsFor(city, w)) {
                long p = shopPrice(s, w);
                best = best == 0 ? p : Math.min(best, p);
            }
        }
        return best;
    }

    Map<String, Object> brief(Req r, Map<String, Object> w) {
        long price = num(w, "price"), local = localPrice(r.city(), w);
        return obj("watch_name", w.get("name"), "watch_title", w.get("title"), "price", price,
                "image_url", r.url(firstImage(w)), "local_price", local,
                "discount", local == 0 ? 1.0 : Math.round(local * 100.0 / price) / 100.0,
                "online_price", num(w, "online_price"));
    }

    List<Object> briefs(Req r, List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> w : list) {
            out.add(brief(r, w));
        }
        return out;
    }

    Map<String, Object> detail(Req r, Map<String, Object> w) {
        Map<String, Object> b = brandByName.get(str(w, "brand"));
        Map<String, Object> attrs = new LinkedHashMap<String, Object>();
        for (Object k : attrKeys) {
            attrs.put((String) k, attr(w, (String) k));
        }
        List<Object> urls = new ArrayList<Object>();
        for (Object img : (List<?>) w.get("images")) {
            urls.add(r.url((String) img));
        }
        String wb = str(w, "wb_url");
        return obj("watch_name", w.get("name"), "watch_title", w.get("title"), "price", num(w, "price"),
                "hk_price", num(w, "hk_price"), "online_price", num(w, "online_price"),
                "sales_count", String.valueOf(num(w, "sales")), "brand_logo", r.url(str(b, "logo")),
                "brand_name", b.get("brand_name"), "brand_chs_title", b.get("brand_chs_title"),
                "brand_eng_title", b.get("brand_eng_title"), "series_name", w.get("series"),
                "series_chs_title", w.get("series_chs"), "series_eng_title", w.get("series_eng"),
                "image_url", r.url(firstImage(w)), "attr", attrs, "images", toJson(urls),
                "local_price", localPrice(r.city(), w), "model", w.get("model"), "class_id", w.get("class_id"),
                "wb_url", wb.length() == 0 ? "" : r.url(wb));
    }

    boolean matches(Map<String, Object> w, Map<String, Object> filters) {
        for (Map.Entry<String, Object> e : filters.entrySet()) {
            String want = e.getValue() == null ? "" : String.valueOf(e.getValue()).trim();
            String key = e.getKey();
            if (want.length() == 0) {
                continue;
            }
            boolean ok;
            if (key.equals("brand_name")) {
                Map<String, Object> b = brandByName.get(str(w, "brand"));
                ok = want.equalsIgnoreCase(str(b, "brand_name")) || want.equals(str(b, "brand_chs_title"))
                        || want.equalsIgnoreCase(str(b, "brand_eng_title"));
            } else if (key.equals("attr_price") || key.equals("price")) {
                ok = inPriceRange(num(w, "price"), want);
            } else if (key.equals("attr_place")) {
                // the filter screen sends its style choice under attr_place
                ok = attr(w, key).contains(want) || str(w, "style").contains(want);
            } else {
                // other keys: an attr_* field or a field of the data file
                Object have = key.startsWith("attr_") ? attr(w, key) : w.get(key);
                ok = have != null && String.valueOf(have).toLowerCase().contains(want.toLowerCase());
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Price labels such as "10,000-30,000", "5,000以下", "10万以上" or "1万-3万". */
    static boolean inPriceRange(double price, String label) {
        Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)(万)?").matcher(label.replace(",", "").replace("，", ""));
        List<Double> n = new ArrayList<Double>();
        while (m.find()) {
            n.add(Double.parseDouble(m.group(1)) * (m.group(2) != null ? 10000 : 1));
        }
        if (n.isEmpty()) {
            return true;
        }
        if (n.size() >= 2) {
            return price >= Math.min(n.get(0), n.get(1)) && price <= Math.max(n.get(0), n.get(1));
        }
        if (label.contains("以下") || label.contains("以内") || label.contains("<")) {
            return price <= n.get(0);
        }
        return price >= n.get(0);
    }

    /** Sorts by the keys of a sorts object such as {"price":"asc"}; sales_count desc by default. */
    void sort(List<Map<String, Object>> list, String sortsJson) throws ApiError {
        final Map<String, Object> sorts = sortsJson == null || sortsJson.length() == 0
                ? obj("sales_count", "desc") : asMap(jsonParam(sortsJson, "sorts", Map.class));
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                for (Map.Entry<String, Object> e : sorts.entrySet()) {
                    String key = e.getKey().equals("sales_count") ? "sales" : e.getKey();
                    int c = Double.compare(dbl(a, key), dbl(b, key));
                    if (c != 0) {
                        return "asc".equalsIgnoreCase(String.valueOf(e.getValue())) ? c : -c;
                    }
                }
                return 0;
            }
        });
    }

    /** Articles, comments and shows are kept in id order, so the newest come last. */
    static <T> List<T> newest(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = Math.min(list.size(), from + (limit <= 0 ? 10 : Math.min(limit, 100)));
        return new ArrayList<T>(list.subList(from, to));
    }

    /**
     * A page of items, newest first. With last > 0 (load-more sends the last id the app holds) the
     * page goes on after that item and offset is not used.
     */
    <T extends Item> List<T> pageAfter(List<T> items, long last, Req r) throws ApiError {
        List<T> list = new ArrayList<T>();
        for (T t : newest(items)) {
            if (last <= 0 || t.id < last) {
                list.add(t);
            }
        }
        return page(list, last > 0 ? 0 : r.getInt("offset", 0), r.getInt("limit", 10));
    }

    /** Orders items by a score, lowest first when ascending; ties keep the score map's order. */
    static <T> List<T> rank(final Map<T, Double> score, final boolean ascending) {
        List<T> list = new ArrayList<T>(score.keySet());
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                int c = Double.compare(score.get(a), score.get(b));
                return ascending ? c : -c;
            }
        });
        return list;
    }

    Object watchFilter(Req r) throws ApiError {
        Map<String, Object> filters = asMap(jsonParam(r.get("filters"), "filters", Map.class));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> w : watches) {
            if (matches(w, filters)) {
                found.add(w);
            }
        }
        sort(found, r.get("sorts"));
        return briefs(r, page(found, r.getInt("offset", 0), r.getInt("limit", 10)));
    }

    Object watchSearch(Req r) throws ApiError {
        String[] words = r.need("keyword").toLowerCase().split("\\s+");
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> w : watches) {
            Map<String, Object> b = brandByName.get(str(w, "brand"));
            String text = (str(w, "name") + " " + str(w, "title") + " " + str(b, "brand_chs_title") + " "
                    + str(b, "brand_eng_title") + " " + str(w, "series_chs") + " " + str(w, "series_eng") + " "
                    + str(w, "model")).toLowerCase();
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(w);
            }
        }
        sort(found, r.get("sorts"));
        return briefs(r, page(found, r.getInt("offset", 0), r.getInt("limit", 10)));
    }

    Object watchCompare(Req r) throws ApiError {
        List<Object> names = asList(jsonParam(r.need("watchs"), "watchs", List.class));
        if (names.isEmpty()) {
            throw new ApiError(40001, "请选择要对比的手表");
        }
        List<Object> out = new ArrayList<Object>();
        for (Object n : names) {
            out.add(detail(r, watch(String.valueOf(n))));
        }
        return out;
    }

    Object nearShops(Req r) throws ApiError {
        Map<String, Object> w = watch(r.need("watch_name"));
        String city = r.city();
        Map<String, Object> c = cityByName(city);
        Map<Map<String, Object>, Double> far = new LinkedHashMap<Map<String, Object>, Double>();
        for (Map<String, Object> s : c == null ? new ArrayList<Map<String, Object>>() : shopsFor(city, w)) {
            far.put(s, distance(c, s));
        }
        // nearest to the city centre first
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> s : rank(far, true)) {
            out.add(obj("shop_name", s.get("name"), "shop_address", s.get("address"),
                    "discount_price", String.valueOf(shopPrice(s, w)), "shop_latitude", s.get("lat"),
                    "shop_longitude", s.get("lon")));
        }
        return obj("watch_name", w.get("name"), "city_name", city == null ? "" : city, "shops", out);
    }

    static double distance(Map<String, Object> city, Map<String, Object> shop) {
        double dLat = dbl(city, "lat") - Double.parseDouble(str(shop, "lat"));
        double dLon = (dbl(city, "lon") - Double.parseDouble(str(shop, "lon")))
                * Math.cos(Math.toRadians(dbl(city, "lat")));
        return dLat * dLat + dLon * dLon;
    }

    Map<String, Object> cityByName(String name) {
        for (Map<String, Object> c : cities) {
            if (str(c, "name").equals(name)) {
                return c;
            }
        }
        return null;
    }

    Object similar(Req r) throws ApiError {
        Map<String, Object> w = watch(r.need("watch_name"));
        Map<Map<String, Object>, Double> score = new LinkedHashMap<Map<String, Object>, Double>();
        for (Map<String, Object> o : watches) {
            int s = str(o, "style").equals(str(w, "style")) ? 2 : 0;
            for (String k : new String[]{"attr_crowd", "attr_machine", "attr_strap", "attr_color", "attr_use"}) {
                s += attr(o, k).equals(attr(w, k)) ? 1 : 0;
            }
            // shared style and attributes first, then the nearer price
            if (o != w && s >= 3) {
                score.put(o, s - Math.abs(num(o, "price") - num(w, "price")) / 1e7);
            }
        }
        return briefs(r, page(rank(score, false), r.getInt("offset", 0), r.getInt("limit", 10)));
    }

    Object samePrice(Req r) throws ApiError {
        Map<String, Object> w = watch(r.need("watch_name"));
        long price = num(w, "price");
        Map<Map<String, Object>, Double> diff = new LinkedHashMap<Map<String, Object>, Double>();
        for (Map<String, Object> o : watches) {
            if (o != w && Math.abs(num(o, "price") - price) <= price * 0.3) {
                diff.put(o, (double) Math.abs(num(o, "price") - price));
            }
        }
        return briefs(r, page(rank(diff, true), r.getInt("offset", 0), r.getInt("limit", 10)));
    }

    Object sameBrand(Req r) throws ApiError {
        Map<String, Object> w = watch(r.need("watch_name"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : watches) {
            if (o != w && o.get("brand").equals(w.get("brand"))) {
                list.add(o);
            }
        }
        sort(list, null);
        return briefs(r, page(list, r.getInt("offset", 0), r.getInt("limit", 10)));
    }

    // ---------------------------------------------------------------- cities, brands, promotions

    /** Cities in the data's first-letter order. */
    Object cityList() {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : cities) {
            out.add(obj("city_name", c.get("name"), "first_letter", c.get("letter"), "hot", c.get("hot"),
                    "latitude", c.get("lat"), "longitude", c.get("lon")));
        }
        return out;
    }

    /**
     * Brands in the data's first-letter order; recommended ones are level 1 and come without
     * first_letter, which the filter grid reads as its 热门 header.
     */
    Object brandList(Req r, boolean recommendedOnly) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> b : brands) {
            if (!recommendedOnly || "1".equals(str(b, "level"))) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(b);
                copy.put("logo", r.url(str(b, "logo")));
                if (recommendedOnly) {
                    copy.remove("first_letter");
                }
                list.add(copy);
            }
        }
        return list;
    }

    Object bannerList(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> b : banners) {
            out.add(obj("image_url", r.url(str(b, "image")), "url", r.url(str(b, "url"))));
        }
        return out;
    }

    Object appConfig(Req r) {
        Map<String, Object> tw = new LinkedHashMap<String, Object>(asMap(config.get("try_watch")));
        for (String k : new String[]{"activity_alert_image_url", "activity_image_url", "activity_href",
                "activity_mobile_url"}) {
            tw.put(k, r.url(str(tw, k)));
        }
        return obj("try_watch", tw);
    }

    Object banderPromotion(Req r) throws ApiError {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Object n : promotion) {
            list.add(watch(String.valueOf(n)));
        }
        return briefs(r, list);
    }

    /** Watches sold in the city, the biggest saving on the list price first. */
    Object nearbyPromotion(Req r) throws ApiError {
        Map<Map<String, Object>, Double> rate = new LinkedHashMap<Map<String, Object>, Double>();
        for (Map<String, Object> w : watches) {
            if (localPrice(r.city(), w) > 0) {
                rate.put(w, localPrice(r.city(), w) / dbl(w, "price"));
            }
        }
        return briefs(r, page(rank(rate, true), r.getInt("offset", 0), r.getInt("limit", 10)));
    }

    Object hotsale(Req r) throws ApiError {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(watches);
        sort(list, null);
        return briefs(r, page(list, r.getInt("offset", 0), r.getInt("limit", 10)));
    }

    // ---------------------------------------------------------------- worth-buy articles

    Article article(Req r) throws ApiError {
        long id = r.needLong("article_id");
        for (Article a : articles) {
            if (a.id == id) {
                return a;
            }
        }
        throw new ApiError(40004, "文章不存在");
    }

    static double percentage(int praise, int tread) {
        return praise + tread == 0 ? 0 : Math.round(praise * 100.0 / (praise + tread)) / 100.0;
    }

    String ago(long time) {
        long min = (System.currentTimeMillis() - time) / 60000;
        if (min < 60) {
            return Math.max(1, min) + "分钟前";
        } else if (min < 24 * 60) {
            return min / 60 + "小时前";
        } else if (min < 7 * 24 * 60) {
            return min / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("MM-dd").format(new Date(time));
    }

    Map<String, Object> worthItem(Req r, Article a) {
        Map<String, Object> w = watchByName.get(a.watch);
        return obj("article_id", a.id, "title", a.title, "praise_num", a.praise, "tread_num", a.tread,
                "thumb_url", r.url(firstImage(w)), "watch_name", a.watch,
                "add_time", timeFormat.format(new Date(a.time)), "online_price", num(w, "online_price"),
                "percentage", percentage(a.praise, a.tread), "labels", a.labels,
                "href_url", r.url("/page/article/" + a.id), "add_time_title", ago(a.time));
    }

    Object worthList(Req r) throws ApiError {
        List<Object> out = new ArrayList<Object>();
        for (Article a : pageAfter(articles, r.getInt("last_article_id", -1), r)) {
            out.add(worthItem(r, a));
        }
        return out;
    }

    Object articleDetail(Article a) {
        int n = 0;
        for (Comment c : comments) {
            n += c.article == a.id ? 1 : 0;
        }
        return obj("article_id", a.id, "praise_num", a.praise, "tread_num", a.tread, "comment_num", n,
                "percentage", percentage(a.praise, a.tread));
    }

    /** A praise or tread; each key votes once per article, either way. */
    Object vote(Req r, boolean up) throws ApiError {
        Article a = article(r);
        String key = r.need(up ? "praise_key" : "tread_key");
        if (!a.voters.add(key)) {
            throw new ApiError(50003, "您已经表过态了");
        }
        if (up) {
            a.praise++;
        } else {
            a.tread++;
        }
        return obj("article_id", a.id, "praise_num", a.praise, "tread_num", a.tread,
                "percentage", percentage(a.praise, a.tread));
    }

    Object commentList(Req r) throws ApiError {
        Article a = article(r);
        List<Comment> ofArticle = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.article == a.id) {
                ofArticle.add(c);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Comment c : pageAfter(ofArticle, r.getInt("last_comment_id", -1), r)) {
            out.add(obj("comment_id", c.id, "comment", c.text, "add_time", timeFormat.format(new Date(c.time)),
                    "nickname", c.nickname, "headimgurl", r.url(c.headimgurl)));
        }
        return out;
    }

    Object commentAdd(Req r) throws ApiError {
        User u = r.needUser();
        Article a = article(r);
        String text = r.need("comment");
        if (text.length() > 500) {
            throw new ApiError(40001, "评论不能超过500字");
        }
        Comment c = new Comment();
        c.id = ++nextCommentId;
        c.article = a.id;
        c.nickname = u.nickname;
        c.headimgurl = u.headimgurl;
        c.text = text;
        c.time = System.currentTimeMillis();
        comments.add(c);
        return obj("comment_id", c.id);
    }

    Object fav(Req r, boolean add) throws ApiError {
        User u = r.needUser();
        Article a = article(r);
        LinkedHashSet<Long> set = favs.get(u.id);
        if (set == null) {
            favs.put(u.id, set = new LinkedHashSet<Long>());
        }
        if (add) {
            set.remove(a.id);
            set.add(a.id);
        } else if (!set.remove(a.id)) {
            throw new ApiError(40004, "没有收藏这篇文章");
        }
        return obj("article_id", a.id);
    }

    Object favList(Req r) throws ApiError {
        User u = r.needUser();
        LinkedHashSet<Long> set = favs.get(u.id);
        if (set == null || set.isEmpty()) {
            throw new ApiError(50002, "还没有收藏的文章");
        }
        List<Long> ids = new ArrayList<Long>(set);
        Collections.reverse(ids);
        List<Object> out = new ArrayList<Object>();
        for (Long id : page(ids, r.getInt("offset", 0), r.getInt("limit", 10))) {
            for (Article a : articles) {
                if (a.id == id) {
                    out.add(worthItem(r, a));
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- users

    Map<String, Object> userJson(Req r, User u) {
        return obj("user_id", u.id, "nickname", u.nickname, "headimgurl", r.url(u.headimgurl),
                "real_name", u.realName, "mobile", u.mobile);
    }

    Object login(Req r) throws ApiError {
        String code = r.need("code");
        if (!"weixin".equals(r.get("type"))) {
            throw new ApiError(40001, "不支持的登录方式");
        }
        // Any code of type weixin signs in here, and each distinct code becomes a new numbered
        // user; a WeChat login server instead trades the code with WeChat for the user's identity.
        User u = usersByCode.get(code);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.nickname = "表友" + (1000 + u.id);
            u.headimgurl = "/img/u" + u.id + ".png";
            users.put(u.id, u);
            usersByCode.put(code, u);
        }
        if (r.get("device_token") != null) {
            u.deviceToken = r.get("device_token");
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        sessions.put(token, u.id);
        r.setCookie = "session=" + token + "; Path=/";
        return userJson(r, u);
    }

    Object editMobile(Req r) throws ApiError {
        User u = r.needUser();
        String mobile = r.need("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiError(40001, "手机号码格式不正确");
        }
        u.realName = r.need("real_name");
        u.mobile = mobile;
        return userJson(r, u);
    }

    Object logout(Req r) throws ApiError {
        r.needUser();
        sessions.remove(r.token);
        r.setCookie = "session=; Path=/; Max-Age=0";
        return null;
    }

    // ---------------------------------------------------------------- try-on

    Map<String, Object> tryWatchJson(Req r, Map<String, Object> t) {
        Map<String, Object> w = watchByName.get(str(t, "watch"));
        return obj("try_watch_id", t.get("id"), "watch_name", w.get("name"), "watch_image", r.url(str(t, "image")),
                "watch_title", w.get("title"), "online_price", num(w, "online_price"),
                "brand_chs_title", brandByName.get(str(w, "brand")).get("brand_chs_title"),
                "wb_url", str(w, "wb_url").length() == 0 ? "" : r.url(str(w, "wb_url")),
                "watch_thumb", r.url(firstImage(w)), "price", num(w, "price"));
    }

    /** TRY_WATCH: sign must be the MD5 of the query before "&sign=". */
    Object tryWatchList(Req r) throws Exception {
        String q = r.rawQuery == null ? "" : r.rawQuery;
        int i = q.indexOf("&sign=");
        String sign = r.get("sign");
        if (i < 0 || sign == null || !sign.equalsIgnoreCase(hex(MessageDigest.getInstance("MD5")
                .digest(q.substring(0, i).getBytes(UTF8))))) {
            throw new ApiError(40003, "签名错误");
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : page(tryWatches, r.getInt("offset", 0), r.getInt("limit", 10))) {
            out.add(tryWatchJson(r, t));
        }
        return out;
    }

    Object tryWatch(Req r) throws ApiError {
        String name = r.need("watch_name");
        for (Map<String, Object> t : tryWatches) {
            if (str(t, "watch").equals(name)) {
                return tryWatchJson(r, t);
            }
        }
        watch(name);
        throw new ApiError(40004, "这款表暂不支持试戴");
    }

    Map<String, Object> showJson(Req r, Show s) {
        Map<String, Object> w = watchByName.get(s.watch);
        String title = mainTitle(w);
        return obj("user_try_watch_id", s.id, "watch_name", s.watch, "try_image", r.url(s.image),
                "watch_title", w.get("title"), "try_thumb", r.url(s.image), "praise_num", s.praise,
                "add_time", timeFormat.format(new Date(s.time)), "online_price", num(w, "online_price"),
                "thumb_size", s.thumbSize, "share_url", r.url("/page/try/" + s.id),
                "share_title", "我试戴了" + title,
                "share_content", "看看我戴上" + title + "的样子，你也来试试吧！");
    }

    Show show(Req r) throws ApiError {
        long id = r.needLong("user_try_watch_id");
        for (Show s : shows) {
            if (s.id == id) {
                return s;
            }
        }
        throw new ApiError(40004, "试戴不存在");
    }

    Object tryShows(Req r) throws ApiError {
        List<Object> out = new ArrayList<Object>();
        // load-more sends the first and last ids shown; the page goes on after the last one
        for (Show s : pageAfter(shows, r.getInt("last_user_try_watch_id", -1), r)) {
            out.add(showJson(r, s));
        }
        return out;
    }

    Object tryPraise(Req r, boolean like) throws ApiError {
        Show s = show(r);
        String key = r.need("praise_key");
        if (like) {
            if (!s.likers.add(key)) {
                throw new ApiError(50003, "您已经赞过了");
            }
            s.praise++;
        } else if (s.likers.remove(key)) {
            s.praise--;
        }
        return obj("user_try_watch_id", s.id, "praise_num", s.praise);
    }

    Object tryRelease(Req r) throws ApiError {
        String name = r.need("watch_name");
        watch(name);
        String device = r.need("device_flag");
        byte[] img = r.files.get("try_image");
        if (img == null || img.length == 0) {
            throw new ApiError(40001, "请上传试戴图片");
        }
        BufferedImage decoded = decode(img);
        if (decoded == null) {
            throw new ApiError(40005, "图片格式不正确");
        }
        Show s = new Show();
        s.id = ++nextShowId;
        s.watch = name;
        s.device = device;
        s.userId = r.user == null ? 0 : r.user.id;
        s.time = System.currentTimeMillis();
        String file = s.id + (img[0] == (byte) 0x89 ? ".png" : ".jpg");
        uploads.put(file, img);
        s.image = "/upload/" + file;
        s.thumbSize = decoded.getWidth() + "x" + decoded.getHeight();
        shows.add(s);
        Map<String, Object> j = showJson(r, s);
        return obj("user_try_watch_id", s.id, "share_url", j.get("share_url"), "share_title", j.get("share_title"),
                "share_content", j.get("share_content"));
    }

    Object eventBind(Req r) throws ApiError {
        String name = r.need("user_name");
        String mobile = r.need("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiError(40001, "手机号码格式不正确");
        }
        Show s = show(r);
        contacts.put(s.id, new String[]{name, mobile});
        return obj("user_try_watch_id", s.id);
    }

    Object tryLikes(Req r) throws ApiError {
        List<Object> ids = asList(jsonParam(r.need("user_try_watch_ids"), "user_try_watch_ids", List.class));
        List<Object> out = new ArrayList<Object>();
        for (Object id : ids) {
            for (Show s : shows) {
                if (String.valueOf(s.id).equals(String.valueOf(id))) {
                    out.add(obj("user_try_watch_id", s.id, "praise_num", s.praise));
                }
            }
        }
        return out;
    }

    /** The logged-in user's releases, or the device's when a device_flag is sent. */
    Object tryRecords(Req r) throws ApiError {
        String device = r.get("device_flag");
        if (r.user == null && (device == null || device.length() == 0)) {
            throw new ApiError(21002, "请先登录");
        }
        List<Object> out = new ArrayList<Object>();
        for (Show s : newest(shows)) {
            if (r.user != null && s.userId == r.user.id || device != null && device.equals(s.device)) {
                out.add(showJson(r, s));
            }
        }
        return out;
    }

    Object tryDel(Req r) throws ApiError {
        Show s = show(r);
        String device = r.get("device_flag");
        if (!(device != null && device.equals(s.device) || r.user != null && r.user.id == s.userId && s.userId != 0)) {
            throw new ApiError(40300, "只能删除自己的试戴");
        }
        shows.remove(s);
        uploads.remove(s.image.substring(s.image.lastIndexOf('/') + 1));
        contacts.remove(s.id);
        return obj("user_try_watch_id", s.id);
    }

    // ---------------------------------------------------------------- identification

    /** Ranks the watches by how much of the upload is in the colour of each watch's main image. */
    Object identify(Req r) throws ApiError, IOException {
        byte[] img = r.files.get("image");
        if (img == null || img.length == 0) {
            throw new ApiError(40001, "请上传手表照片");
        }
        BufferedImage photo = decode(img);
        if (photo == null) {
            throw new ApiError(40005, "图片无法识别，请重新拍摄");
        }
        double[] h = histogram(photo);
        Map<Map<String, Object>, Double> score = new LinkedHashMap<Map<String, Object>, Double>();
        for (Map<String, Object> w : watches) {
            String name = firstImage(w).replaceAll("^/img/|\\.png$", "");
            double[] wh = histograms.get(name);
            if (wh == null) {
                histograms.put(name, wh = histogram(ImageIO.read(new ByteArrayInputStream(placeholder(name)))));
            }
            double s = 0, d = 0;
            for (int i = 0; i < h.length - 3; i++) {
                s += Math.min(h[i], wh[i]);
            }
            for (int i = h.length - 3; i < h.length; i++) {
                d += Math.abs(h[i] - wh[i]);
            }
            score.put(w, s - d / 7650);
        }
        return briefs(r, page(rank(score, false), r.getInt("offset", 0), r.getInt("limit", 10)));
    }

    /** 216 colour bins (6 levels a channel) over the opaque pixels, then the mean red, green, blue. */
    static double[] histogram(BufferedImage img) {
        double[] h = new double[216 + 3];
        int step = Math.max(1, Math.max(img.getWidth(), img.getHeight()) / 128);
        int n = 0;
        for (int y = 0; y < img.getHeight(); y += step) {
            for (int x = 0; x < img.getWidth(); x += step) {
                int argb = img.getRGB(x, y);
                if ((argb >>> 24) < 128) {
                    continue;
                }
                int red = argb >> 16 & 255, green = argb >> 8 & 255, blue = argb & 255;
                h[red * 6 / 256 * 36 + green * 6 / 256 * 6 + blue * 6 / 256]++;
                h[216] += red;
                h[217] += green;
                h[218] += blue;
                n++;
            }
        }
        for (int i = 0; n > 0 && i < h.length; i++) {
            h[i] /= n;
        }
        return h;
    }

    static BufferedImage decode(byte[] img) {
        try {
            return ImageIO.read(new ByteArrayInputStream(img));
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- images and pages

    /** A placeholder PNG: one shape in a colour taken from the name, wide for banners. */
    byte[] placeholder(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            boolean wide = name.matches("b\\d+|ev_.*");
            int w = wide ? 640 : 400, h = wide ? 300 : 400;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            int hash = name.hashCode() * 0x9E3779B1;
            g.setColor(Color.getHSBColor((hash >>> 16) / 65536f, 0.45f + (hash & 3) * 0.15f,
                    0.6f + (hash >>> 2 & 3) * 0.12f));
            if (wide) {
                g.fillRoundRect(20, 20, w - 40, h - 40, 40, 40);
            } else {
                g.fillOval(40, 40, w - 80, h - 80);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, png = out.toByteArray());
        }
        return png;
    }

    /** Small pages behind href_url, wb_url, share_url and the event link. */
    String page(Req r, String path) {
        String[] p = path.split("/", 2);
        String title, body;
        if (p[0].equals("article") && p.length == 2) {
            Article a = null;
            for (Article x : articles) {
                a = String.valueOf(x.id).equals(p[1]) ? x : a;
            }
            if (a == null) {
                return null;
            }
            title = a.title;
            body = "<p>" + esc(a.content) + "</p><img src=\"" + r.url(firstImage(watchByName.get(a.watch)))
                    + "\" width=\"60%\">";
        } else if (p[0].equals("watch") && p.length == 2 && watchByName.containsKey(p[1])) {
            Map<String, Object> w = watchByName.get(p[1]);
            title = mainTitle(w);
            body = "<img src=\"" + r.url(firstImage(w)) + "\" width=\"60%\"><p>官方价 ￥" + num(w, "price")
                    + "</p><p>网购价 ￥" + num(w, "online_price") + "</p>";
        } else if (p[0].equals("try") && p.length == 2) {
            Show s = null;
            for (Show x : shows) {
                s = String.valueOf(x.id).equals(p[1]) ? x : s;
            }
            if (s == null) {
                return null;
            }
            title = String.valueOf(showJson(r, s).get("share_title"));
            body = "<img src=\"" + r.url(s.image) + "\" width=\"90%\"><p>" + s.praise + " 人觉得好看</p>";
        } else if (p[0].equals("event")) {
            Map<String, Object> tw = asMap(config.get("try_watch"));
            title = str(tw, "activity_title");
            body = "<img src=\"" + r.url(str(tw, "activity_image_url")) + "\" width=\"100%\">"
                    + "<p>上传试戴照片并留下联系方式，即可参与抽奖。</p>";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title)
                + "</h2>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- forms and multipart

    /** a=1&b=%E4%B8%AD; also takes raw UTF-8 bytes read as ISO-8859-1 characters. */
    static void parseForm(String s, Map<String, String> out) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() > 0) {
                int i = pair.indexOf('=');
                out.put(urlDecode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : urlDecode(pair.substring(i + 1)));
            }
        }
    }

    static String urlDecode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                b.write(' ');
            } else if (c < 256) {
                b.write(c);
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
                byte[] u = s.substring(i, end).getBytes(UTF8);
                b.write(u, 0, u.length);
                i = end - 1;
            }
        }
        return new String(b.toByteArray(), UTF8);
    }

    /** multipart/form-data as httpmime's MultipartEntityBuilder writes it. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(LATIN1);
        byte[] blank = "\r\n\r\n".getBytes(LATIN1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, UTF8);
            String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (name != null && fileName != null) {
                files.put(name, value);
            } else if (name != null) {
                params.put(name, new String(value, UTF8));
            }
            pos = next;
        }
    }

    static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object o) {
        return (List<Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static long num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    static double dbl(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    /** A JSON parameter of the given type (Map or List); an empty one is taken as the empty value. */
    static Object jsonParam(String s, String name, Class<?> type) throws ApiError {
        try {
            Object o = s == null || s.length() == 0 ? null : parseJson(s);
            if (o == null) {
                o = type == Map.class ? new LinkedHashMap<String, Object>() : new ArrayList<Object>();
            }
            if (type.isInstance(o)) {
                return o;
            }
        } catch (RuntimeException e) {
            // reported below
        }
        throw new ApiError(40001, "参数 " + name + " 格式不正确");
    }

    static Object parseJson(String s) {
        JsonReader in = new JsonReader(s);
        Object v = in.value();
        if (in.skip() != s.length()) {
            throw new IllegalArgumentException("JSON: trailing text at " + in.i);
        }
        return v;
    }

    /** Objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static class JsonReader {
        final String s;
        int i;

        JsonReader(String s) {
            this.s = s;
        }

        int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i;
        }

        char next() {
            if (i >= s.length()) {
                throw new IllegalArgumentException("JSON: unexpected end");
            }
            return s.charAt(i++);
        }

        Object value() {
            skip();
            char c = next();
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                List<Object> list = new ArrayList<Object>();
                char close = c == '{' ? '}' : ']';
                if (skip() < s.length() && s.charAt(i) == close) {
                    i++;
                } else {
                    do {
                        if (c == '{') {
                            skip();
                            String key = string(next());
                            skip();
                            if (next() != ':') {
                                throw new IllegalArgumentException("JSON: ':' expected at " + i);
                            }
                            map.put(key, value());
                        } else {
                            list.add(value());
                        }
                        skip();
                    } while (peekComma());
                    if (next() != close) {
                        throw new IllegalArgumentException("JSON: '" + close + "' expected at " + i);
                    }
                }
                return c == '{' ? map : list;
            } else if (c == '"') {
                return string(c);
            }
            i--;
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.length() == 0) {
                throw new IllegalArgumentException("JSON: bad value at " + start);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        boolean peekComma() {
            if (i < s.length() && s.charAt(i) == ',') {
                i++;
                return true;
            }
            return false;
        }

        String string(char quote) {
            if (quote != '"') {
                throw new IllegalArgumentException("JSON: string expected at " + i);
            }
            StringBuilder sb = new StringBuilder();
            for (char c = next(); c != '"'; c = next()) {
                if (c == '\\') {
                    c = next();
                    int k = "bfnrt".indexOf(c);
                    if (k >= 0) {
                        c = "\b\f\n\r\t".charAt(k);
                    } else if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }
    }

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(first ? "" : ",");
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                first = false;
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                sb.append(i > 0 ? "," : "");
                writeJson(sb, ((List<?>) v).get(i));
            }
            sb.append(']');
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            String s = String.valueOf(v);
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
