/*
 * Keeps the local comparison list in its own ORMLite table and keeps the compare flag in the
 * favourites table in step with it. save and delete first set the bean's flag and push it into the
 * favourites row through Watch.updateCmpInCollection, then write the comparison table. The query
 * helpers read that table to count entries, list them newest first, or mark briefs shown in a
 * list. compareStateChange runs save or delete off the UI thread, then refreshes the compare
 * buttons with the new count on the UI thread.
 */
package bll;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import customView.CmpToListBtn;

import data.DataBaseHelper;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

import wb2014.bean.WatchBrief;
import wb2014.bean.WatchDetail;

/**
 * 手表比较
 */
public class WatchComparison
{
    public static void save(Context context, wb2014.bean.WatchComparison watchComparison) {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        // The bean is a WatchBrief, so the flag set here is what updateCmpInCollection writes into
        // the matching favourites row. That update happens even if the comparison write below
        // fails.
        watchComparison.setCompare(true);
        Watch.updateCmpInCollection(context,watchComparison);
        try {
            Dao<wb2014.bean.WatchComparison, String> dao = dbHelper.getDao(wb2014.bean.WatchComparison.class);
            dao.createOrUpdate(watchComparison);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void delete(Context context, wb2014.bean.WatchComparison watchComparison) {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        watchComparison.setCompare(false);
        Watch.updateCmpInCollection(context, watchComparison);
        try {
            Dao<wb2014.bean.WatchComparison, Long> dao = dbHelper.getDao(wb2014.bean.WatchComparison.class);
            // The flag is cleared in the favourites table before the comparison row is removed.
            dao.delete(watchComparison);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<wb2014.bean.WatchComparison> queryAll(Context context) {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        List<wb2014.bean.WatchComparison> list = null;
        try {
            Dao<wb2014.bean.WatchComparison, String> dao = dbHelper.getDao(wb2014.bean.WatchComparison.class);
            // Sorted by the time column, newest first. The result is null if the query fails.
            list = dao.queryBuilder().orderBy("time", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static long getCmpWatchCount(Context context) {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        long count = 0;
        try {
            Dao<wb2014.bean.WatchComparison, String> dao = dbHelper.getDao(wb2014.bean.WatchComparison.class);
            // A database error is logged and reported as a count of zero.
            count = dao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("debug_KL", e.getMessage());

        }
        return count;
    }

    public static void setWatchIsCompare(Context context, List<WatchBrief> watchList) {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        try {
            Dao<wb2014.bean.WatchComparison, Long> dao = dbHelper.getDao(wb2014.bean.WatchComparison.class);
            Set<wb2014.bean.WatchComparison> watchSet = new HashSet<wb2014.bean.WatchComparison>();
            // Stored comparisons are put in a set so that each brief is a single lookup. A match
            // depends on the beans' equals and hashCode. If the query fails, the existing flags
            // are left as they were.
            watchSet.addAll(dao.queryForAll());
            for (WatchBrief w : watchList) {
                if (watchSet.contains(w)) {
                    w.setCompare(true);
                } else {
                    w.setCompare(false);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean isCompare(Context context, WatchDetail detail)
    {
        DataBaseHelper dbHelper =  DataBaseHelper.getHelper(context);
        try
        {
            Dao<wb2014.bean.WatchComparison, String> dao = dbHelper.getDao(wb2014.bean.WatchComparison.class);
            // The comparison table is keyed by watch name.
            wb2014.bean.WatchComparison w = dao.queryForId(detail.getWatch_name());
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

    public static void compareStateChange(final boolean isAdd, final WatchBrief watchBrief, final CmpToListBtn btn)
    {
        final Context context = btn.getContext();
        // The database work runs in the Callable passed to callInBackground, and its result is the
        // new comparison count, cast to int.
        Tiffany.callInBackground(btn.getContext(), new Callable<Integer>()
                {
                    @Override
                    public Integer call() throws Exception {
                        wb2014.bean.WatchComparison bean = new wb2014.bean.WatchComparison(watchBrief);
                        if (isAdd)
                        {
                            save(context, bean);
                        }
                        else
                        {
                            delete(context, bean);
                        }
                        return (int) getCmpWatchCount(context);
                    }
                }
        ).continueWith(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) throws Exception {
                // The buttons are refreshed only when the background work succeeded, and the
                // update runs on UI_THREAD_EXECUTOR because it changes views.
                if(task.getError() == null) {
                    btn.updateCompareButtons(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
