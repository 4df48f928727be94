/*
 * Stores and reads watch identification records through the ORMLite DAO that DataBaseHelper
 * supplies, and loads images as Bitmaps. The save, update, query and delete methods fetch the
 * helper and DAO on every call and print any SQLException instead of throwing it. Because of this,
 * the only sign of a database failure a caller can see is the null list from queryAll. Both image
 * helpers can return null.
 */
package bll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import data.DataBaseHelper;

import java.sql.SQLException;
import java.util.List;

import wb2014.bean.WatchIdentificationInfo;

public class WatchIdentification {
	public static void save(Context context, WatchIdentificationInfo bean) {
		DataBaseHelper helper = DataBaseHelper.getHelper(context);
		try {
			Dao<WatchIdentificationInfo, Long> dao = helper
					.getDao(WatchIdentificationInfo.class);
			dao.create(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateFirstImageUrl(Context context,
			WatchIdentificationInfo bean) {
		DataBaseHelper helper = DataBaseHelper.getHelper(context);
		try {
			Dao<WatchIdentificationInfo, Long> dao = helper
					.getDao(WatchIdentificationInfo.class);
			// Despite the method name, the ORMLite update writes every mapped column of the row
			// whose id matches the bean, not only the image URL.
			dao.update(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static List<WatchIdentificationInfo> queryAll(Context context) {
		DataBaseHelper helper = DataBaseHelper.getHelper(context);
		List<WatchIdentificationInfo> list = null;
		try {
			Dao<WatchIdentificationInfo, Long> dao = helper
					.getDao(WatchIdentificationInfo.class);
			// Passing false sorts by id descending, so the highest id comes first; the list stays
			// null if the query throws.
			list = dao.queryBuilder().orderBy("id", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Bitmap getimgShow(Context context,
			com.calvera.watchidentification.WatchIdentificationInfo bean) {
		// The files directory is joined to the relative path as plain text with no separator
		// added, so "/img/a.jpg" becomes "<filesDir>/img/a.jpg"; a path without a leading slash
		// would be glued onto the directory name.
		return BitmapFactory.decodeFile(context.getFilesDir()
				+ bean.getImgShowRelativePath());
	}

	public static void delete(Context context, WatchIdentificationInfo bean) {
		DataBaseHelper helper = DataBaseHelper.getHelper(context);
		try {
			Dao<WatchIdentificationInfo, Long> dao = helper
					.getDao(WatchIdentificationInfo.class);
			// Only the bean's id is used, so the other fields need not match the stored row.
			dao.deleteById(bean.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(context
					.getContentResolver(), uri);
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null", so Log.e always gets a
			// non-null string.
			Log.e("[Android]", String.valueOf(e.getMessage()));
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
		}
		return bitmap;
	}
}
