/*
 * Inserts a bitmap into the device's image gallery under a timestamped title, and logs instead of
 * throwing when the insert fails.
 */
package data;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把图片存进系统相册.
 */
public class GalleryHelper {

    /**
     * 以 "试戴_时间" 为标题插入 MediaStore; 失败只记日志.
     */
    public void savePhoto(Context context, Bitmap bitmap) {
        // Locale.US keeps the digits ASCII whatever the device locale. The time has one-second
        // resolution, so two saves in the same second get the same title.
        String title = "试戴_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
            if (uri == null) {
                Log.w("GalleryHelper", "insertImage returned null");
            }
        } catch (Exception e) {
            Log.w("GalleryHelper", "save to gallery failed: " + e);
        }
    }
}
