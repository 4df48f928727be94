/*
 * Reads app settings: the distribution channel and the API version come from the manifest's
 * application meta-data, and NetApi builds the server endpoint strings from a shared prefix. The
 * endpoints are plain static fields filled by refresh, so they always reflect PREFIX as it was at
 * the last refresh call.
 */
package kl.toolkit.bll;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calvera.wb2014.BuildConfig;

import kl.toolkit.util.Tiffany;

public class Configuration {

    /**
     * The manifest meta-data UMENG_CHANNEL, else the build flavor.
     */
    public static String getChannel(Context context) {
        // Falls back to the build flavor when the meta-data is absent, when the value is empty, or
        // when the package lookup fails.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && !Tiffany.isStringEmpty(ai.metaData.getString("UMENG_CHANNEL"))) {
                return ai.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return BuildConfig.FLAVOR;
    }

    /**
     * The manifest meta-data float api-version as text, e.g. "1.0"; "0.0" when missing.
     */
    public static String getApiVersion(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        // Bundle.getFloat gives 0 for a missing key, so a missing bundle and a missing key both
        // give "0.0".
        return String.valueOf(ai.metaData == null ? 0f : ai.metaData.getFloat("api-version"));
    }

    /**
     * Server addresses (host and path, no scheme) below PREFIX; the system property
     * wb2014.api.prefix overrides the default PREFIX. Call refresh() after changing PREFIX.
     */
    public static class NetApi {
        /**
         * The system property is read once, when NetApi is first used; setting it later has no
         * effect.
         */
        public static String PREFIX = System.getProperty("wb2014.api.prefix", "mapi.shop.example/v1/");
        public static String BanderPromotion;
        public static String NearbyPromotion;
        public static String WatchFilter;
        public static String WordSearch;
        public static String WatchCompare;
        public static String WatchDetail;
        public static String SimilarStyles;
        public static String SamePrice;
        public static String SameBrand;

        static {
            // The static block comes after PREFIX in the source, so PREFIX is already set when the
            // fields are first built.
            refresh();
        }

        /**
         * Rebuilds every endpoint from the current PREFIX. For example, PREFIX "host/v2/" gives
         * WatchDetail "host/v2/watch/detail".
         */
        public static void refresh() {
            BanderPromotion = PREFIX + "promotion/bander";
            NearbyPromotion = PREFIX + "promotion/nearby";
            WatchFilter = PREFIX + "watch/filter";
            WordSearch = PREFIX + "watch/search";
            WatchCompare = PREFIX + "watch/compare";
            WatchDetail = PREFIX + "watch/detail";
            SimilarStyles = PREFIX + "watch/similar";
            SamePrice = PREFIX + "watch/sameprice";
            SameBrand = PREFIX + "watch/samebrand";
        }
    }
}
