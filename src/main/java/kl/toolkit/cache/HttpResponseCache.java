/*
 * Stores response bodies in the cache database under a long key, one row per key, reading and
 * writing through an ORMLite DAO.
 */
package kl.toolkit.cache;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Keeps the last successful data of each request, by request key (HttpRequestKL.getKey).
 */
public class HttpResponseCache {
    private final DataBaseHelper helper;

    public HttpResponseCache(Context context) {
        helper = DataBaseHelper.getHelper(context);
    }

    /**
     * The kept data, or null.
     */
    public String getIfExist(long key) throws SQLException {
        Dao<Entry, Long> dao = helper.getDao(Entry.class);
        Entry entry = dao.queryForId(key);
        return entry == null ? null : entry.content;
    }

    public void put(long key, String content) throws SQLException {
        Entry entry = new Entry();
        entry.key = key;
        entry.content = content;
        Dao<Entry, Long> dao = helper.getDao(Entry.class);
        // createOrUpdate inserts a new row or overwrites the one with this key, so the latest
        // content wins.
        dao.createOrUpdate(entry);
    }

    @DatabaseTable(tableName = "http_response_cache")
    static class Entry {
        /**
         * The key is the row id, so each key appears at most once.
         */
        @DatabaseField(id = true)
        long key;
        /**
         * Stored as long text, so large bodies are not cut to the length of a short string column.
         */
        @DatabaseField(dataType = DataType.LONG_STRING)
        String content;

        /**
         * ORMLite builds rows through this no-argument constructor.
         */
        Entry() {
        }
    }
}
