/*
 * Tests CameraFragment hosted in MainFrame. setUp starts MainFrame, gives the fragment the display
 * rect MainFrame reports, marks it selected and adds it at once. One test drives the camera
 * preview, the guide and focusing. The other feeds an album pick through ShadowAlbum and checks
 * the stored upload image.
 */
package welvoZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.MainFrame;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.calvera.watchidentification.CameraView;
import com.calvera.watchidentification.GuideView;
import com.calvera.wb2014.R;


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

import wb2014.bean.WatchIdentificationInfo;

/** The tab 3 of devices before Lollipop, created on its own in the main frame. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {
    Application app;
    MainFrame main;
    Rect display;
    CameraFragment tab;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainFrame.class, new Intent(app, MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 4)).setup().get();
        Bundle args = new Bundle();
        display = main.getFragmentDisplayRect();
        args.putParcelable(CameraFragment.AP_FragmentDisplayRect, display);
        tab = (CameraFragment) Fragment.instantiate(main, CameraFragment.class.getName(), args);
        // Set before the transaction, so the fragment already counts as selected when it is
        // attached.
        tab.isSelected = true;
        // commitNow runs the transaction before setUp returns, so getView is non-null in every
        // test.
        main.getFragmentManager().beginTransaction().add(R.id.container, tab, "legacy").commitNow();
    }

    @Test
    public void opensItsPreviewWithTheGuide() throws Exception {
        // A touch on the guide before the camera is open focuses nothing.
        GuideView guideView = (GuideView) tab.getView().findViewById(R.id.guideview);
        // A touch before the camera is open must not fail.
        guideView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

        // Robolectric's SurfaceView makes no surface: tell its callbacks, as the window would.
        CameraView preview = (CameraView) tab.getView().findViewById(R.id.camera_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(preview.getCamera()).isPreviewing());

        // The 3:4 guide lies inside the display, at its top, and the guide view draws it.
        Rect guide = guideView.getClipRect();
        // width*4 equals height*3 within 4, that is, width:height is 3:4. For example, 720x960
        // gives 2880 on both sides.
        assertEquals(guide.width() * 4, guide.height() * 3, 4);
        assertEquals(0, guide.top);
        assertTrue(guide.height() <= display.height() && guide.width() <= display.width());
        assertFalse(guideView.willNotDraw());

        // A fixed-focus camera refuses the auto mode: a touch and its focus leave the mode.
        Camera camera = preview.getCamera();
        camera.getParameters().setFocusMode("fixed");
        ((ShadowCamera.ShadowParameters) Shadow.extract(camera.getParameters())).setSupportedFocusModes("fixed");
        guideView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The focus callback reports success, yet the mode stays "fixed".
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals("fixed", camera.getParameters().getFocusMode());
    }

    @Test
    @Config(shadows = ShadowAlbum.class)
    public void albumPictureIsScaledForUpload() throws Exception {
        tab.onActivityResult(0, Activity.RESULT_OK, ShadowAlbum.pickHalfWhite());
        // The upload is the whole half-white picture at 400x300: its right half stays white.
        WatchIdentificationInfo info = shadowOf(main).getNextStartedActivity()
                .getParcelableExtra(IdentifyingActivity.AP_WatchIdentificationInfo);
        Bitmap upload = BitmapFactory.decodeFile(app.getFilesDir() + info.getImg400_300RelativePath());
        assertEquals(400, upload.getWidth());
        assertEquals(300, upload.getHeight());
        // Pixel (300, 150) lies in the right half of the 400x300 image, x 1200 in the 1600-wide
        // source. The tolerance of 16 allows for blending when it is scaled down.
        assertEquals(255, Color.red(upload.getPixel(300, 150)), 16);
    }
}
