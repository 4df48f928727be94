/*
 * Thin wrappers over android.util.Log under one shared tag, plus JPEG saving of a bitmap to a
 * stream that the method then closes.
 */
package kl.toolkit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Logging, error reports and saving pictures.
 */
public class Out {
    static final String TAG = "wb2014";

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Logs under the name of who (a class, or the class of an object).
     */
    public static void print(Object who, String msg) {
        Class<?> c = who instanceof Class ? (Class<?>) who : who.getClass();
        // Anonymous classes have an empty simple name, so new Runnable(){...} logs under TAG. A
        // null who throws NullPointerException at getClass.
        Log.d(c.getSimpleName().length() > 0 ? c.getSimpleName() : TAG, msg);
    }

    public static void print(Throwable t) {
        Log.d(TAG, t.toString(), t);
    }

    public static void printInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void printError(String msg) {
        // String.valueOf turns a null msg into the text "null" instead of passing null to Log.
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Records an error that the app got over.
     */
    public static void reportNotCrash(Context context, Throwable t) {
        // The error is only logged at error level with its stack trace; context is not used.
        Log.e(TAG, "handled error", t);
    }

    public static boolean saveBitmap(OutputStream os, Bitmap bitmap) {
        return saveBitmap(os, bitmap, 100);
    }

    /**
     * Writes bitmap as JPEG at quality (0-100) and closes os.
     */
    public static boolean saveBitmap(OutputStream os, Bitmap bitmap, int quality) {
        // This check returns before the try, so when bitmap is null a non-null os is left open.
        if (os == null || bitmap == null) {
            return false;
        }
        try {
            // The finally block closes os whether compress returns or throws. A failing close is
            // logged and does not change the returned result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                print(e);
            }
        }
    }
}
