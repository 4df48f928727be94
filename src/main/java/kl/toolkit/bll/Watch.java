/*
 * Static helpers for the watch catalogue. Most methods build a GET request for a catalogue
 * endpoint (recommendations, filters, comparison, detail, similar items, keyword search) and hand
 * it to WbwNetLazy with the bean class the reply maps to: WatchBrief for lists, WatchDetail for
 * detail and comparison. Filter and sort criteria are written as JSON objects, URL-encoded as
 * UTF-8 and added as query parameters. Local data goes through ORMLite DAOs from DataBaseHelper: a
 * search history keyed by the typed word, and a collection of WatchBrief rows keyed by watch_name
 * that carry a compare flag. Price helpers add thousands commas and a currency prefix, and
 * setPrice uses them to fill two TextViews; the class keeps no state between calls.
 */
package kl.toolkit.bll;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import kl.toolkit.bean.common.SearchHistory;
import kl.toolkit.bean.common.WatchBrief;
import kl.toolkit.bean.common.WatchDetail;
import kl.toolkit.data.DataBaseHelper;
import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.net.easyuse.ResponseHandler2_KLLazy;
import kl.toolkit.net.easyuse.WbwNetLazy;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品请求及对接bean的通用类
 * 建议：每个获取bean的方法都可以灵活传入需要的参数
 * 本地化数据请存放在其他类
 *
 */
public class Watch {

    /**
     * 获取推荐腕表的小向bean
     *
     * @param context
     * @param listener 返回的则是小向bean，即WatchBrief的list
     */
    public static void getRecWatches(Context context, ResponseHandler2_KLLazy.IResponseSuccess listener) {
        // This endpoint takes no query string, and the reply is mapped to WatchBrief.class before
        // it reaches the listener.
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.BanderPromotion);
        WbwNetLazy.requestWithCache(context, requestKL, true, WatchBrief.class, listener);
    }


    /**
     * 将筛选的Filter拼装字符串
     *
     * @param crowd
     * @param brand
     * @param price   价格标签，其中的“万”会通过setbackPriceTag还原为0,000。
     * @param machine
     * @param type
     * @return
     */
    public static String getWatchFilter(String crowd, String brand, String price, String machine, String type) {
        // A key is added only when its argument is non-null and non-empty, so criteria the user
        // did not pick are left out of the JSON. If every argument is empty, the result is "{}".
        JSONObject jobj = new JSONObject();

        // The price tag is converted before the emptiness check, so the short "万" form from the UI
        // is sent in full. For example, "3万-5万" becomes "30,000-50,000".
        price=setbackPriceTag(price);
        Log.d("haha","price "+price);
        try {
            if (brand != null && !brand.equals(""))
                jobj.put("brand_name", brand);
            if (crowd != null && !crowd.equals(""))
                jobj.put("attr_crowd", crowd);
            if (price != null && !price.equals(""))
                jobj.put("attr_price", price);
            if (machine != null && !machine.equals(""))
                jobj.put("attr_machine", machine);
            if (type != null && !type.equals(""))
                jobj.put("attr_place", type);

        } catch (
                JSONException e
                )

        {
            // On a JSONException the method returns null rather than a partly built JSON string.
            e.printStackTrace();
            return null;
        }

        // The result looks like {"brand_name":"B","attr_price":"30,000"}, with the type argument
        // stored under attr_place.
        return jobj.toString();

    }

    /**
     * The array must hold at least five entries, in the order crowd, brand, price, machine, type;
     * a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static String getWatchFilter(String[] filters) {
        return getWatchFilter(filters[0], filters[1], filters[2], filters[3], filters[4]);
    }

    /**
     * 获取根据筛选条件过滤的腕表小向bean
     *
     * @param context
     * @param filter
     * @param sortAttr    0表示按价格排序，1表示按销量排序
     * @param descOrAsc   0表示从大到小排序，1表示从小到大排序
     * @param offset      从第几条开始获取数据
     * @param limitNum    获取几条数据
     * @param cityName    城市名称，如广州，若传递null，则不传城市参数
     * @param responseRet 返回的WatchBrief的list
     */
    public static void getWatchesFromFilters(Context context, String filter, int sortAttr, int descOrAsc,
                                                   int offset, int limitNum, String cityName,
                                                   ResponseHandler2_KLLazy.IResponseSuccess responseRet) {
        // The sorts object always has exactly one key. A sortAttr of 0 gives "price" and any other
        // value gives "sales_count"; a descOrAsc of 0 gives "desc" and any other value gives
        // "asc". For example, (1, 0) gives {"sales_count":"desc"}.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put((sortAttr == 0) ? "price" : "sales_count", (descOrAsc == 0) ? "desc" : "asc");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The city parameter carries its own leading "&" because it is appended last; a null city
        // adds nothing to the query.
        String cityParam = null;
        if (cityName == null) cityParam = "";
        else cityParam = "&city_name=" + cityName;

        // The unencoded JSON is kept as a fallback in case encoding throws.
        String sortsParam = jobj.toString();
        try {
            // Both JSON values are URL-encoded because braces, quotes and colons are not legal raw
            // in a query. For example, {"price":"desc"} becomes %7B%22price%22%3A%22desc%22%7D.
            filter = URLEncoder.encode(filter, "utf8");
            sortsParam = URLEncoder.encode(jobj.toString(), "utf8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        // The resulting query has the form filters=...&offset=N&limit=M&sorts=..., optionally
        // followed by &city_name=....
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.WatchFilter, "filters=" + filter
                + "&offset=" + offset + "&limit=" + limitNum + "&sorts=" + sortsParam
                + cityParam);

        WbwNetLazy.requestWithCache(context, requestKL, true, WatchBrief.class, responseRet);
    }

    public static void getWatchForCompare(Context context, List<String> watchNames, String cityName,
                                                WbwNetLazy.IResponse response) {
        // Each watch name becomes one element of a JSON array, for example ["a","b"], which is
        // then encoded and sent as the watchs parameter.
        JSONArray jarr = new JSONArray();
        for (String w : watchNames) {
            jarr.put(w);
        }
        String watchesParam = jarr.toString();

        try {
            watchesParam = URLEncoder.encode(watchesParam, "utf8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        // Unlike the filter request, city_name is appended unconditionally here.
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.WatchCompare, "watchs=" + watchesParam + "&city_name=" + cityName);
        // The reply is mapped to WatchDetail rather than WatchBrief.
        WbwNetLazy.requestWithCache(context, requestKL, true, WatchDetail.class, response);

    }

    /**
     * 获取附近优惠
     *
     * @param context
     * @param cityName    城市
     * @param responseRet 返回的WatchBrief的list
     */
    public static void getNearbyRecWatches(Context context, String cityName,
                                                 ResponseHandler2_KLLazy.IResponseSuccess responseRet) {
        // This endpoint names its parameter city, not city_name, and the parameter has no leading
        // "&" because it is the only one.
        String cityParam = (cityName == null) ? "" : "city=" + cityName;
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.NearbyPromotion, cityParam);

        WbwNetLazy.requestWithCache(context, requestKL, true, WatchBrief.class, responseRet);
    }

    /**
     * 获取商品详情bean
     *
     * @param context
     * @param watch_name  商品id
     * @param responseRet 返回一个WatchDetail的bean
     */
    public static void getWatchDetail(Context context, String watch_name,
                                            ResponseHandler2_KLLazy.IResponseSuccess responseRet) {
        // The cache flag is false here, whereas the list requests pass true.
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.WatchDetail, "watch_name=" + watch_name);
        WbwNetLazy.requestWithCache(context, requestKL, false, WatchDetail.class, responseRet);
    }

    /**
     * 获取商品详情bean
     *
     * @param context
     * @param watch_name
     * @param responseRet 返回一个WatchDetail的bean
     */
    public static void getWatchDetail(Context context, String watch_name, WbwNetLazy.IResponse responseRet) {
        // This builds the same request as the other overload; only the callback type,
        // WbwNetLazy.IResponse, differs.
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.WatchDetail, "watch_name=" + watch_name);
        WbwNetLazy.requestWithCache(context, requestKL, false, WatchDetail.class, responseRet);
    }

    //获取相似款式
    public static void getSimilarStyles(Context context, String watch_name, String cityName,
                                              ResponseHandler2_KLLazy.IResponseSuccess responseRet) {
        // The three related-item requests share one query shape, watch_name plus city_name, and
        // neither value is URL-encoded.
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.SimilarStyles, "watch_name=" + watch_name
                + "&city_name=" + cityName);
        WbwNetLazy.requestWithCache(context, requestKL, true, WatchBrief.class, responseRet);
    }

    //获取同品牌其他商品
    public static void getSameBrand(Context context, String watch_name, String cityName,
                                          ResponseHandler2_KLLazy.IResponseSuccess responseRet) {
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.SameBrand, "watch_name=" + watch_name
                + "&city_name=" + cityName);
        WbwNetLazy.requestWithCache(context, requestKL, true, WatchBrief.class, responseRet);
    }

    //获取同价格类型其他商品
    public static void getSamePrice(Context context, String watch_name, String cityName,
                                          ResponseHandler2_KLLazy.IResponseSuccess responseRet) {
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.SamePrice, "watch_name=" + watch_name
                + "&city_name=" + cityName);
        WbwNetLazy.requestWithCache(context, requestKL, true, WatchBrief.class, responseRet);
    }

    /**
     * The method walks the digits from right to left, inserting each at the front, and puts a
     * comma before every third digit. For example, 1234567 gives "1,234,567" and then
     * "￥1,234,567". Zero gives "￥0", unlike convertPrice and convertHkPrice, which return "暂无".
     */
    public static String convertPrice2String(int price) {
        StringBuilder sb = new StringBuilder();
        String digits = String.valueOf(price);

        int i = digits.length() - 1;
        int ct = 0;
        while (i != -1) {
            sb.insert(0, digits.charAt(i));
            ct++;
            if (ct == 3) {
                sb.insert(0, ',');
                ct = 0;
            }
            i--;
        }
        // When the digit count is a multiple of three, the loop leaves a leading comma. For
        // example, 123456 builds ",123,456", and this step trims it to "123,456".
        if (sb.charAt(0) == ',') {
            sb.replace(0, 1, "");
        }
        return sb.insert(0, '￥').toString();
    }

    /**
     * 将价格显示格式从123456.00转为￥123,456
     * 如果输入的价格为0，则返回“暂无”
     *
     * @param price
     * @return
     */
    public static String convertPrice(String price) {
        // Double.valueOf throws NumberFormatException for non-numeric text and
        // NullPointerException for null. The zero check catches "0", "0.0" and "0.00" alike.
        double value = Double.valueOf(price);
        if (value == 0) {
            return "暂无";
        }

        StringBuilder sb = new StringBuilder();

        int i;
        // Only the integer part is grouped. Everything from the point onward is dropped without
        // rounding, so "123456.78" gives "￥123,456".
        int pointIndex = price.indexOf(".");
        if (pointIndex > 0) {
            i = pointIndex - 1;
        } else {
            i = price.length() - 1;
        }

        int ct = 0;
        while (i != -1) {
            sb.insert(0, price.charAt(i));
            ct++;
            if (ct == 3) {
                sb.insert(0, ',');
                ct = 0;
            }
            i--;
        }
        if (sb.charAt(0) == ',') {
            sb.replace(0, 1, "");
        }
        return sb.insert(0, '￥').toString();
    }

    /**
     * The double is turned into text with String.valueOf, so 123456.0 becomes "123456.0" and then
     * "￥123,456".
     */
    public static String convertPrice(double price) {

        return convertPrice(String.valueOf(price));
    }

    public static String convertHkPrice(int price) {

        // Zero is treated as "no price" here. Otherwise the grouping matches convertPrice2String,
        // with an "HK$" prefix.
        if (price == 0) return "暂无";
        StringBuilder sb = new StringBuilder();
        String digits = String.valueOf(price);

        int i = digits.length() - 1;
        int ct = 0;
        while (i != -1) {
            sb.insert(0, digits.charAt(i));
            ct++;
            if (ct == 3) {
                sb.insert(0, ',');
                ct = 0;
            }
            i--;
        }
        if (sb.charAt(0) == ',') {
            sb.replace(0, 1, "");
        }
        return sb.insert(0, "HK$").toString();
    }

    /**
     * 返回主系列标题
     *
     * @param watchTitle
     * @return
     */
    public static String getMainTitle(String watchTitle) {
        // Titles are semicolon-separated fields; split with limit -1 keeps trailing empty fields
        // so the indexes stay aligned. For "Brand;Series;Model;Extra" this method returns "Brand
        // Series", and a title with fewer than two fields throws ArrayIndexOutOfBoundsException.
        if (Tiffany.isStringEmpty(watchTitle)) {
            return "";
        } else {
            String[] mainArray = watchTitle.split(";", -1);
            return mainArray[0] + " " + mainArray[1];
        }
    }

    /**
     * 返回副系列标题
     *
     * @param watchTitle
     * @return
     */
    public static String getSeriesTitle(String watchTitle) {
        if (Tiffany.isStringEmpty(watchTitle)) {
            return "";
        } else {
            // This method needs at least four fields. For "Brand;Series;Model;Extra" it returns
            // "Model Extra".
            String[] mainArray = watchTitle.split(";", -1);
            return mainArray[2] + " " + mainArray[3];
        }
    }

    /**
     * 返回系列名
     *
     * @param watchTitle
     * @return
     */
    public static String getSeries(String watchTitle) {
        if (Tiffany.isStringEmpty(watchTitle)) {
            return "";
        } else {
            // Field 1 holds the series name, so "Brand;Series;Model;Extra" gives "Series"; a title
            // with no semicolon throws ArrayIndexOutOfBoundsException.
            String[] series = watchTitle.split(";", -1);
            return series[1];
        }
    }

    /**
     * 返回型号名
     *
     * @param watchTitle
     * @return
     */
    public static String getModel(String watchTitle) {
        if (Tiffany.isStringEmpty(watchTitle)) {
            return "";
        } else {
            // Field 2 holds the model name, so the title needs at least three fields.
            String[] series = watchTitle.split(";", -1);
            return series[2];
        }
    }

    /**
     * The sort encoding follows getWatchesFromFilters, and the keyword is URL-encoded. The request
     * goes through WbwNetLazy.request with a ResponseListiner rather than through
     * requestWithCache.
     */
    public static void search(Context context, String word, int sortAttr, int descOrAsc,
                                    int offset, int limitNum, WbwNetLazy.ResponseListiner responseListiner) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put((sortAttr == 0) ? "price" : "sales_count", (descOrAsc == 0) ? "desc" : "asc");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String sortsParam = jobj.toString();
        try {
            word = URLEncoder.encode(word, "utf8");
            sortsParam = URLEncoder.encode(jobj.toString(), "utf8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.WordSearch,
                "keyword=" + word + "&sorts=" + sortsParam
                        + "&limit=" + limitNum + "&offset=" + offset);

        WbwNetLazy.request(context, requestKL, true, WatchBrief.class, responseListiner);
    }

    public static void searchHistorySave(Context context, String word) {
        DataBaseHelper dbhelper = DataBaseHelper.getHelper(context);

        try {
            Dao<SearchHistory, Integer> dao = dbhelper.getDao(SearchHistory.class);
            // Only the id column is selected, since the row is needed only to delete it. Only the
            // first row matching the same input is removed.
            SearchHistory bean = dao.queryBuilder().selectColumns("id").where().eq("input", word).queryForFirst();
            if (bean != null) // 如果有一样的输入记录
            {
                dao.deleteById(bean.id); // 删除原来那条记录
            }
            // The word is stored again with the current time in milliseconds, so repeating a
            // search replaces the old row instead of adding a duplicate. getLast4 sorts by id
            // descending, so this new row is what makes a repeated word show as recent there.
            dao.create(new SearchHistory(word, new Date().getTime()));
        } catch (SQLException e) {
            // A SQLException is reported through Out.reportNotCrash and then swallowed; the caller
            // gets no sign that the save failed.
            Out.reportNotCrash(context, e);
            e.printStackTrace();
        }
    }

    public static List<SearchHistory> getLast4(Context context) {
        DataBaseHelper dbhelper = DataBaseHelper.getHelper(context);
        List<SearchHistory> ls = null;
        try {
            Dao<SearchHistory, Integer> dao = dbhelper.getDao(SearchHistory.class);

            // The query returns at most four rows, newest id first. On SQLException the method
            // returns null rather than an empty list.
            ls = dao.queryBuilder().limit(4L).orderBy("id", false).query();
        } catch (SQLException e) {
            Out.reportNotCrash(context, e);
            e.printStackTrace();
        }
        return ls;
    }


    public static void addToCollection(Context context, WatchBrief watchBrief) {
        DataBaseHelper dbhelper = DataBaseHelper.getHelper(context);

        try {
            Dao<WatchBrief, String> dao = dbhelper.getDao(WatchBrief.class);//创建实体类查询对象
            // createOrUpdate matches on the String id, the same key that isInCollection and
            // delFromCollection use for watch_name. Adding a watch that is already stored
            // overwrites the row, including its compare flag.
            dao.createOrUpdate(watchBrief);
        } catch (SQLException e) {


            e.printStackTrace();
        }
    }

    /**
     * A null detail is ignored. Otherwise the fields are copied into a new WatchBrief, and the
     * (int) casts drop any fraction, so 1999.99 is stored as 1999.
     */
    public static void addToCollection(Context context, WatchDetail watchDetail, boolean isCompare) {
        if (watchDetail != null) {
            WatchBrief wb = new WatchBrief();
            wb.setWatch_name(watchDetail.getWatch_name());
            wb.setWatch_title(watchDetail.getWatch_title());
            wb.setPrice((int) watchDetail.getPrice());
            wb.setOnline_price((int) watchDetail.getOnline_price());
            wb.setLocal_price((int) watchDetail.getLocal_price());
            wb.setImage_url(watchDetail.getImage_url());
            wb.setCompare(isCompare);
            addToCollection(context, wb);
        }
    }

    public static List<WatchBrief> getAllCollection(Context context) {
        DataBaseHelper dbhelper = DataBaseHelper.getHelper(context);

        List<WatchBrief> ws = null;
        try {
            Dao<WatchBrief, String> dao = dbhelper.getDao(WatchBrief.class);//创建实体类查询对象
            // Rows come back sorted by the time column, newest first; the result is null if the
            // query fails.
            ws = dao.queryBuilder().orderBy("time", false).query();
        } catch (SQLException e) {


            e.printStackTrace();
        }
        return ws;
    }


    public static boolean isInCollection(Context context, String watch_name) {
        DataBaseHelper dbhelper = DataBaseHelper.getHelper(context);

        try {
            Dao<WatchBrief, String> dao = dbhelper.getDao(WatchBrief.class);//创建实体类查询对象
            // The method returns false both when no row has this id and when the query throws.
            WatchBrief w = dao.queryForId(watch_name);
            if (w != null) {
                return true;
            }
        } catch (SQLException e) {


            e.printStackTrace();
        }
        return false;
    }

    public static void delFromCollection(Context context, String watch_name) {
        DataBaseHelper dbhelper = DataBaseHelper.getHelper(context);

        try {
            Dao<WatchBrief, String> dao = dbhelper.getDao(WatchBrief.class);//创建实体类查询对象
            // Deleting an id that is not stored removes no rows and raises no error.
            dao.deleteById(watch_name);
        } catch (SQLException e) {


            e.printStackTrace();
        }
    }

    public static void updateCmpInCollection(Context context, WatchBrief b) {
        DataBaseHelper dbhelper = DataBaseHelper.getHelper(context);

        try {
            Dao<WatchBrief, String> dao = dbhelper.getDao(WatchBrief.class);//创建实体类查询对象

            // Only the compare column is written, for rows whose watch_name matches. The other
            // stored fields are left as they are, and if the watch is not in the collection
            // nothing is updated.
            UpdateBuilder<WatchBrief, String> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("watch_name", b.getWatch_name());
            updateBuilder.updateColumnValue("compare", b.isCompare());

            updateBuilder.update();


        } catch (SQLException e) {


            e.printStackTrace();
        }
    }

    /**
     * 若为网点价格时
     * 市场没有价格，网点价格=价格
     * 市场有价格，网点价格左侧，价格右侧
     * 若为官方值
     * 垂直显示价格
     *
     * @param bean
     */
    public static void setPrice(TextView tv_market, TextView tv_local, WatchBrief bean) {


        // A local_price of zero selects the official-price layout: tv_local shows the price, or
        // "暂无" when price is also zero, and tv_market is cleared.
        if (bean.getLocal_price() == 0) {//此时为官方价
            if (bean.getPrice() == 0) {//没有官方价，则显示为“暂无”
                tv_local.setText("暂无");
                tv_market.setText("");
            } else {//显示官方价
                tv_local.setText(Watch.convertPrice2String(bean.getPrice()));
                tv_market.setText("");
            }
        } else//此时为网点价
        {

            // With a local price present, both views are filled. tv_market shows price even when
            // it is zero, as "￥0".
            tv_local.setText(Watch.convertPrice2String(bean.getLocal_price()));
            tv_market.setText(Watch.convertPrice2String(bean.getPrice()));
        }

    }


    /**
     * This builds the same request as getWatchesFromFilters; only the callback type,
     * WbwNetLazy.IResponse, differs.
     */
    public static void getWatchesFromFiltersTest(Context context, String filter, int sortAttr, int descOrAsc,
                                                       int offset, int limitNum, String cityName,
                                                       WbwNetLazy.IResponse responseRet) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put((sortAttr == 0) ? "price" : "sales_count", (descOrAsc == 0) ? "desc" : "asc");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String cityParam = null;
        if (cityName == null) cityParam = "";
        else cityParam = "&city_name=" + cityName;

        String sortsParam = jobj.toString();
        try {
            filter = URLEncoder.encode(filter, "utf8");
            sortsParam = URLEncoder.encode(jobj.toString(), "utf8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.WatchFilter, "filters=" + filter
                + "&offset=" + offset + "&limit=" + limitNum + "&sorts=" + sortsParam
                + cityParam);

        WbwNetLazy.requestWithCache(context, requestKL, true, WatchBrief.class, responseRet);
    }

    /**
     * 不考虑排序直接获取数据
     *
     * @param context
     * @param filter
     * @param cityName
     * @param responseRet
     */
    public static void getWatchesFromFiltersTest(Context context, String filter, String cityName,
                                                       WbwNetLazy.IResponse responseRet) {

        // This overload sends only filters and an optional city, with no sorts, offset or limit
        // parameters.
        String cityParam = null;
        if (cityName == null) {

            cityParam = "";
        } else {
            cityParam = "&city_name=" + cityName;
        }

        try {
            filter = URLEncoder.encode(filter, "utf8");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        HttpRequestKL requestKL = new HttpRequestGet("http", Configuration.NetApi.WatchFilter, "filters=" + filter + cityParam);

        WbwNetLazy.requestWithCache(context, requestKL, true, WatchBrief.class, responseRet);
    }


    /**
     * 将价格标签中的0,000替换为万，如30,000变为3万
     * @param priceTag
     * @return
     */
    public static String shortenPriceTag(String priceTag){
        if(priceTag!=null){
            // The pattern "0,000" contains no regex metacharacters, so replaceAll matches it
            // literally. For example, "30,000" becomes "3万" and "100,000" becomes "10万", and a
            // null tag is returned as null.
            return priceTag.replaceAll("0,000","万");
        }else{
            return priceTag;
        }
    }

    /**
     * 将标签中的万转换回0,000
     * @param shortenTag
     * @return
     */
    public static String setbackPriceTag(String shortenTag){

        if(shortenTag!=null){
            // This is the inverse of shortenPriceTag, so "3万" becomes "30,000". getWatchFilter
            // relies on it to send prices in full.
            return shortenTag.replaceAll("万","0,000");
        }else{
            return null;
        }
    }


}
