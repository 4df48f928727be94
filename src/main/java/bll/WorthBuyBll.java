/*
 * Wraps the article service's HTTP endpoints and a local favourites table. Each network method
 * packs its arguments into a string map, turns the map into a parameter string with HttpUtils,
 * builds a GET or POST request to a Configuration endpoint and hands it to WbwNetLazy. None of
 * these methods returns a value, so any reply can only reach the caller through the listener
 * passed in. The local methods store favourites under a key made from the user id and the article
 * id. Saving and removing act only when UserBll reports a logged-in user.
 */
package bll;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import data.DataBaseHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;
import kl.toolkit.net.HttpRequestPost;
import kl.toolkit.util.Tiffany;

import net.HttpUtils;
import net.WbwNetLazy;

import wb2014.bean.FavArticle;
import wb2014.bean.WorthArticleDetail;
import wb2014.bean.WorthComment;
import wb2014.bean.WorthItem;
import wb2014.bean.WorthPraise;

public class WorthBuyBll
{

    /**
     * 最新的值得买文章列表
     *
     * @param context
     * @param responseListener
     * @param offset
     * @param limit
     * @param lastId
     *            最后一篇文章id，为-1时不传
     */
    public static void getWorthItems(Context context,
            WbwNetLazy.IResponse responseListener, int offset, int limit,
            long lastId)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        // Only -1 means "no last id"; 0 or any other negative value is still sent, e.g. lastId 0
        // adds last_article_id=0.
        if (lastId != -1) {
            params.put("last_article_id", String.valueOf(lastId));
        }

        String strParams = HttpUtils.assembleParams(params);
        HttpRequestKL requestKL = new HttpRequestGet("http",
                Configuration.NetApi.WORTH_BUY_LIST, strParams);
        // Passes true as the third argument, as getComments and getArticleCollect do;
        // getArticleDetail passes false. The reply is mapped to WorthItem.
        WbwNetLazy.requestWithCache(context, requestKL, true,
                WorthItem.class, responseListener);
    }

    /**
     * 拉取文章详细内容
     *
     * @param context
     * @param response
     * @param articleId
     */
    public static void getArticleDetail(Context context,
            WbwNetLazy.IResponse response, long articleId)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", String.valueOf(articleId));

        String strParams = HttpUtils.assembleParams(params);
        HttpRequestKL requestKL = new HttpRequestGet("http",
                Configuration.NetApi.WORTH_BUY_ARTICLE_DETAIL, strParams);
        // The reply is mapped to WorthArticleDetail.
        WbwNetLazy.requestWithCache(context, requestKL, false,
                WorthArticleDetail.class, response);
    }

    /**
     * 文章点赞
     *
     * @param context
     * @param response
     * @param articleId
     */
    public static void praise(Context context, WbwNetLazy.IResponse response,
            long articleId)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", String.valueOf(articleId));
        // The key comes from TryOn, and tread sends the same value under a different parameter
        // name.
        params.put("praise_key", TryOn.getPraiseKey(context));

        String strParams = HttpUtils.assembleParams(params);
        // getBytes() with no argument encodes the parameters in the platform default charset.
        HttpRequestPost requestPost = new HttpRequestPost(
                Configuration.NetApi.WORTH_BUY_ARTICLE_PRAISE, strParams.getBytes());
        // Goes through WbwNetLazy.post rather than the cached GET path, and the reply is mapped to
        // WorthPraise, the same bean that tread uses.
        WbwNetLazy.post(context, requestPost, WorthPraise.class, response);
    }

    /**
     * 点踩
     *
     * @param context
     * @param response
     * @param articleId
     */
    public static void tread(Context context, WbwNetLazy.IResponse response,
            long articleId)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", String.valueOf(articleId));
        // Reuses the praise key as the tread key, so praise and tread identify the device or user
        // the same way.
        params.put("tread_key", TryOn.getPraiseKey(context));

        String strParams = HttpUtils.assembleParams(params);
        HttpRequestPost requestPost = new HttpRequestPost(
                Configuration.NetApi.WORTH_BUY_ARTICLE_TREAD, strParams.getBytes());
        WbwNetLazy.post(context, requestPost, WorthPraise.class, response);
    }

    /**
     * 文章评论列表
     *
     * @param context
     * @param response
     * @param articleId
     * @param lastId
     * @param offset
     * @param limit
     */
    public static void getComments(Context context,
            WbwNetLazy.IResponse response, long articleId, long lastId,
            int offset, int limit)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", String.valueOf(articleId));
        params.put("offset", String.valueOf(offset));
        // Unlike getWorthItems, this check is lastId > 0, so 0 and every negative id leave
        // last_comment_id out, e.g. lastId -1 or 0 both fetch from the start.
        if (lastId > 0) {
            params.put("last_comment_id", String.valueOf(lastId));
        }
        params.put("limit", String.valueOf(limit));

        String strParams = HttpUtils.assembleParams(params);
        HttpRequestKL request = new HttpRequestGet("http",
                Configuration.NetApi.WORTH_BUY_COMMENT_LIST, strParams);
        // The reply is mapped to WorthComment.
        WbwNetLazy.requestWithCache(context, request, true,
                WorthComment.class, response);
    }

    /**
     * 提交评论
     *
     * @param context
     * @param response
     * @param comment
     * @param articleId
     */
    public static void postComment(Context context,
            HttpUtils.IPostResponseListener response, String comment, long articleId)
    {
        // When the comment counts as empty, the method returns before building a request, so the
        // listener is never called.
        if (Tiffany.isStringEmpty(comment)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", String.valueOf(articleId));
        // Each ampersand becomes " and " with spaces, e.g. "A&B" is sent as "A and B", so no raw
        // ampersand, the usual separator between parameter pairs, ends up in the comment value.
        params.put("comment", comment.replace("&", " and "));

        // The write calls (comment, add favourite, remove favourite) use the timestamped form of
        // the parameter string, while the reads and praise/tread do not.
        String strParams = HttpUtils.assembleParamsWithTimestamp(params);
        HttpRequestPost requestPost = new HttpRequestPost(
                Configuration.NetApi.WORTH_BUY_COMMENT, strParams.getBytes());
        // The post listener is wrapped in HttpResponseLite and sent through the raw post path.
        WbwNetLazy.postWithVolleyRaw(context, requestPost,
                new HttpUtils.HttpResponseLite(response));
    }

    /**
     * 拉取收藏列表
     *
     * @param context
     * @param responseListener
     * @param offset
     * @param limit
     */
    public static void getArticleCollect(Context context,
            WbwNetLazy.IResponse responseListener, int offset, int limit)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        // Unlike the main list, no last-id parameter is sent; paging relies on offset and limit
        // alone, and the reply is mapped to WorthItem as well.
        String strParams = HttpUtils.assembleParams(params);
        HttpRequestKL requestKL = new HttpRequestGet("http",
                Configuration.NetApi.WORTH_BUY_FAV_ARTICLES, strParams);
        WbwNetLazy.requestWithCache(context, requestKL, true,
                WorthItem.class, responseListener);
    }

    /**
     * 发送收藏
     *
     * @param context
     * @param response
     * @param articleId
     */
    public static void postFav(Context context,
            HttpUtils.IPostResponseListener response, long articleId)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", String.valueOf(articleId));

        // postFav and postUnFav build identical bodies and differ only in the endpoint.
        String strParams = HttpUtils.assembleParamsWithTimestamp(params);
        HttpRequestPost requestPost = new HttpRequestPost(
                Configuration.NetApi.WORTH_BUY_FAV_ADD, strParams.getBytes());
        WbwNetLazy.postWithVolleyRaw(context, requestPost,
                new HttpUtils.HttpResponseLite(response));
    }

    /**
     * 取消收藏
     *
     * @param context
     * @param response
     * @param articleId
     */
    public static void postUnFav(Context context,
            HttpUtils.IPostResponseListener response, long articleId)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", String.valueOf(articleId));

        String strParams = HttpUtils.assembleParamsWithTimestamp(params);
        HttpRequestPost requestPost = new HttpRequestPost(
                Configuration.NetApi.WORTH_BUY_FAV_REMOVE, strParams.getBytes());
        WbwNetLazy.postWithVolleyRaw(context, requestPost,
                new HttpUtils.HttpResponseLite(response));
    }

    /*************************************************************************
     * 下面是本地值得买文章收藏的方法.
     *************************************************************************/
    /**
     * 收藏值得买文章，若未登录则无任何动作。
     *
     * @param context
     * @param articleId
     */
    public static void saveFavLocally(Context context, long articleId)
    {
        FavArticle fav = new FavArticle();
        // The object is filled before the login check; when no user is logged in it is dropped and
        // nothing is stored.
        fav.setArticle_id(articleId);

        if (UserBll.isLogin(context)) {
            fav.setUser_id(UserBll.getCurrentUser(context).getUser_id());

            DataBaseHelper dbHelper = DataBaseHelper.getHelper(context);
            try {
                Dao<FavArticle, String> dao = dbHelper
                        .getDao(FavArticle.class);
                // createIfNotExists inserts only when no row has the object's id, so saving the
                // same favourite twice leaves a single row.
                dao.createIfNotExists(fav);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean getFav(Context context, long userId, long articleId)
    {
        // Starts false, so a SQLException and a missing favourite both produce false.
        boolean exists = false;
        DataBaseHelper dbHelper = DataBaseHelper.getHelper(context);
        try {
            Dao<FavArticle, String> dao = dbHelper
                    .getDao(FavArticle.class);
            // The key comes from genId(userId, articleId), the same key removeFavLocally deletes.
            // This method does no login check and uses the userId passed in.
            exists = dao.idExists(FavArticle.genId(userId, articleId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * 取消收藏
     *
     * @param context
     * @param articleId
     */
    public static void removeFavLocally(Context context, long articleId)
    {
        DataBaseHelper dbHelper = DataBaseHelper.getHelper(context);
        try {
            // The login check sits inside the try, and when no user is logged in the method does
            // nothing.
            if (UserBll.isLogin(context)) {
                long userId = UserBll.getCurrentUser(context).getUser_id();
                Dao<FavArticle, String> dao = dbHelper
                        .getDao(FavArticle.class);
                // Deleting a key with no row is not an error, because deleteById just removes zero
                // rows.
                dao.deleteById(FavArticle.genId(userId, articleId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
