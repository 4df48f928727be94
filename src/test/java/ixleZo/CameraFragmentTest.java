/*
 * Checks CameraFragment, added by itself under the tag old to the container of a MainFrame opened
 * on tab index 4. One test shapes Robolectric's shadow camera into a fixed-focus device. It then
 * checks the focus mode and areas that getCameraInstance leaves, and that an auto-focus callback
 * keeps them. The other test feeds an album pick through onActivityResult with ShadowAlbum
 * shadowing, then reads the upload file back from the img43 folder under the app's files dir.
 */
package ixleZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import activity.MainFrame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import com.calvera.wb2014.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import testing.ShadowAlbum;
import testing.StandIn;

/** The camera tab of the old camera API, put in the main frame on its own. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {
    Application app;
    CameraFragment tab;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        MainFrame main = Robolectric.buildActivity(MainFrame.class, new Intent(app, MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 4)).setup().get();
        tab = new CameraFragment();
        // commitNow attaches the fragment before the tests call into it.
        main.getFragmentManager().beginTransaction().add(R.id.container, tab, "old").commitNow();
    }

    @Test
    public void fixedFocusCameraOpensWithItsOwnFocus() {
        // The camera is opened only to set up its shadow parameters and is released again, so
        // getCameraInstance can open it itself.
        Camera camera = Camera.open();
        camera.getParameters().setFocusMode("fixed");
        ShadowCamera.ShadowParameters fixed = Shadow.extract(camera.getParameters());
        // Only fixed is supported, and no focus areas are allowed.
        fixed.setSupportedFocusModes("fixed");
        fixed.setMaxNumFocusAreas(0);
        camera.release();

        // A device refuses the modes it lacks: none is asked for, and the camera is handed out.
        CameraEasyManager opened = tab.getCameraInstance();
        assertNotNull(opened);
        assertEquals("fixed", opened.parameters.getFocusMode());
        assertNull(opened.parameters.getFocusAreas());
        // Such a camera reports a tap-to-focus as done at once; the mode stays.
        tab.autoFocusCallback.onAutoFocus(true, opened.mCamera);
        assertEquals("fixed", opened.mCamera.getParameters().getFocusMode());
    }

    @Test
    @Config(shadows = ShadowAlbum.class)
    public void albumPictureIsScaledForUpload() throws Exception {
        tab.onActivityResult(0, Activity.RESULT_OK, ShadowAlbum.pickHalfWhite());
        // fromActivityResult turning false marks the upload as done.
        StandIn.await("the upload", () -> !tab.fromActivityResult);
        // The upload is the whole half-white picture at 400x300: its right half stays white.
        Bitmap upload = BitmapFactory.decodeFile(new File(app.getFilesDir(), "img43").listFiles()[0].getPath());
        assertEquals(400, upload.getWidth());
        assertEquals(300, upload.getHeight());
        // x 300 lies in the right half of a 400-pixel width; its red channel must be 255, within
        // 16.
        assertEquals(255, Color.red(upload.getPixel(300, 150)), 16);
    }
}
