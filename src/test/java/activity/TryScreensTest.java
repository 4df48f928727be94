/*
 * Tests the try-on screens that are started directly rather than through the tab: the guide, the
 * crop screen, the filter screen and the picture viewer. open points the intent at the activity
 * and runs it to resumed, and picture writes a blank 480x360 JPEG for the screens to load. Each
 * test sets up one edge case: storage where a folder is a file, a turn while the album dialog is
 * open, a filter run with no watch, and a tap that closes the viewer.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ImageView;

import bll.Configuration;

import com.calvera.wb2014.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.StandIn;

import uk.co.senab.photoview.PhotoViewAttacher;

/** The try-on screens past the tab: guide, crop, filter and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class TryScreensTest {
    /**
     * The application context used for files and for the intents.
     */
    Context ctx;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    <T extends Activity> T open(Class<T> c, Intent i) {
        // setClass changes the given intent and returns it, so the extras set by the caller are
        // kept.
        return Robolectric.buildActivity(c, i.setClass(ctx, c)).setup().get();
    }

    static File picture(File file) throws Exception {
        // An all-black RGB image; the same File is returned so calls can be nested.
        ImageIO.write(new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Storage that takes no file: the guide starts no camera, and does not crash. */
    @Test
    public void guideCameraWithoutStorage() throws Exception {
        TryGuideActivity guide = open(TryGuideActivity.class, new Intent());
        // Replacing the pictures folder with a plain file means no picture file can be made under
        // it.
        File pictures = guide.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.delete();
        pictures.createNewFile(); // a file where the folder should be
        // goToCamera must give null and start no camera activity, rather than throw.
        assertNull(guide.goToCamera());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    /** Turned while the album is open: the dialog the framework restored hands on the picture. */
    @Test
    public void clipTakesTheAlbumPictureAfterATurn() throws Exception {
        // Two distinct pictures, so the one chosen in the album can be told from the one the
        // screen started with.
        Uri first = Uri.fromFile(picture(new File(ctx.getCacheDir(), "a.jpg")));
        Uri second = Uri.fromFile(picture(new File(ctx.getCacheDir(), "b.jpg")));
        ActivityController<TryInClipActivity> c = Robolectric.buildActivity(TryInClipActivity.class,
                new Intent(ctx, TryInClipActivity.class).putExtra(TryInClipActivity.AP_WATCH_URI, first)).setup();
        // Retake opens the album dialog; settling lets its fragment be added before the turn.
        c.get().findViewById(R.id.tv_retake).performClick();
        StandIn.settle(50);
        // recreate destroys and rebuilds the activity, and the framework brings back the dialog
        // fragment tagged "dialog".
        c.recreate();
        Fragment dialog = c.get().getFragmentManager().findFragmentByTag("dialog");
        // The album's result, with code 1092, goes straight to the restored fragment, which must
        // hand the picture to the new activity.
        dialog.onActivityResult(1092, Activity.RESULT_OK, new Intent().setData(second));
        assertEquals(second, c.get().fileUri);
    }

    /** The filter screen given no watch, as it allows, still goes on to the share screen. */
    @Test
    public void filterWithoutTheWatchGoesOn() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is how reqGlEsVersion encodes OpenGL ES 2.0, major version in the high 16 bits.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The file is written at the full path getFilePath gives for "f.jpg", while the extra
        // passes the bare name.
        picture(new File(Configuration.Dir.getFilePath(ctx, "f.jpg")));
        WatchImageFilterActivity filter = open(WatchImageFilterActivity.class,
                new Intent().putExtra(WatchImageFilterActivity.AP_BITMAP_TRYIN_PATH, "f.jpg"));
        final RecyclerView filters = (RecyclerView) filter.findViewById(R.id.rv_filter);
        // The filter list is ready when its adapter holds all 8 filters.
        StandIn.await("filters", () -> filters.getAdapter() != null && filters.getAdapter().getItemCount() == 8);
        ((CheckBox) filter.findViewById(R.id.cb_brand)).setChecked(false); // no tags, as there is no watch
        ((CheckBox) filter.findViewById(R.id.cb_price)).setChecked(false);
        filter.findViewById(R.id.btn_next).performClick();
        // With no watch and both tag boxes cleared, Next must still start the share screen.
        StandIn.next(filter, ActivityShareTry.class);
    }

    /** A tap closes the local picture; the view, still drawn until it is gone, shows no recycled bitmap. */
    @Test
    public void localPictureClosesOnTap() throws Exception {
        File file = picture(new File(ctx.getCacheDir(), "local.jpg"));
        TryShowImgActivity show = open(TryShowImgActivity.class,
                new Intent().putExtra(TryShowImgActivity.AP_LOCAL_FILE, file.getPath()));
        ImageView img = (ImageView) show.findViewById(R.id.img);
        ((PhotoViewAttacher) shadowOf(img).getOnTouchListener()).getOnPhotoTapListener().onPhotoTap(img, 0.5f, 0.5f);
        // The tap finishes the viewer.
        assertTrue(show.isFinishing());
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // The drawable is still attached after finish; its bitmap may be null but must not be
        // recycled while it can still be drawn.
        assertTrue(shown == null || !shown.isRecycled());
    }
}
