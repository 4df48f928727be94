/*
 * Wraps the brand endpoints and keeps a local brand table that the search box queries. Network
 * calls go through WbwNetLazy with cached answers. saveBrands rewrites the table and
 * getSearchSuggests reads it, both on one shared background thread, so a read queued after a save
 * sees the new rows. Suggestion results are always posted back to the main thread.
 */
package bll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;

import data.DataBaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kl.toolkit.net.HttpRequestGet;
import kl.toolkit.net.HttpRequestKL;

import net.ResponseHandler2_KLLazy;
import net.WbwNetLazy;

import wb2014.bean.Tag;

/**
 * 品牌逻辑: 全部品牌, 推荐品牌, 热门标签, 以及用本地品牌表做搜索提示.
 */
public class Brand {

    /**
     * Called on the main thread with a list that is never null; it is empty for a blank word, no
     * match or a database error.
     */
    public interface IOnSuggestBack {
        void onSuggestBack(List<wb2014.bean.Brand> brands);
    }

    // 品牌表的读写排成一队, 提示总是按输入顺序返回
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 全部品牌, 回调得到 wb2014.bean.Brand[] (0 为缓存, 1 为网络).
     */
    public static void getAllBrands(Context context, ResponseHandler2_KLLazy.IResponseSuccess listener) {
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.ALL_BRANDS);
        WbwNetLazy.requestWithCache(context, req, true, wb2014.bean.Brand.class, listener);
    }

    /**
     * 推荐品牌, 回调得到 wb2014.bean.Brand[].
     */
    public static void getRecBrands(Context context, ResponseHandler2_KLLazy.IResponseSuccess listener) {
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.REC_BRANDS);
        WbwNetLazy.requestWithCache(context, req, true, wb2014.bean.Brand.class, listener);
    }

    /**
     * 热门筛选标签, 回调得到 Tag[].
     */
    public static void getHotTags(Context context, ResponseHandler2_KLLazy.IResponseSuccess listener) {
        HttpRequestKL req = new HttpRequestGet("http", Configuration.NetApi.HOT_TAGS);
        // Same cached request path as the brand lists, but parsed into Tag objects.
        WbwNetLazy.requestWithCache(context, req, true, Tag.class, listener);
    }

    /**
     * 在后台用这批品牌替换本地品牌表.
     */
    public static void saveBrands(Context context, final wb2014.bean.Brand[] brands) {
        // A null array leaves the table untouched, whereas an empty array clears it.
        if (brands == null) {
            return;
        }
        // The application context outlives the caller, which may be an activity that closes before
        // the queued job runs.
        final Context app = context.getApplicationContext();
        DB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final DataBaseHelper helper = DataBaseHelper.getHelper(app);
                try {
                    final Dao<wb2014.bean.Brand, String> dao = helper.getDao(wb2014.bean.Brand.class);
                    // Clearing and refilling in one transaction means a failure rolls back to the
                    // old rows instead of leaving the table empty.
                    TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            TableUtils.clearTable(helper.getConnectionSource(), wb2014.bean.Brand.class);
                            for (wb2014.bean.Brand b : brands) {
                                // Null entries and ones without brand_name are skipped;
                                // createOrUpdate makes an entry with an existing id update that
                                // row instead of failing.
                                if (b != null && b.getBrand_name() != null) {
                                    dao.createOrUpdate(b);
                                }
                            }
                            return null;
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    // Each job gets a helper and closes it again, whether the work succeeded or
                    // threw.
                    helper.close();
                }
            }
        });
    }

    /**
     * 在本地品牌表里找名称 (中文, 英文, brand_name) 含有 word 的品牌, 主线程回调.
     */
    public static void getSearchSuggests(Context context, final String word, final IOnSuggestBack back) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        DB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<wb2014.bean.Brand> result = new ArrayList<wb2014.bean.Brand>();
                // A null or whitespace-only word skips the query but still answers with an empty
                // list through the main thread.
                String w = word == null ? "" : word.trim();
                if (w.length() > 0) {
                    DataBaseHelper helper = DataBaseHelper.getHelper(app);
                    try {
                        Dao<wb2014.bean.Brand, String> dao = helper.getDao(wb2014.bean.Brand.class);
                        QueryBuilder<wb2014.bean.Brand, String> qb = dao.queryBuilder();
                        // Example: typing " rol " searches for %rol% in each of the three name
                        // columns; SelectArg binds the value, so quotes in the word are not read
                        // as SQL.
                        String like = "%" + w + "%";
                        qb.where().like("brand_chs_title", new SelectArg(like))
                                .or().like("brand_eng_title", new SelectArg(like))
                                .or().like("brand_name", new SelectArg(like));
                        result = qb.query();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        helper.close();
                    }
                }
                final List<wb2014.bean.Brand> brands = result;
                // Posted even when the query failed, so the caller always hears back exactly once
                // per request.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        back.onSuggestBack(brands);
                    }
                });
            }
        });
    }
}
