/*
 * Manages the app's SQLite database through ORMLite, sharing one reference-counted helper
 * instance. getHelper creates the instance on first use and counts each call, and close only shuts
 * the database when that count falls back to zero. onCreate builds one table per bean class.
 * onUpgrade migrates older schema versions by falling through its cases in order, and
 * clearAllTable empties stored rows here and in a separate cache database. Each getHelper call is
 * meant to be matched by one close.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import kl.toolkit.util.Out;

import wb2014.bean.Brand;
import wb2014.bean.FavArticle;
import wb2014.bean.SearchHistory;
import wb2014.bean.TryRecord;
import wb2014.bean.WatchBrief;
import wb2014.bean.WatchComparison;
import wb2014.bean.WatchIdentificationInfo;
import wb2014.bean.WatchTryShow;
import wb2014.bean.WorthPraise;

/**
 * Database helper class used to manage the creation and upgrading of the database.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
	
	// name of the database file
	public static final String DATABASE_NAME = "wb2014.db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static int DATABASE_VERSION = 25;

	/**
	 * Number of getHelper calls not yet matched by close; it also serves as the lock object while
	 * the instance is created.
	 */
	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	/**
	 * Null before first use and again after the last close, so the next getHelper builds a new
	 * instance.
	 */
	private static DataBaseHelper helper = null;

    /**
     * Kept so onUpgrade and clearAllTable can reach getHelper, the cache helper and error
     * reporting.
     */
    private Context mContext;

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
	}

	/**
	 * The context is used only when the instance is first built; later calls get the same object
	 * whatever context they pass. The count is incremented on every call, including the first.
	 */
	public static synchronized DataBaseHelper getHelper(Context context) {
		if (helper == null) {
			synchronized (usageCounter) {
				if (helper == null) {
					helper = new DataBaseHelper(context);
				}
			}
		}
		usageCounter.incrementAndGet();
		return helper;
	}

	/**
	 * This is called when the database is first created. Usually you should call createTable statements here to create
	 * the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource cs) {
		// If any createTable throws, the tables after it in this list are not created and the
		// error is only printed.
		try {
			TableUtils.createTable(getConnectionSource(), WatchIdentificationInfo.class);
            TableUtils.createTable(getConnectionSource(), WatchComparison.class);
            TableUtils.createTable(getConnectionSource(), SearchHistory.class);
            TableUtils.createTable(getConnectionSource(), WatchBrief.class);
            TableUtils.createTable(getConnectionSource(), Brand.class);
            TableUtils.createTable(getConnectionSource(), TryRecord.class);
            TableUtils.createTable(getConnectionSource(), WatchTryShow.class);
            TableUtils.createTable(getConnectionSource(), WorthPraise.class);
            TableUtils.createTable(getConnectionSource(), FavArticle.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The cases have no break, so an upgrade from 23 runs the steps for 23 and then 24, one from
	 * 24 runs only the column step, and 25 or any other value changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource cs, int oldVersion, int newVersion) {
        switch(oldVersion){
            case 23:
                try {
                    // With the ignore-errors flag set to true the drop passes even when the table
                    // is absent; dropped tables lose their rows and are rebuilt from the current
                    // class definition.
                    TableUtils.dropTable(getConnectionSource(), WatchComparison.class, true);
                    TableUtils.createTableIfNotExists(getConnectionSource(), WatchComparison.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), SearchHistory.class);
                    TableUtils.dropTable(getConnectionSource(), WatchBrief.class, true);
                    TableUtils.createTableIfNotExists(getConnectionSource(), WatchBrief.class);
                    TableUtils.dropTable(getConnectionSource(), Brand.class, true);
                    TableUtils.createTable(getConnectionSource(), Brand.class);
                    TableUtils.dropTable(getConnectionSource(), TryRecord.class, true);
                    TableUtils.createTableIfNotExists(getConnectionSource(), TryRecord.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), WatchTryShow.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), WorthPraise.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), FavArticle.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            // Adds the user_id column to the existing TryRecord table while keeping its rows.
            case 24:
                try {
                    // The DAO is used only to run the raw ALTER statement.
                    Dao<TryRecord, Long> trydao = getHelper(mContext).getDao(TryRecord.class);
                    trydao.executeRaw("ALTER TABLE `TryRecord` ADD COLUMN user_id TEXT;");
                } catch(SQLException e) {
                    e.printStackTrace();
                }
            case 25:
            default:
                return;
        }
	}

	@Override
	public void close() {
		// Only the call that brings the count to zero closes the database and clears the shared
		// instance; earlier calls only decrement it.
		if (usageCounter.decrementAndGet() == 0) {
			super.close();
			helper = null;
		}
	}
	
	/**
	 * Deletes the rows of the listed tables but keeps the tables, then clears the toolkit cache
	 * database. A failure skips the remaining steps and is reported without crashing.
	 */
	public void clearAllTable(){
		ConnectionSource cs = getConnectionSource();
		try {
			TableUtils.clearTable(cs, WatchIdentificationInfo.class);
            TableUtils.clearTable(cs, WatchComparison.class);
            TableUtils.clearTable(cs, SearchHistory.class);
            TableUtils.clearTable(cs, WatchBrief.class);
            TableUtils.clearTable(cs, Brand.class);
            TableUtils.clearTable(cs, TryRecord.class);
            TableUtils.clearTable(cs, FavArticle.class);
            TableUtils.clearTable(cs, WorthPraise.class);
            // This is a different helper class from the toolkit cache package that shares this
            // class's simple name.
            kl.toolkit.cache.DataBaseHelper.getHelper(mContext).clearAllTables();
		} catch (SQLException e) {
			Out.reportNotCrash(mContext, e);
			e.printStackTrace();
		}
	}
	
}
