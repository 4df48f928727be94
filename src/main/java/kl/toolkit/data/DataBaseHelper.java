/*
 * Gives one shared OrmLite helper over common.db, which holds the SearchHistory, WatchBrief and
 * Brand tables. Each getHelper call adds one to a counter and each close subtracts one. The
 * database is closed and the singleton dropped only when the count reaches zero, so every
 * getHelper must be paired with one close. onCreate builds the tables, and clearAllTable empties
 * them.
 */
package kl.toolkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import kl.toolkit.bean.common.Brand;
import kl.toolkit.bean.common.SearchHistory;
import kl.toolkit.bean.common.WatchBrief;
import kl.toolkit.util.Out;

/**
 * 数据库管理类
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper
{
	public static final String					DATABASE_NAME	= "common.db";

	/**
	 * Counts getHelper calls not yet matched by close, and also serves as the lock for building
	 * the instance.
	 */
	private static final AtomicInteger				usageCounter	= new AtomicInteger(0);

	private static DataBaseHelper								helper			= null;

	private static int							DATABASE_VERSION	= 1;

	private Context							  mContext;

	private DataBaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null,DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * 单例
	 */
	public static synchronized DataBaseHelper getHelper(Context context)
	{
		// Only the first caller's context is kept; later contexts are ignored until the instance
		// is dropped.
		if (helper == null)
		{
			synchronized (usageCounter)
			{
				if (helper == null)
				{
					helper = new DataBaseHelper(context);
				}
			}
		}
		// The count rises on every call, so two getHelper calls followed by one close leave it at
		// 1, and the database stays open.
		usageCounter.incrementAndGet();
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		try
		{
			// An SQLException stops at the failing table, skips the remaining ones and is only
			// printed.
			TableUtils.createTable(getConnectionSource(), SearchHistory.class);
			TableUtils.createTable(getConnectionSource(), WatchBrief.class);
			TableUtils.createTable(getConnectionSource(), Brand.class);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer,
			int newVer)
	{
	}

	public void close()
	{
		// Once the count reaches zero, the next getHelper builds a fresh instance.
		if (usageCounter.decrementAndGet() == 0)
		{
			super.close();
			helper = null;
		}
	}

	/**
	 * 清除全所有缓存
	 */
	public void clearAllTable()
	{
		ConnectionSource connectionSource = getConnectionSource();
		try
		{
			// Rows are deleted but the tables stay; a failure is reported through
			// Out.reportNotCrash, and the remaining tables are skipped.
			TableUtils.clearTable(connectionSource, SearchHistory.class);
			TableUtils.clearTable(connectionSource, WatchBrief.class);
			TableUtils.clearTable(connectionSource, Brand.class);


		} catch (SQLException e)
		{
			Out.reportNotCrash(mContext, e);
			e.printStackTrace();
		}
	}
}
