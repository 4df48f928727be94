/*
 * Stateless static helpers. They cover string and network checks, dp-to-pixel conversion,
 * reflection over a class hierarchy and the screen size. The rest handle file output with folder
 * creation, background calls through bolts Task, and releasing an ImageView's picture. Each works
 * only from its arguments and the system services they reach.
 */
package kl.toolkit.util;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;

/**
 * Small helpers shared by the whole app.
 */
public class Tiffany {

    public static boolean isStringEmpty(String s) {
        // A string made only of spaces is not empty here.
        return s == null || s.length() == 0;
    }

    /**
     * Runs callable off the UI thread.
     */
    public static <T> Task<T> callInBackground(Context context, Callable<T> callable) {
        // context is not used. bolts runs callable on its background executor, and an exception
        // thrown by callable leaves the returned task faulted.
        return Task.callInBackground(callable);
    }

    public static int dp2px(int dp, Context context) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. At density 1.5,
        // 3 dp becomes 4.5 + 0.5 = 5 px and 1 dp becomes 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Fields of clz and of its superclasses, the class's own first.
     */
    public static Field[] getAllFields(Class<?> clz) {
        List<Field> fields = new ArrayList<Field>();
        // Walks superclasses only, so constants of implemented interfaces are not collected, while
        // private and static fields of each class are. A null clz gives an empty array.
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields.toArray(new Field[fields.size()]);
    }

    /**
     * The screen as a rect at (0,0), in pixels.
     */
    public static Rect getDisplayRect(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    /**
     * Opens dir/fileName for writing; the folder is made if missing.
     */
    public static FileOutputStream getFileOutputStream(String dir, String fileName)
            throws FileNotFoundException {
        makeDirIfNotExit(dir);
        // A folder that makeDirIfNotExit could not create is not reported there; the failure
        // surfaces here as FileNotFoundException.
        return new FileOutputStream(new File(dir, fileName));
    }

    public static void makeDirIfNotExit(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders; its result is ignored.
            file.mkdirs();
        }
    }

    public static boolean isNetworkAvailabel(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Lets go of the view's picture so that its memory can be freed.
     */
    public static void releaseImageViewBitmap(ImageView imageView) {
        if (imageView != null) {
            // The bitmap is not recycled; its memory is freed only once nothing else references
            // it.
            imageView.setImageDrawable(null);
        }
    }
}
