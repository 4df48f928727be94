/*
 * Opens the cache database through ORMLite and owns its only table, which holds the HTTP response
 * cache entries. getHelper hands out a single process-wide helper. onCreate builds the table,
 * onUpgrade drops and rebuilds it, and clearAllTables empties it while keeping the schema.
 */
package kl.toolkit.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The toolkit's cache database (cache.db); it holds the response cache.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "cache.db";
    /**
     * Raising this value makes onUpgrade run on existing installs, which wipes the cache.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by every caller and created lazily under the class lock.
     */
    private static DataBaseHelper helper;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DataBaseHelper getHelper(Context context) {
        if (helper == null) {
            // Uses the application context so the helper never keeps an activity alive.
            helper = new DataBaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, HttpResponseCache.Entry.class);
        } catch (SQLException e) {
            // Wrapped because the overridden method cannot throw a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cached data only: a new version starts empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer,
                          int newVer) {
        try {
            // The true flag ignores errors, such as the table not existing.
            TableUtils.dropTable(connectionSource, HttpResponseCache.Entry.class, true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    public void clearAllTables() throws SQLException {
        // Deletes the rows only; the table itself stays.
        TableUtils.clearTable(getConnectionSource(), HttpResponseCache.Entry.class);
    }
}
