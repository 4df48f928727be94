/*
 * Holds the API address table, the server-sent Config, and helpers for files in the app's private
 * directory. Config is read once per process from shared preferences into the static config field,
 * then refreshed over the network. A successful network answer is parsed, saved verbatim as JSON
 * and swapped in, so the next start begins from it. The flags loaded, fetched and fetching decide
 * whether a call reads storage, starts a request, or does neither.
 */
package bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;

import net.ResponseMessage;
import net.WbwNetLazy;

import org.json.JSONObject;

import wb2014.bean.Config;

/**
 * 接口地址, 服务器下发的配置, 应用内文件路径.
 */
public class Configuration {

    /**
     * Preference key for the raw JSON of the last network config that parsed.
     */
    private static final String PREF_CONFIG = "app_config";

    /**
     * 当前配置; 还没取到时 try_watch 是关闭的默认值, 从不为 null.
     */
    public static Config config = defaultConfig();

    /**
     * Set once the stored copy has been read, so later calls skip the preferences read.
     */
    private static boolean loaded = false;
    /**
     * True after a network answer was parsed and stored; the one-argument getConfig stops fetching
     * after that.
     */
    private static boolean fetched = false;
    /**
     * True while a request is outstanding; only fetches without a callback are skipped because of
     * it.
     */
    private static boolean fetching = false;

    public interface onConfigBack {
        void back(Config config);
    }

    /**
     * 返回本地保存的配置; 本进程还没从服务器取到过时顺带刷新一次.
     */
    public static Config getConfig(Context context) {
        // Loading first means even the first caller gets the stored copy rather than the default;
        // the fetch only affects later reads.
        loadLocal(context);
        if (!fetched) {
            fetch(context, null);
        }
        return config;
    }

    /**
     * 返回本地保存的配置, 并从服务器刷新; 新配置到达后回调 back.
     */
    public static Config getConfig(Context context, onConfigBack back) {
        loadLocal(context);
        // Always fetches, even when a fetch already ran or is in flight, because the caller wants
        // back called with a fresh copy.
        fetch(context, back);
        return config;
    }

    private static Config defaultConfig() {
        Config c = new Config();
        // try_watch is filled so callers can read its fields without a null check.
        c.try_watch = new Config.TryWatchConfig();
        return c;
    }

    /**
     * Synchronized, so threads racing on first use parse only once; the flag is set before
     * reading, so a missing or unparsable stored value is not retried.
     */
    private static synchronized void loadLocal(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CONFIG, null);
        if (json != null) {
            Config c = parse(json);
            // A stored value that no longer parses keeps the current config instead of replacing
            // it with null.
            if (c != null) {
                config = c;
            }
        }
    }

    private static Config parse(String json) {
        try {
            // Any exception from JSON parsing or bean creation yields null, which every caller
            // treats as keeping what it has.
            Config c = (Config) BaseJsonBean.createAnobject(new JSONObject(json), Config.class);
            // A reply without try_watch gets the default section, so that field is never null.
            if (c.try_watch == null) {
                c.try_watch = new Config.TryWatchConfig();
            }
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void fetch(Context context, final onConfigBack back) {
        // Example: two plain getConfig calls before the first answer start one request, while a
        // call with a callback starts another regardless.
        if (fetching && back == null) {
            return;
        }
        fetching = true;
        final Context app = context.getApplicationContext();
        HttpRequestKL req = new HttpRequestGet("http", NetApi.CONFIG);
        // clz 为 null 时 data 以 JSONObject 返回, 便于原样存下
        WbwNetLazy.requestWithCache(app, req, false, null, new WbwNetLazy.IResponse() {
            @Override
            public void onSuccess(Object data, int requestOrder) {
                // Only order 1 is used; an order-0 answer returns early and leaves fetching set,
                // so the request still counts as running.
                if (requestOrder != 1 || data == null) {
                    return;
                }
                fetching = false;
                // The reply's own text is what gets stored, so the saved copy is exactly what
                // parse accepted.
                String json = data.toString();
                Config c = parse(json);
                // A reply that fails to parse is neither saved nor marks the config fetched, so
                // the next plain getConfig tries again.
                if (c == null) {
                    return;
                }
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
                // apply writes asynchronously; the in-memory config is replaced straight after,
                // without waiting for it.
                pref.edit().putString(PREF_CONFIG, json).apply();
                config = c;
                fetched = true;
                // Callers only hear about a successful parse; on failure back is never called.
                if (back != null) {
                    back.back(c);
                }
            }

            @Override
            public void onFailed(ResponseMessage msg) {
                // A failure only clears the flag; config, fetched and the stored copy stay as they
                // were.
                fetching = false;
            }
        });
    }

    /**
     * 给 WebView 的 UA 加上 " DBG_<versionCode>_<系统版本>", 与 WebViewActivity 一致.
     */
    public static void setUserAgent(Context context, WebSettings webSettings) {
        try {
            // Example: versionCode 12 on Android 9 gives the suffix " DBG_12_9", appended to the
            // WebView's current agent string.
            String ua = " DBG_" + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            ua += "_" + Build.VERSION.RELEASE;
            webSettings.setUserAgentString(webSettings.getUserAgentString() + ua);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用私有目录 (filesDir) 下的文件.
     */
    public static class Dir {

        /**
         * 文件名对应的完整路径; 已是绝对路径时原样返回.
         */
        public static String getFilePath(Context context, String fileName) {
            if (fileName == null) {
                return null;
            }
            // Null in gives null out, rather than a path to a file named null.
            if (fileName.startsWith("/")) {
                return fileName;
            }
            return new File(context.getFilesDir(), fileName).getAbsolutePath();
        }

        /**
         * filesDir/dir/fileName 的输出流, 目录不存在时先建.
         */
        public static OutputStream getFileOutputStream(Context context, String dir, String fileName)
                throws FileNotFoundException {
            // dir may span several levels, as mkdirs creates every missing parent; its result is
            // not checked, so a failure surfaces as FileNotFoundException from the stream.
            File d = new File(context.getFilesDir(), dir);
            if (!d.exists()) {
                d.mkdirs();
            }
            return new FileOutputStream(new File(d, fileName));
        }
    }

    /**
     * 接口地址: PREFIX ("host[:port]/v1/", 不带 scheme) 加路径.
     * PREFIX 可由系统属性 wb2014.api.prefix 指定; 改了 PREFIX 后调用 refresh().
     */
    public static class NetApi {
        /**
         * Read once when the class loads; a property set to an empty value is replaced in refresh.
         */
        public static String PREFIX = System.getProperty("wb2014.api.prefix", "mapi.shop.example/v1/");

        /**
         * Every address below is PREFIX plus a fixed path and is rebuilt by refresh; none carries
         * a scheme, which requests supply separately as "http".
         */
        public static String WORTH_BUY_LIST;
        public static String GetBanner;
        public static String WORTH_BUY_ARTICLE_DETAIL;
        public static String WORTH_BUY_ARTICLE_PRAISE;
        public static String WORTH_BUY_ARTICLE_TREAD;
        public static String WORTH_BUY_COMMENT_LIST;
        public static String WORTH_BUY_COMMENT;
        public static String WORTH_BUY_FAV_ADD;
        public static String WORTH_BUY_FAV_REMOVE;
        public static String WORTH_BUY_FAV_ARTICLES;
        public static String WatchFilter;
        public static String WordSearch;
        public static String WatchCompare;
        public static String WatchDetail;
        public static String NearShops;
        public static String SimilarStyles;
        public static String SamePrice;
        public static String SameBrand;
        public static String PullCity;
        public static String TRY_SHOW;
        public static String TRY_PRAISE;
        public static String TRY_UNPRAISE;
        public static String TRY_WATCH;
        public static String TRY_GETAWATCH;
        public static String TRY_RELEASE;
        public static String EVENT_BIND;
        public static String TRY_UPDATE_LIKES;
        public static String TRY_RECORDS;
        public static String TRY_DEL;
        public static String WatchIdentification;
        public static String LOGIN;
        public static String USER_INFO;
        public static String USER_EDIT_MOBILE;
        public static String LOGOUT;
        public static String BanderPromotion;
        public static String NearbyPromotion;
        public static String Hotsale;
        public static String ALL_BRANDS;
        public static String REC_BRANDS;
        public static String HOT_TAGS;
        public static String CONFIG;

        static {
            // Runs the first time NetApi is touched, so the fields are filled before any caller
            // can read them.
            refresh();
        }

        public static void refresh() {
            // A null or empty PREFIX, whether assigned by a caller or taken from an empty
            // property, is reset to the built-in default before building.
            if (PREFIX == null || PREFIX.length() == 0) {
                PREFIX = "mapi.shop.example/v1/";
            }
            // Example: with PREFIX "host/v1/", this becomes "host/v1/worthbuy/list"; PREFIX must
            // end with a slash, as none is added here.
            WORTH_BUY_LIST = PREFIX + "worthbuy/list";
            GetBanner = PREFIX + "banner/list";
            WORTH_BUY_ARTICLE_DETAIL = PREFIX + "worthbuy/detail";
            WORTH_BUY_ARTICLE_PRAISE = PREFIX + "worthbuy/praise";
            WORTH_BUY_ARTICLE_TREAD = PREFIX + "worthbuy/tread";
            WORTH_BUY_COMMENT_LIST = PREFIX + "worthbuy/comment/list";
            WORTH_BUY_COMMENT = PREFIX + "worthbuy/comment/add";
            WORTH_BUY_FAV_ADD = PREFIX + "worthbuy/fav/add";
            WORTH_BUY_FAV_REMOVE = PREFIX + "worthbuy/fav/remove";
            WORTH_BUY_FAV_ARTICLES = PREFIX + "worthbuy/fav/list";
            WatchFilter = PREFIX + "watch/filter";
            WordSearch = PREFIX + "watch/search";
            WatchCompare = PREFIX + "watch/compare";
            WatchDetail = PREFIX + "watch/detail";
            NearShops = PREFIX + "shop/nearshops";
            SimilarStyles = PREFIX + "watch/similar";
            SamePrice = PREFIX + "watch/sameprice";
            SameBrand = PREFIX + "watch/samebrand";
            PullCity = PREFIX + "city/list";
            TRY_SHOW = PREFIX + "try/show";
            TRY_PRAISE = PREFIX + "try/praise";
            TRY_UNPRAISE = PREFIX + "try/unpraise";
            TRY_WATCH = PREFIX + "try/watches";
            TRY_GETAWATCH = PREFIX + "try/watch";
            TRY_RELEASE = PREFIX + "try/release";
            EVENT_BIND = PREFIX + "event/bind";
            TRY_UPDATE_LIKES = PREFIX + "try/likes";
            TRY_RECORDS = PREFIX + "try/records";
            TRY_DEL = PREFIX + "try/del";
            WatchIdentification = PREFIX + "watch/identification";
            LOGIN = PREFIX + "user/login";
            USER_INFO = PREFIX + "user/info";
            USER_EDIT_MOBILE = PREFIX + "user/edit_mobile";
            LOGOUT = PREFIX + "user/logout";
            BanderPromotion = PREFIX + "promotion/bander";
            NearbyPromotion = PREFIX + "promotion/nearby";
            Hotsale = PREFIX + "promotion/hotsale";
            ALL_BRANDS = PREFIX + "brand/all";
            REC_BRANDS = PREFIX + "brand/recommend";
            HOT_TAGS = PREFIX + "tag/hot";
            CONFIG = PREFIX + "app/config";
        }
    }
}
