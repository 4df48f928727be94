package welvoZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.MainFrame;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.calvera.watchidentification.CameraView;
import com.calvera.watchidentification.GuideView;
import com.calvera.wb2014.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tab 3 of devices before Lollipop, created on its own in the main frame. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    @Test
    public void opensItsPreviewWithTheGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainFrame main = Robolectric.buildActivity(MainFrame.class, new Intent(app, MainFrame.class)
                .putExtra(MainFrame.AP_selectedIndex, 4)).setup().get();
        Bundle args = new Bundle();
        Rect display = main.getFragmentDisplayRect();
        args.putParcelable(CameraFragment.AP_FragmentDisplayRect, display);
        CameraFragment tab = (CameraFragment) Fragment.instantiate(main, CameraFragment.class.getName(), args);
        tab.isSelected = true;
        main.getFragmentManager().beginTransaction().add(R.id.container, tab, "legacy").commitNow();

        // Robolectric's SurfaceView makes no surface: tell its callbacks, as the window would.
        CameraView preview = (CameraView) tab.getView().findViewById(R.id.camera_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(preview.getCamera()).isPreviewing());

        // The 3:4 guide lies inside the display, at its top.
        Rect guide = ((GuideView) tab.getView().findViewById(R.id.guideview)).getClipRect();
        assertEquals(guide.width() * 4, guide.height() * 3, 4);
        assertEquals(0, guide.top);
        assertTrue(guide.height() <= display.height() && guide.width() <= display.width());
    }
}
