/*
 * Wraps the watch catalogue's server endpoints and its local database tables, and formats prices
 * and titles for display. Each network method builds a URL-encoded GET query and hands it, with
 * the bean class to parse into, to WbwNetLazy, which delivers results to the caller's listener.
 * The filter builder produces the JSON that getWatchesFromFilters sends, and setbackPriceTag and
 * shortenPriceTag convert price labels between the short "万" form and the comma form. The ORMLite
 * helpers keep search history and the favourites table, and the favourites table's compare column
 * is also updated by WatchComparison.
 */
package bll;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import data.DataBaseHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

import net.ResponseHandler2_KLLazy;
import net.WbwNetLazy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wb2014.bean.SearchHistory;
import wb2014.bean.ShopForWatch;
import wb2014.bean.WatchBrief;
import wb2014.bean.WatchDetail;

/**
 * 手表表现逻辑
 */
public class Watch {

    /**
     * A query value URL-encoded in UTF-8, e.g. "A&B +1" gives "A%26B+%2B1"; null stays null, so
     * it is still sent as "null".
     */
    static String encode(String value) {
        try {
            // URLEncoder.encode with a charset name throws only when the platform lacks that
            // charset, which is why the catch falls back to the raw text.
            return value == null ? null : URLEncoder.encode(value, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Sends no query parameters, so every call asks for the same promotion list.
     */
    public static void getRecWatches(Context context, ResponseHandler2_KLLazy.IResponseSuccess successListener)
    {
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.BanderPromotion);
        WbwNetLazy.requestWithCache(context, req, true, WatchBrief.class, successListener);
    }

    /**
     * 获得筛选条件构成的json字符串
     * @param crowd 针对人群
     * @param price 价位
     * @param machine 机芯
     * @param place 产地
     * @return json字符串
     */
    public static String getWatchFilter(String crowd, String brandName, String price, String machine, String place)
    {
        // Blank and null criteria are left out of the JSON rather than sent empty. For example,
        // crowd "", brand "Brand", price "1万-2万" and null machine and place give brand_name
        // "Brand" and attr_price "10,000-20,000".
        JSONObject jobj = new JSONObject();
        // The price label comes from the UI in its short form, so it is expanded back to the comma
        // form before it is sent.
        String s=setbackPriceTag(price);
        Log.d("haha","price "+s);
        try
        {
            if (brandName != null && !brandName.equals("")) {
                jobj.put("brand_name", brandName);
            }
            if (crowd != null && !crowd.equals("")) {
                jobj.put("attr_crowd", crowd);
            }
            if (s != null && !s.equals("")) {
                jobj.put("attr_price", s);
            }
            if (machine != null && !machine.equals("")) {
                jobj.put("attr_machine", machine);
            }
            if (place != null && !place.equals("")) {
                jobj.put("attr_place", place);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Callers get null instead of a partial filter when a put fails.
            return null;
        }
        return jobj.toString();
    }

    public static String getWatchFilter(String[] filterTerms){
        // The array must hold at least five entries in the order crowd, brand, price, machine,
        // place.
        return getWatchFilter(filterTerms[0],filterTerms[1],filterTerms[2],filterTerms[3],filterTerms[4]);
    }

    /**
     * 根据crowd conditions（筛选条件）、排序类型、排序方式等获得table list (手表列表）
     * @param conditions crowd conditions
     * @param sortType sort type（排序类型 0：价格，1：销量）
     * @param sortOrder sort order （排序方式 0：降序，1：升序）
     * @param responseListener 响应监听器
     */

    public static void getWatchesFromFilters(Context context, String conditions, int sortType,
                                             int sortOrder, int offset, int limit, String cityName,
                                             ResponseHandler2_KLLazy.IResponseSuccess responseListener) {

        /** sort **/
        JSONObject sort = new JSONObject();
        try {
            // Any sortType other than 0 sorts by sales and any sortOrder other than 0 sorts
            // ascending. For example, sortType 1 with sortOrder 1 gives {"sales_count":"asc"}.
            sort.put(sortType == 0 ? "price" : "sales_count", sortOrder == 0 ? "desc" : "asc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null city leaves the parameter out entirely. The city name is URL-encoded.
        String cityNameParam = cityName == null ? "" : "&city_name=" + encode(cityName);

        // If encoding fails, the unencoded JSON set here is sent as it is.
        String jsonSort = sort.toString();
        try {
            // The filter JSON contains quotes, braces and commas, so it must be encoded before it
            // goes into the query string.
            conditions = URLEncoder.encode(conditions, "utf8");
            jsonSort = URLEncoder.encode(sort.toString(), "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /** Http Request **/
        HttpRequestKL req = new HttpRequestGet("http",
                Configuration.NetApi.WatchFilter, "filters=" + conditions + "&offset=" + offset
                + "&limit=" + limit + "&sorts=" + jsonSort + cityNameParam);
        WbwNetLazy.requestWithCache(context, req, true, WatchBrief.class, responseListener);
    }

    public static void getWatchForCompare(Context context, List<String> names, String cityName,
                                          final WbwNetLazy.IResponse successListener) {
        // The names are sent as one JSON array, so ["A","B"] becomes a single encoded "watchs"
        // value.
        JSONArray jarr = new JSONArray();
        for (String s : names) {
            jarr.put(s);
        }
        String jsonArr = jarr.toString();
        try {
            jsonArr = URLEncoder.encode(jsonArr, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequestKL req = new HttpRequestGet("http",
                Configuration.NetApi.WatchCompare, "watchs=" + jsonArr + "&city_name=" + encode(cityName));
        WbwNetLazy.requestWithCache(context, req, true, WatchDetail.class, successListener);
    }

    public static void getNearbyRecWatches(Context context, String cityName,
                                           ResponseHandler2_KLLazy.IResponseSuccess successListener)
    {
        // This endpoint takes the parameter "city", not "city_name", and a null city sends an
        // empty query.
        String cityParam = cityName == null ? "" : "city=" + encode(cityName);
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.NearbyPromotion, cityParam);
        WbwNetLazy.requestWithCache(context, req, true, WatchBrief.class, successListener);
    }

    /**
     * 取得手表的详细数据
     */
    public static void getWatchDetail(Context context, String watchName, ResponseHandler2_KLLazy.IResponseSuccess listener)
    {
        // Detail and shop requests pass false as the cache flag, while the list requests pass
        // true.
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.WatchDetail, "watch_name=" + encode(watchName));
        WbwNetLazy.requestWithCache(context, req, false, WatchDetail.class, listener);
    }

    /**
     * Same request as the overload above, differing only in the type of listener it accepts.
     */
    public static void getWatchDetail(Context context, String watchName, WbwNetLazy.IResponse listener)
    {
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.WatchDetail, "watch_name=" + encode(watchName));
        WbwNetLazy.requestWithCache(context, req, false, WatchDetail.class, listener);
    }

    public static void getSimilarStyles(Context context, String watchName, String cityName,
                                        ResponseHandler2_KLLazy.IResponseSuccess listener)
    {
        // Similar-style, same-brand and same-price lookups build the same query and differ only in
        // the endpoint.
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.SimilarStyles,
                "watch_name=" + encode(watchName) + "&city_name=" + encode(cityName));
        WbwNetLazy.requestWithCache(context, req, true, WatchBrief.class, listener);
    }

    public static void getSameBrand(Context context, String watchName, String cityName,
                                    ResponseHandler2_KLLazy.IResponseSuccess listener)
    {
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.SameBrand,
                "watch_name=" + encode(watchName) + "&city_name=" + encode(cityName));
        WbwNetLazy.requestWithCache(context, req, true, WatchBrief.class, listener);
    }

    public static void getSamePrice(Context context, String watchName, String cityName,
                                    ResponseHandler2_KLLazy.IResponseSuccess listener)
    {
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.SamePrice,
                "watch_name=" + encode(watchName) + "&city_name=" + encode(cityName));
        WbwNetLazy.requestWithCache(context, req, true, WatchBrief.class, listener);
    }

    public static void getShops(Context context, String watchName, String cityName, double lat, double lon,
                                ResponseHandler2_KLLazy.IResponseSuccess listener)
    {
        // The query sends only the watch and city names; lat and lon are not added to it.
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.NearShops,
                "watch_name=" + encode(watchName) + "&city_name=" + encode(cityName));
        WbwNetLazy.requestWithCache(context, req, false, ShopForWatch.class, listener);
    }

    public static void getShopsWhenTest(Context context, String watchName, String cityName, double lat, double lon,
                                        ResponseHandler2_KLLazy.IResponseSuccess listener)
    {
        // Uses a fixed endpoint with no query, whatever the arguments are.
        HttpRequestKL req = new HttpRequestGet("http", "api.store.example/v1/shop/nearshops");
        WbwNetLazy.requestWithCache(context, req, false, ShopForWatch.class, listener);
    }

    /**
     * Groups digits in threes from the right and adds the yuan sign. 1234567 gives "￥1,234,567",
     * and zero gives "￥0" because there is no "暂无" case here.
     */
    public static String convertPrice2String(final int price) {
        StringBuilder sb = new StringBuilder();
        String p = String.valueOf(price);
        int index = p.length() - 1;
        final int gap = 3;
        int count = 0;
        while(index != -1) {
            sb.insert(0, p.charAt(index));
            ++count;
            if(count == gap) {
                sb.insert(0, ',');
                count = 0;
            }
            --index;
        }
        // When the digit count is a multiple of three, the final group also inserts a leading
        // comma, which is removed here. For example, 123456 first builds ",123,456".
        if(sb.charAt(0) == ',') {
            sb.replace(0, 1, "");
        }
        return sb.insert(0, '￥').toString();
    }

    public static String convertPrice(final String priceParam) {
        String s;
        // A string that is not a number makes Double.valueOf throw NumberFormatException, and the
        // exception is not caught here.
        double price_lf = Double.valueOf(priceParam);
        if(price_lf == 0) {
            s = "暂无";
        } else {
            StringBuilder sb = new StringBuilder();
            int decimalPoint = priceParam.indexOf(".");
            // Only the digits before the decimal point are grouped, so the fraction is dropped
            // rather than rounded. For example, "12345.67" starts at the '5' before the point and
            // gives "￥12,345".
            int index = decimalPoint > 0 ? decimalPoint - 1 : priceParam.length() - 1;
            final int gap = 3;
            int count = 0;
            while(index != -1) {
                sb.insert(0, priceParam.charAt(index));
                ++count;
                if(count == gap) {
                    sb.insert(0, ',');
                    count = 0;
                }
                --index;
            }
            if(sb.charAt(0) == ',') {
                sb.replace(0, 1, "");
            }
            s = sb.insert(0, '￥').toString();
        }
        return s;
    }

    public static String convertPrice(final double price) {
        // The plain form has no exponent; it may have a fraction, e.g. 2500 becomes "2500.0",
        // which is cut at the point and gives "￥2,500", and 1.0E7 becomes "10000000".
        return convertPrice(BigDecimal.valueOf(price).toPlainString());
    }

    /**
     * Same grouping as convertPrice2String but with the "HK$" prefix, and zero becomes "暂无". For
     * example, 25000 gives "HK$25,000".
     */
    public static String convertHkPrice(final int price) {
        String s;
        if(price == 0) {
            s = "暂无";
        } else {
            StringBuilder sb = new StringBuilder();
            String p = String.valueOf(price);
            int index = p.length() - 1;
            final int gap = 3;
            int count = 0;
            while(index != -1) {
                sb.insert(0, p.charAt(index));
                ++count;
                if(count == gap) {
                    sb.insert(0, ',');
                    count = 0;
                }
                --index;
            }
            if(sb.charAt(0) == ',') {
                sb.replace(0, 1, "");
            }
            s = sb.insert(0, "HK$").toString();
        }
        return s;
    }

    // 处理 watch title (主标题 副标题）
    public static String getMainTitle(final String watchTitle) {
        String s;
        if(Tiffany.isStringEmpty(watchTitle)) {
            s = "";
        } else {
            // A limit of -1 keeps empty trailing fields, so "A;B;;" still has four entries. This
            // method reads the first two fields and getSeriesTitle reads the third and fourth.
            String[] watchNS = watchTitle.split(";", -1);
            s = watchNS[0] + " " + watchNS[1];
        }
        return s;
    }

    // 处理 watch title (主标题 副标题）
    public static String getSeriesTitle(final String watchTitle) {
        String s;
        if(Tiffany.isStringEmpty(watchTitle)) {
            s = "";
        } else {
            String[] watchNS = watchTitle.split(";", -1);
            s = watchNS[2] + " " + watchNS[3];
        }
        return s;
    }

    public static String getSeries(String watchTitle) {
        if(Tiffany.isStringEmpty(watchTitle)) {
            return "";
        }
        // Field 1 of the semicolon-separated title is the series and field 2 is the model. Both
        // methods return "" for an empty title.
        return watchTitle.split(";", -1)[1];
    }

    public static String getModel(String watchTitle) {
        if(Tiffany.isStringEmpty(watchTitle)) {
            return "";
        }
        return watchTitle.split(";", -1)[2];
    }

    //============================================
    // 搜索相关
    //===========================================

    /**
     * 搜索手表
     * @param context
     * @param wordKey
     * @param sortParameterType
     * 0 => price
     * 1 => sales_count
     * @param sortOrder
     * 0 => desc
     * 1 => asc
     * @param offset
     * @param limit
     * @param listener
     */
    public static void search(Context context, String wordKey, int sortParameterType, int sortOrder,
                              int offset, int limit, ResponseHandler2_KLLazy.IResponseSuccess listener)
    {
        /** sort **/
        JSONObject sort = new JSONObject();
        try {
            // The sort JSON is built the same way as in getWatchesFromFilters, with 0 meaning
            // price or desc and anything else meaning sales_count or asc.
            sort.put(sortParameterType == 0 ? "price" : "sales_count", sortOrder == 0 ? "desc" : "asc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonSort = sort.toString();
        try {
            wordKey = URLEncoder.encode(wordKey, "utf8");
            jsonSort = URLEncoder.encode(sort.toString(), "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpRequestKL req = new HttpRequestGet("http",
                Configuration.NetApi.WordSearch, "keyword=" + wordKey + "&sorts=" + jsonSort
                + "&limit=" + limit +"&offset=" + offset);
        // Unlike the filter queries, search results go through request rather than
        // requestWithCache.
        WbwNetLazy.request(context, req, true, WatchBrief.class, listener);
    }

    // 历史搜索记录保存
    public static void searchHistorySave(Context context, String content)
    {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        try
        {
            Dao<SearchHistory, Integer> searchDao = dbHelper.getDao(SearchHistory.class);
            // 首先检查下是否已存在该数据，如果存在，删除已存在的
            SearchHistory old = searchDao.queryBuilder().selectColumns("id").where().eq("input", content).queryForFirst();
            if(old != null)
            {
                searchDao.deleteById(old.id);
            }
            // The new row takes the current time in milliseconds, so a repeated term is stored
            // again with a fresh timestamp.
            searchDao.create(new SearchHistory(content, new Date().getTime()));
        }
        catch (SQLException e)
        {
            Out.reportNotCrash(context,e);
            e.printStackTrace();
        }
    }

    // 历史搜索记录查询
    public static List<SearchHistory> getLast4(Context context){
        List<SearchHistory> result = null;
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        try
        {
            Dao<SearchHistory, Integer> searchDao = dbHelper.getDao(SearchHistory.class);
            // Sorts by id descending and caps the result at four rows. The result is null if the
            // query fails.
            result = searchDao.queryBuilder().limit(4L).orderBy("id", false).query();
        }
        catch (SQLException e)
        {
            Out.reportNotCrash(context,e);
            e.printStackTrace();
        }
        return result;
    }
    //======================================================
    // 我的收藏
    //======================================================

    // 单独添加簇
    public static void addToCollection(Context context, WatchBrief watchBrief)
    {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        try
        {
            Dao<WatchBrief, String> dao = dbHelper.getDao(WatchBrief.class);
            // The DAO is keyed by a String id, and createOrUpdate replaces the row with the same
            // id instead of adding a second one.
            dao.createOrUpdate(watchBrief);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    // 添加到收藏
    public static void addToCollection(Context context, WatchDetail watchDetail, boolean isCompare)
    {
        // A null detail adds nothing.
        if(watchDetail != null)
        {
            WatchBrief wb = new WatchBrief();
            wb.setWatch_name(watchDetail.getWatch_name());
            wb.setWatch_title(watchDetail.getWatch_title());
            // The casts truncate the prices, so 1999.9 is stored as 1999.
            wb.setPrice((int)watchDetail.getPrice());
            wb.setOnline_price((int)watchDetail.getOnline_price());
            wb.setLocal_price((int)watchDetail.getLocal_price());
            wb.setImage_url(watchDetail.getImage_url());
            wb.setCompare(isCompare);
            addToCollection(context, wb);
        }
    }

    // 查询我的收藏
    public static List<WatchBrief> getAllCollection(Context context)
    {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        List<WatchBrief> list = null;
        try
        {
            Dao<WatchBrief, String> dao = dbHelper.getDao(WatchBrief.class);
            // 按照收藏时间从近到远排序
            list = dao.queryBuilder().orderBy("time", false).query();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean isInCollection(Context context, String watch_name)
    {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        try
        {
            Dao<WatchBrief, String> dao = dbHelper.getDao(WatchBrief.class);
            // queryForId looks the watch name up as the table key, and a database error is
            // reported as "not in collection".
            WatchBrief w = dao.queryForId(watch_name);
            if (w != null)
            {
                return true;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static void delFromCollection(Context context, String watch_name)
    {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        try
        {
            Dao<WatchBrief, String> dao = dbHelper.getDao(WatchBrief.class);
            // Deleting a name that is not stored changes nothing.
            dao.deleteById(watch_name);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public static void updateCmpInCollection(Context context, WatchBrief b)
    {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        try
        {
            Dao<WatchBrief, String> dao = dbHelper.getDao(WatchBrief.class);
            UpdateBuilder<WatchBrief, String> updateBuilder = dao.updateBuilder();
            // Only the compare column of the row with this watch name is written. If the watch is
            // not in the favourites table, no row changes.
            updateBuilder.where().eq("watch_name", b.getWatch_name());
            updateBuilder.updateColumnValue("compare", b.isCompare());
            updateBuilder.update();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public static void setPrice(TextView tv_market, TextView tv_local, WatchBrief bean)
    {
        // There are three cases. With neither price set, the local slot shows "暂无". With only the
        // market price set, that price goes into the local slot and the market slot is cleared.
        // With a local price set, both slots are filled. For example, local 0 and price 12000 give
        // tv_local "￥12,000".
        if(bean.getLocal_price() == 0) {
            // 没有本地价
            if(bean.getPrice() == 0) {
                tv_local.setText("暂无");
                tv_market.setText("");
            } else {
                tv_local.setText(Watch.convertPrice2String(bean.getPrice()));
                tv_market.setText("");
            }

        } else {
            // 有本地价
            tv_local.setText(Watch.convertPrice2String(bean.getLocal_price()));
            tv_market.setText(Watch.convertPrice2String(bean.getPrice()));
        }
    }

    //====================================================
    // 测试代码
    //=====================================================
    public static void getWatchesFromFiltersTest(Context context, String conditions, int sortType,
                                             int sortOrder, int offset, int limit, String cityName,
                                             final WbwNetLazy.IResponse responseListener) {

        /** sort **/
        JSONObject sort = new JSONObject();
        try {
            sort.put(sortType == 0 ? "price" : "sales_count", sortOrder == 0 ? "desc" : "asc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This test variant builds the same query as getWatchesFromFilters but accepts a
        // WbwNetLazy.IResponse listener.
        String cityNameParam = cityName == null ? "" : "&city_name=" + encode(cityName);

        String jsonSort = sort.toString();
        try {
            conditions = URLEncoder.encode(conditions, "utf8");
            jsonSort = URLEncoder.encode(sort.toString(), "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /** Http Request **/
        HttpRequestKL req = new HttpRequestGet("http",
                Configuration.NetApi.WatchFilter, "filters=" + conditions + "&offset=" + offset
                + "&limit=" + limit + "&sorts=" + jsonSort + cityNameParam);
        WbwNetLazy.requestWithCache(context, req, true, WatchBrief.class, responseListener);
    }

    public static void getWatchesFromFiltersTest(Context context, String conditions,String cityName,
                                                 final WbwNetLazy.IResponse responseListener) {

        String cityNameParam = cityName == null ? "" : "&city_name=" + encode(cityName);

        try {
            conditions = URLEncoder.encode(conditions, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        /** Http Request **/
        HttpRequestKL req = new HttpRequestGet("http",
                Configuration.NetApi.WatchFilter, "filters=" + conditions + cityNameParam);
        WbwNetLazy.requestWithCache(context, req, true, WatchBrief.class, responseListener);
    }

    /*缩短价格标签(10,000 => 1万)*/
    public static String shortenPriceTag(String longTag) {
        if(longTag!=null) {
            // For example, "50,000-100,000" becomes "5万-10万". setbackPriceTag undoes this, and
            // null passes through both methods unchanged.
            return longTag.replaceAll("0,000", "万");
        }else{
            return longTag;
        }
    }

    /*恢复缩短价格标签前(1万 => 10,000)*/
    public static String setbackPriceTag(String shortTag) {
        if(shortTag==null){return null;}
        return shortTag.replaceAll("万", "0,000");
    }
}
