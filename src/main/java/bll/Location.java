/*
 * Keeps the chosen city in shared preferences, builds the grouping shown by the city picker,
 * converts coordinates between two map systems, and wraps a one-shot AMap location request.
 * Storing and announcing a city are separate steps. setSelectedCity only writes, and
 * notifyCityChange tells the listeners registered with the application, so a caller wanting both
 * must call both. The picker is opened for a result from either an activity or a fragment, so the
 * result comes back to whichever opened it.
 */
package bll;

import activity.SelectCity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import component.Wb2014Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import wb2014.bean.City;

/**
 * 所选城市, 城市列表分组, 定位, 坐标换算.
 */
public class Location {

    /**
     * Preference key shared by getSelectedCity and setSelectedCity.
     */
    private static final String PREF_CITY = "Selected_City";
    private static final String DEFAULT_CITY = "北京";
    private static final String HOT_GROUP = "热门城市";
    /**
     * The hot group lists these in exactly this order.
     */
    private static final String[] HOT_CITIES = {"北京", "上海", "广州", "深圳", "香港", "杭州"};

    /**
     * 所选城市, 未选过时为默认城市.
     */
    public static String getSelectedCity(Context context) {
        // The recommendation lists fall back to this when their intent carries no city.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CITY, DEFAULT_CITY);
    }

    public static void setSelectedCity(Context context, String cityName) {
        // Writes without notifying; listeners learn of a change only through notifyCityChange.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_CITY, cityName).apply();
    }

    public static void notifyCityChange(Context context, String cityName) {
        ((Wb2014Application) context.getApplicationContext()).notifyCityChange(cityName);
    }

    /**
     * 打开选城市页; isNotify 为 true 时选中后通知所有 ICityChange.
     */
    public static void openSelectCity(Context context, boolean isNotify) {
        Intent intent = new Intent(context, SelectCity.class);
        intent.putExtra(SelectCity.AP_ISNOTIFY, isNotify);
        // From an activity, the picker's result returns to it under REQUEST_CODE_CITY; any other
        // context starts the picker as a new task, and no result reaches the caller.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, SelectCity.REQUEST_CODE_CITY);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openSelectCity(Fragment fragment, boolean isNotify) {
        Intent intent = new Intent(fragment.getActivity(), SelectCity.class);
        intent.putExtra(SelectCity.AP_ISNOTIFY, isNotify);
        // Started through the fragment, so its onActivityResult receives the answer.
        fragment.startActivityForResult(intent, SelectCity.REQUEST_CODE_CITY);
    }

    /**
     * 热门城市, 同属一组 (选城市页按每组 6 个排位).
     */
    public static List<City> getHotCities() {
        List<City> ls = new ArrayList<City>();
        for (String name : HOT_CITIES) {
            // All hot cities share the HOT_GROUP name, so they form one section.
            ls.add(new City(name, HOT_GROUP));
        }
        return ls;
    }

    /**
     * 按首字母 (大写 A-Z) 分组, 其余归 '#'; 组内保持原顺序.
     */
    public static HashMap<Character, LinkedList<City>> changToMap(List<City> cities) {
        HashMap<Character, LinkedList<City>> map = new HashMap<Character, LinkedList<City>>();
        for (City city : cities) {
            // Example: first letters "b", "Sh", "" and null go to 'B', 'S', '#' and '#'; digits
            // and non-Latin letters also fall to '#'.
            String fl = city.getFirst_letter();
            char c = '#';
            if (fl != null && fl.length() > 0) {
                char u = Character.toUpperCase(fl.charAt(0));
                if (u >= 'A' && u <= 'Z') {
                    c = u;
                }
            }
            // Groups are created on first use, so the map holds only letters that occur; HashMap
            // keys have no order, so callers sort them themselves.
            LinkedList<City> group = map.get(c);
            if (group == null) {
                group = new LinkedList<City>();
                map.put(c, group);
            }
            group.add(city);
        }
        return map;
    }

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 火星坐标 (GCJ-02) 转百度坐标 (BD-09) 的纬度.
     */
    public static double Convert_GCJ02_To_BD09_Lat(double lat, double lng) {
        // Both converters compute the same radius z and angle theta from the point; this one takes
        // the sine part and the other the cosine part, each plus its own fixed offset, so a caller
        // needing both does the work twice.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return z * Math.sin(theta) + 0.006;
    }

    /**
     * 火星坐标 (GCJ-02) 转百度坐标 (BD-09) 的经度.
     */
    public static double Convert_GCJ02_To_BD09_Lng(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return z * Math.cos(theta) + 0.0065;
    }

    public interface IGetCity {
        void onGetCity(String cityStr, double lat, double lon);
    }

    /**
     * 高德单次定位, 取当前城市.
     */
    public static class ALocation {
        /**
         * Application context, so a held ALocation does not keep an activity alive.
         */
        Context context;
        /**
         * Created on the first start, reused for later requests, and cleared again by destroy.
         */
        AMapLocationClient client;

        public ALocation(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * 定位成功时回调城市名 (去掉末尾的"市") 和坐标; 失败时不回调.
         * 定位在主线程发起, 回调也在主线程.
         */
        public void getCity(final IGetCity callback) {
            // Posting to the main looper lets callers on any thread ask for a location, while
            // start always runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    start(callback);
                }
            });
        }

        private void start(final IGetCity callback) {
            try {
                // Options are set only when the client is created: a single fix per start, with
                // the address needed for getCity.
                if (client == null) {
                    client = new AMapLocationClient(context);
                    AMapLocationClientOption option = new AMapLocationClientOption();
                    option.setOnceLocation(true);
                    option.setNeedAddress(true);
                    client.setLocationOption(option);
                }
                // The listener is replaced on every call, so only the latest callback hears the
                // next fix.
                client.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation loc) {
                        // Any failure, or a fix without a city name, is logged, and the callback
                        // is never invoked.
                        if (loc == null || loc.getErrorCode() != AMapLocation.LOCATION_SUCCESS || loc.getCity() == null) {
                            Log.w("Location", "locate failed: " + (loc == null ? "null" : loc.getErrorCode()));
                            return;
                        }
                        String city = loc.getCity();
                        // Example: "上海市" becomes "上海"; a two-character name ending in 市 is kept
                        // whole because of the length check.
                        if (city.length() > 2 && city.endsWith("市")) {
                            city = city.substring(0, city.length() - 1);
                        }
                        callback.onGetCity(city, loc.getLatitude(), loc.getLongitude());
                    }
                });
                // Each call starts a new request on the same client.
                client.startLocation();
            } catch (Throwable t) {
                // 定位 SDK 不可用时只记日志, 选城市页保持"定位中"
                Log.w("Location", "location unavailable: " + t);
            }
        }

        public void destroy() {
            // Can be called repeatedly: a null client is skipped, SDK errors are only logged, and
            // the next getCity builds a fresh client.
            if (client != null) {
                try {
                    client.stopLocation();
                    client.onDestroy();
                } catch (Throwable t) {
                    Log.w("Location", "destroy: " + t);
                }
                client = null;
            }
        }
    }
}
