/*
 * Device and drawable helpers: a device id with a random fallback, and a way to get a Bitmap from
 * any drawable resource, including resources that cannot be decoded as an image file.
 */
package kl.toolkit.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import java.util.UUID;

public class Chanel {

    /**
     * The device's ANDROID_ID, or a random id where the device has none.
     */
    public static String getUniqueDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The fallback is a new random UUID on every call, so on such a device two calls return
        // different ids. Callers that need a stable id must store the first one.
        return Tiffany.isStringEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    /**
     * The drawable resId as a bitmap of its own size.
     */
    public static Bitmap getBitmapFitFromDrawable(Resources res, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        // decodeResource returns null for resources that are not bitmap files, such as XML shapes
        // or vectors; these are drawn onto a canvas instead.
        if (bitmap == null) {
            Drawable d = res.getDrawable(resId);
            // A drawable without an intrinsic size reports -1, and createBitmap rejects sizes
            // below 1. Clamping to 1 means such a drawable yields a 1x1 bitmap.
            bitmap = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                    Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        return bitmap;
    }
}
