/*
 * Resets local app data: empties every database table, removes the saved city and the show_*
 * preference keys, re-enables the try-on guide through TryOn, then deletes all cached images from
 * disk.
 */
package bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import data.DataBaseHelper;

import kl.toolkit.cache.ImgCache;

public class Setting {

	public static void wipeCache(Context context) {

		DataBaseHelper helper = DataBaseHelper.getHelper(context);
		helper.clearAllTable();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove("Selected_City");
        editor.remove("show_welcome");
        editor.remove("show_splash");
		editor.remove("show_guide_0");
		//Reset try tab guide
		TryOn.setShouldShowTryOnGuide(context, true);

		// commit writes the removals synchronously, before the image wipe starts.
		editor.commit();
		ImgCache.ImgDiskCache diskCache = new ImgCache.ImgDiskCache(context);
		diskCache.wipeAllImg();
	}

}
